// Stands in for the socket.io Java client's IOMessage: the parts of one frame, which
// the project's IOMessageV10x reads from and writes to the wire.
package io.socket;

import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;

abstract class IOMessage {

    enum TypeMessage {
        TYPE_DISCONNECTED, TYPE_CONNECTED, TYPE_HEARTBEAT, TYPE_PONG, TYPE_MESSAGE, TYPE_UPGRADE, TYPE_NOOP,
        TYPE_CONNECT, TYPE_DISCONNECT, TYPE_EVENT, TYPE_ACK, TYPE_ERROR, TYPE_BINARY_EVENT, TYPE_BINARY_ACK
    }

    protected final Logger logger = Logger.getLogger("io.socket");
    /** 0 type code, 1 unused, 2 endpoint. */
    protected String[] fields = new String[3];
    /** Event arguments. */
    protected JSONArray args = new JSONArray();
    /** Data, or the unparsed rest of the frame. */
    protected String data;
    /** Separator between the parts. */
    protected String separator;
    protected TypeMessage type;
    /** Event name. */
    protected String event;
    /** Code to type, from the subclass. */
    protected Map<Integer, TypeMessage> typesByCode = createTypeMap();

    IOMessage() {
    }

    IOMessage(TypeMessage type, String endpoint, String data) {
        this.type = type;
        fields[0] = "" + getCode(type);
        fields[1] = "";
        fields[2] = endpoint;
        this.data = data;
    }

    protected abstract Map<Integer, TypeMessage> createTypeMap();

    /** The code of a type, or -1 when the map has none. */
    protected int getCode(TypeMessage type) {
        for (Map.Entry<Integer, TypeMessage> entry : typesByCode.entrySet()) {
            if (entry.getValue() == type) {
                return entry.getKey();
            }
        }
        return -1;
    }

    public String getData() {
        return data;
    }

    public String encodeData() {
        return getData();
    }

    @Override
    public String toString() {
        return fields[0] + separator + fields[1] + separator + fields[2] + separator + encodeData();
    }
}
