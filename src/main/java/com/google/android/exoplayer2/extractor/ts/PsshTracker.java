/*
 * Collects PSSH data for a fixed set of DRM system UUIDs and publishes one DrmInitData to
 * listeners once every slot has been supplied the same, nonzero number of times. Slots are
 * registered by index through setSystemUUID, data arrives through providePssh, and each arrival
 * rechecks whether all counters match slot 0. When they do, a fresh DrmInitData is built from all
 * slots and pushed to every listener. The latest published value is kept so that listeners added
 * later receive it at once.
 */
package com.google.android.exoplayer2.extractor.ts;

import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class PsshTracker {

    private final static String TAG = "PsshTracker";
    private final static boolean DEBUG = false;

    public final int supportedSystems;
    private final PsshHolder[] holders;
    private final List<Listener> listeners;
    private DrmInitData drmInitData;

    public PsshTracker(int supportedSystems) {
        this.supportedSystems = supportedSystems;
        holders = new PsshHolder[supportedSystems];
        listeners = new ArrayList<Listener>();
    }

    public void addListener(Listener l) {
        listeners.add(l);
        // A late listener gets the last published data immediately instead of waiting for the next
        // round.
        if (drmInitData != null) {
            l.onDrmInitDataChanged(drmInitData);
        }
    }

    public void removeListener(Listener l) {
        listeners.remove(l);
    }

    public void setSystemUUID(int index, UUID systemId) {
        holders[index] = new PsshHolder(systemId);
    }

    public void providePssh(UUID systemId, byte[] pssh) {
        PsshHolder holder = getHolder(systemId);
        // Data for a UUID that was never registered is dropped, though publishing is still
        // attempted.
        if (holder != null) {
            holder.psshData = pssh;
            holder.provideCounter++;
        }
        maybePublishDrmInitData();
    }

    private void maybePublishDrmInitData() {
        if (holders.length == 0 || holders[0] == null) {
            return;
        }
        PsshHolder holder;
        int counter = holders[0].provideCounter;
        if (counter == 0) {
            return;
        }
        // Publishing requires every slot's counter to equal slot 0's; e.g. with two systems,
        // counters 2 and 1 wait until the second system's next PSSH arrives.
        for (int i = 1; i < holders.length; i++) {
            holder = holders[i];
            if (holder.provideCounter != counter) {
                return;
            }
        }
        // Found data for each holder
        int n = holders.length;
        DrmInitData.SchemeData[] schemaDatas = new DrmInitData.SchemeData[n];
        for (int i = 0; i < n; i++) {
            UUID systemId = holders[i].systemId;
            byte[] psshData = holders[i].psshData;
            schemaDatas[i] = new DrmInitData.SchemeData(systemId, MimeTypes.VIDEO_MP4, psshData);
        }
        drmInitData = new DrmInitData(schemaDatas);
        for (Listener l : listeners) {
            l.onDrmInitDataChanged(drmInitData);
        }
    }

    private PsshHolder getHolder(UUID systemId) {
        for (PsshHolder h : holders) {
            if (h != null && systemId.equals(h.systemId)) {
                return h;
            }
        }
        return null;
    }

    private static final class PsshHolder {
        public final UUID systemId;
        public byte[] psshData;
        public int provideCounter;

        public PsshHolder(UUID systemId) {
            this.systemId = systemId;
        }
    }

    public interface Listener {
        void onDrmInitDataChanged(DrmInitData drmInitData);
    }
}
