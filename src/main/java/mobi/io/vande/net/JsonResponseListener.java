package mobi.io.vande.net;

import org.json.JSONObject;

public abstract interface JsonResponseListener
{
  public abstract void onResponse(JSONObject response);
}
