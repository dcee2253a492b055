/*
 * Caches avatar bitmaps by id behind soft references, so the garbage collector may reclaim them
 * under memory pressure, and remembers ids whose load returned null. get returns a cached bitmap
 * or null, calling the onMissing hook for ids neither cached nor known missing, including ids
 * whose bitmap was reclaimed. All access is synchronized on the cache.
 */
package com.ralretra.contacts;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;

public class ImageCache implements AvatarRetriever.AvatarCallback {

	private final HashMap<String, Reference<Bitmap>> bitmaps = new HashMap<String, Reference<Bitmap>>();
	private final HashSet<String> missing = new HashSet<String>();

	protected void onMissing(String string) {}

	@Override
	public synchronized void onAvatarLoaded(String id, Bitmap bitmap) {
		if (bitmap != null) {
			SoftReference<Bitmap> ref = new SoftReference<Bitmap>(bitmap);
			bitmaps.put(id, ref);
		} else {
			
			missing.add(id);
		}
	}

	public synchronized final Bitmap get(String id) {
		
		Bitmap bitmap = null;
		
		// A known-missing id returns null without calling onMissing, so subclasses are not asked
		// to load it again.
		if (missing.contains(id)) {
			
		
		} else {
			
			Reference<Bitmap> ref = bitmaps.get(id);
			if (ref != null) {
				
				bitmap = ref.get();
				
				if(bitmap != null){
					
					return bitmap;
				}
			}
			
			// Reached when the id was never cached or its soft reference was cleared; the stale
			// map entry is left in place.
			onMissing(id);
		}
		
		return bitmap;
	}
}
