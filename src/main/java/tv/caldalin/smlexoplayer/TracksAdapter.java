/*
 * Turns ExoPlayer's renderer, group and track mapping into flat per-type track lists (audio,
 * video, text, other) that callers address by index, and turns index choices back into
 * DefaultTrackSelector parameters. initTrackSelector must run first. buildTracks then reads the
 * selector's current mapped track info and the player's active selections, and fills trackInfos
 * plus the selected, resolved and playing arrays. setSelectedTrack writes renderer overrides
 * through the selector, or queues the choice in pendingSelections until tracks exist, for
 * applyPendingTrackSelections to replay. The nested selector applies start-up track ids and
 * ordered language preferences when ExoPlayer asks it for video, audio and text tracks.
 */
package tv.caldalin.smlexoplayer;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.caldalin.smlexoplayer.util.PlayerUtil;

final class TracksAdapter {
	private static final String TAG = "TracksAdapter";

	/**
	 * No pending selection for the track type
	 */
	private static final int PENDING_NO_VALUE = -3;
	/**
	 * Renderers indexes by track types (0 - audio, 1 - video, 2 - text, 3 - other)
	 */
	private final int[][] rendererIndexes = new int[4][];
	/**
	 * Tracks info by track types
	 */
	private final TrackInfo[][] trackInfos = new TrackInfo[4][];
	/**
	 * Selected tracks by track types
	 */
	private int[] selectedTracks;
	/**
	 * Resolved selected tracks by track types
	 */
	private int[] resolvedSelectedTracks;
	/**
	 * Playing tracks by track types
	 */
	private int[] playingTracks;
	/**
	 * Pending track selection (if track not available at the moment)
	 */
	private final int[] pendingSelections;

	/**
	 * Created by initTrackSelector and set to null by reset; rebuildTrackInfos dereferences it
	 * without a check, so buildTracks needs it set first.
	 */
	private ExtendedTrackSelector trackSelector;

	/**
	 * Compared by identity so that a repeated buildTracks with the same mapped info skips the
	 * rebuild.
	 */
	private MappingTrackSelector.MappedTrackInfo lastMappedTrackInfo;


	/**
	 * Every slot starts at PENDING_NO_VALUE, so applyPendingTrackSelections replays nothing until
	 * setSelectedTrack queues a value.
	 */
	public TracksAdapter() {
		this.pendingSelections = new int[4];
		clearPendingTrackSelections();
	}

	public TrackSelector getTrackSelector() {
		return this.trackSelector;
	}


	/**
	 * When the mapped track info is unchanged, nothing is rebuilt, so the selected, resolved and
	 * playing values from the last rebuild also stay as they were.
	 */
	public void buildTracks(TrackSelectionArray trackSelections) {
		rebuildTrackInfos(trackSelections);
	}

	/**
	 * True once any type has a list, which rebuildTrackInfos fills only after it has allocated the
	 * three selection arrays.
	 */
	public boolean hasBuiltTracks() {
		for (int i = 0; i < this.trackInfos.length; i++) {
			if (this.trackInfos[i] != null) {
				return true;
			}
		}

		return false;
	}

	public void reset() {
		this.trackSelector = null;
		resetInternal();
	}

	/**
	 * A value of zero or less means the default 0.7; others are clamped to [0.2, 1.0], so 1.5
	 * becomes 1.0 and 0.1 becomes 0.2.
	 */
	public void initTrackSelector(Context context, float standbyBandwidthFraction) {
		if (standbyBandwidthFraction <= 0) {
			standbyBandwidthFraction = 0.7f;
		} else {
			standbyBandwidthFraction = Math.max(0.2f, Math.min(standbyBandwidthFraction, 1.0f));
		}

		this.trackSelector = new ExtendedTrackSelector(context, standbyBandwidthFraction);
	}

	public void applyInitialSelections(
			int[] trackTypes,
			int initialVideoTrack,
			int initialAudioTrack,
			int initialTextTrack,
			List<String> preferredAudioLanguages,
			List<String> preferredTextLanguages
	) {
		// Calls made before initTrackSelector are dropped.
		if (this.trackSelector != null) {
			this.trackSelector.applyInitialSelections(trackTypes, initialVideoTrack, initialAudioTrack, initialTextTrack, preferredAudioLanguages, preferredTextLanguages);
		}
	}

	public int getTrackCount(int trackType) {
		// Returns 0 for an invalid type, a type with no renderer, or before the first build.
		return hasInfoForType(trackType) ? this.trackInfos[trackType].length : 0;
	}

	public Player.TrackInfo getTrackInfo(int trackType, int trackIndex) {
		// Returns null for a negative or too-large index rather than throwing.
		return (trackIndex < 0 || !hasInfoForType(trackType) || trackIndex >= this.trackInfos[trackType].length) ? null : this.trackInfos[trackType][trackIndex].info;
	}

	/**
	 * Return actually selected track for specified type
	 */
	public int getSelectedTrack(int trackType, boolean resolved) {
		// -2 means no renderer for the type, no build yet, or all of its renderers disabled; -1
		// means no override; a value of 0 or more is an index into the type's list, or -1 if no
		// matching entry is found. The resolved value comes from what ExoPlayer actually selected.
		return !isTypeInUse(trackType) || this.selectedTracks == null || this.resolvedSelectedTracks == null ? -2 : resolved ? this.resolvedSelectedTracks[trackType] : this.selectedTracks[trackType];
	}

	/**
	 * Return playing track for specified type
	 */
	public int getPlayingTrack(int trackType) {
		return !isTypeInUse(trackType) || this.playingTracks == null ? -2 : this.playingTracks[trackType];
	}

	/**
	 * trackId -2 disables the type's renderers, -1 returns them to automatic choice, and 0 or more
	 * picks that entry of the type's list.
	 */
	public void setSelectedTrack(int trackType, int trackId, boolean debug) {
		if (!isTypeValid(trackType)) {
			return;
		}

		// Until tracks are built there is no renderer to address, so only the last requested id
		// per type is kept.
		if (!hasBuiltTracks() || this.trackSelector == null || this.rendererIndexes[trackType] == null) {
			if (debug) Log.v(TAG, "select track pending. Type " + trackType + " index " + trackId);
			this.pendingSelections[trackType] = trackId;
			return;
		}

		if (debug) Log.v(TAG, "select track active. Type " + trackType + " index " + trackId);
		DefaultTrackSelector.ParametersBuilder builder = this.trackSelector.buildUponParameters();

		if (trackId == -1 || trackId == -2) {
			// -2 disables the renderers, -1 clears any overrides
			for (int i = 0; i < this.rendererIndexes[trackType].length; i++) {
				int rendererIndex = this.rendererIndexes[trackType][i];
				builder.setRendererDisabled(rendererIndex, trackId == -2);
				if (trackId == -1) {
					builder.clearSelectionOverrides(rendererIndex);
				}
			}
		} else if (trackId >= 0) {
			// An index beyond the current list is dropped, and it is not queued either.
			if (this.trackInfos[trackType] == null || trackId >= this.trackInfos[trackType].length) {
				return;
			}

			MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.trackSelector.getCurrentMappedTrackInfo();
			if (mappedTrackInfo == null) {
				Log.e(TAG, "Can't get mapped track info. Do nothing");
				return;
			}

			TrackInfo trackInfo = this.trackInfos[trackType][trackId];
			for (int i = 0; i < this.rendererIndexes[trackType].length; i++) {
				int rendererIndex = this.rendererIndexes[trackType][i];
				// Only the renderer that owns the entry stays on with an override for that group
				// and its track indices; the type's other renderers are disabled and their
				// overrides cleared, so one renderer plays the type.
				if (rendererIndex == trackInfo.rendererIdx) {
					builder.setRendererDisabled(rendererIndex, false);
					builder.setSelectionOverride(rendererIndex, mappedTrackInfo.getTrackGroups(rendererIndex), new DefaultTrackSelector.SelectionOverride(trackInfo.groupIdx, trackInfo.trackIndices));
				} else {
					builder.setRendererDisabled(rendererIndex, true);
					builder.clearSelectionOverrides(rendererIndex);
				}
			}
			// Updated at once rather than waiting for the next rebuild.
			this.resolvedSelectedTracks[trackType] = trackId;
		} else {
			// Ids below -2 change nothing.
			return;
		}

		this.selectedTracks[trackType] = trackId;
		// The new parameters go to the selector here, after the local state has been updated.
		this.trackSelector.setParameters(builder);
	}

	/**
	 * Types are replayed in index order, then every slot is reset whatever setSelectedTrack did
	 * with it.
	 */
	public void applyPendingTrackSelections(boolean debug) {
		for (int i = 0; i < this.pendingSelections.length; i++) {
			if (this.pendingSelections[i] != PENDING_NO_VALUE) {
				setSelectedTrack(i, this.pendingSelections[i], debug);
			}
		}
		clearPendingTrackSelections();
	}

	private void clearPendingTrackSelections() {
		Arrays.fill(this.pendingSelections, PENDING_NO_VALUE);
	}


	/**
	 * Leaves lastMappedTrackInfo as it is, so only a changed mapped info object makes the next
	 * build refill these fields.
	 */
	private void resetInternal() {
		Arrays.fill(this.rendererIndexes, null);
		Arrays.fill(this.trackInfos, null);

		this.selectedTracks = null;
		this.resolvedSelectedTracks = null;
		this.playingTracks = null;
	}

	private boolean isTypeValid(int trackType) {
		return trackType >= 0 && trackType < this.rendererIndexes.length;
	}

	private boolean isTypeInUse(int trackType) {
		return isTypeValid(trackType) && this.rendererIndexes[trackType] != null;
	}

	private boolean hasInfoForType(int trackType) {
		return hasBuiltTracks() && isTypeInUse(trackType) && this.trackInfos[trackType] != null;
	}

	/**
	 * Maps an ExoPlayer track type to the internal one (0 - audio, 1 - video, 2 - text, 3 - other)
	 */
	private static int exoTrackTypeToType(int exoTrackType) {
		switch (exoTrackType) {
			case C.TRACK_TYPE_AUDIO:
				return 0;
			case C.TRACK_TYPE_VIDEO:
				return 1;
			case C.TRACK_TYPE_TEXT:
				return 2;
			default:
				return 3;
		}
	}

	/**
	 * With adaptive set, returns the first entry of the renderer and group; that is the adaptive
	 * entry when one was inserted, because it sits before the group's single tracks, and otherwise
	 * the first single track. Without adaptive set, it needs a single-track entry with that track
	 * index.
	 */
	private int findTrack(List<TrackInfo> tracks, int rendererIndex, int groupIndex, int index, boolean adaptive) {
		for (int i = 0; i < tracks.size(); i++) {
			TrackInfo trackInfo = tracks.get(i);
			if (trackInfo.rendererIdx == rendererIndex && trackInfo.groupIdx == groupIndex) {
				if (adaptive && trackInfo.trackIndices.length > 0) {
					return i;
				} else if (!adaptive && trackInfo.trackIndices.length == 1 && trackInfo.trackIndices[0] == index) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Groups are matched by reference, not by content; -1 when the selection's group is not mapped
	 * to this renderer.
	 */
	private int findGroupIdx(int rendererIndex, MappingTrackSelector.MappedTrackInfo mappedTrackInfo, TrackGroup trackGroup) {
		TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
		for (int i = 0; i < trackGroups.length; i++) {
			if (trackGroup == trackGroups.get(i)) {
				return i;
			}
		}

		return -1;
	}

	private void rebuildTrackInfos(TrackSelectionArray trackSelections) {
		final MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.trackSelector.getCurrentMappedTrackInfo();
		if (this.lastMappedTrackInfo == mappedTrackInfo) {
			return;
		} else {
			this.lastMappedTrackInfo = mappedTrackInfo;
		}

		// Clears the previous lists before the null check, so a null mapped info leaves no tracks
		// built.
		resetInternal();
		if (mappedTrackInfo == null) {
			return;
		}

		this.selectedTracks = new int[this.trackInfos.length];
		this.resolvedSelectedTracks = new int[this.trackInfos.length];
		this.playingTracks = new int[this.trackInfos.length];
		// -2 stays for a type whose renderers are all disabled, because the loop below skips their
		// selection step.
		Arrays.fill(this.selectedTracks, -2);
		Arrays.fill(this.resolvedSelectedTracks, -2);
		Arrays.fill(this.playingTracks, -2);

		// Generic arrays can't be created directly, hence the raw ArrayList arrays.
		ArrayList<Integer>[] rendererIdxsArray = new ArrayList[this.rendererIndexes.length];
		for (int i = 0; i < rendererIdxsArray.length; i++) {
			rendererIdxsArray[i] = new ArrayList<>();
		}

		ArrayList<TrackInfo>[] trackInfosArray = new ArrayList[this.trackInfos.length];
		final ArrayList<Integer> validTracksIndexes = new ArrayList<>();
		DefaultTrackSelector.Parameters defaultParameters = this.trackSelector.getParameters();

		for (int rendererIdx = 0; rendererIdx < mappedTrackInfo.getRendererCount(); rendererIdx++) {
			final int trackType = exoTrackTypeToType(mappedTrackInfo.getRendererType(rendererIdx));

			// Several renderers can map to one type; their entries share one list, so a track
			// index is unique across that type's renderers.
			if (trackInfosArray[trackType] == null) {
				trackInfosArray[trackType] = new ArrayList<>();
			}
			ArrayList<TrackInfo> trackInfos = trackInfosArray[trackType];

			rendererIdxsArray[trackType].add(rendererIdx);

			// Adaptive entries are offered for video, or for audio when there is no video
			boolean isAdaptiveSupportRequired = (trackType == 1 ||
					(trackType == 0 && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS));

			TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIdx);
			for (int groupIdx = 0; groupIdx < trackGroups.length; groupIdx++) {
				validTracksIndexes.clear();
				TrackGroup trackGroup = trackGroups.get(groupIdx);

				int adaptiveTrackIndex = -1;
				// The adaptive entry's slot is reserved before the group's tracks are appended, so
				// it ends up ahead of them.
				if (isAdaptiveSupportRequired && trackGroup.length > 1 && mappedTrackInfo.getAdaptiveSupport(rendererIdx, groupIdx, false) != RendererCapabilities.ADAPTIVE_NOT_SUPPORTED) {
					adaptiveTrackIndex = trackInfos.size();
				}

				for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
					int trackSupportFormat = mappedTrackInfo.getTrackSupport(rendererIdx, groupIdx, trackIndex);
					if (trackSupportFormat != RendererCapabilities.FORMAT_HANDLED) {
						Log.i(TAG, "Renderer " + rendererIdx + " (type " + trackType + ") doesn't support track " + groupIdx + ":" + trackIndex + " (" + trackGroup.getFormat(trackIndex) + ")");
						// An unsupported track is skipped, unless it only exceeds capabilities and
						// is the only track in its group.
						if (trackSupportFormat != RendererCapabilities.FORMAT_EXCEEDS_CAPABILITIES || trackGroup.length > 1) {
							continue;
						}
					}

					trackInfos.add(new TrackInfo(rendererIdx, groupIdx, trackIndex, new Player.TrackInfo(trackGroup.getFormat(trackIndex))));
					validTracksIndexes.add(trackInfos.size() - 1);
				}

				// Example: an empty list and a group of three handled tracks give
				// adaptiveTrackIndex 0 and valid indexes 0, 1 and 2; inserting at 0 shifts them to
				// 1, 2 and 3, hence the +1 in adaptiveIndexes. No adaptive entry is added when no
				// track in the group passed.
				if (adaptiveTrackIndex > -1 && !validTracksIndexes.isEmpty()) {
					int[] trackIndexes = new int[validTracksIndexes.size()];
					int[] adaptiveIndexes = new int[validTracksIndexes.size()];

					for (int i = 0; i < trackIndexes.length; i++) {
						trackIndexes[i] = trackInfos.get(validTracksIndexes.get(i)).trackIndices[0];
						adaptiveIndexes[i] = validTracksIndexes.get(i) + 1;
					}

					trackInfos.add(adaptiveTrackIndex, new TrackInfo(rendererIdx, groupIdx, trackIndexes, new Player.TrackInfo(adaptiveIndexes)));
				}
			}

			// A disabled renderer still lists its tracks but leaves the selection values of its
			// type unchanged.
			if (defaultParameters.getRendererDisabled(rendererIdx)) {
				continue;
			}

			TrackSelection trackSelection = trackSelections.get(rendererIdx);
			if (trackSelection != null) {
				// When the types's renderers each hold a selection, the later renderer's values
				// overwrite the earlier ones.
				int trackGroupIdx = findGroupIdx(rendererIdx, mappedTrackInfo, trackSelection.getTrackGroup());
				if (trackGroupIdx != -1) {
					int selectedTrackIndex = trackSelection.getIndexInTrackGroup(0);

					// ExoTrackSelection reports the track currently chosen; otherwise the first
					// track of the selection is used.
					if (trackSelection instanceof ExoTrackSelection)
						selectedTrackIndex = ((ExoTrackSelection) trackSelection).getSelectedIndexInTrackGroup();

					// For an adaptive selection the resolved value is the group's adaptive entry
					// and the playing value is the single track it is on now; otherwise both point
					// to the same single-track entry.
					if (trackSelection instanceof AdaptiveTrackSelection) {
						this.resolvedSelectedTracks[trackType] = findTrack(trackInfos, rendererIdx, trackGroupIdx, -1, true);
						this.playingTracks[trackType] = findTrack(trackInfos, rendererIdx, trackGroupIdx, selectedTrackIndex, false);
					} else {
						this.resolvedSelectedTracks[trackType] = findTrack(trackInfos, rendererIdx, trackGroupIdx, selectedTrackIndex, false);
						this.playingTracks[trackType] = this.resolvedSelectedTracks[trackType];
					}
				}
			}

			DefaultTrackSelector.SelectionOverride override = defaultParameters.getSelectionOverride(rendererIdx, trackGroups);
			if (override == null) {
				// Moves from -2 to -1 once an enabled renderer of the type has no override; a
				// value already set is kept.
				if (this.selectedTracks[trackType] == -2) {
					this.selectedTracks[trackType] = -1;
				}
			} else {
				if (this.selectedTracks[trackType] < 0) {
					// A one-track override maps to that single-track entry, a larger one to the
					// group's adaptive entry; both keep an earlier value of 0 or more.
					if (override.length == 1) {
						this.selectedTracks[trackType] = findTrack(trackInfos, rendererIdx, override.groupIndex, override.tracks[0], false);
					} else {
						this.selectedTracks[trackType] = findTrack(trackInfos, rendererIdx, override.groupIndex, -1, true);
					}
				}
			}
		}

		// Types with no renderer keep null, which isTypeInUse reports as not in use.
		for (int i = 0; i < this.rendererIndexes.length; i++) {
			final ArrayList<Integer> rendererIdxs = rendererIdxsArray[i];
			if (!rendererIdxs.isEmpty()) {
				this.rendererIndexes[i] = PlayerUtil.toArray(rendererIdxs);
			}
		}

		for (int i = 0; i < this.trackInfos.length; i++) {
			final ArrayList<TrackInfo> trackInfos = trackInfosArray[i];
			if (trackInfos != null) {
				this.trackInfos[i] = new TrackInfo[trackInfos.size()];
				trackInfos.toArray(this.trackInfos[i]);
			}
		}
	}

	/**
	 * Adds start-up track ids and ordered language lists in front of DefaultTrackSelector's own
	 * choice; each override falls back to the base method when it finds nothing.
	 */
	private static final class ExtendedTrackSelector extends DefaultTrackSelector {
		private int videoTrackId;
		private int audioTrackId;
		private int textTrackId;
		private List<String> preferredAudioLanguages;
		private List<String> preferredTextLanguages;

		/**
		 * The factory values are, in order, the minimum milliseconds before a quality increase,
		 * the maximum before a decrease, the minimum to keep after a discard, and the share of
		 * estimated bandwidth to use.
		 */
		public ExtendedTrackSelector(Context context, float bandwidthFraction) {
			super(context, new AdaptiveTrackSelection.Factory(
					10000,
					25000,
					25000, bandwidthFraction));
		}

		/**
		 * trackTypes holds an ExoPlayer renderer type per renderer index; an id of -2 disables
		 * every renderer of that type before any selection runs.
		 */
		public void applyInitialSelections(
				int[] trackTypes,
				int videoTrackId,
				int audioTrackId,
				int textTrackId,
				List<String> preferredAudioLanguages,
				List<String> preferredTextLanguages
		) {
			this.videoTrackId = videoTrackId;
			this.audioTrackId = audioTrackId;
			this.textTrackId = textTrackId;
			this.preferredAudioLanguages = normalizeLanguages(preferredAudioLanguages);
			this.preferredTextLanguages = normalizeLanguages(preferredTextLanguages);

			DefaultTrackSelector.ParametersBuilder builder = getParameters().buildUpon();
			maybeDisableRenderer(builder, trackTypes, C.TRACK_TYPE_VIDEO, videoTrackId);
			maybeDisableRenderer(builder, trackTypes, C.TRACK_TYPE_AUDIO, audioTrackId);
			maybeDisableRenderer(builder, trackTypes, C.TRACK_TYPE_TEXT, textTrackId);
			setParameters(builder);
		}

		@Override
		protected ExoTrackSelection.Definition selectVideoTrack(TrackGroupArray groups, int[][] formatSupport, int mixedMimeTypeAdaptationSupport, Parameters params, boolean enableAdaptiveTrackSelection) throws ExoPlaybackException {
			ExoTrackSelection.Definition definition = null;
			// Ids -1 and -2 leave the choice to the base selector.
			if (this.videoTrackId != -1 && this.videoTrackId != -2) {
				definition = selectByTrackId(groups, formatSupport, enableAdaptiveTrackSelection, this.videoTrackId);
			}

			return definition == null ? super.selectVideoTrack(groups, formatSupport, mixedMimeTypeAdaptationSupport, params, enableAdaptiveTrackSelection) : definition;
		}

		@Override
		protected Pair<ExoTrackSelection.Definition, AudioTrackScore> selectAudioTrack(TrackGroupArray groups, int[][] formatSupport, int mixedMimeTypeAdaptationSupport, Parameters params, boolean enableAdaptiveTrackSelection) throws ExoPlaybackException {
			Pair<ExoTrackSelection.Definition, AudioTrackScore> selection = null;

			if (this.audioTrackId != -1 && this.audioTrackId != -2) {
				ExoTrackSelection.Definition definition = selectByTrackId(groups, formatSupport, enableAdaptiveTrackSelection, this.audioTrackId);
				if (definition != null) {
					// The score uses the support value of the chosen group's first track, looked
					// up by the group's position in groups.
					Format format = definition.group.getFormat(definition.tracks[0]);
					int trackScore = formatSupport[groups.indexOf(definition.group)][definition.tracks[0]];

					selection = new Pair<>(definition, new AudioTrackScore(format, params, trackScore));
				}
			}

			// Languages are tried in order, with the base selector rerun each time with that
			// language preferred.
			if (selection == null && this.preferredAudioLanguages != null && !this.preferredAudioLanguages.isEmpty()) {
searchAudioLanguage:
				for (String language : this.preferredAudioLanguages) {
					Parameters newParameters = params.buildUpon().setPreferredAudioLanguage(language).build();

					Pair<ExoTrackSelection.Definition, AudioTrackScore> result = super.selectAudioTrack(groups, formatSupport, mixedMimeTypeAdaptationSupport, newParameters, enableAdaptiveTrackSelection);
					if (result != null) {
						ExoTrackSelection.Definition definition = result.first;

						Format format = definition.group.getFormat(definition.tracks[0]);
						// The language score check stops the base selector's best pick from
						// counting when it doesn't match the language asked for; undetermined
						// languages are not accepted here.
						if (getFormatLanguageScore(format, language, false) > 0) {
							selection = result;
							break searchAudioLanguage;
						}
					}
				}
			}

			return selection == null ? super.selectAudioTrack(groups, formatSupport, mixedMimeTypeAdaptationSupport, params, enableAdaptiveTrackSelection) : selection;
		}

		@Override
		protected Pair<ExoTrackSelection.Definition, TextTrackScore> selectTextTrack(TrackGroupArray groups, int[][] formatSupport, Parameters params, String selectedAudioLanguage) throws ExoPlaybackException {
			Pair<ExoTrackSelection.Definition, TextTrackScore> selection = null;

			if (this.textTrackId != -1 && this.textTrackId != -2) {
				// Text ids never count an adaptive entry, so each id maps to one track.
				ExoTrackSelection.Definition definition = selectByTrackId(groups, formatSupport, false, this.textTrackId);
				if (definition != null) {
					Format format = definition.group.getFormat(definition.tracks[0]);
					int trackScore = formatSupport[groups.indexOf(definition.group)][definition.tracks[0]];

					selection = new Pair<>(definition, new TextTrackScore(format, params, trackScore, selectedAudioLanguage));
				}
			}

			if (selection == null && this.preferredTextLanguages != null && !this.preferredTextLanguages.isEmpty()) {
searchTextLanguage:
				for (String language : this.preferredTextLanguages) {
					Parameters newParameters = params.buildUpon().setPreferredTextLanguage(language).build();

					Pair<ExoTrackSelection.Definition, TextTrackScore> result = super.selectTextTrack(groups, formatSupport, newParameters, selectedAudioLanguage);
					if (result != null) {
						ExoTrackSelection.Definition definition = result.first;

						Format format = definition.group.getFormat(definition.tracks[0]);
						// For text an undetermined language counts as a match.
						if (getFormatLanguageScore(format, language, true) > 0) {
							selection = result;
							break searchTextLanguage;
						}
					}
				}
			}

			return selection == null ? super.selectTextTrack(groups, formatSupport, params, selectedAudioLanguage) : selection;
		}

		/**
		 * Ids are counted across groups: where adaptive is asked for and the group can adapt, the
		 * group first uses one id for all its handled tracks together, then one id for each
		 * handled track. Example: three handled adaptive tracks in group 0 give id 0 for the set
		 * and ids 1 to 3 for tracks 0 to 2, and group 1 starts at 4; null when the id runs past
		 * the end.
		 */
		private static ExoTrackSelection.Definition selectByTrackId(TrackGroupArray groups, int[][] formatSupport, boolean adaptive, int id) {
			for (int i = 0; i < groups.length; i++) {
				TrackGroup trackGroup = groups.get(i);

				if (adaptive && haveAdaptiveTrack(trackGroup, formatSupport[i])) {
					if (id == 0) {
						ArrayList<Integer> trackIndexes = getAdaptiveTrackIndices(trackGroup, formatSupport[i]);
						if (!trackIndexes.isEmpty()) {
							return new ExoTrackSelection.Definition(trackGroup, PlayerUtil.toArray(trackIndexes));
						}
					} else {
						id--;
					}
				}

				for (int j = 0; j < trackGroup.length; j++) {
					if (isFormatSupported(formatSupport[i][j])) {
						if (id == 0) {
							return new ExoTrackSelection.Definition(trackGroup, j);
						} else {
							id--;
						}
					}
				}
			}

			return null;
		}

		/**
		 * Needs more than one track whose support value has any adaptive support bit set.
		 */
		private static boolean haveAdaptiveTrack(TrackGroup trackGroup, int[] formatSupport) {
			if (trackGroup.length <= 1) {
				return false;
			}

			int supportedTracks = 0;
			for (int i = 0; i < trackGroup.length; i++) {
				if ((formatSupport[i] & RendererCapabilities.ADAPTIVE_SUPPORT_MASK) != 0) {
					supportedTracks++;
				}
			}

			return (supportedTracks > 1);
		}

		private static ArrayList<Integer> getAdaptiveTrackIndices(TrackGroup trackGroup, int[] formatSupport) {
			ArrayList<Integer> trackIndexes = new ArrayList<>();
			for (int i = 0; i < trackGroup.length; i++) {
				if (isFormatSupported(formatSupport[i])) {
					trackIndexes.add(i);
				}
			}
			return trackIndexes;
		}

		/**
		 * track is the requested start-up id, so only -2 disables anything.
		 */
		private static void maybeDisableRenderer(ParametersBuilder builder, int[] trackTypes, int rendererType, int track) {
			if (track == -2) {
				for (int i = 0; i < trackTypes.length; i++) {
					if (trackTypes[i] == rendererType) {
						builder.setRendererDisabled(i, true);
					}
				}
			}
		}

		/**
		 * Null or empty lists are returned as they are.
		 */
		private static List<String> normalizeLanguages(List<String> languages) {
			if (languages == null || languages.isEmpty()) {
				return languages;
			}

			ArrayList<String> normalizedLanguages = new ArrayList<>();
			for (String language : languages) {
				normalizedLanguages.add(Util.normalizeLanguageCode(language));
			}
			return normalizedLanguages;
		}

		/**
		 * Only the format support bits are compared, so adaptive and tunneling bits don't affect
		 * the result.
		 */
		private static boolean isFormatSupported(int formatSupport) {
			return (formatSupport & RendererCapabilities.FORMAT_SUPPORT_MASK) == RendererCapabilities.FORMAT_HANDLED;
		}
	}

	/**
	 * One selectable entry: either a single track, or the tracks of one group offered as an
	 * adaptive set.
	 */
	private static final class TrackInfo {
		public final int rendererIdx;
		public final int groupIdx;
		public final int[] trackIndices;
		public final Player.TrackInfo info;

		public TrackInfo(int rendererIdx, int groupIdx, int trackIdx, Player.TrackInfo info) {
			this(rendererIdx, groupIdx, new int[]{trackIdx}, info);
		}

		public TrackInfo(int rendererIdx, int groupIdx, int[] trackIndices, Player.TrackInfo info) {
			this.rendererIdx = rendererIdx;
			this.groupIdx = groupIdx;
			this.trackIndices = trackIndices;
			this.info = info;
		}
	}
}
