package mobi.io.vande.net;

import android.graphics.Bitmap;

import com.android.volley.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import mobi.io.vande.utils.ImageShareHelper;

final class BitmapSaveListener
  implements Response.Listener<Bitmap>
{
  private final File file;
  private final int size;
  final TimeService service;

  BitmapSaveListener(TimeService paramTimeService, int paramInt, File paramFile)
  {
    this.service = paramTimeService;
    this.size = paramInt;
    this.file = paramFile;
  }

  public final void onResponse(Bitmap paramBitmap)
  {
    try
    {
      int i = paramBitmap.getWidth();
      double d = 1.0D * paramBitmap.getHeight() / i;
      Bitmap scaled = Bitmap.createScaledBitmap(paramBitmap, this.size, (int)(d * this.size), true);
      Bitmap localBitmap = ImageShareHelper.toGrayscaleWithVignette(scaled);
      FileOutputStream localFileOutputStream = null;
      try {
        localFileOutputStream = new FileOutputStream(this.file);
      } catch (FileNotFoundException localFileNotFoundException) {
        localFileNotFoundException.printStackTrace();
      }
      if (localFileOutputStream != null) {
        localBitmap.compress(Bitmap.CompressFormat.JPEG, 100, localFileOutputStream);
        try {
          localFileOutputStream.close();
        } catch (IOException localIOException) {
          localIOException.printStackTrace();
        }
      }
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
    }
  }
}
