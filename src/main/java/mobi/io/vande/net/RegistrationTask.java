/*
 * Registers with Google Cloud Messaging in the background. It creates the client if needed,
 * registers with the sender id, keeps the new id on the RegService, reports it to the backend and
 * then persists it. An IOException stops the sequence at that point, so later steps are skipped.
 * The returned status message is ignored because onPostExecute does nothing.
 */
package mobi.io.vande.net;

import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

final class RegistrationTask extends AsyncTask
{
  final RegService service;

  RegistrationTask(RegService service)
  {
    this.service = service;
  }

  private String doRegistration()
  {
    String msg;
    try {
      if (service.gcm == null) {
            service.gcm = GoogleCloudMessaging.getInstance(service.context);
        }
        service.regId = service.gcm.register(service.senderId);
      msg = "Device registered, registration ID=" + service.regId;
      service.sendRegistrationToBackend();
      RegService.storeRegistrationId(this.service, this.service.context, this.service.regId);
    } catch (IOException e) {
      msg = "Error :" + e.getMessage();
    }
    return msg;
  }

  protected final Object doInBackground(Object[] params)
  {
    return doRegistration();
  }

  protected final void onPostExecute(Object result)
  {
  }
}
