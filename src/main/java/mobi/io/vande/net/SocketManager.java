/*
 * Lazily created singleton around one Socket.IO connection. emit() tags a JSON request with its
 * wire event name and sends it as request_data, reconnecting first when the socket is down.
 * Replies come back through SocketCallback, which routes them to the listeners kept per target in
 * the listeners map. An LRU cache drops a request whose identical JSON string was sent within the
 * last five minutes.
 */
package mobi.io.vande.net;

import android.util.Log;
import android.util.LruCache;

import io.socket.SocketIO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class SocketManager
{
  // Indexed by SocketEvent.code
  private static final String[] EVENT_NAMES = { "new_user", "register_profile", "fb_success", "new_post", "new_beeps", "recommend", "ssearch_user", "suggest_beep", "add_upvote", "create_post", "submitmessage", "activity_user", "get_userinfo", "follow_user", "send_beep", "get_contacts", "update_privacy", "add_abuse", "update_beep_used", "get_follow", "invite_friends", "suggest", "get_global" };
  private static SocketManager instance;
  static int emitCount = 0;
  /**
   * 300000 ms is five minutes.
   */
  private static long CACHE_TIMEOUT_MS = 300000L;
  private static String SERVER_URL = "http://www.feedserver.example:8070";
  private LruCache<String, Long> cache;
  Map<String, ArrayList<JsonResponseListener>> listeners;
  SocketIO socket;

  private SocketManager()
  {
    try
    {
      this.listeners = new HashMap<>();
      this.socket = new SocketIO(SERVER_URL);
      // This overwrites two entries in the shared static table, changing the wire names of
      // NEW_POST and CREATE_POST for every later emit.
      if (DeviceUtils.enabled)
      {
        EVENT_NAMES[3] = "new_post1";
        EVENT_NAMES[9] = "dispatch_data";
      }
      attachCallback();
      // Holds up to 200 request strings with their last send times. If the constructor throws
      // earlier, fields assigned after the failure stay null.
      this.cache = new LruCache<>(200);
      return;
    }
    catch (Exception e)
    {
    }
  }

  public static SocketManager getInstance()
  {
    if (instance == null)
      instance = new SocketManager();
    return instance;
  }

  private void attachCallback() {
    this.socket.connect(new SocketCallback(this));
  }

  public final void addListener(JsonResponseListener listener, String target)
  {
    if (this.listeners != null)
    {
      ArrayList<JsonResponseListener> targetListeners = this.listeners.get(target);
      if (targetListeners != null)
        targetListeners.add(listener);
      else
      {
        ArrayList<JsonResponseListener> newListeners = new ArrayList<JsonResponseListener>();
        newListeners.add(listener);
        this.listeners.put(target, newListeners);
      }
    }
  }

  public final void removeListener(JsonResponseListener listener, String target)
  {
    if ((this.listeners != null) && (this.listeners.get(target) != null))
      this.listeners.get(target).remove(listener);
  }

  public final void emit(SocketEvent event, JSONObject jsonObj)
  {
    Log.i("EMIT", "Started " + EVENT_NAMES[event.code] + " " + System.currentTimeMillis() + " debugCount " + emitCount);
    emitCount += 1;
    // Skip identical requests sent within the cache timeout
    Long sentAt = this.cache.get(jsonObj.toString());
    // Example: a string sent at minute 0 and repeated at minute 4 is dropped, while a repeat at
    // minute 6 is sent.
    if ((sentAt != null) && (System.currentTimeMillis() - sentAt.longValue() < CACHE_TIMEOUT_MS))
      return;
    if (this.socket == null)
      return;
    try
    {
      jsonObj.put("type", EVENT_NAMES[event.code]);
      if (this.socket.isConnected())
        this.socket.emit("request_data", jsonObj);
      else
      {
        // Replaces the socket with a fresh connection and callback, then emits on it right away.
        this.socket = new SocketIO(SERVER_URL);
        attachCallback();
        this.socket.emit("request_data", jsonObj);
      }
      // The send time is recorded only after an emit that threw no exception.
      this.cache.put(jsonObj.toString(), Long.valueOf(System.currentTimeMillis()));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
