/*
 * Contract for a cache that holds Bitmaps under string keys.
 */
package app.image;

import android.graphics.Bitmap;

import java.util.Collection;

public interface ImageCache {
	Bitmap get(String key);

	boolean put(String key, Bitmap value);

	Bitmap remove(String key);

	Collection values();
}
