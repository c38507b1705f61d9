// Stands in for the socket.io Java client's IOMessage (shrunk names): the parts of one frame, which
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

    protected final Logger a = Logger.getLogger("io.socket");
    /** 0 type code, 1 unused, 2 endpoint. */
    protected String[] b = new String[3];
    /** Event arguments. */
    protected JSONArray c = new JSONArray();
    /** Data, or the unparsed rest of the frame. */
    protected String d;
    /** Separator between the parts. */
    protected String e;
    protected TypeMessage f;
    /** Event name. */
    protected String g;
    /** Code to type, from the subclass. */
    protected Map<Integer, TypeMessage> i = a();

    IOMessage() {
    }

    IOMessage(TypeMessage type, String endpoint, String data) {
        f = type;
        b[0] = "" + a(type);
        b[1] = "";
        b[2] = endpoint;
        d = data;
    }

    protected abstract Map<Integer, TypeMessage> a();

    /** The code of a type, or -1 when the map has none. */
    protected int a(TypeMessage type) {
        for (Map.Entry<Integer, TypeMessage> entry : i.entrySet()) {
            if (entry.getValue() == type) {
                return entry.getKey();
            }
        }
        return -1;
    }

    public String f() {
        return d;
    }

    public String h() {
        return f();
    }

    @Override
    public String toString() {
        return b[0] + e + b[1] + e + b[2] + e + h();
    }
}
