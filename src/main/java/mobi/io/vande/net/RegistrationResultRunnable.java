/*
 * Sends a push registration id to the server through ServerApi together with the service's current
 * regId. Success is recorded in LocalStore, as the string "true", only when the call returns true.
 */
package mobi.io.vande.net;

import mobi.io.vande.database.LocalStore;

final class RegistrationResultRunnable
  implements Runnable
{
  private final LocalStore database;
  private final String registrationId;
  final RegService service;

  RegistrationResultRunnable(RegService service, String registrationId, LocalStore database)
  {
    this.service = service;
    this.registrationId = registrationId;
    this.database = database;
  }

  public final void run()
  {
    boolean result = ServerApi.registerClient(this.registrationId, this.service.regId);
    if (result)
      this.database.setRegSuccess("" + result);
  }
}
