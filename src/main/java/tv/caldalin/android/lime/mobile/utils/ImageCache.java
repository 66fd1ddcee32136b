/*
 * Keeps one instance per cache name in a static map, each with a memory LRU and a disk LRU in a
 * subdirectory of the context's cache dir. Writes go to both levels, while reads are split, so
 * callers check memory first and then disk. A disk hit is not copied back into memory here. The
 * disk cache opens lazily on first use and again after close, and all disk work runs under the
 * instance lock.
 */
package tv.caldalin.android.lime.mobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Two-level cache of downloaded pictures: bitmaps in memory (an eighth of the heap) and PNG files
 * in the app's cache directory (up to 20 MB), one cache per name.
 */
public class ImageCache {

    private static final String TAG = "ImageCache";
    private static final long DISK_CACHE_SIZE = 20L * 1024 * 1024;
    private static final Map<String, ImageCache> caches = new HashMap<>();

    private final LruCache<String, Bitmap> memoryCache;
    private final File diskDir;
    private DiskLruCache diskCache;

    public static synchronized ImageCache findOrCreateCache(Context context, String name) {
        // Keyed by name only: a later call with another context gets the instance built with the
        // first call's cache directory.
        ImageCache cache = caches.get(name);
        if (cache == null) {
            cache = new ImageCache(new File(context.getCacheDir(), name));
            caches.put(name, cache);
        }
        return cache;
    }

    private ImageCache(File diskDir) {
        this.diskDir = diskDir;
        // Sizes are in KB so the capacity fits an int; a 256 MB heap gives 262144 KB / 8 = 32768
        // KB for bitmaps.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Must use the same unit as maxKb; a bitmap under 1 KB counts as 0 and adds
                // nothing to the total.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public Bitmap getBitmapFromMemCache(String key) {
        // Not synchronized; LruCache does its own locking.
        return memoryCache.get(key);
    }

    public synchronized Bitmap getBitmapFromDiskCache(String key) {
        try {
            DiskLruCache.Value value = disk().get(diskKey(key));
            // Index 0 because the cache is opened with one value per entry; decodeFile returns
            // null when the file cannot be decoded.
            return value == null ? null : BitmapFactory.decodeFile(value.getFile(0).getPath());
        } catch (IOException e) {
            Log.w(TAG, "getBitmapFromDiskCache: " + e.getMessage());
            return null;
        }
    }

    public synchronized void addBitmapToCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        // Memory is updated before the disk write, so the bitmap stays cached in memory even if
        // the disk write fails.
        memoryCache.put(key, bitmap);
        DiskLruCache.Editor editor = null;
        try {
            editor = disk().edit(diskKey(key));
            // edit returns null while another editor holds the same entry, and the disk write is
            // then skipped.
            if (editor == null) {
                return;
            }
            try (OutputStream out = new FileOutputStream(editor.getFile(0))) {
                // The quality argument of 100 has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            editor.commit();
        } catch (IOException e) {
            Log.w(TAG, "addBitmapToCache: " + e.getMessage());
        } finally {
            if (editor != null) {
                // Aborts only when commit was not reached, so an IOException mid-write leaves no
                // half-written entry.
                editor.abortUnlessCommitted();
            }
        }
    }

    /** Closes the disk cache; it opens again on the next use. */
    public synchronized void close() {
        if (diskCache != null) {
            try {
                diskCache.close();
            } catch (IOException e) {
                Log.w(TAG, "close: " + e.getMessage());
            }
            diskCache = null;
        }
    }

    private DiskLruCache disk() throws IOException {
        // Also reopens a cache the library closed itself, not only one closed through close().
        if (diskCache == null || diskCache.isClosed()) {
            // App version 1 and one value per entry; DISK_CACHE_SIZE caps the directory's total
            // bytes.
            diskCache = DiskLruCache.open(diskDir, 1, 1, DISK_CACHE_SIZE);
        }
        return diskCache;
    }

    /** Disk keys must be short lower-case words, so the key is replaced by its SHA-1 in hex. */
    private static String diskKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Two hex digits per byte, so every key is 40 lower-case characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-1 is a required MessageDigest algorithm on Java platforms, so this is not
            // expected in practice.
            throw new IllegalStateException(e);
        }
    }
}
