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

        separator = "";
        fields[0] = "" + getCode(type);

    }

    /**
     * Example: "42[\"chat\",\"hi\"]" gives '4' (TYPE_MESSAGE), then second digit '2' so 40+2=42
     * (TYPE_EVENT). The endpoint is "", the event name "chat" and the arguments ["hi"].
     */
    protected IOMessageV10x(String messageString) {
        this.separator = "";

        // handle type
        int typeInt = messageString.charAt(0) - '0';
        this.data = messageString.substring(1);
        // The string must hold at least one character, and two when the first digit is 4, or
        // charAt throws.
        if (this.typesByCode.get(typeInt) == IOMessage.TypeMessage.TYPE_MESSAGE) {
            typeInt = 40 + this.data.charAt(0) - '0';
            this.data = this.data.substring(1);
        }
        this.fields[0] = String.valueOf(typeInt);
        this.type = this.typesByCode.get(typeInt);

        // handle endpoint
        String endpoint = "";
        // The endpoint is everything before the first '['. With no '[' it stays empty and data keeps
        // the whole remainder.
        int dataPos = this.data.indexOf("[");
        if (dataPos != -1) {
            endpoint = this.data.substring(0, dataPos);
            this.data = this.data.substring(dataPos);
        }
        this.fields[2] = endpoint;

        // set other not used values
        fields[1] = "";

        // handle data
        if (this.type == TypeMessage.TYPE_EVENT) {
            try {
                JSONArray dataArray = new JSONArray(this.data);
                // Element 0 is the event name; the remaining elements are appended to args in order.
                this.event = dataArray.getString(0);
                for (int i = 1; i < dataArray.length(); i++) {
                    args.put(dataArray.get(i));
                }
            } catch (JSONException e) {
                this.logger.warning("Error when parsing data: " + e.toString());
            }
        }
    }

    @Override
    protected final int getCode(TypeMessage type) {
        return super.getCode(type);

    }

    @Override
    protected final Map<Integer, IOMessage.TypeMessage> createTypeMap() {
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
    public final String encodeData() {
        // Events are written as [name, arg1, ...], the same shape the parsing constructor reads;
        // every other type comes from getData().
        if (this.type == TypeMessage.TYPE_EVENT) {
            // encode events as [name, arg1, arg2, ...]
            JSONArray payload = new JSONArray();
            payload.put(this.event);
            try {

                for (int i = 0; i < this.args.length(); i++) {
                    payload.put(this.args.get(i));
                }
            } catch (JSONException e) {
                this.logger.warning("Error when stringify data: " + e.toString());
            }
            return payload.toString();
        } else {
            return getData();
        }

    }

    @Override
    public String toString() {
        return super.toString();
    }
}
