package ru.jalbetor.catalog.wigets.image;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import ru.jalbetor.catalog.commons.Application;

/**
 * In-memory cache keyed by Pic with soft references, so the GC may drop bitmaps. The whole map is
 * cleared on low memory.
 */
public class ImageCache implements Application.OnLowMemoryListener {
	private final HashMap<Pic, Reference<Bitmap>> mSoftCache = new HashMap<Pic, Reference<Bitmap>>();

	public ImageCache() {
		Application.registerOnLowMemoryListener(this);
	}

	/**
	 * Returns cached image
	 * 
	 * @param key
	 *            url of image
	 * @return cached image
	 */
	public Bitmap get(Pic key) {
		Reference<Bitmap> ref = mSoftCache.get(key);
		if (ref == null) {
			return null;
		}

		Bitmap bitmap = ref.get();
		// A collected entry is removed on lookup and reported as a miss (null).
		if (bitmap == null) {
			mSoftCache.remove(key);
		}

		return bitmap;
	}

	/**
	 * put to cache image
	 * 
	 * @param key
	 *            url of image
	 * @param bitmap
	 *            to caching
	 */
	public void put(Pic key, Bitmap bitmap) {
		mSoftCache.put(key, new SoftReference<Bitmap>(bitmap));
	}

	/**
	 * clear memory cache
	 */
	public void flush() {
		mSoftCache.clear();
	}

	/**
	 * When low memory flush memory cache
	 */
	@Override
	public void onLowMemoryReceived() {
		flush();
	}

}
