/*
 * Keeps an ordered list of ad positions that a subclass rebuilds from a player timeline. The
 * subclass calls clear, then addItem for each ad, then notifyAdsChanged so the one listener given
 * at construction hears of the change. Readers then use getAdCount and getAd.
 */
package tv.caldalin.smlexoplayer.ads;

import com.google.android.exoplayer2.Timeline;

import java.util.ArrayList;
import java.util.List;

public abstract class AdsProvider {
    /**
     * Shared provider whose timeline handling does nothing and whose listener ignores every
     * reason, so its ad count stays zero.
     */
    public static final AdsProvider NONE = new DummyAdsProvider(reason -> {});

    public final int getAdCount() {
        return items.size();
    }

    /**
     * An index outside 0 to getAdCount() - 1 throws, as List.get does.
     */
    public final AdItem getAd(int index) {
        return items.get(index);
    }

    protected final void notifyAdsChanged(int reason) {
        listener.adsChanged(reason);
    }

    protected void clear() {
        items.clear();
    }

    protected void addItem(AdItem item) {
        items.add(item);
    }

    public abstract void applyChangedTimeline(Timeline timeline, Object manifest);

    public static final int REASON_TIMELINE_CHANGED = 0;

    public interface Listener {
        void adsChanged(int reason);
    }

    /**
     * Inner rather than static, so each item is created through an owning provider instance; the
     * times are in milliseconds.
     */
    public class AdItem {
        public final long presentationTimeMs;
        public final long durationMs;
        public final int windowIndex;

        public AdItem(long presentationTimeMs, long durationMs, int windowIndex) {
            this.presentationTimeMs = presentationTimeMs;
            this.durationMs = durationMs;
            this.windowIndex = windowIndex;
        }
    }

    private static final class DummyAdsProvider extends AdsProvider {
        public DummyAdsProvider(Listener listener) {
            super(listener);
        }
        @Override
        public void applyChangedTimeline(Timeline timeline, Object manifest) {
            // no-op
        }
    }

    private final Listener listener;
    private final List<AdItem> items;

    public AdsProvider(Listener listener) {
        this.listener = listener;
        this.items = new ArrayList<>();
    }
}
