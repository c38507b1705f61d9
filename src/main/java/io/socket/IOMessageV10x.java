package io.socket;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Encode/decode socket.io v.10.x messages
 */
class IOMessageV10x extends IOMessage {

    protected IOMessageV10x(IOMessage.TypeMessage type, String endpoint, String data) {
        super(type, endpoint, data);

        e = "";
        b[0] = "" + a(type);

    }

    /**
     * Example: "42[\"chat\",\"hi\"]" gives '4' (TYPE_MESSAGE), then second digit '2' so 40+2=42
     * (TYPE_EVENT). The endpoint is "", the event name "chat" and the arguments ["hi"].
     */
    protected IOMessageV10x(String messageString) {
        this.e = "";

        // handle type
        int typeInt = messageString.charAt(0) - '0';
        this.d = messageString.substring(1);
        // The string must hold at least one character, and two when the first digit is 4, or
        // charAt throws.
        if (this.i.get(typeInt) == IOMessage.TypeMessage.TYPE_MESSAGE) {
            typeInt = 40 + this.d.charAt(0) - '0';
            this.d = this.d.substring(1);
        }
        this.b[0] = String.valueOf(typeInt);
        this.f = this.i.get(typeInt);

        // handle endpoint
        String endpoint = "";
        // The endpoint is everything before the first '['. With no '[' it stays empty and d keeps
        // the whole remainder.
        int dataPos = this.d.indexOf("[");
        if (dataPos != -1) {
            endpoint = this.d.substring(0, dataPos);
            this.d = this.d.substring(dataPos);
        }
        this.b[2] = endpoint;

        // set other not used values
        b[1] = "";

        // handle data
        if (this.f == TypeMessage.TYPE_EVENT) {
            try {
                JSONArray dataArray = new JSONArray(this.d);
                // Element 0 is the event name; the remaining elements are appended to c in order.
                this.g = dataArray.getString(0);
                for (int i = 1; i < dataArray.length(); i++) {
                    c.put(dataArray.get(i));
                }
            } catch (JSONException e) {
                this.a.warning("Error when parsing data: " + e.toString());
            }
        }
    }

    @Override
    protected final int a(TypeMessage type) {
        return super.a(type);

    }

    @Override
    protected final Map<Integer, IOMessage.TypeMessage> a() {
        // Codes 0 to 6 are single digits; 40 to 46 are read as a leading 4 plus a second digit by
        // the parsing constructor.
        Map<Integer, IOMessage.TypeMessage> typeMap = new HashMap<Integer, IOMessage.TypeMessage>();
        typeMap.put(0, TypeMessage.TYPE_DISCONNECTED);
        typeMap.put(1, TypeMessage.TYPE_CONNECTED);
        typeMap.put(2, TypeMessage.TYPE_HEARTBEAT);
        typeMap.put(3, TypeMessage.TYPE_PONG);
        typeMap.put(4, TypeMessage.TYPE_MESSAGE);
        typeMap.put(5, TypeMessage.TYPE_UPGRADE);
        typeMap.put(6, TypeMessage.TYPE_NOOP);
        typeMap.put(40, TypeMessage.TYPE_CONNECT);
        typeMap.put(41, TypeMessage.TYPE_DISCONNECT);
        typeMap.put(42, TypeMessage.TYPE_EVENT);
        typeMap.put(43, TypeMessage.TYPE_ACK);
        typeMap.put(44, TypeMessage.TYPE_ERROR);
        typeMap.put(45, TypeMessage.TYPE_BINARY_EVENT);
        typeMap.put(46, TypeMessage.TYPE_BINARY_ACK);
        return typeMap;
    }

    @Override
    public final String h() {
        // Events are written as [name, arg1, ...], the same shape the parsing constructor reads;
        // every other type comes from f().
        if (this.f == TypeMessage.TYPE_EVENT) {
            // encode events as [name, arg1, arg2, ...]
            JSONArray payload = new JSONArray();
            payload.put(this.g);
            try {

                for (int i = 0; i < this.c.length(); i++) {
                    payload.put(this.c.get(i));
                }
            } catch (JSONException e) {
                this.a.warning("Error when stringify data: " + e.toString());
            }
            return payload.toString();
        } else {
            return f();
        }

    }

    @Override
    public String toString() {
        return super.toString();
    }
}
