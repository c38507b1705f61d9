/*
 * Callback that receives each JSON object the socket pushes for a target registered with
 * SocketManager.
 */
package mobi.io.vande.net;

import org.json.JSONObject;

public interface JsonResponseListener
{
  void onResponse(JSONObject response);
}
