// Stands in for the socket.io Java client's IOCallback: what a SocketIO reports to.
package io.socket;

import org.json.JSONObject;

public interface IOCallback {

    /** The connection closed (socket.io disconnect packet or transport close). */
    void onDisconnect();

    /** The socket.io connect packet arrived. */
    void onConnect();

    void onError(SocketIOException error);

    /** An event with its arguments; JSON objects arrive as JSONObject. */
    void on(String event, IOAcknowledge ack, Object... args);

    void onMessage(JSONObject json, IOAcknowledge ack);

    void onMessage(String data, IOAcknowledge ack);
}
