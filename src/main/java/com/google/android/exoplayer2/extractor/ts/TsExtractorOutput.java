/*
 * Wraps an ExtractorOutput so elementary stream readers get TsTrackOutput tracks, choosing per
 * track id between a plain and an encrypted wrapper. Encryption holders and PSSH trackers are
 * registered per id beforehand; track() looks them up only when it first creates a wrapper for
 * that id and caches the result.
 */
package com.google.android.exoplayer2.extractor.ts;

import android.util.SparseArray;

import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.TrackOutput;

public class TsExtractorOutput  {
	private final ExtractorOutput output;
	private final SparseArray<PsshTracker> psshTrackers;
	private final SparseArray<EncryptionDataHolder> encryptionDataHolders;
	private final SparseArray<TsTrackOutput> trackOutputs;

	public TsExtractorOutput(ExtractorOutput output){
		this.output = output;
		this.psshTrackers = new SparseArray<>();
		this.encryptionDataHolders= new SparseArray<>();
		this.trackOutputs = new SparseArray<>();
	}

	// Called by ElementaryStreamReader.createTracks() for each track it creates.
	public TsTrackOutput track(int id, int type) {
		TrackOutput baseTrack;
		TsTrackOutput ttrack = trackOutputs.get(id);
		// Later calls with the same id return the cached wrapper without calling output.track
		// again, so a holder added after the first call has no effect on that track.
		if (ttrack == null) {
			baseTrack = output.track(id, type);
			EncryptionDataHolder encryptionDataHolder = encryptionDataHolders.get(id);
			if (encryptionDataHolder == null) {
				ttrack = new PlainTrackOutput(baseTrack);
			} else {
				ttrack = new EncryptedTrackOutput(baseTrack, encryptionDataHolder, psshTrackers.get(id));
			}
			trackOutputs.put(id, ttrack);
		}
		return ttrack;
	}

	public void endTracks() {
		output.endTracks();
	}

	public void seekMap(SeekMap seekMap) {
		output.seekMap(seekMap);
	}

	public void addPsshTracker(int id, PsshTracker psshTracker) {
		psshTrackers.put(id, psshTracker);
	}

	public void addEncryptionDataHolder(int trackId, EncryptionDataHolder holder) {
		encryptionDataHolders.put(trackId, holder);
	}
}
