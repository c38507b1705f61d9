package mobi.io.vande.net;

import com.android.volley.aa;
import com.android.volley.u;

final class ErrorCallback
  implements u
{
  final TimeService service;

  ErrorCallback(TimeService paramTimeService)
  {
    this.service = paramTimeService;
  }

  public final void a(aa paramaa)
  {
  }
}
