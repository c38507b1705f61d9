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
  static int emitCount;
  private static long CACHE_TIMEOUT_MS = 300000L;
  private static String SERVER_URL = "http://www.feedserver.example:8070";
  private LruCache<String, Long> cache;
  Map<String, ArrayList<JsonResponseListener>> listeners;
  SocketIO socket;

  static
  {
    emitCount = 0;
  }

  private SocketManager()
  {
    try
    {
      this.listeners = new HashMap();
      this.socket = new SocketIO(SERVER_URL);
      if (DeviceUtils.enabled)
      {
        EVENT_NAMES[3] = "new_post1";
        EVENT_NAMES[9] = "dispatch_data";
      }
      attachCallback();
      this.cache = new LruCache(200);
      return;
    }
    catch (Exception localException)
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

  public final void addListener(JsonResponseListener paramJsonResponseListener, String paramString)
  {
    if (this.listeners != null)
    {
      ArrayList localArrayList1 = (ArrayList)this.listeners.get(paramString);
      if (localArrayList1 != null)
        localArrayList1.add(paramJsonResponseListener);
      else
      {
        ArrayList localArrayList2 = new ArrayList();
        localArrayList2.add(paramJsonResponseListener);
        this.listeners.put(paramString, localArrayList2);
      }
    }
  }

  public final void removeListener(JsonResponseListener paramJsonResponseListener, String paramString)
  {
    if ((this.listeners != null) && (this.listeners.get(paramString) != null))
      this.listeners.get(paramString).remove(paramJsonResponseListener);
  }

  public final void emit(SocketEvent paramSocketEvent, JSONObject jsonObj)
  {
    Log.i("EMIT", "Started " + EVENT_NAMES[paramSocketEvent.code] + " " + System.currentTimeMillis() + " debugCount " + emitCount);
    emitCount += 1;
    // Skip identical requests sent within the cache timeout
    Long localLong1 = (Long)this.cache.get(jsonObj.toString());
    if ((localLong1 != null) && (System.currentTimeMillis() - localLong1.longValue() < CACHE_TIMEOUT_MS))
      return;
    if (this.socket == null)
      return;
    try
    {
      jsonObj.put("type", EVENT_NAMES[paramSocketEvent.code]);
      if (this.socket.isConnected())
        this.socket.emit("request_data", jsonObj);
      else
      {
        this.socket = new SocketIO(SERVER_URL);
        attachCallback();
        this.socket.emit("request_data", jsonObj);
      }
      Long localLong2 = Long.valueOf(System.currentTimeMillis());
      this.cache.put(jsonObj.toString(), localLong2);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
