/*
 * Tests the app's socket layer in two groups that the Enclosed runner runs as separate test
 * classes. OverTheSocket drives the SocketManager singleton over a live connection to the test
 * backend. It checks that each answer reaches only the listeners registered for its target, and
 * that a cancelled WebSocket is replaced on the next emit. Framing builds and parses IOMessageV10x
 * frames directly through reflection, because its constructors and fields are not reachable
 * otherwise. Both groups read private state through the shared field helper.
 */
package mobi.io.vande;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import io.socket.SocketIO;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.io.vande.database.LocalStore;
import mobi.io.vande.net.SocketEvent;
import mobi.io.vande.net.SocketManager;
import mobi.io.vande.utils.RequestParamsBuilder;

import okhttp3.WebSocket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;

/**
 * Enclosed turns each public static nested class into its own test class; the outer class holds no
 * tests, only the field helper.
 */
@RunWith(Enclosed.class)
public class SocketTest {

    /**
     * Returns the value of the first field with this name, searching the runtime class and then
     * each superclass in turn. A private field inherited from a superclass is therefore found, but
     * a subclass field with the same name hides it.
     */
    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when the loop has climbed past Object without finding the name.
        throw new NoSuchFieldException(name);
    }

    /** SocketManager over the real socket (SocketIO, IOMessageV10x) to the backend stand-in. */
    public static class OverTheSocket extends AppTestBase {
        /**
         * CopyOnWriteArrayList lets the listener callbacks add answers while the waitFor
         * conditions and answers() iterate the same lists without a
         * ConcurrentModificationException.
         */
        private final List<JSONObject> posts = new CopyOnWriteArrayList<JSONObject>(), users = new CopyOnWriteArrayList<JSONObject>();

        @Test
        public void requestReachesTheStandInAndItsAnswerTheListenersOfItsTarget() throws Exception {
            // The uid is stored before the socket is used, so the connection logs in as "2"; the
            // USER_INFO check at the end depends on it.
            LocalStore.getInstance(app).setUserId("2");
            SocketManager manager = SocketManager.getInstance();
            // Listeners are registered per target: post answers go to posts and user answers go to
            // users, which lets the test prove that routing keeps them apart.
            manager.addListener(posts::add, "post");
            manager.addListener(users::add, "user");
            manager.emit(SocketEvent.NEW_POST, RequestParamsBuilder.buildFeedParams(app, "all", "0", null, "20"));
            waitFor("the posts answer", () -> !posts.isEmpty());
            // The backend logged the request under the wire type "new_post", showing that
            // SocketEvent.NEW_POST is sent with that type.
            assertEquals("new_post", backend.requests("new_post").get(0).get("type"));
            assertEquals("add_posts", posts.get(0).getString("action_type"));
            // The answer's data array must be as long as the backend's post list, so the reply
            // carries every post the backend holds.
            assertEquals(backend.posts().size(), posts.get(0).getJSONArray("data").length());
            assertEquals("user answers go to the user listeners only", 0, users.size());
            // a request without uid is answered for the uid the socket logged in with on connect
            manager.emit(SocketEvent.USER_INFO, new JSONObject());
            waitFor("the user answer", () -> !users.isEmpty());
            // The client_id equals the uid set at the start, although the request carried no uid.
            assertEquals("2", users.get(0).getString("client_id"));
        }

        /**
         * Counts only the add_posts answers, so any other message that reaches the post listener
         * does not disturb the exact counts of 1 and then 2 that the reconnect test waits for.
         */
        private static int answers(List<JSONObject> list) {
            int n = 0;
            for (JSONObject answer : list)
                if ("add_posts".equals(answer.optString("action_type")))
                    n++;
            return n;
        }

        @Test
        public void droppedConnectionIsMadeAgainOnTheNextEmit() throws Exception {
            SocketManager manager = SocketManager.getInstance();
            manager.addListener(posts::add, "post");
            manager.emit(SocketEvent.NEW_POST, RequestParamsBuilder.buildFeedParams(app, "all", "0", null, "1"));
            waitFor("the first answer", () -> answers(posts) == 1);
            // Keeps the current SocketIO object so it can be compared by identity after the
            // reconnect.
            SocketIO first = (SocketIO) field(manager, "socket");
            ((WebSocket) field(first, "webSocket")).cancel();
            // Waits until the old socket reports it is disconnected, so the next emit sees a
            // dropped connection rather than one that is still closing.
            waitFor("the connection dropped", () -> !first.isConnected());
            // This emit has to open a new connection itself; the second add_posts answer can only
            // arrive over it.
            manager.emit(SocketEvent.NEW_POST, RequestParamsBuilder.buildFeedParams(app, "all", "0", null, "2"));
            waitFor("the answer over a new connection", () -> answers(posts) == 2);
            // The manager holds a different SocketIO object rather than reviving the old one,
            // which stays disconnected.
            assertNotSame(first, field(manager, "socket"));
            assertFalse(first.isConnected());
        }
    }

    /** IOMessageV10x's framing rules (plain JUnit). */
    public static class Framing {

        /**
         * Calls the private String constructor, which decodes a raw frame into type, fields,
         * endpoint, event, args and data.
         */
        private static Object parse(String frame) throws Exception {
            Constructor<?> c = Class.forName("io.socket.IOMessageV10x").getDeclaredConstructor(String.class);
            c.setAccessible(true);
            return c.newInstance(frame);
        }

        /**
         * Builds an outgoing message through the (type, endpoint, data) constructor with empty
         * data; the raw Enum class is needed because TypeMessage is only known here by name.
         */
        @SuppressWarnings({ "unchecked", "rawtypes" })
        private static Object message(String type, String endpoint) throws Exception {
            Class<Enum> types = (Class<Enum>) Class.forName("io.socket.IOMessage$TypeMessage");
            Constructor<?> c = Class.forName("io.socket.IOMessageV10x").getDeclaredConstructor(types, String.class, String.class);
            c.setAccessible(true);
            return c.newInstance(Enum.valueOf(types, type), endpoint, "");
        }

        /**
         * Unlike field(), this looks the name up on IOMessage itself and does not walk a
         * hierarchy, so it only works for fields that IOMessage declares.
         */
        private static void set(Object o, String name, Object value) throws Exception {
            Field f = Class.forName("io.socket.IOMessage").getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        }

        @Test
        public void typeCodesEndpointAndEventArgumentsParseAndEncode() throws Exception {
            // Each pair holds a frame and the type name it must parse to; a code starting with 4
            // is read as two digits, so "40" through "44" give different types than "4" alone
            // would.
            String[][] codes = { { "0{\"sid\":\"a\"}", "TYPE_DISCONNECTED" }, { "1", "TYPE_CONNECTED" }, { "2", "TYPE_HEARTBEAT" },
                    { "3", "TYPE_PONG" }, { "40", "TYPE_CONNECT" }, { "41", "TYPE_DISCONNECT" }, { "42[\"e\"]", "TYPE_EVENT" },
                    { "44\"bad\"", "TYPE_ERROR" } };
            // String.valueOf gives the enum constant's name, and the frame is used as the failure
            // message.
            for (String[] code : codes)
                assertEquals(code[0], code[1], String.valueOf(field(parse(code[0]), "type")));

            // The endpoint "/feed" sits between the type code and the '[' that opens the event
            // array.
            String frame = "42/feed[\"received_data\",{\"target\":\"post\"},\"x\"]";
            Object event = parse(frame);
            // The endpoint lands in fields[2].
            assertEquals("/feed", ((String[]) field(event, "fields"))[2]);
            // The first array element becomes the event name and the remaining two elements become
            // args, which is why args has length 2 for a three-element array.
            assertEquals("received_data", field(event, "event"));
            JSONArray args = (JSONArray) field(event, "args");
            assertEquals(2, args.length());
            assertEquals("post", args.getJSONObject(0).getString("target"));
            assertEquals("x", args.get(1));
            // Encoding gives back the exact input frame, so parsing and encoding round-trip.
            assertEquals(frame, event.toString());
            // with no '[' the endpoint stays empty and the data keeps the whole rest
            Object open = parse("0{\"sid\":\"a\",\"pingInterval\":25000}");
            // Here fields[2] is the empty string because there is no '[' in the frame.
            assertEquals("", ((String[]) field(open, "fields"))[2]);
            assertEquals("{\"sid\":\"a\",\"pingInterval\":25000}", field(open, "data"));

            // With an empty endpoint the encoding is the bare code "42" followed directly by the
            // JSON array of event and args.
            Object emit = message("TYPE_EVENT", "");
            set(emit, "event", "request_data");
            ((JSONArray) field(emit, "args")).put(new JSONObject().put("type", "new_post"));
            assertEquals("42[\"request_data\",{\"type\":\"new_post\"}]", emit.toString());
            // Heartbeat and pong encode as their single-digit code with no payload.
            assertEquals("2", message("TYPE_HEARTBEAT", "").toString());
            assertEquals("3", message("TYPE_PONG", "").toString());
            // The encoded outgoing frame parses back to the same event name and first argument.
            Object back = parse(emit.toString());
            assertEquals("request_data", field(back, "event"));
            assertEquals("new_post", ((JSONArray) field(back, "args")).getJSONObject(0).getString("type"));
        }
    }
}
