/*
 * Receives a downloaded bitmap, scales it to a fixed width while keeping its aspect ratio, turns
 * it grayscale with a vignette through ImageShareHelper, and writes the result as a JPEG to the
 * file given at construction.
 */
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

  BitmapSaveListener(TimeService service, int size, File file)
  {
    this.service = service;
    this.size = size;
    this.file = file;
  }

  public final void onResponse(Bitmap bitmap)
  {
    // An OutOfMemoryError anywhere in scaling, filtering or saving is caught here, and the file is
    // then left unwritten.
    try
    {
      int width = bitmap.getWidth();
      // Height over width: an 800x600 bitmap with size 400 gives a ratio of 0.75 and a 400x300
      // result.
      double ratio = 1.0D * bitmap.getHeight() / width;
      Bitmap scaled = Bitmap.createScaledBitmap(bitmap, this.size, (int)(ratio * this.size), true);
      Bitmap grayscale = ImageShareHelper.toGrayscaleWithVignette(scaled);
      FileOutputStream out = null;
      try {
        out = new FileOutputStream(this.file);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
      if (out != null) {
        grayscale.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try {
          out.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    catch (OutOfMemoryError e)
    {
    }
  }
}
