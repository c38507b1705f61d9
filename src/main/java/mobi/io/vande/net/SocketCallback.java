/*
 * Socket.IO callback for SocketManager. On connect it logs in the stored user, and for each
 * received_data event it passes the payload to every listener registered under the payload's
 * target. Other events and plain messages are ignored.
 */
package mobi.io.vande.net;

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

  SocketCallback(SocketManager manager)
  {
    this.manager = manager;
  }

  public final void onConnect()
  {
   String uid = null;
   try {
	// Any exception here leaves uid null; with a null uid or "0", no login is sent.
	uid = LocalStore.getInstance(null).getUserId();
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

  public final void onError(SocketIOException error)
  {
  }

  public final void on(String event, IOAcknowledge ack, Object[] args)
  {
    if ("received_data".equals(event))
    {
      JSONObject response = (JSONObject)args[0];
      String target = null;
      try {
		target = response.getString("target");
	} catch (JSONException e) {
		e.printStackTrace();
	}
      if (target != null)
      {
        ArrayList<JsonResponseListener> targetListeners = this.manager.listeners.get(target);
        // Listeners run on the socket's callback thread in registration order, and a payload with
        // a missing or unknown target reaches nobody.
        if (targetListeners != null)
          for (int i = 0; i < targetListeners.size(); i++)
          	targetListeners.get(i).onResponse(response);
      }
    }
  }

  public final void onMessage(JSONObject json, IOAcknowledge ack)
  {
  }

  public final void onMessage(String data, IOAcknowledge ack)
  {
  }
}
