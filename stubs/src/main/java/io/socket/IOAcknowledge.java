// Stands in for the socket.io Java client's IOAcknowledge (the handle for answering an event's ack); the app uses the type only.
package io.socket;

public interface IOAcknowledge {
}
