/*
 * Holds the played and selected channels and their programme (EPG) records, loaded from the
 * content provider through ChannelWorker and ChannelDomain. Neighbouring programmes are fetched
 * asynchronously through EpgManager. updatePlayedChannel and updateSelectedChannel find a
 * channel's current programme and pass it to the update*Epg methods. Those methods start previous
 * and next lookups whose results land in prevEpg and nextEpg and refresh the player's media
 * controller. getEpgTypeUrl picks the stream URL from epgType. The played channel id is also kept
 * in a static field, and changing it refreshes the static channel adapter.
 */
package tv.caldalin.android.lime.mobile.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;

import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.exeptions.NotImplementedException;
import tv.caldalin.android.lime.mobile.listener.EpgPlayListener;
import tv.caldalin.android.lime.mobile.managers.dataManagers.EpgManager;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter;
import tv.caldalin.android.sdk.sdp.objects.DRMToken;
import tv.caldalin.android.smartplayer.listener.ChannelPlayerListener;
import tv.caldalin.android.smartplayer.views.MyMediaControllerOffset;

public abstract class ControlZalaChannelPlayerData extends ControlZalaChannelPlayerContent {

    private static final String TAG = "ControlPlayerData";
    /** The epgType values: time-shifted programme (DVR URL), live, and recording (NPVR). */
    public static final int EPG_TYPE_TSTV = ChannelPlayerListener.EPG_TYPE_NON_LIVE;
    public static final int EPG_TYPE_LIVE = ChannelPlayerListener.EPG_TYPE_LIVE;
    public static final int EPG_TYPE_NPVR = ChannelPlayerListener.EPG_TYPE_RECORD;
    /**
     * Static, so getStaticPlayedChannelId can read the played channel without a controller
     * instance; 0 means no channel is loaded.
     */
    protected static long staticPlayedChannelId;

    protected BaseRecyclerArrayAdapter adapter;
    public ChannelDomain playedChannel;
    public ChannelDomain selectedChannel;
    /**
     * prevEpg and nextEpg are filled asynchronously and stay null while a lookup is pending;
     * lastPlayedEpg keeps the programme that playedEpg last replaced.
     */
    public EPGDomain prevEpg, nextEpg, playedEpg, lastPlayedEpg;
    /**
     * Kept apart from playedEpg; the neighbour lookups fall back to playedOnlineEpg when playedEpg
     * is null.
     */
    public EPGDomain selectedOnlineEpg, playedOnlineEpg;
    protected boolean tstvAvailable;
    protected boolean pauseliveAvailable;
    protected EpgPlayListener epgPlayListener;

    protected String channelName = null;
    /**
     * 1 matches neither special branch of getEpgTypeUrl, so a new controller plays the live URL.
     */
    protected int epgType = 1;
    protected String recordUrl = "";
    public Long pauseLiveSessionId;

    public ControlZalaChannelPlayerData(FragmentActivity activity) {
        super(activity);
    }

    public EPGDomain getPlayedEpg() {
        return playedEpg;
    }

    /**
     * Loads the channel, then sets the played, played-online and selected-online programme to the
     * one airing now. If no lookup finds a programme, all six programme fields are cleared, so no
     * programme from the previous channel remains.
     */
    public void updatePlayedChannel(long id) {
        setPlayedChannel(id);
        if (playedChannel != null) {
            long epgId = getCurProgramId(playedChannel);
            // A positive id comes either from the date lookup or from the channel's stored current
            // programme.
            if (epgId > 0) {
                EPGDomain epg = ChannelWorker.getEpgById(activity.getContentResolver(), epgId);
                updatePlayedEpg(epg);
                updatePlayedOnlineEpg(epg);
                updateSelectedOnlineEpg(epg);

            } else {
                // Second attempt by date, using the subclass's getPlayedChannelId instead of the
                // loaded channel's own id.
                EPGDomain epg = ChannelWorker.getEpgByDate(activity.getContentResolver(), getPlayedChannelId(), getNowTime());
                if (epg != null) {
                    updatePlayedOnlineEpg(epg);
                    updateSelectedOnlineEpg(epg);
                    updatePlayedEpg(epg);
                } else {
                    playedOnlineEpg = null;
                    selectedOnlineEpg = null;
                    playedEpg = null;
                    lastPlayedEpg = null;
                    nextEpg = null;
                    prevEpg = null;
                }
            }
        }
    }

    /**
     * Prefers the programme that the local EPG table shows at the player's current time, and falls
     * back to the id stored on the channel row.
     */
    public long getCurProgramId(ChannelDomain channelDomain) {
        long curProgramId = 0;
        EPGDomain program = ChannelWorker.getEpgByDate(activity.getContentResolver(), channelDomain.channel.getId(), getNowTime());
        if (program != null) {
            curProgramId = program.epg.getId();
        } else {
            curProgramId = channelDomain.getCurProgramId();
        }

        return curProgramId;
    }

    public long getNowTime() {
        // The cast requires the concrete subclass to implement ChannelPlayerListener; otherwise it
        // throws ClassCastException.
        return MyMediaControllerOffset.getNowTime((ChannelPlayerListener) this);
    }

    public ChannelDomain getPlayedChannel() {
        return playedChannel != null ? playedChannel : null;
    }

    /**
     * A missing channel leaves playedChannel null and resets the static id to 0. In either case
     * the static channel adapter is told to redraw, so rows that depend on the played id follow
     * the change.
     */
    public void setPlayedChannel(long id) {
        playedChannel = ChannelDomain.load(activity.getContentResolver(), id);
        if (playedChannel != null && playedChannel.channel != null) {
            Log.d(TAG, "loadChannel: channelId = " + playedChannel.channel.getId() +
                    "; name = " + playedChannel.channel.getName() +
                    "; npvrActive = " + playedChannel.isAccessRecord() +
                    "; pauseLiveActive = " + playedChannel.isAccessPause() +
                    "; tstvActive = " + playedChannel.isAccessPrevious() +
                    "; active = " + playedChannel.isAvailable());
        }

        staticPlayedChannelId = playedChannel != null ? playedChannel.channel.getId() : 0;
        updateStaticChannelAdapter();
    }

    public void checkLevelAccess() {
        try {
            throw new NotImplementedException();
        } catch (NotImplementedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the programme that starts when the current one ends, so a programme ending at 21:00
     * yields the one starting at 21:00. nextEpg is cleared first so nothing from before shows
     * while the request runs. If the channel or the current programme is missing, no request is
     * sent and the callback never runs.
     */
    public void getNextEpg(IEpgListener callback) {
        nextEpg = null;
        EPGDomain epg = getPlayedEpg();
        if (epg == null) epg = getPlayedOnlineEpg();
        if (playedChannel != null && playedChannel.channel != null && epg != null && epg.epg != null) {
            new EpgManager().getEpgByStartTime(playedChannel.channel.getId(), epg.epg.getEndDate().getTime(), new EpgManager.ICallback<EPGDomain>() {
                @Override
                public void onSuccess(EPGDomain data) {
                    callback.onResult(data);
                    // The caller's callback runs before nextEpg is stored, so inside it nextEpg
                    // still holds null.
                    nextEpg = data;
                    getChannelPlayerInstance(activity).myMediaController.update();
                }

                @Override
                public void onError(Throwable error) {
                    Log.d(TAG, "getNextEpg onError: " + error);
                    // On failure nextEpg stays null, and the controller is still refreshed so it
                    // stops showing the old value.
                    getChannelPlayerInstance(activity).myMediaController.update();
                }
            });
        }
    }

    /**
     * Mirror of getNextEpg: asks for the programme that ends when the current one starts, so a
     * programme starting at 20:00 yields the one ending at 20:00.
     */
    public void getPrevEpg(IEpgListener callback) {
        EPGDomain epg = getPlayedEpg();
        prevEpg = null;
        if (epg == null) epg = getPlayedOnlineEpg();
        if (playedChannel != null && playedChannel.channel != null && epg != null && epg.epg != null) {
            new EpgManager().getEpgByEndTime(playedChannel.channel.getId(), epg.epg.getStartDate().getTime(), new EpgManager.ICallback<EPGDomain>() {
                @Override
                public void onSuccess(EPGDomain data) {
                    callback.onResult(data);
                    prevEpg = data;
                    getChannelPlayerInstance(activity).myMediaController.update();
                }

                @Override
                public void onError(Throwable error) {
                    Log.d(TAG, "getPrevEpg onError: " + error);
                    getChannelPlayerInstance(activity).myMediaController.update();
                }
            });
        }
    }

    /**
     * Same lookup as getNextEpg, but it also delivers a DRMToken to the callback and sends no
     * request when the context is null.
     */
    public void getNextEpgWithDrm(Context context, IEpgWithDrmListener callback) {
        nextEpg = null;
        EPGDomain epg = getPlayedEpg();
        if (epg == null) epg = getPlayedOnlineEpg();
        if (context != null && playedChannel != null && playedChannel.channel != null && epg != null && epg.epg != null) {
            new EpgManager().getEpgByStartTimeWithDrm(context, playedChannel.channel.getId(), epg.epg.getEndDate().getTime(), new EpgManager.IEpgWithDrmCallback<EPGDomain, DRMToken>() {
                @Override
                public void onSuccess(EPGDomain epg, DRMToken drmToken) {
                    callback.onResult(epg, drmToken);
                    nextEpg = epg;
                    getChannelPlayerInstance(activity).myMediaController.update();
                }

                @Override
                public void onError(Throwable error) {
                    Log.d(TAG, "getNextEpg onError: " + error);
                    getChannelPlayerInstance(activity).myMediaController.update();
                }
            });
        }
    }

    /**
     * DRM variant of getPrevEpg; a null context also skips the request.
     */
    public void getPrevEpgWithDrm(Context context, IEpgWithDrmListener callback) {
        EPGDomain epg = getPlayedEpg();
        prevEpg = null;
        if (epg == null) epg = getPlayedOnlineEpg();
        if (context != null && playedChannel != null && playedChannel.channel != null && epg != null && epg.epg != null) {
            new EpgManager().getEpgByEndTimeWithDrm(context, playedChannel.channel.getId(), epg.epg.getStartDate().getTime(), new EpgManager.IEpgWithDrmCallback<EPGDomain, DRMToken>() {
                @Override
                public void onSuccess(EPGDomain epg, DRMToken drmToken) {
                    callback.onResult(epg, drmToken);
                    prevEpg = epg;
                    getChannelPlayerInstance(activity).myMediaController.update();
                }

                @Override
                public void onError(Throwable error) {
                    Log.d(TAG, "getPrevEpg onError: " + error);
                    getChannelPlayerInstance(activity).myMediaController.update();
                }
            });
        }
    }

    public ChannelDomain getSelectedChannel() {
        return selectedChannel;
    }

    /**
     * Unlike updatePlayedChannel, only the selected-online programme changes, and neither the
     * static id nor the adapter is touched. The programme is cleared when none is found, and a
     * missing channel leaves it as it was.
     */
    public void updateSelectedChannel(long id) {
        selectedChannel = ChannelDomain.load(activity.getContentResolver(), id);
        if (selectedChannel != null) {
            long epgId = getCurProgramId(selectedChannel);
            if (epgId > 0) {
                updateSelectedOnlineEpg(epgId);
            } else {
                EPGDomain epg = ChannelWorker.getEpgByDate(activity.getContentResolver(), getSelectedChannelId(), getNowTime());
                if (epg != null)
                    updateSelectedOnlineEpg(epg);
                else
                    selectedOnlineEpg = null;
            }
        }
    }

    /**
     * Returns 0 when nothing is selected; updateEpgOnline compares this value with the played
     * channel id.
     */
    public long getSelectedChannelId() {
        return selectedChannel != null ? selectedChannel.channel.getId() : 0;
    }

    public String getSelectedChannelURL() {
        return selectedChannel != null ? selectedChannel.channel.getUrl() : "";
    }

    public String getSelectedChannelDvr() {
        return selectedChannel != null ? selectedChannel.channel.getDvrUrl() : "";
    }

    public String getSelectedChannelName() {
        return selectedChannel != null ? selectedChannel.channel.getName() : "";
    }

    public void updatePlayedEpg(long epgId) {
        updatePlayedEpg(ChannelWorker.getEpgById(activity.getContentResolver(), epgId));
    }

    /**
     * Null input is ignored and every field keeps its value.
     */
    public void updatePlayedEpg(EPGDomain epg) {
        if (epg != null) {

            // Keeps the programme being replaced; on the first call this is null.
            lastPlayedEpg = playedEpg;

            playedEpg = epg;

            // Pushes the programme id and blackout settings into the shared player instance; a
            // null blackout flag counts as disabled.
            getChannelPlayerInstance(activity).epgId = epg.epg.getId();

            getChannelPlayerInstance(activity).isEpgBlackoutEnabled = playedEpg.epg.getBlackOutEnabled() == null ? false : playedEpg.epg.getBlackOutEnabled();
            getChannelPlayerInstance(activity).epgBlackoutImageUrl = playedEpg.epg.getBlackOutImage();

            if (epg.epg != null)
                Log.d(TAG, "updatePlayedEpg: epgId = " +
                        epg.epg.getId() +
                        "; name = " + epg.epg.getName() +
                        "; isRecordable = " + epg.epg.getRecordable());

            // Both neighbour lookups start from the programme just stored. Their callbacks only
            // log, so the results reach the UI through prevEpg, nextEpg and the controller
            // refresh.
            getPrevEpg(new IEpgListener() {
                @Override
                public void onResult(EPGDomain data) {
                    Log.d(TAG, "onResult: prevEpg");
                }
            });
            getNextEpg(new IEpgListener() {
                @Override
                public void onResult(EPGDomain data) {
                    Log.d(TAG, "onResult: nextEpg");
                }
            });

        }
    }

    /**
     * A null or empty URL falls back to the selected channel's DVR URL, which is empty when no
     * channel is selected. 2 is the epgType that getEpgTypeUrl maps to recordUrl.
     */
    public void setPlayRecord(String recordUrl) {
        if (TextUtils.isEmpty(recordUrl)) {
            this.recordUrl = getSelectedChannelDvr();
        } else {
            this.recordUrl = recordUrl;
        }

        setEpgType(2);
    }

    public String getPlayedEpgName() {
        return playedEpg != null ? playedEpg.epg.getName() : "";
    }

    public long getPlayedEpgId() {
        return playedEpg != null && playedEpg.epg != null ? playedEpg.epg.getId() : 0;
    }

    /**
     * Only the name is stored; fillData later pushes it to the player title and the toolbar.
     */
    public void setData(String channelName, String url) {
        this.channelName = channelName;
    }

    public void fillData() {
        getChannelPlayerInstance(activity).setTitle(channelName);
        if (epgPlayListener != null) epgPlayListener.updateToolbarTitle(channelName);
    }

    public static long getStaticPlayedChannelId() {
        return staticPlayedChannelId;
    }

    public void setAdapter(BaseRecyclerArrayAdapter adapter) {
        this.adapter = adapter;
    }

    public static void setChannelAdapter(CursorAdapter adapter) {
        staticChannelAdapter = adapter;
    }

    private static void updateStaticChannelAdapter() {
        if (staticChannelAdapter != null) staticChannelAdapter.notifyDataSetChanged();
    }

    public void updateSelectedOnlineEpg(long epgId) {
        updateSelectedOnlineEpg(ChannelWorker.getEpgById(activity.getContentResolver(), epgId));
    }

    public void updatePlayedOnlineEpg(long epgId) {
        updatePlayedOnlineEpg(ChannelWorker.getEpgById(activity.getContentResolver(), epgId));
    }

    /**
     * Stores the programme, then refreshes prevEpg from the played programme, not the selected
     * one; prevEpg is null until that lookup returns.
     */
    public void updateSelectedOnlineEpg(EPGDomain epg) {
        selectedOnlineEpg = epg;

        getPrevEpg(new IEpgListener() {
            @Override
            public void onResult(EPGDomain data) {
            }
        });
    }

    /**
     * Same refresh; when playedEpg is null, getPrevEpg starts from the programme stored here.
     */
    public void updatePlayedOnlineEpg(EPGDomain epg) {
        playedOnlineEpg = epg;

        getPrevEpg(new IEpgListener() {
            @Override
            public void onResult(EPGDomain data) {
            }
        });
    }

    public long getSelectedOnlineEpgId() {
        return selectedOnlineEpg != null ? selectedOnlineEpg.epg.getId() : 0;
    }

    public long getPlayedOnlineEpgId() {
        return playedOnlineEpg != null ? playedOnlineEpg.epg.getId() : 0;
    }

    public EPGDomain getSelectedOnlineEpg() {
        return selectedOnlineEpg;
    }

    public EPGDomain getPlayedOnlineEpg() {
        return playedOnlineEpg;
    }

    /**
     * Share of the selected programme already aired at the player's current time. A 10:00–11:00
     * programme at 10:15 gives 900000 / 3600000 × 100 = 25. Times before the start give negative
     * values and times after the end give values above 100, and nothing clamps them.
     */
    public int getSelectedOnlineProgress() {
        int percent = 0;
        if (selectedOnlineEpg == null) return percent;
        int interval = (int) (getNowTime() - selectedOnlineEpg.epg.getStartDate().getTime());
        int duration = (int) (selectedOnlineEpg.epg.getEndDate().getTime() - selectedOnlineEpg.epg.getStartDate().getTime());
        percent = (int) ((float) interval / duration * 100);
        return percent;
    }

    /**
     * epgType 2 plays the recording URL, 0 the DVR URL and any other value the live URL. The last
     * two come from the selected channel, not the played one.
     */
    public String getEpgTypeUrl() {
        if (epgType == 2) return recordUrl;
        else if (epgType == 0) return getSelectedChannelDvr();

        return getSelectedChannelURL();
    }

    public void setTstvAvailable(boolean tstvAvailable) {
        this.tstvAvailable = tstvAvailable;
    }

    public void setPauseliveAvailable(boolean pauseliveAvailable) {
        this.pauseliveAvailable = pauseliveAvailable;
    }

    protected interface IEpgListener {
        void onResult(EPGDomain epg);
    }

    protected interface IEpgWithDrmListener {
        void onResult(EPGDomain epg, DRMToken drmToken);
    }
}
