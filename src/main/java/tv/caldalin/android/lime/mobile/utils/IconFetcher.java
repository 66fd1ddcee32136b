package tv.caldalin.android.lime.mobile.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.views.ImageProgressLayout;
import tv.caldalin.android.smartplayer.utils.UIUtils;

/**
 * Downloads images through ProgressWorker and builds image URLs from the three format prefixes set
 * in buildItem; without an activity those prefixes stay null, so every URL helper returns null and
 * loadNameImage does nothing.
 */
public class IconFetcher extends ProgressWorker {

  private static final String TAG = IconFetcher.class.getSimpleName();

  private String sessionId;
  private int imageWidth;
  private int imageHeight;

  private String preUrl = null;
  private String preUrlWithSize = null;
  private String preUrlWithWidth = null;

  private IconFetcher() {
  }

  /**
   * Creates IconFetcher with set image cache and the given width and height (crop image)
   * @param activity
   * @param imageWidth
   * @param imageHeight
   */
  public static IconFetcher buildItemCrop(FragmentActivity activity, int imageWidth, int imageHeight) {
    return buildItem(activity, ImageUtils.INSTANCE.getTYPE_CROP(), imageWidth, imageHeight);
  }


  /**
   * Creates IconFetcher with set image cache and the given width and height (resize image)
   * @param activity
   * @param imageWidth
   * @param imageHeight
   */
  public static IconFetcher buildItemResize(FragmentActivity activity, int imageWidth, int imageHeight) {
    return buildItem(activity, ImageUtils.INSTANCE.getTYPE_RESIZE(), imageWidth, imageHeight);
  }

  /**
   * Creates IconFetcher with set image cache, image type and defined parameters of width and height
   *
   * @param activity
   * @param TYPE
   * @param imageWidth
   * @param imageHeight
   */
  public static IconFetcher buildItem(FragmentActivity activity, int TYPE, int imageWidth, int imageHeight) {

    final IconFetcher fetcher = new IconFetcher();
    fetcher.setImageSize(imageWidth, imageHeight);
    // The single-dimension prefix uses the larger side, e.g. 320x180 gives 320.
    final int imageDimension = imageWidth > imageHeight ? imageWidth : imageHeight;

    if (activity != null) {
      fetcher.setImageCache(ImageCache.findOrCreateCache(activity, BaseBuildConfigConstants.CACHE_NAME));

      fetcher.preUrl = ImageUtils.INSTANCE.generatePreImageUrl(activity, TYPE, imageDimension);

      fetcher.preUrlWithSize = ImageUtils.INSTANCE.generatePreImageUrl(activity, TYPE, imageWidth, imageHeight);

      fetcher.preUrlWithWidth = ImageUtils.INSTANCE.generatePreImageUrlByWidth(activity, TYPE, imageWidth);

    }

    return fetcher;
  }

  /**
   * Creates IconFetcher with set image cache and defined parameters of width and height
   *
   * @param activity
   * @param imageWidth
   * @param imageHeight
   */
  public static IconFetcher buildItem(FragmentActivity activity, int imageWidth, int imageHeight) {

    // This overload never sets the URL prefixes, so fetchers built here can only load complete
    // URLs through loadUrlImage.
    final IconFetcher fetcher = new IconFetcher();
    fetcher.setImageCache(ImageCache.findOrCreateCache(activity, BaseBuildConfigConstants.CACHE_NAME));
    fetcher.setImageSize(imageWidth, imageHeight);

    return fetcher;
  }

  public String fullUrl(String url) {
  if (preUrl != null && url != null) {
      // The check is on preUrl, but formatting uses preUrlWithSize; buildItem sets all three
      // together, so they are null or non-null as a group. Every slash in the path is doubled
      // before it is put into the prefix.
      return String.format(preUrlWithSize, url.replace("/", "//"));
    } else {
      return null;
    }
  }

  public String fullUrlByWidth(String url) {
    if (preUrl != null && url != null) {
      return String.format(preUrlWithWidth, url.replace("/", "//"));
    } else {
      return null;
    }
  }

  public String fullUrlMaxDim(String url) {
    if (preUrl != null && url != null) {
      return String.format(preUrl, url.replace("/", "//"));
    } else {
      return null;
    }
  }

  /**
   * Sets the size for the images that will be downloaded, used to scale down the fullsize
   * image to a more manageable size.
   */
  public void setImageSize(int width, int height) {
    imageWidth = width;
    imageHeight = height;
  }

  /**
   * Sets the size for the images that will be downloaded, used to scale down the fullsize
   * image to a more manageable size.
   */
  public void setImageSize(int size) {
    setImageSize(size, size);
  }

  public int getImageWidth() {
    return this.imageWidth;
  }

  public int getImageHeight() {
    return this.imageHeight;
  }

  public void loadUrlImage(final String imageUrl, ImageProgressLayout imageProgressLayout) {
    super.execute(imageUrl, imageProgressLayout);
  }

  public void loadNameImage(String imageName, ImageProgressLayout imageProgressLayout) {
    if (preUrl != null) {
      // The name is formatted in as is, without the slash doubling that the fullUrl helpers apply.
      super.execute(String.format(preUrl, imageName), imageProgressLayout);
    }
  }

  /**
   * The main process method, which will be called by the ProgressWorker in the background thread to
   * process the request.
   *
   * @param imageUrl the input parameter that is passed to the ProgressWorker.
   * @return the resulting Bitmap that was processed or null
   */
  @Override
  protected Bitmap processBitmap(Object imageUrl) {
    return processBitmap((String) imageUrl);
  }

  /**
   * The actual HTTP download and image resizing operation.
   * Method must be called outside of UI thread.
   *
   * @param imageUrl The URL of the image that will be downloaded.
   * @return The resulting bitmap, decoded directly from a byte stream.
   */
  private Bitmap processBitmap(String imageUrl) {
    Logger.d(TAG, "processBitmap - " + imageUrl);

    // This must run before the connection is opened, because the property is read when connections
    // are created.
    disableConnectionReuseIfNecessary();

    HttpURLConnection urlConnection = null;
    InputStream inputStream = null;
    try {

      final URL url = new URL(imageUrl);
      urlConnection = (HttpURLConnection) url.openConnection();

      // The session is sent as a JSESSIONID cookie only when sessionId is non-empty; otherwise the
      // request has no cookie.
      if (!TextUtils.isEmpty(sessionId)) {
        Logger.i(TAG, "request-sessionId is set");
        final HttpCookie cookie = new HttpCookie("JSESSIONID", sessionId);
        urlConnection.setRequestProperty("Cookie", cookie.toString());
      }

      final int responseCode = urlConnection.getResponseCode();
      // Any status other than 200, redirects included, yields null without reading the body.
      switch (responseCode) {
        case HttpURLConnection.HTTP_OK:
          inputStream = new BufferedInputStream(urlConnection.getInputStream());
          break;
        default:
          return null;
      }

      // Load the input stream into a bitmap
      final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

      // Scaling happens only when both dimensions are positive; otherwise the decoded bitmap is
      // returned as is.
      if (bitmap != null && (imageWidth > 0 && imageHeight > 0)) {
        if (roundedCorners) {
          // The transparent target has the configured size, and the source is drawn into it by
          // getRoundedRectBitmap.
          final Bitmap result = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
          return getRoundedRectBitmap(bitmap, result, imageWidth, imageHeight, cornerRadius);
        } else {
          return Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
        }
      } else {
        return bitmap;
      }
    } catch (final OutOfMemoryError e) {
      Logger.e(TAG, "Error in processBitmap() - " + e, e);
      return null;
    } catch (final IOException e) {
      Logger.e(TAG, "Error in processBitmap() - " + e, e);
      return null;
    } finally {
      // Disconnecting happens before the stream is closed; both run on success, on failure and on
      // the early return.
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (final IOException e) {
          Logger.e(TAG, "Error in processBitmap() - " + e, e);
        }
      }
    }
  }

  /**
   * HttpURLConnection has a bug on Android prior to Froyo (2.2) where setting the Connection header
   * to the value "close" will cause reads to fail under certain conditions with an IOException.
   * Due to this, connection reuse is disabled for conditions where the bug will be encountered.
   */
  private static void disableConnectionReuseIfNecessary() {
    // HTTP connection reuse which was buggy pre-froyo
    if (hasHttpConnectionBug()) {
      System.setProperty("http.keepAlive", "false");
    }
  }

  private static boolean hasHttpConnectionBug() {
    return !UIUtils.hasFroyo();
  }

  @SuppressWarnings("all")
  public Bitmap getRoundedRectBitmap(Bitmap source, Bitmap result, int width, int height, int radius) {

    // creating canvas and painting to canvas
    final Canvas canvas = new Canvas(result);
    final Paint paint = new Paint();
    final Rect rect = new Rect(0, 0, result.getWidth(), result.getHeight());
    final RectF rectF = new RectF(rect);

    paint.setAntiAlias(true);
    // Clears the canvas to transparent so that the SRC_IN pass below keeps only the pixels inside
    // the rounded rectangle.
    canvas.drawARGB(0, 0, 0, 0);
    // Only the alpha of this fill counts, since SRC_IN replaces the colour with the source pixels.
    paint.setColor(0xffcad4e0);
    canvas.drawRoundRect(rectF, radius, radius, paint);

    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    // An image smaller than the target in both dimensions is centred without scaling, e.g. 100x60
    // into 200x100 is drawn at offset 50,20.
    if(source.getWidth() < width && source.getHeight() < height) {
      canvas.drawBitmap(source, (width - source.getWidth())  / 2, (height - source.getHeight()) / 2, paint);
    } else {
      // This scales to the fetcher's own size and not to the width and height arguments, while
      // rect follows the size of result; the three match when the method is called from
      // processBitmap.
      final Bitmap resize = Bitmap.createScaledBitmap(source, imageWidth, imageHeight, true);
      canvas.drawBitmap(resize, rect, rect, paint);
    }

    return result;
  }

  public String getPreUrl() {
    return preUrl;
  }
}
