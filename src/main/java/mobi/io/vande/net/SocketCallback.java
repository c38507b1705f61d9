package mobi.io.vande.net;

import android.content.Context;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIOException;

import java.util.ArrayList;

import mobi.io.vande.database.LocalStore;

import org.json.JSONException;
import org.json.JSONObject;

final class SocketCallback
  implements IOCallback
{
  final SocketManager manager;

  SocketCallback(SocketManager paramSocketManager)
  {
    this.manager = paramSocketManager;
  }

  public final void b()
  {
   String uid = null;
   try {
	uid = LocalStore.getInstance((Context) null).getUserId();
	} catch (Exception e) {}
    if ((uid != null) && (!"0".equals(uid)))
      if (!DeviceUtils.enabled)
        this.manager.socket.a("login", "{uid:" + uid + "}");
      else
        this.manager.socket.a("login", "{uid:test.user@mail.example}");
  }

  public final void a()
  {
  }

  public final void a(SocketIOException paramSocketIOException)
  {
  }

  public final void a(String paramString, IOAcknowledge paramIOAcknowledge, Object[] paramArrayOfObject)
  {
    if ("received_data".equals(paramString))
    {
      JSONObject localJSONObject = (JSONObject)paramArrayOfObject[0];
      String tar = null;
      try {
		tar = localJSONObject.getString("target");
	} catch (JSONException e) {
		e.printStackTrace();
	}
      if (tar != null)
      {
        ArrayList al = (ArrayList)this.manager.listeners.get(tar);
        if (al != null)
          for (int i = 0; i < al.size(); i++)
          	((JsonResponseListener)al.get(i)).onResponse(localJSONObject);
      }
    }
  }

  public final void a(JSONObject paramJSONObject, IOAcknowledge paramIOAcknowledge)
  {
  }

  public final void a(String paramString, IOAcknowledge paramIOAcknowledge)
  {
  }
}
