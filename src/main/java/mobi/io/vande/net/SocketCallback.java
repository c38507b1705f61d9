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

  public final void onConnect()
  {
   String uid = null;
   try {
	uid = LocalStore.getInstance((Context) null).getUserId();
	} catch (Exception e) {}
    if ((uid != null) && (!"0".equals(uid)))
      if (!DeviceUtils.enabled)
        this.manager.socket.emit("login", "{uid:" + uid + "}");
      else
        this.manager.socket.emit("login", "{uid:test.user@mail.example}");
  }

  public final void onDisconnect()
  {
  }

  public final void onError(SocketIOException paramSocketIOException)
  {
  }

  public final void on(String paramString, IOAcknowledge paramIOAcknowledge, Object[] paramArrayOfObject)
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

  public final void onMessage(JSONObject paramJSONObject, IOAcknowledge paramIOAcknowledge)
  {
  }

  public final void onMessage(String paramString, IOAcknowledge paramIOAcknowledge)
  {
  }
}
