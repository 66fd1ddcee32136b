/*
 * Hands out ExoPlayer DefaultBandwidthMeter instances shared per host and path category, and seeds
 * each new meter with the last bitrate saved for that key in private SharedPreferences. A URL is
 * reduced to a key made of host plus category. An in-memory map returns an existing meter for that
 * key; otherwise a new meter is built and wired to a listener that writes each positive estimate
 * back to preferences. The map keeps at most five meters and evicts those least recently created
 * or sampled.
 */
package tv.caldalin.smlexoplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

class CachedBandwidthMeterFactory {

    private static final String TAG = "BandwidthMeterFactory";
    private static final String CATEGORY_GENERAL = "general";
    private static final String PREFERENCES_NAME = "smlexoplayer_bandwidth_values";
    private static final String PREFERENCES_HOST_PREFIX = "host_";
    private static final int MAX_CACHE_ITEMS = 5;

    /**
     * With the CACHED value, an existing meter is reused and a new one is seeded from the saved
     * bitrate. UNSET is neither -1 nor positive, so it bypasses the cache and leaves the builder's
     * own default estimate.
     */
    public static final long INITIAL_NETWORK_BITRATE_ESTIMATE_CACHED = -1;
    public static final long INITIAL_NETWORK_BITRATE_ESTIMATE_UNSET = -2;

    /**
     * Tried in order against the URI path, and the first match wins. Both patterns are anchored,
     * so the path must start with the prefix; anything else is general.
     */
    private final static List<Pair<Pattern, String>> PATTERN_CATEGORY_LIST;
    static {
        List<Pair<Pattern, String>> tmp = new ArrayList<>();
        tmp.add(new Pair<>(Pattern.compile("^/vod/"), "vod"));
        tmp.add(new Pair<>(Pattern.compile("^/tstv/"), "tstv"));
        PATTERN_CATEGORY_LIST = Collections.unmodifiableList(tmp);
    }

    private final Context context;
    private final Handler eventHandler;
    private final BandwidthMeter.EventListener eventListener;
    /**
     * Maps each key to its meter. hostLastUpdate holds the time that key was created or last
     * sampled, and eviction sorts on it.
     */
    private final Map<String, DefaultBandwidthMeter> hostCache;
    private final Map<String, Long> hostLastUpdate;
    private final SharedPreferences preferences;

    public CachedBandwidthMeterFactory(Context context, Handler eventHandler, BandwidthMeter.EventListener innerEventListener) {
        this.context = context;
        this.hostCache = new HashMap<>();
        this.hostLastUpdate = new HashMap<>();
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        this.eventHandler = eventHandler;
        this.eventListener = innerEventListener;
    }

    public DefaultBandwidthMeter getBandwidthMeter(String url) {
        return getBandwidthMeter(url, INITIAL_NETWORK_BITRATE_ESTIMATE_CACHED);
    }

    public DefaultBandwidthMeter getBandwidthMeter(String url, long initialBitrate) {
        return getBandwidthMeter(Uri.parse(url), initialBitrate);
    }

    public DefaultBandwidthMeter getBandwidthMeter(Uri uri, long initialBitrate) {
        String host = uri.getHost();
        if (host == null) {
            host = "";
        }
        String path = uri.getPath();
        if (path == null) {
            path = "";
        }
        // Example: host media with path /vod/a.mpd gives key media_vod. A missing host with path
        // /x gives _general.
        String cacheKey = host + "_" + getCategoryFromPath(path);
        // Only the CACHED sentinel can return an existing meter. Any explicit bitrate builds a
        // fresh meter and replaces the map entry.
        if (initialBitrate == -1 && hostCache.containsKey(cacheKey)) {
            return hostCache.get(cacheKey);
        }

        // Returns zero when nothing was saved for this key, and zero is not positive, so a first
        // visit keeps the builder default.
        long lastValue = loadBitrateForHost(cacheKey);
        if (initialBitrate == -1) {
            initialBitrate = lastValue;
        }
        Log.i(TAG, "create new bandwidth meter for host " + cacheKey + ". Last bitrate value: " + lastValue + ", initial bitrate value: " + initialBitrate);
        DefaultBandwidthMeter.Builder v = new DefaultBandwidthMeter.Builder(context);
        if (initialBitrate > 0) {
            v.setInitialBitrateEstimate(initialBitrate);
        }
        DefaultBandwidthMeter bandwidthMeter = v.build();
        bandwidthMeter.addEventListener(eventHandler, (elapsed, bytes, bitrate) -> {
            onBandwidthSample(cacheKey, elapsed, bytes, bitrate);
        });
        if (eventListener != null) {
            bandwidthMeter.addEventListener(eventHandler, eventListener);
        }
        hostCache.put(cacheKey, bandwidthMeter);
        hostLastUpdate.put(cacheKey, System.currentTimeMillis());
        // Runs after the insert, so the new meter already has the current timestamp and sorts
        // among the newest.
        cleanupCache();
        return bandwidthMeter;
    }

    /**
     * Sorts keys newest first, with keys lacking a timestamp last, then drops every key past the
     * fifth. With seven entries, the two oldest go. A dropped meter still works for whoever holds
     * it; only the shared lookup forgets it.
     */
    private void cleanupCache() {
        int s = hostCache.size();
        if (s > MAX_CACHE_ITEMS) {
            Set<String> keys = hostCache.keySet();
            String[] keysArr = new String[keys.size()];
            keys.toArray(keysArr);
            Arrays.sort(keysArr, Collections.reverseOrder(new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    Long v1 = hostLastUpdate.get(o1);
                    Long v2 = hostLastUpdate.get(o2);
                    if (v1 == null && v2 == null) {
                        return 0;
                    } else if (v1 == null) {
                        return -1;
                    } else if (v2 == null) {
                        return 1;
                    } else {
                        return v1.compareTo(v2);
                    }
                }
            }));
            for (int i = MAX_CACHE_ITEMS; i <s; ++i) {
                String key = keysArr[i];
                hostCache.remove(key);
                hostLastUpdate.remove(key);
            }
        }
    }

    private void saveBitrateForHost(String host, long value) {
        preferences.edit().putLong(PREFERENCES_HOST_PREFIX + host, value).apply();
    }

    private long loadBitrateForHost(String host) {
        return preferences.getLong(PREFERENCES_HOST_PREFIX + host, 0);
    }

    private String getCategoryFromPath(String path) {
        for (Pair<Pattern, String> i : PATTERN_CATEGORY_LIST) {
            if (i.first.matcher(path).find()) {
                return i.second;
            }
        }
        return CATEGORY_GENERAL;
    }

    /**
     * Non-positive estimates are neither saved nor counted as activity. A positive one also
     * refreshes the eviction timestamp, which keeps meters in use from being dropped.
     */
    private void onBandwidthSample(String cacheKey, int elapsedMs, long bytes, long bitsPerSecond) {
        if (bitsPerSecond > 0) {
            saveBitrateForHost(cacheKey, bitsPerSecond);
            hostLastUpdate.put(cacheKey, System.currentTimeMillis());
        }
    }
}
