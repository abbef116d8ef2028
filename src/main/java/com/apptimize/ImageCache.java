/*
 * Fetches images for URIs on a background executor and hands decoded Bitmaps to an UploadProxy,
 * keeping downloaded bytes as files under the app's files directory. load and deleteCachedExcept
 * only queue tasks, and construction queues a ManagerRunTask. fetchAndDeliver tries the disk copy
 * for URIs whose scheme usesDiskCache accepts, else calls fetchFromNetwork, which serves from disk
 * when cacheIndex reports the URI cached and otherwise downloads, writes and decodes. Disk access
 * relaxes the thread's StrictMode policy and restores it afterwards.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;
import android.os.StrictMode.ThreadPolicy;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class ImageCache {

	Context context = null;

	private UploadProxy callback = null;
	private ExecutorService executor = null;
	private final NetworkState connectivity;
	private final CacheIndex cacheIndex;

	public ImageCache(final UploadProxy callback, final Context context, final ExecutorService executor,
	                    final NetworkState connectivity, final CacheIndex cacheIndex) {
		this.callback = callback;
		this.context = context;
		this.executor = executor;
		this.connectivity = connectivity;
		this.cacheIndex = cacheIndex;

		// Queued last, once every field is set, since the task gets this and may run at once on
		// another thread.
		executor.submit(new ManagerRunTask(this));
	}

	public void load(final URI uri, final int i) {
		executor.submit(new ImageLoadTask(this, uri, i));
	}

	void fetchAndDeliver(final URI uri, final int i) {
		// A disk hit marks the URI loaded and delivers it without any network call.
		if (usesDiskCache(uri)) {
			final Bitmap localBitmap = readFromDisk(uri);

			// if the image is already on disk, notify the callback with it;
			// otherwise fall through to the network load below.
			if (localBitmap != null) {
				cacheIndex.markLoaded(uri);
				callback.upload(uri, localBitmap, i);
				return;
			}
		}

		final Bitmap downloadedBitmap = fetchFromNetwork(uri);

		// markLoaded runs whether or not the download gave a bitmap; the callback only fires for a
		// non-null one.
		cacheIndex.markLoaded(uri);
		if (downloadedBitmap != null) {
			callback.upload(uri, downloadedBitmap, i);
		}
	}

	/*
	 * Load the image for the URI: from disk if the cache index has it,
	 * otherwise over the network, storing the downloaded bytes on disk.
	 */
	private Bitmap fetchFromNetwork(final URI uri) {
		// Offline returns null at once, before the cache index is consulted.
		if (connectivity.isOffline()) {
			AppLogger.logDebug(logTag, messages[8] + uri);
			return null;
		}

		// This path reads disk even for schemes that usesDiskCache rejects, as long as the index
		// lists the URI.
		if (cacheIndex.isCached(uri)) {
			cacheIndex.touch(uri);
			return readFromDisk(uri);
		}

		try {
			final URL url = uri.toURL();
			final URLConnection conn = url.openConnection();
			conn.setConnectTimeout(15000); // in ms, so 15 seconds
			conn.setReadTimeout(15000);
			conn.connect();
			// The whole body is held in memory so the same bytes can be both stored and decoded.
			final byte[] arr = CryptoUtils.readAllBytes(new BufferedInputStream(conn.getInputStream()));
			// Stored before decoding, so bytes BitmapFactory cannot decode are still written, and
			// decodeByteArray then returns null.
			writeToDisk(uri, arr);
			return BitmapFactory.decodeByteArray(arr, 0, arr.length);
		} catch (final MalformedURLException e) {
			AppLogger.logInfoTaggedWithThrowable(logTag, messages[6], e);
		} catch (final SocketTimeoutException e) {
			AppLogger.logInfoTagged(logTag, messages[5] + uri);
		} catch (final IOException e) {
			AppLogger.logWarningTaggedWithThrowable(logTag, messages[7], e);
		}

		// Each caught failure, logged at info or warning level, ends here with null.
		return null;
	}

	/*
	 * Load images off disk into Bitmaps
	 */
	public Bitmap readFromDisk(final URI uri) {
		final File cacheFile = new File(getCacheDir(context), toFileName(uri));

		// Permit disk access on the calling thread for the duration of this call
		final ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
		try {
			// A missing file gives null; the finally still restores the policy.
			if (!cacheFile.exists()) {
				// no image here
				return null;
			}
			BufferedInputStream bis = null;
			try {
				bis = new BufferedInputStream(new FileInputStream(cacheFile));
				// decodeStream returns null for data it cannot decode, which fetchAndDeliver
				// treats as a miss.
				final Bitmap bmap = BitmapFactory.decodeStream(bis);
				bis.close();
				return bmap;
			} catch (final Exception e) {
				// Read errors are logged, the stream is closed quietly, and control falls through
				// to return null.
				AppLogger.logInfoTaggedWithThrowable(logTag, messages[0] + uri, e);
				try {
					if (bis != null) {
						bis.close();
					}
				} catch (final Exception ignored) {
				}
			}
		} finally {
			StrictMode.setThreadPolicy(oldPolicy);
		}
		return null;
	}

	/*
	 * write the contents of the byte[] to disk.
	 */
	public void writeToDisk(final URI uri, final byte[] array) {
		// Same file name as readFromDisk, so what is written here is what it reads back. The cache
		// directory must already exist, as ensureCacheDir makes it; otherwise opening the stream
		// fails and is only logged.
		final File cacheFile = new File(getCacheDir(context), toFileName(uri));
		try {
			final ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
			try {
				final FileChannel rwChannel = new FileOutputStream(cacheFile).getChannel();
				try {
					final ByteBuffer wrBuf = ByteBuffer.wrap(array);
					rwChannel.write(wrBuf);
				} finally {
					// Closed even when the write throws, before the policy is restored.
					rwChannel.close();
				}
			} finally {
				StrictMode.setThreadPolicy(oldPolicy);
			}
		} catch (final Exception e) {
			// Errors are logged, not rethrown, so fetchFromNetwork still decodes the bytes it has.
			AppLogger.logInfoTaggedWithThrowable(logTag, messages[1] + uri, e);
		}
	}

	public boolean usesDiskCache(final URI uri) {
		// A relative URI has a null scheme, and the equals call below then throws
		// NullPointerException.
		final String scheme = uri.getScheme();
		if (scheme.equals(messages[4]) || scheme.equals(messages[3])) {
			return true;
		}
		return false;
	}

	public static File getCacheDir(final Context context) {

		// Permit disk access on the calling thread for the duration of this call
		final ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
		try {
			// Only builds the path; nothing is created here.
			return new File(context.getFilesDir().getPath(), messages[2]);
		} finally {
			StrictMode.setThreadPolicy(oldPolicy);
		}

	}

	final void ensureCacheDir() {

		// Permit disk access on the calling thread for the duration of this call
		final ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
		try {
			// mkdir creates just this one level, whose parent getFilesDir provides.
			getCacheDir(context).mkdir();
		} finally {
			StrictMode.setThreadPolicy(oldPolicy);
		}
	}

	final String toFileName(final URI uri) {
		return uri.toString().replace('/', '_');
	}

	public void deleteCachedExcept(final Set<URI> uris) {
		// Returns at once; the task gets the set of URIs to keep.
		executor.submit(new CacheCleanupTask(this, uris));
	}

	private final static String[] messages;
	// Decodes the XOR-obfuscated string table
	static {
		// Fills the nine entries in order: the first pass stores index 0, each case k stores index
		// k+1, and case 7 stores index 8 and publishes the array. Each character is XORed with a
		// key chosen by its position modulo 5.
		final String[] strings = new String[9];
		int index = 0;
		String encoded = "";
		int nextCase = -1;
		decode:
		while (true) {
			final int currentCase = nextCase;
			final char[] chars = encoded.toCharArray();
			final int length = chars.length;
			int pos = 0;
			boolean checkLength = length != 1;
			while (true) {
				if (!checkLength) {
					char[] work = chars;
					int at = pos;
					while (true) {
						final char ch = work[at];
						final int key;
						switch (pos % 5) {
							case 0:
								key = 80;
								break;
							case 1:
								key = 32;
								break;
							case 2:
								key = 10;
								break;
							case 3:
								key = 36;
								break;
							default:
								key = 104;
								break;
						}
						work[at] = (char) (ch ^ key);
						pos++;
						if (length != 0) {
							break;
						}
						work = chars;
						at = length;
					}
					checkLength = true;
					continue;
				}
				if (length <= pos) {
					final String plain = new String(chars).intern();
					switch (currentCase) {
						case 0:
							strings[index] = plain;
							index = 2;
							encoded = "";
							nextCase = 1;
							continue decode;
						case 1:
							strings[index] = plain;
							index = 3;
							encoded = "";
							nextCase = 2;
							continue decode;
						case 2:
							strings[index] = plain;
							index = 4;
							encoded = "";
							nextCase = 3;
							continue decode;
						case 3:
							strings[index] = plain;
							index = 5;
							encoded = "";
							nextCase = 4;
							continue decode;
						case 4:
							strings[index] = plain;
							index = 6;
							encoded = "";
							nextCase = 5;
							continue decode;
						case 5:
							strings[index] = plain;
							index = 7;
							encoded = "";
							nextCase = 6;
							continue decode;
						case 6:
							strings[index] = plain;
							index = 8;
							encoded = "";
							nextCase = 7;
							continue decode;
						case 7:
							strings[index] = plain;
							messages = strings;
							break decode;
						default:
							strings[index] = plain;
							index = 1;
							encoded = "";
							nextCase = 0;
							continue decode;
					}
				}
				checkLength = false;
			}
		}
	}
	private final static String logTag = ImageCache.class.getSimpleName();

}
