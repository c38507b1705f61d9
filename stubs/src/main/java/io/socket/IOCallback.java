// Stands in for the socket.io Java client's IOCallback (shrunk names): what a SocketIO reports to.
package io.socket;

import org.json.JSONObject;

public interface IOCallback {

    /** The connection closed (socket.io disconnect packet or transport close). */
    void a();

    /** The socket.io connect packet arrived. */
    void b();

    void a(SocketIOException error);

    /** An event with its arguments; JSON objects arrive as JSONObject. */
    void a(String event, IOAcknowledge ack, Object... args);

    void a(JSONObject json, IOAcknowledge ack);

    void a(String data, IOAcknowledge ack);
}
