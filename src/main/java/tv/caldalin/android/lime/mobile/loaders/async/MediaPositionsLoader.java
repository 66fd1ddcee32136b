/*
 * Builds a list of saved playback positions: either the whole history, or the last position of one
 * item chosen by the constructor. Each position is enriched or filtered by its content type.
 * Programs need an EPG entry and a channel that passes its access checks, and movies need their
 * meta content stored locally. Movie meta content missing locally is fetched from the backend in
 * one batch and saved, and movies whose meta content still could not be obtained are dropped.
 * loadPosition reuses loadPositions in single-item mode and returns its first entry.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;

public class MediaPositionsLoader extends BaseAsyncTaskLoader<List<MediaPositionDomain>> {

    private static final String TAG = "MediaPositionsLoader";

    /**
     * Zero, the default from the one-argument constructor, selects history mode; a positive value
     * selects the last position of that one item.
     */
    private long id = 0;

    public MediaPositionsLoader(Context context, long _id) {
        super(context);
        id = _id;
    }

    public MediaPositionsLoader(Context context) {
        super(context);
    }

    @Override
    public List<MediaPositionDomain> loadInBackgroundCustom() throws Exception {
        return loadPositions();
    }

    public List<MediaPositionDomain> loadPositions() {
        List<MediaPositionDomain> positions = new ArrayList<>();
        ContentResolver contentResolver = getContext().getContentResolver();

        List<MediaPositionDomain> mediaPositions = new ArrayList<>();
        // In single mode a missing saved position ends the load with an empty list, before any
        // enrichment.
        if (id > 0) {
            MediaPositionDomain singleMediaPosition = MediaPositionDomain.loadLastMediaPosition(getContext().getContentResolver(), id);
            if (singleMediaPosition == null) {
                return positions;
            }
            mediaPositions.add(singleMediaPosition);
        } else {
            mediaPositions = MediaPositionDomain.loadHistoryMediaPositions(contentResolver);
        }

        List<Long> metacontentIdsToLoad = new ArrayList<>();
        if (mediaPositions.size() > 0) {
            for (MediaPositionDomain position : mediaPositions) {
                // Content types other than PROGRAM and VIDEOMOVIE match no case and are left out
                // of the result.
                switch (position.contentType) {
                    case PROGRAM:
                        EPGDomain epgDomain = ChannelWorker.getEpgById(contentResolver, position.id);
                        if (epgDomain != null) {
                            ChannelDomain channelDomain = ChannelDomain.load(contentResolver, epgDomain.epg.getChannelId());
                            // A program is kept only when its EPG entry and its channel both load,
                            // the channel allows previous content and the current-profile check is
                            // false. Its start date, end date and channel name are then copied
                            // onto the position.
                            if (channelDomain != null && channelDomain.isAccessPrevious() && !channelDomain.getCurProfileAccessory()) {
                                position.startDate = epgDomain.epg.getStartDate();
                                position.endDate = epgDomain.epg.getEndDate();
                                position.channelName = channelDomain.channel.getName();
                                positions.add(position);
                            }
                        }
                        break;
                    case VIDEOMOVIE:
                        // Movies are added at once and removed later if their meta content cannot
                        // be fetched.
                        positions.add(position);
                        // here we check whether such metacontent is saved
                        if (MetaContentDomain.load(contentResolver, position.id.longValue()) == null) {
                            metacontentIdsToLoad.add(position.id);
                        }
                        break;
                }
            }

            if (!metacontentIdsToLoad.isEmpty()) {
                Log.d(TAG, "loadPositions, metacontent will be loaded from backend, metacontentIdsToLoad.size: " + metacontentIdsToLoad.size());
                List<Long> loadedIds = loadAndSaveMetaContentByIds(metacontentIdsToLoad);
                // What remains are ids the backend did not return or that the type filter
                // rejected. Example: queued [5, 7] and saved [5] leave [7], so the position with
                // id 7 is removed.
                metacontentIdsToLoad.removeAll(loadedIds);
                if (!metacontentIdsToLoad.isEmpty()) {
                    List<MediaPositionDomain> restPositions = new ArrayList<>();
                    for (MediaPositionDomain position : positions) {
                        if (!metacontentIdsToLoad.contains(position.id)) {
                            restPositions.add(position);
                        }
                    }
                    positions = restPositions;
                }
            }

        }

        return positions;
    }

    /**
     * Returns null in history mode or when nothing survives filtering. In single mode the list
     * holds at most one entry, so the first entry is the only one.
     */
    public MediaPositionDomain loadPosition() {
        if (id == 0) {
            return null;
        }
        List<MediaPositionDomain> positions = loadPositions();
        if (positions.isEmpty()) {
            return null;
        }
        return positions.get(0);
    }

    /**
     * Returns the ids that were actually saved. Empty input, both server-content preference flags
     * off, or a null backend result each yield an empty list and skip the save. Video items are
     * kept only when the movie flag is on, and series, season and episode items only when the
     * serial flag is on.
     */
    private List<Long> loadAndSaveMetaContentByIds(List<Long> metacontentIds){
        if (metacontentIds == null || metacontentIds.isEmpty()){
            return new ArrayList<>();
        }
        boolean isVo = PreferenceUtils.getBoolean("key_server_have_movie", false);
        boolean isSerial = PreferenceUtils.getBoolean("key_server_have_serial", false);

        if (!isVo && !isSerial){
            return new ArrayList<>();
        }

        List<MetaContent> metaContents = new ArrayList<>();

        List<MetaContent> loadedMetacontent = ContentWorker.loadMetaContentByIds(getContext(), metacontentIds);
        if (loadedMetacontent == null){
            return new ArrayList<>();
        }

        if (isVo){
            for (MetaContent meta : loadedMetacontent){
                if (meta.getType() == MetaContentType.video){
                    metaContents.add(meta);
                }
            }
        }

        if (isSerial){
            for (MetaContent meta : loadedMetacontent){
                if (meta.getType() == MetaContentType.series
                        || meta.getType() == MetaContentType.episode
                        || meta.getType() == MetaContentType.season){
                    metaContents.add(meta);
                }
            }
        }

        saveMetaContentList(getContext(), metaContents);

        List<Long> loadedIds = new ArrayList<>(metaContents.size());
        for (int i = 0; i < metaContents.size(); i++){
            loadedIds.add(metaContents.get(i).getId());
        }
        return loadedIds;
    }

    /**
     * Wraps each SDK object in a domain object and saves them all in one call; a null or empty
     * list saves nothing.
     */
    private static void saveMetaContentList(Context context, List<MetaContent> list){
        if (list == null || list.isEmpty()){
            return;
        }
        List<MetaContentDomain> metaContentDomains = new ArrayList<>();
        for (MetaContent mc : list){
            metaContentDomains.add(new MetaContentDomain(mc));
        }
        MetaContentDomain.saveMetaContentList(context, metaContentDomains);
    }

}
