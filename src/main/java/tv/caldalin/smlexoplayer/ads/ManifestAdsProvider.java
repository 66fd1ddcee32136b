/*
 * Turns SCTE-35 events in DASH manifests into ad items. On each new timeline it drops the old
 * items and walks every window. For each window backed by a DashManifest, it reads the chosen
 * event stream of each manifest period and places every event on that window's time axis. The
 * listener is told once all windows are done. The window and period fields are scratch objects
 * that each lookup overwrites.
 */
package tv.caldalin.smlexoplayer.ads;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.EventStream;

import java.util.List;

public final class ManifestAdsProvider extends AdsProvider {
    private static final String SCHEME_SCTE35_BIN = "urn:scte:scte35:2013:bin";

    private final Timeline.Window window = new Timeline.Window();
    private final Timeline.Period period = new Timeline.Period();

    private Timeline timeline;

    public ManifestAdsProvider(Listener listener) {
        super(listener);
    }

    @Override
    public void applyChangedTimeline(Timeline timeline, Object manifest) {
        // An equal timeline leaves the items untouched and sends no notification. Any other
        // timeline, including the first, rebuilds the list and always notifies, even when no ads
        // were found.
        if (this.timeline != null && this.timeline.equals(timeline))
            return;

        this.clear();
        this.timeline = timeline;

        for (int i = 0; i < timeline.getWindowCount(); i++) {
            timeline.getWindow(i, window);
            processSingleManifest(window, i);
        }

        this.notifyAdsChanged(AdsProvider.REASON_TIMELINE_CHANGED);
    }

    private void processSingleManifest(Timeline.Window window, int windowIndex) {
        if (window.manifest instanceof DashManifest) {
            processDashManifest((DashManifest) window.manifest, window, windowIndex);
        }
    }

    private void processDashManifest(DashManifest dashManifest, Timeline.Window window, int windowIndex) {
        for (int i = 0; i < dashManifest.getPeriodCount(); i++) {
            // Only the first event stream whose scheme URI equals the SCTE-35 binary constant is
            // used; a period without one adds no items.
            EventStream eventStream = chooseEventStream(dashManifest.getPeriod(i).eventStreams);

            if (eventStream == null)
                continue;

            // Manifest period i is timeline period firstPeriodIndex + i of this window, which
            // supplies that period's offset from the window start.
            timeline.getPeriod(window.firstPeriodIndex + i, period);

            for (int j = 0; j < eventStream.events.length; j++) {
                AdItem item = createAdItem(
                        eventStream.presentationTimesUs[j],
                        eventStream.events[j],
                        windowIndex,
                        period.getPositionInWindowMs(),
                        window.getDurationMs()
                );

                if (item != null) {
                    this.addItem(item);
                }
            }
        }
    }

    private EventStream chooseEventStream(List<EventStream> eventStreams) {
        for (EventStream eventStream : eventStreams) {
            if (SCHEME_SCTE35_BIN.equals(eventStream.schemeIdUri)) {
                return eventStream;
            }
        }

        return null;
    }

    private AdItem createAdItem(long positionInPeriodUs, EventMessage eventMessage, int windowIndex, long periodStartPositionMs, long windowDurationMs) {
        long presentationTimeMs = C.usToMs(positionInPeriodUs);

        // Event times are relative to their period, so the period's position in the window is
        // added. An event at 5,000,000 us in a period starting 30,000 ms into the window lands at
        // 5,000 + 30,000 = 35,000 ms.
        long offsetInWindowMs = presentationTimeMs + periodStartPositionMs;

        return new AdItem(offsetInWindowMs, eventMessage.durationMs, windowIndex);
    }
}
