package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

// Image cache and loader
public final class ImageCache {

  private static Hashtable cache = new Hashtable();

  // Returns the image for the given path. If it is not cached yet, it is loaded from the
  // resources under /res/ and placed in the cache.
  public static final Image loadImage(String imgPath) {
    // A failed load caches nothing and returns null, so the next call tries the file again.
    Image image = (Image) cache.get(imgPath);
    if (image==null) {
      try {
        image = Image.createImage(new StringBuffer("/res/").append(imgPath).toString());
        cache.put(imgPath, image);
      } catch (IOException e) {}
    }
    return image;
  }

  // Offloads an image from cache
  public static final void releaseImage(String imgPath) {
    cache.remove(imgPath);
  }

  /**
   * Boxes touch when they share at least one pixel; right and bottom edges are x+w-1 and y+h-1, so
   * boxes at x 0 width 10 and x 10 do not overlap.
   */
  public static final boolean rectsOverlap(int x1, int y1, int w1, int h1,
      int x2, int y2, int w2, int h2) {
    if (((x2 + w2) - 1 < x1) || (x2 > (x1 + w1) - 1) || ((y2 + h2) - 1 < y1)
        || (y2 > (y1 + h1) - 1))
      return false;
    else
      return true;
  }

}
