/*
 * Volley error listener that ignores every failed request; it keeps the TimeService reference but
 * never reads it.
 */
package mobi.io.vande.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ErrorCallback
  implements Response.ErrorListener
{
  final TimeService service;

  ErrorCallback(TimeService service)
  {
    this.service = service;
  }

  public final void onErrorResponse(VolleyError error)
  {
  }
}
