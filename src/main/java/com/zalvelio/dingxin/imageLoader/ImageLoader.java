/*
 * Loads bitmaps into ImageViews off the main thread. It checks a per-instance soft-reference
 * memory cache first, then a file in the app cache directory named after the URL's hash, and then
 * the network for http URLs; any other string is decoded as a local path. DisplayImage records
 * which URL each view last asked for, and both the worker and the main-thread post compare against
 * that record, so a reused view only ever shows its latest image. decodeFile downsamples by powers
 * of two toward requiredSize. DisClearImage drops both cache layers for one URL so the next
 * display fetches it again.
 */
package com.zalvelio.dingxin.imageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片：内存缓存、文件缓存（应用的 cache 目录），缩小到约 requiredSize
 */
public class ImageLoader {

	/**
	 * Static, so it is shared by every loader instance; at most five loads run at once and further
	 * tasks wait in its queue.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(5);

	/**
	 * Soft references let the VM reclaim bitmaps under memory pressure; a cleared reference is
	 * treated as a miss in DisplayImage.
	 */
	private Map<String, SoftReference<Bitmap>> memoryCache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	// 每个 view 最后要显示的地址，列表复用 view 时旧的结果不再显示
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Results are posted back through this handler because setImageBitmap must run on the main
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private File cacheDir;
	private int requiredSize;

	public ImageLoader(Context context, int requiredSize) {
		cacheDir = context.getCacheDir();
		this.requiredSize = requiredSize;
	}

	/**
	 * 显示图片；地址为空或加载失败时 view 保持原样
	 */
	public void DisplayImage(final String url, final ImageView imageView, boolean flag) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Recorded before the cache check, so even a cache hit replaces any earlier pending URL
		// for this view and makes that stale task skip.
		imageViews.put(imageView, url);
		SoftReference<Bitmap> ref = memoryCache.get(url);
		if (ref != null && ref.get() != null) {
			imageView.setImageBitmap(ref.get());
			return;
		}
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				// Skips the work if the view was given another URL while this task waited in the
				// queue.
				if (!url.equals(imageViews.get(imageView))) {
					return;
				}
				final Bitmap bitmap = getBitmap(url);
				if (bitmap == null) {
					return;
				}
				// Cached even if the view has moved on, so a later request for the same URL hits
				// memory.
				memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the main thread because the view may have been rebound
						// during the download.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * 清除这个地址的内存和文件缓存（同一地址的头像换了以后重新加载）
	 */
	public void DisClearImage(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		memoryCache.remove(url);
		getCacheFile(url).delete();
	}

	private File getCacheFile(String url) {
		// The file name is the decimal hashCode and may be negative, such as "-12345"; the same
		// URL always maps to the same file, which DisClearImage relies on to delete it.
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	private Bitmap getBitmap(String url) {
		// Anything not starting with "http" (https also matches) is treated as a filesystem path
		// and is never copied into the cache directory.
		if (!url.startsWith("http")) {
			return decodeFile(new File(url));// 本地文件
		}
		File file = getCacheFile(url);
		// A cached file that fails to decode falls through to a fresh download instead of
		// returning null.
		if (file.exists()) {
			Bitmap bitmap = decodeFile(file);
			if (bitmap != null) {
				return bitmap;
			}
		}
		File tmp = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// Downloading into a temp file and renaming it afterwards means the URL's cache name
			// only appears once the copy has finished.
			tmp = File.createTempFile("img", null, cacheDir);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = is.read(buffer)) != -1) {
					os.write(buffer, 0, n);
				}
			} finally {
				os.close();
				is.close();
				conn.disconnect();
			}
			tmp.renameTo(file);
			// Decoded from the final location, through the same downsampling as a cache hit.
			return decodeFile(file);
		} catch (Exception e) {
			// Any failure (bad URL, timeout, read error) deletes the partial temp file and returns
			// null, so the view keeps its current image.
			if (tmp != null) {
				tmp.delete();
			}
			return null;
		}
	}

	/**
	 * 按 2 的倍数缩小，直到宽或高接近 requiredSize
	 */
	private Bitmap decodeFile(File file) {
		if (!file.exists()) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// The first pass only reads the dimensions into bounds and allocates no pixels.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		int scale = 1;
		// Doubles while both halved sides would still reach requiredSize. With 1600x1200 and
		// requiredSize 200: 800/600 pass so scale is 2, 400/300 pass so 4, then 200/150 fails,
		// leaving scale 4 and about 400x300. If the bounds pass failed, outWidth is -1, scale
		// stays 1 and the second decode returns null.
		while (bounds.outWidth / scale / 2 >= requiredSize && bounds.outHeight / scale / 2 >= requiredSize) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
