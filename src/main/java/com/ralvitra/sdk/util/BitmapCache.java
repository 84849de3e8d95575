/*
 * Keeps bitmaps in one process-wide map keyed by string, holding each through a soft reference so
 * the garbage collector can reclaim it under memory pressure. Cleared references are enqueued on
 * the shared queue. Only put drains that queue, so stale map entries are pruned only when a bitmap
 * is stored, and get can return null for a key that is still mapped.
 */
package com.ralvitra.sdk.util;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class BitmapCache {
	private static BitmapCache instance = new BitmapCache();
	private Hashtable<String, SoftBitmapRef> bitmaps = new Hashtable<String, SoftBitmapRef>();
	private ReferenceQueue<Bitmap> queue = new ReferenceQueue<Bitmap>();

	private BitmapCache() {
	}

	public static BitmapCache getInstance() {
		return instance;
	}

	public void put(Bitmap bitmap, String key) {
		cleanQueue();
		SoftBitmapRef ref = new SoftBitmapRef(bitmap, this.queue, key);
		this.bitmaps.put(key, ref);
	}

	public Bitmap get(String key) {
		Bitmap bitmap = null;
		SoftBitmapRef ref = bitmaps.get(key);
		if (ref != null) {
			bitmap = ref.get();
		}
		return bitmap;
	}

	// Removes entries whose bitmaps have been garbage collected; a newer entry under the same key stays.
	private void cleanQueue() {
		SoftBitmapRef ref = null;
		while ((ref = (SoftBitmapRef) queue.poll()) != null) {
			bitmaps.remove(ref.key, ref);
		}
	}

	/**
	 * Carries its key so cleanQueue can find the map entry after the referent is cleared and
	 * enqueued.
	 */
	private class SoftBitmapRef extends SoftReference<Bitmap> {
		private String key;

		public SoftBitmapRef(Bitmap bitmap, ReferenceQueue<Bitmap> queue,
				String key) {
			super(bitmap, queue);
			this.key = key;
		}
	}
}
