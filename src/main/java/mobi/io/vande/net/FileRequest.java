/*
 * Volley request that writes a response body straight into a given file and hands that file to a
 * listener. Parsing runs under one static lock, so only one response across all instances is
 * written at a time. A missing body, a failed write or an OutOfMemoryError each becomes a
 * ParseError instead of a delivered file. These requests run at low priority.
 */
package mobi.io.vande.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileRequest extends Request<File>
{
  private static final Object DECODE_LOCK = new Object();
  private File cacheFile;
  private final Response.Listener<File> responseListener;

  public FileRequest(String url, Response.Listener<File> listener, File file)
  {
    super(url, null);
    // The policy starts with a 1000 ms timeout, allows at most 2 retries and uses a backoff
    // multiplier of 2.0.
    setRetryPolicy(new DefaultRetryPolicy(1000, 2, 2.0F));
    this.responseListener = listener;
    this.cacheFile = file;
  }

  // Writes the response body to the cache file
  private Response<File> writeResponse(NetworkResponse response)
  {
    boolean success = false;
    byte[] arr = response.data;
    Response<File> ret;
    if (arr == null)
      ret = Response.error(new ParseError(response));
    else {
      // Try-with-resources closes the stream on both outcomes, and success is set only after the
      // whole body has been written.
      try (FileOutputStream fos = new FileOutputStream(cacheFile)) {
        fos.write(arr);
        success = true;
      } catch (FileNotFoundException e) {
        e.printStackTrace();
        success = false;
      } catch (IOException e) {
        success = false;
      }
      if (success)
        ret = Response.success(cacheFile, HttpHeaderParser.parseCacheHeaders(response));
      else
        ret = Response.error(new ParseError(response));
    }
    return ret;
  }

  protected final Response<File> parseNetworkResponse(NetworkResponse response)
  {
    synchronized (DECODE_LOCK)
    {
      try
      {
        return writeResponse(response);
      }
      catch (OutOfMemoryError e)
      {
        VolleyLog.e("Caught OOM for %d byte image, url=%s", response.data.length, getUrl());
        return Response.error(new ParseError(e));
      }
    }
  }

  protected final void deliverResponse(File file)
  {
    this.responseListener.onResponse(file);
  }

  public final Request.Priority getPriority()
  {
    return Request.Priority.LOW;
  }
}
