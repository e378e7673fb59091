/*
 * Keeps a disk cache of images beside a recording, with one file per image URL named by the URL's
 * MD5 hex digest plus ".image". The constructor fixes the directory and seeds the in-memory set of
 * cached IDs from the ".image" files already there. addImageToCache(url) asks the shared Volley
 * loader for the bitmap, and the callback compresses it to PNG and writes it under that name.
 * Lookups check only the in-memory set, and paths are returned as "file:" URLs. Without MD5 the
 * digest is null, so nothing is written and lookups find nothing.
 */
package audio.core.Metadata;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

import tunein.base.network.util.VolleyImageLoader;
import tunein.library.common.TuneIn;
import tunein.log.LogHelper;

public class RecordingImageCache {
	private static final String LOG_TAG = RecordingImageCache.class.getSimpleName();
	
	private final String mRecordingPath;
	private final Set<String> mCachedImages = new HashSet<String>();
	private final MessageDigest mDigest;
	private final VolleyImageLoader mVolleyImageLoader;
	
		

	// The loader holds its action weakly, so each action is kept here until its image arrives.
	private final Set<VolleyImageLoader.BitmapLoadedAction> mPendingActions = new HashSet<VolleyImageLoader.BitmapLoadedAction>();

	private VolleyImageLoader.BitmapLoadedAction createBitmapLoadedAction(final String url) {
		VolleyImageLoader.BitmapLoadedAction action = new VolleyImageLoader.BitmapLoadedAction() {
			@Override
			public void onBitmapReady(Bitmap bitmap) {
				// Removing the action from the pending set drops the only strong reference this
				// class holds to it.
				mPendingActions.remove(this);
				RecordingImageCache.this.onBitmapLoaded(bitmap, url);
			}
		};
		mPendingActions.add(action);
		return action;
	}

	public RecordingImageCache(String recordingPath, Context context) {
		super();
		if (recordingPath == null || recordingPath.length() == 0) {
			throw new IllegalArgumentException("Invalid path");
		}
		File path = new File(recordingPath);
		// A directory is used as is. A file path, such as a recording file, is replaced by its
		// parent directory.
		if (path.isDirectory()) {
			mRecordingPath = path.getPath();
		} else if (path.getParentFile().isDirectory()) {
			mRecordingPath = path.getParent();
		} else {
			throw new IllegalArgumentException("invalid path");
		}
		if (mRecordingPath != null) {
			File recordingDir = new File(mRecordingPath);
			String[] filenames = recordingDir.list();
			if (filenames != null) {
				for (String filename : filenames) {
					if (filename.endsWith(".image")) {
						// Strips the last ".image", so "abc.image" registers the cache ID "abc".
						String cacheId = filename.substring(0, filename.lastIndexOf(".image"));
						mCachedImages.add(cacheId);
					}
				}
			}
		}
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			LogHelper.w(LOG_TAG, "MD5 missing");
		}
		// A null digest here turns off every write and makes each cache ID null.
		mDigest = digest;
		mVolleyImageLoader = VolleyImageLoader.getInstance();
	}

	private String addImageToCache(String url, byte[] data) {
		if (url == null || data == null) {
			throw new IllegalArgumentException("url and bitmap must not be null");
		}
		if (mDigest == null) {
			return null;
		}
		String cacheId = createCacheId(url);
		// The data is written under the bare ID first and renamed to ".image" only after the
		// stream closes. This way a half-written file never matches the ".image" names the
		// constructor registers.
		String targetFilename = mRecordingPath + "/" + cacheId;
		if (isImageInCache(url)) {
			return "file:" + mRecordingPath + "/" + cacheId + ".image";
		}
		OutputStream os = null;
		try {
			os = new FileOutputStream(targetFilename);
			os.write(data);
			os.flush();
		} catch (IOException t) {
			LogHelper.e(LOG_TAG, "Failed to cache image", t);
			return null;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					LogHelper.e(LOG_TAG, "Failed to cache image", e);
					return null;
				}
			}
		}
		File writtenFile = new File(targetFilename);
		File imageFile = new File(targetFilename + ".image");
		if (writtenFile.renameTo(imageFile)) {
			synchronized (this) {
				mCachedImages.add(cacheId);
			}
			return "file:" + mRecordingPath + "/" + cacheId + ".image";
		} else {
			return null;
		}
	}

	private String calculateHash(String url) {
		if (mDigest == null) {
			// No caching
			return null;
		}
		byte[] messageDigest = mDigest.digest(url.getBytes());
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < messageDigest.length; i++) {
			// Prefixing "0" and keeping the last two characters pads each byte to two hex digits:
			// 0x0a gives "0a" and 0xff gives "0ff", which becomes "ff". The 16-byte MD5 digest
			// therefore becomes 32 characters.
			String s = "0" + Integer.toHexString(0xFF & messageDigest[i]);
			hexString.append(s.substring(s.length() - 2));
		}
		return hexString.toString();
	}

	private String createCacheId(String url) {
		return calculateHash(url);
	}
	
	private void onBitmapLoaded(Bitmap bitmap, String url) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		addImageToCache(url, os.toByteArray());
	}
	
	/**
	 * Loads the image at the given URL and caches it, unless it is already cached.
	 */
	public void addImageToCache(String url) {
		if (!isImageInCache(url)) {
			LogHelper.d(LOG_TAG, "Caching %s", url);
			// The cached-ID set changes only after the file is written, so each call made before
			// the image arrives starts another load.
			mVolleyImageLoader.loadImageWithVolley(url, createBitmapLoadedAction(url), TuneIn.get());
		}
	}

	public String getCacheFilename(String url) {
		// Builds the path whether or not the image has been cached yet. It matches the name that
		// the private addImageToCache writes.
		return "file:" + mRecordingPath + "/" + createCacheId(url) + ".image";
	}

	public boolean isForFile(String recordingPath) {
		// Compares against the stored directory path exactly. java.io.File keeps that path without
		// a trailing separator.
		return mRecordingPath.equals(recordingPath);
	}
	
	public boolean isImageInCache(String url) {
		String cacheId = createCacheId(url);
		return mCachedImages.contains(cacheId);
	}
}
