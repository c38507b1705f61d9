// Stands in for the socket.io Java client's SocketIO: one socket.io connection over an
// OkHttp WebSocket (engine.io 3), every frame read and written through IOMessageV10x.
package io.socket;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;

public class SocketIO {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();

    private final String url;
    private IOCallback callback;
    private WebSocket webSocket;
    private boolean connected;
    /** Frames emitted before the connect packet, sent once it arrives. */
    private final List<String> pending = new ArrayList<String>();
    private Timer pinger;

    public SocketIO(String url) throws MalformedURLException {
        new URL(url);
        this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** Connects and reports to the callback. */
    public void connect(IOCallback callback) {
        this.callback = callback;
        Request request = new Request.Builder().url(url + "/socket.io/?EIO=3&transport=websocket").build();
        webSocket = CLIENT.newWebSocket(request, new Listener());
    }

    /** Whether the socket.io connect packet has arrived and the connection is still open. */
    public synchronized boolean isConnected() {
        return connected;
    }

    /** Emits an event; JSONObject and String arguments go as JSON values. */
    public void emit(String event, Object... args) {
        IOMessageV10x message = new IOMessageV10x(IOMessage.TypeMessage.TYPE_EVENT, "", "");
        message.event = event;
        for (Object arg : args) {
            message.args.put(arg);
        }
        send(message.toString());
    }

    private synchronized void send(String frame) {
        if (connected) {
            webSocket.send(frame);
        } else {
            pending.add(frame);
        }
    }

    private static String frame(IOMessage.TypeMessage type) {
        return new IOMessageV10x(type, "", "").toString();
    }

    /** Marks the connection closed; says whether it was connected. */
    private synchronized boolean closed() {
        boolean was = connected;
        connected = false;
        if (pinger != null) {
            pinger.cancel();
        }
        return was;
    }

    private final class Listener extends WebSocketListener {

        @Override
        public void onMessage(WebSocket ws, String text) {
            IOMessageV10x message = new IOMessageV10x(text);
            if (message.type == null) {
                return;
            }
            switch (message.type) {
            case TYPE_DISCONNECTED:
                // engine.io open: the parser split its JSON at the first '[' into endpoint and data
                try {
                    long interval = new JSONObject(message.fields[2] + message.getData()).optLong("pingInterval", 25000);
                    synchronized (SocketIO.this) {
                        pinger = new Timer("socket.io ping", true);
                        pinger.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                ws.send(frame(IOMessage.TypeMessage.TYPE_HEARTBEAT));
                            }
                        }, interval, interval);
                    }
                } catch (Exception e) {
                    callback.onError(new SocketIOException("bad open packet " + text, e));
                }
                break;
            case TYPE_HEARTBEAT:
                ws.send(frame(IOMessage.TypeMessage.TYPE_PONG));
                break;
            case TYPE_CONNECT:
                synchronized (SocketIO.this) {
                    connected = true;
                }
                callback.onConnect();
                synchronized (SocketIO.this) {
                    for (String frame : pending) {
                        ws.send(frame);
                    }
                    pending.clear();
                }
                break;
            case TYPE_EVENT:
                Object[] args = new Object[message.args.length()];
                for (int i = 0; i < args.length; i++) {
                    args[i] = message.args.opt(i);
                }
                // The ack argument is always null here, while the socket.io Java client passes an
                // IOAcknowledge when the event carries an ack id.
                callback.on(message.event, null, args);
                break;
            case TYPE_CONNECTED:
            case TYPE_DISCONNECT:
                // engine.io close or socket.io disconnect
                closed();
                ws.close(1000, null);
                callback.onDisconnect();
                break;
            case TYPE_ERROR:
                callback.onError(new SocketIOException(message.fields[2] + message.getData(), null));
                break;
            // Any other frame type is dropped, so this stub never calls either onMessage method,
            // whereas the socket.io Java client reports message packets through them.
            default:
                break;
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(code, null);
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            if (closed()) {
                callback.onDisconnect();
            }
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            boolean was = closed();
            callback.onError(new SocketIOException("connection failed: " + t, t));
            if (was) {
                callback.onDisconnect();
            }
        }
    }
}
