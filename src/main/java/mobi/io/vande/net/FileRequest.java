package mobi.io.vande.net;

import com.android.volley.ab;
import com.android.volley.m;
import com.android.volley.o;
import com.android.volley.r;
import com.android.volley.t;
import com.android.volley.v;
import com.android.volley.toolbox.i;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileRequest extends com.android.volley.p<File>
{
  private static final Object DECODE_LOCK = new Object();
  private File cacheFile;
  private final v<File> responseListener;

  public FileRequest(String paramString, v<File> paramv, File paramFile)
  {
    super(paramString, null);
    a(new com.android.volley.f(1000, 2, 2.0F));
    this.responseListener = paramv;
    this.cacheFile = paramFile;
  }

  // Writes the response body to the cache file
  private t<File> writeResponse(m paramm)
  {
    boolean success = false;
    byte[] arr = paramm.b;
    t<File> ret;
    if (arr == null)
      ret = t.a(new o(paramm));
    else {
      try {
        FileOutputStream fos = new FileOutputStream(cacheFile);
        fos.write(arr);
        success = true;
      } catch (FileNotFoundException e) {
        e.printStackTrace();
        success = false;
      } catch (IOException e) {
        success = false;
      }
      if (success)
        ret = t.a(cacheFile, i.a(paramm));
      else
        ret = t.a(new o(paramm));
    }
    return ret;
  }

  protected final t<File> a(m response)
  {
    synchronized (DECODE_LOCK)
    {
      try
      {
        t<File> ret = writeResponse(response);
        return ret;
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
        ab.c("Caught OOM for %d byte image, url=%s", response.b.length, c());
        return t.a(new o(localOutOfMemoryError));
      }
    }
  }

  protected final void a(File paramFile)
  {
    this.responseListener.a(paramFile);
  }

  public final r m()
  {
    return r.LOW;
  }
}
