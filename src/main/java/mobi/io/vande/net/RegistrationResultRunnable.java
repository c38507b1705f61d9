package mobi.io.vande.net;

import mobi.io.vande.database.LocalStore;

final class RegistrationResultRunnable
  implements Runnable
{
  private final LocalStore database;
  private final String registrationId;
  final RegService service;

  RegistrationResultRunnable(RegService paramRegService, String paramString, LocalStore paramLocalStore)
  {
    this.service = paramRegService;
    this.registrationId = paramString;
    this.database = paramLocalStore;
  }

  public final void run()
  {
    boolean result = ServerApi.registerClient(this.registrationId, this.service.regId);
    if (result)
      this.database.setRegSuccess("" + result);
  }
}
