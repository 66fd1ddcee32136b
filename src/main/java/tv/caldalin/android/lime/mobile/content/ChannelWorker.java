/*
 * Loads channels, channel subjects, genre dictionaries and programme schedules (EPG) from the
 * server DAOs reached through MetaDataManager's factory, and stores them through the app's content
 * provider. It then answers list and cursor queries over those stored tables. Server data is
 * wrapped in domain objects whose static save, update and delete methods write the rows. Read
 * helpers build selection strings with access-level and profile-accessory filters. Channel modify
 * times live in their own table: getChannelsToUpdate seeds and refreshes them, and
 * getChannelsToUpdateEpgs flags them once EPG is due. getEpgCursor first queries local rows and
 * fetches from the server when too few are found; every returned cursor is left open for the
 * caller to close.
 */
package tv.caldalin.android.lime.mobile.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.Constants;
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerChannelsUtils;
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerEpgUtils;
import tv.caldalin.android.lime.mobile.db.domen.AccessLevelDictionaryDomain;
import tv.caldalin.android.lime.mobile.db.domen.ChannelAndChannelSubjectDomain;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.ChannelModifyTimeDomain;
import tv.caldalin.android.lime.mobile.db.domen.ChannelSubjectDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.EpgGenreDictionaryDomain;
import tv.caldalin.android.lime.mobile.db.provider.ChannelContract;
import tv.caldalin.android.lime.mobile.db.provider.ChannelJoinChannelSubjectContract;
import tv.caldalin.android.lime.mobile.db.provider.ChannelSubjectContract;
import tv.caldalin.android.lime.mobile.db.provider.EPGContract;
import tv.caldalin.android.lime.mobile.managers.ConfigManager;
import tv.caldalin.android.lime.mobile.managers.dataManagers.DRMManager;
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager;
import tv.caldalin.android.lime.mobile.model.ChannelSubjectWithCounter;
import tv.caldalin.android.lime.mobile.utils.AccessLevelUtils;
import tv.caldalin.android.lime.mobile.utils.DateInApp;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.lime.mobile.utils.generics.ArrayUtils;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.dao.ChannelDAO;
import tv.caldalin.android.sdk.sdp.dao.DictionaryDAO;
import tv.caldalin.android.sdk.sdp.dao.UserFeedDAO;
import tv.caldalin.android.sdk.sdp.objects.Channel;
import tv.caldalin.android.sdk.sdp.objects.ChannelModifyTime;
import tv.caldalin.android.sdk.sdp.objects.DRMToken;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;
import tv.caldalin.android.sdk.sdp.objects.EPG;
import tv.caldalin.android.sdk.sdp.objects.Service;
import tv.caldalin.android.sdk.sdp.objects.TopChannel;
import tv.caldalin.android.sdk.sdp.objects.TopProgram;

/**
 * All members are static and the class keeps no state of its own, so every method works only
 * through the passed Context's ContentResolver and the DAO factory.
 */
public class ChannelWorker {

    /**
     * Log tag used by the EPG loading methods; several other log calls pass a literal string
     * instead.
     */
    private static final String TAG = "ChannelWorker";

    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000, the length of the one-day EPG request window.
     * It fits in an int, and each use adds it to a long time value, so the sum cannot overflow.
     */
    public static final int ONE_DAY_MILLIS = 86400000;


    /**
     * Fetches the channel subject dictionary from the server and writes it through
     * ChannelSubjectDomain.save, logging how long each of the two steps took. Returns false only
     * when an SdkException is caught; an empty dictionary still counts as success.
     */
    public static boolean loadChannelSubjects(Context context) {
        try {
            long start = System.currentTimeMillis();
            ContentResolver contentResolver = context.getContentResolver();

            DictionaryDAO subjectDAO = (DictionaryDAO) MetaDataManager.Companion.getFactoryDAO().getDictionaryDAO();
            List<Dictionary> channelSubjects = (subjectDAO).getChannelSubjects();

            Logger.i("SplashLoaderInfo", "loadChannelSubjects " + channelSubjects.size() + " = " + (System.currentTimeMillis() - start) + " ms");
            // The timer is restarted so that the second log line measures only the save.
            start = System.currentTimeMillis();
            ChannelSubjectDomain.save(channelSubjects, contentResolver);
            Logger.i("SplashLoaderInfo", "saveChannelSubjects " + channelSubjects.size() + " = " + (System.currentTimeMillis() - start) + " ms");

        } catch (SdkException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Rebuilds the whole local channel table. It loads services, fetches every channel, applies
     * defaults for missing flags, saves DRM tokens and then replaces all stored channels. Returns
     * false when no services load or an SdkException is caught.
     */
    public static boolean loadChannels(Context context) {
        try {
            // The channel loop below looks this map up by each channel's package ids to decide the
            // access-by-lock flag.
            Map<Long, Service> servicesMap = ContentWorker.loadServices(context);
            if (servicesMap == null) {
                Logger.i("NO SERVICES LOADED");
                return false;
            }

            ChannelDAO channelDAO = (ChannelDAO) MetaDataManager.Companion.getFactoryDAO().getChannelDAO();
            long time = System.currentTimeMillis();
            List<Channel> channels = channelDAO.getChannels();
            List<ChannelModifyTimeDomain> list = ChannelModifyTimeDomain.load(context);
            //Если сохранённых моментов модификации каналов нет, то сохраняются моменты модификации всех каналов
            if (list == null || list.size() <= 0) {
                // Called only for its side effect of storing the server's modify times; its
                // returned list is discarded here.
                getChannelsToUpdate(context, channelDAO);
            }

            int count = 0;
            if (channels != null) {
                count = channels.size();
            }

            // With zero channels nothing below runs, so the stored channel table and DRM tokens
            // stay as they were and the method still returns true.
            if (count > 0) {
                List<ChannelDomain> channelsForSave = new ArrayList<>();
                HashMap<Long, List<DRMToken>> map = new HashMap<>();

                DRMManager drmManager = new DRMManager();
                Logger.i("SplashLoaderInfo", "channelDAO getChannels " + count + " = " + (System.currentTimeMillis() - time) + " ms");
                Channel channel;
                for (int i = 0; i < count; i++) {
                    channel = channels.get(i);
                    // Channels without an id are skipped, because the id keys both the DRM token
                    // map and the saved row.
                    if (channel.getId() != null) {
                        ChannelDomain ch = new ChannelDomain(channel);
                        // Each flag the server leaves null defaults to true, so a missing value
                        // grants record, pause, previous and availability access instead of
                        // withholding it.
                        ch.setAccessRecord((channel.getNpvrActive() == null) ? true : channel.getNpvrActive());
                        ch.setAccessPause((channel.getPauseliveActive() == null) ? true : channel.getPauseliveActive());
                        ch.setAccessPrevious((channel.getTstvActive() == null) ? true : channel.getTstvActive());
                        ch.setAvailable((channel.getActive() == null) ? true : channel.getActive());

                        // The loop only ever sets access-by-lock to true, and does so when at
                        // least one package maps to a service whose own flag is true. Example:
                        // packages [10, 20] with services {10: false, 20: true} give true;
                        // packages with no matching service leave the flag unset.
                        for(Long pkgId : channel.getPackages()) {
                            if(servicesMap.get(pkgId) != null && servicesMap.get(pkgId).getAccessByLock() == true) {
                                ch.setAccessByLock(true);
                            }
                        }

                        channelsForSave.add(ch);
                        showChannelLog("ChannelWorker", ch);
                        // Only channels with a non-empty token list get an entry, so the map may
                        // hold fewer channels than channelsForSave.
                        List<DRMToken> list1 = channel.getDrmTokens();
                        if (list1 != null && list1.size() > 0) {
                            map.put(channel.getId(), list1);
                        }

                    }
                }
                time = System.currentTimeMillis();
                // DRM tokens are written before the channel rows are replaced, and each of the two
                // steps is timed separately.
                drmManager.saveList(context.getContentResolver(), map);
                Logger.i("SplashLoaderInfo", "drmManager saveList = " + (System.currentTimeMillis() - time) + " ms");
                time = System.currentTimeMillis();
                // Deleting every stored channel before saving makes the server list the complete
                // set, so a channel dropped on the server also disappears locally.
                ChannelDomain.delete(context.getContentResolver());
                ChannelDomain.save(channelsForSave, context.getContentResolver());
                Logger.i("SplashLoaderInfo", "ChannelDomain save = " + (System.currentTimeMillis() - time) + " ms");
            }

        } catch (SdkException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Compares the server's per-channel modify times with the stored ones. It saves every new or
     * changed time with its EPG flag cleared and returns the ids of changed channels that already
     * exist locally. Returns null both when no time was stored before this call and when any
     * Throwable is caught.
     */
    @Nullable
    public static List<Long> getChannelsToUpdate(Context context, ChannelDAO channelDAO) {
        List<Long> channelsToUpdate = new ArrayList<>();
        Map<Long, Long> channelsMap = new HashMap<>();
        ChannelModifyTimeDomain ch;
        // get stored channels modify time
        List<ChannelModifyTimeDomain> items = ChannelModifyTimeDomain.load(context);
        // Stored times are indexed by channel id so that each server entry can be matched with a
        // single map lookup.
        for (ChannelModifyTimeDomain item : items) {
            channelsMap.put(item.getId(), item.getTime());
        }
        try {
            // get server channels modify time
            List<ChannelModifyTime> newModifyChannels = channelDAO.getChannelsModifyTime();

            // get stored channels
            Map<Long, ChannelDomain> channels = ChannelDomain.loadChannels(context.getContentResolver());
            // get channels by comparing modify time fields
            // (all if no stored channels modify time)
            List<ChannelModifyTimeDomain> channelsTimeToSave = new ArrayList<>();
            for (int i = 0; i < newModifyChannels.size(); i++) {
                ChannelModifyTime channel = newModifyChannels.get(i);
                // get stored modify time
                Long id = channel.getId();
                Long timeStored = channelsMap.get(id);
                // A channel counts as modified when it has no stored time or a different one;
                // Long.equals compares values, so equal times held in distinct Long objects still
                // match. Example: stored {1:100, 2:200}, server [1:100, 2:250, 3:300], local
                // channels {1, 2}: the result is [2], and times for 2 and 3 are saved.
                if (timeStored == null || !timeStored.equals(channel.getTime())) {
                    // check if such channel already stored
                    if (channels.get(id) != null) {
                        channelsToUpdate.add(id);
                    }
                    // A time is saved whether or not the channel is stored locally, so channel 3
                    // in the example gets a record with its EPG flag false even though it is not
                    // returned.
                    ch = new ChannelModifyTimeDomain(channel);
                    ch.setEpgUpdate(false);
                    channelsTimeToSave.add(ch);
                }
            }
            // store new modify channels time
            if (channelsTimeToSave.size() > 0) {
                // saveList is an instance method, so the first element is the receiver for saving
                // the whole list; the size guard keeps get(0) in range.
                ch = channelsTimeToSave.get(0);
                ch.saveList(channelsTimeToSave, context.getContentResolver());
            }
            // should update all channels or not (if no stored modify time)
            if (items.size() <= 0) {
                return null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        return channelsToUpdate;
    }

    /**
     * Returns the ids of locally stored channels among the records that loadForUpdateEpg yields,
     * and marks each of those records EPG-updated and saves it back. Returns null rather than an
     * empty list when no modify time is stored at all.
     */
    @Nullable
    public static List<Long> getChannelsToUpdateEpgs(Context context) {
        List<Long> channelsToUpdate = new ArrayList<>();
        List<ChannelModifyTimeDomain> items = ChannelModifyTimeDomain.load(context);
        if (items.size() == 0) {
            return null;
        }
        List<ChannelModifyTimeDomain> channels = ChannelModifyTimeDomain.loadForUpdateEpg(context);

        Map<Long, ChannelDomain> channelsMap = ChannelDomain.loadChannels(context.getContentResolver());
        for (ChannelModifyTimeDomain channel : channels) {
            // Records whose channel is absent from the local table are still flagged and saved
            // below, but they are left out of the result.
            if (channelsMap.get(channel.getId()) != null) {
                channelsToUpdate.add(channel.getId());
            }
            channel.setEpgUpdate(true);
        }
        if (channels.size() > 0) {
            // Uses the same receiver pattern as getChannelsToUpdate, and is skipped when no record
            // was returned.
            ChannelModifyTimeDomain ch = channels.get(0);
            ch.saveList(channels, context.getContentResolver());
        }

        return channelsToUpdate;
    }

    /**
     * Debug line with a channel's id, name and the four access flags after any defaults were
     * applied. The TAG parameter shadows the class field, so each caller picks its own tag.
     */
    public static void showChannelLog(String TAG, ChannelDomain dom) {
        Log.d(TAG, "loadChannel: channelId = " + dom.channel.getId() + "; name = " + dom.channel.getName() + "; npvrActive = " + dom.isAccessRecord() + "; pauseLiveActive = " + dom.isAccessPause() + "; tstvActive = " + dom.isAccessPrevious() + "; active = " + dom.isAvailable());
    }

    /**
     * Fetches one channel from the server by id and saves it without deleting other rows. It
     * returns the first converted channel, or null when the server returns none or an SdkException
     * is caught. Unlike loadChannels, it applies no true default to the four flags and makes no
     * access-by-lock check.
     */
    public static ChannelDomain loadChannelById(Context context, long channel_id) {
        try {
            ChannelDAO channelDAO = (ChannelDAO) MetaDataManager.Companion.getFactoryDAO().getChannelDAO();
            List<Long> ids = new ArrayList<>();
            ids.add(channel_id);
            List<Channel> channels = channelDAO.getChannels(ids);
            List<ChannelDomain> channelsForSave = new ArrayList<>();
            if (channels != null && channels.size() > 0) {
                for (Channel channel : channels) {
                    ChannelDomain ch = new ChannelDomain(channel);
                    ch.setAccessRecord(channel.getNpvrActive());
                    ch.setAccessPause(channel.getPauseliveActive());
                    ch.setAccessPrevious(channel.getTstvActive());
                    ch.setAvailable(channel.getActive());
                    channelsForSave.add(ch);

                    showChannelLog("ChannelWorker", ch);

                }

                ChannelDomain.save(channelsForSave, context.getContentResolver());

                // Every channel the server returns is saved, but only the first is handed back.
                return channelsForSave.get(0);
            }
        } catch (SdkException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asks the user feed for top channels in the DAO's current language; an SdpException yields an
     * empty list.
     */
    public static List<TopChannel> loadTopChannelsIds(Context context) {
        UserFeedDAO channelDAO = (UserFeedDAO) MetaDataManager.Companion.getFactoryDAO().getUserFeedDAO();
        try {
            List<TopChannel> channelsIds = channelDAO.getChannels(channelDAO.getLanguage());
            return channelsIds;

        } catch (SdpException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }


    /**
     * Reads one channel from the local table only, with no server call.
     */
    public static ChannelDomain getChannelById(Context context, long channelId) {
        return ChannelDomain.load(context.getContentResolver(), channelId);
    }


    /**
     * Finds each stored channel's current programme at now in the local EPG table and writes back
     * only the channels whose current programme changed or that have none. Matching uses start <=
     * now < end, as in getEpgForSpecialTimeCursor.
     */
    public static void updateCurrentEpg(Context context, long now, long minEnd) {
        Cursor channelCursor = getChannelsAllCursor(context);
        if (channelCursor == null) {
            return;
        }
        // All channels are read into a list and their cursor closed before the per-channel
        // queries, so only one EPG cursor is open at a time.
        List<ChannelDomain> channelDomains = ChannelDomain.getList(channelCursor);
        channelCursor.close();
        Cursor epgCursor;
        ChannelDomain ch;

        List<ChannelDomain> channels = new ArrayList<>();
        long minEndTime = minEnd;

        try {
            for (int i = 0; i < channelDomains.size(); i++) {
                ch = channelDomains.get(i);
                Log.d("ChannelWorker", "current channel = " + ch.channel.getName() + "_" + ch.channel.getId());
                long chId = ch.channel.getId();
                Log.d("ChannelWorker", "current program = " + ch.getCurProgramId());
                epgCursor = getEpgForSpecialTimeCursor(context, chId, now);
                // Rows come back ordered by schedule_id, so when several programmes cover now, the
                // one with the lowest schedule id is taken as current.
                List<EPGDomain> currTvProgramList = EPGDomain.getList(epgCursor);
                Log.d("ChannelWorker", "current channel  epg count = " + currTvProgramList.size());
                if (currTvProgramList.size() > 0) {
                    if (i == 0) {
                        minEndTime = currTvProgramList.get(0).epg.getEndDate().getTime();
                    } else if (currTvProgramList.get(0).epg.getEndDate().getTime() < minEndTime) {
                        minEndTime = currTvProgramList.get(0).epg.getEndDate().getTime();
                    }
                    Log.d("ChannelWorker", "current programID = " + ch.getCurProgramId());
                    EPGDomain tp = currTvProgramList.get(0);
                    Log.d("ChannelWorker", "current epgID = " + tp.epg.getId());
                    // A channel is queued only when the id found differs from the stored one.
                    // Example: stored 42 and found 42 means no write; found 43 replaces the id,
                    // logo, name and start time.
                    if (tp.epg.getId().longValue() != ch.getCurProgramId()) {
                        Log.d("ChannelWorker", "current programLogo = " + tp.epg.getLogo());
                        ch.setCurProgramId(tp.epg.getId());
                        ch.setCurProgramUrl(tp.epg.getLogo());
                        ch.setCurProgramName(tp.epg.getName());
                        ch.setCurProgramTime(tp.epg.getStartDate().getTime());
                        channels.add(ch);
                    }
                } else {
                    // With no programme covering now, the fields are reset to -1, empty strings
                    // and 0, and the channel is queued on every run, even if it was already reset
                    // before.
                    ch.setCurProgramId(-1L);
                    Log.d("ChannelWorker", "current programLogo = " + "");
                    ch.setCurProgramUrl("");
                    ch.setCurProgramName("");
                    ch.setCurProgramTime(0L);
                    channels.add(ch);
                }
                epgCursor.close();
            }

            ContentResolver cr = context.getContentResolver();
            // All changed channels are written in one call after the loop; an SQLiteException from
            // any query skips this write entirely.
            ChannelDomain.update(channels, cr);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Loads the content genre dictionary into the EPG genre table. It needs a service account; a
     * null dictionary skips the save but still returns true.
     */
    public static boolean loadEpgGenresDictionary(Context context) {
        try {

            if (MetaDataManager.Companion.getServiceAccount() == null) {
                Logger.e("NO AUTORIZE IN LOAD EPG GENRES");
                return false;
            }

            List<Dictionary> channelSubjects = MetaDataManager.Companion.getFactoryDAO().getDictionaryDAO().getContentGenres();
            if (channelSubjects != null) {
                EpgGenreDictionaryDomain.save(channelSubjects, context.getContentResolver());
            }
        } catch (SdkException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Fetches programmes from the server for one scope chosen by type and saves every fetched
     * programme locally. It returns only the programmes whose access-level check yields ACCESS.
     * Types 1 and 2 cover channel chId, type 6 every stored channel and type 3 the channels of
     * subject subId; any other type, a missing service account or an SdkException returns an empty
     * list.
     */
    public static List<EPGDomain> loadEpgByLoader(Context context, int type, long chId, String chLogoUrl, long subId, Date dateStart) {
        try {

            if (MetaDataManager.Companion.getServiceAccount() == null) {
                Logger.e("NO AUTORIZE IN LOAD EPGS");
                return new ArrayList<>();
            }

            ContentResolver contentResolver = context.getContentResolver();
            List<EPG> epgOut = new ArrayList<>();
            List<EPGDomain> epgDomains = new ArrayList<>();
            List<EPGDomain> resultEpg = new ArrayList<>();

            switch (type) {
                // single channel
                case 1:
                case 2:
                    ChannelDAO channelDAO = (ChannelDAO) MetaDataManager.Companion.getFactoryDAO().getChannelDAO();
                    // The window runs from dateStart to exactly 86,400,000 ms later. For dateStart
                    // 00:00 that is one whole day; for 15:00 it ends at 15:00 on the next day.
                    epgOut = channelDAO.getEpg(chId, dateStart, new DateTime(dateStart.getTime() + ONE_DAY_MILLIS).toDate());
                    List<String> chLogoUrls = new ArrayList<>();
                    for (int i = 0; i < epgOut.size(); i++) {
                        EPG epg = epgOut.get(i);
                        EPGDomain epgDomain = new EPGDomain(epg);
                        epgDomains.add(epgDomain);
                        if (AccessLevelUtils.isAccessByAccessLevel(context, epg.getAccessLevelId()) == AccessLevelUtils.AccessLevelState.ACCESS) {
                            resultEpg.add(epgDomain);
                        }
                        // chLogoUrls gets one entry per programme, all holding the caller's logo,
                        // so index i of the logo list belongs to programme i of epgOut.
                        chLogoUrls.add(chLogoUrl);
                    }
                    EPGDomain.save(epgOut, chLogoUrls, contentResolver);
                    break;
                // all channels
                case 6:
                    channelDAO = (ChannelDAO) MetaDataManager.Companion.getFactoryDAO().getChannelDAO();

                    List<ChannelDomain> chs = getChannels(context);
                    chLogoUrls = new ArrayList<>();
                    for (ChannelDomain ch : chs) {
                        // epgOut is reused for each channel, so it holds only the current
                        // channel's programmes and the logo list grows by one entry per programme.
                        epgOut.clear();
                        // Channels whose profile-accessory flag is true are not fetched; epgOut
                        // stays empty, so the inner loop adds nothing for them.
                        if (!ch.getCurProfileAccessory()) {
                            epgOut.addAll(channelDAO.getEpg(ch.channel.getId(), dateStart, new DateTime(dateStart.getTime() + ONE_DAY_MILLIS).toDate()));
                        }
                        for (EPG epg : epgOut) {
                            EPGDomain epgDomain = new EPGDomain(epg);
                            epgDomains.add(epgDomain);
                            if (AccessLevelUtils.isAccessByAccessLevel(context, epg.getAccessLevelId()) == AccessLevelUtils.AccessLevelState.ACCESS) {
                                resultEpg.add(epgDomain);
                            }
                            chLogoUrls.add(ch.channel.getLogo());
                        }
                    }
                    // Descriptions are cleared on every programme before the save, so the
                    // descriptions handed to save for this scope are null.
                    for (int i = 0; i < epgDomains.size(); i++) {
                        epgDomains.get(i).epg.setDescription(null);
                    }
                    EPGDomain.save(epgDomains, chLogoUrls, contentResolver);
                    break;

                // channels of a subject
                case 3:
                    channelDAO = (ChannelDAO) MetaDataManager.Companion.getFactoryDAO().getChannelDAO();
                    // The subject's channels come from ContentPartiallyWorker; when there are
                    // none, an empty list is returned before any server call.
                    Cursor rawChannels = ContentPartiallyWorker.getPatiallyChannelSubject(context, subId);
                    chLogoUrls = new ArrayList<>();
                    if (rawChannels == null || rawChannels.getCount() < 1) {
                        Logger.e("NO EPGS LOADED BY EPG_NOW_FOR_SUBJECT_WITHOUT_DESCRIPTION");
                        return new ArrayList<>();
                    } else {
                        List<ChannelDomain> chList = ChannelDomain.getList(rawChannels);
                        List<EPG> epg = new ArrayList<>();
                        for (int i = 0; i < chList.size(); i++) {
                            ChannelDomain chDomain = chList.get(i);
                            // This scope ignores dateStart: its window runs from the app's current
                            // time to the device clock plus one day.
                            List<EPG> programs = channelDAO.getEpg(chDomain.channel.getId(), DateInApp.getInst().getNewDate(), new Date(System.currentTimeMillis() + ONE_DAY_MILLIS));
                            epg.addAll(programs);
                            // epg accumulates across channels, but this loop walks only this
                            // channel's programs, so each is paired once with its channel's logo.
                            for (int j = 0; j < programs.size(); j++) {
                                EPG epgInner = programs.get(j);
                                epgInner.setDescription(null);
                                EPGDomain epgDomain = new EPGDomain(epgInner);
                                epgDomains.add(epgDomain);
                                if (AccessLevelUtils.isAccessByAccessLevel(context, epgInner.getAccessLevelId()) == AccessLevelUtils.AccessLevelState.ACCESS) {
                                    resultEpg.add(epgDomain);
                                }
                                chLogoUrls.add(chDomain.channel.getLogo());
                            }
                        }

                        // The raw EPG list is saved here; ArrayList.addAll stored the same EPG
                        // references, and their descriptions were cleared in the loop above.
                        EPGDomain.save(epg, chLogoUrls, contentResolver);
                    }
                    break;
            }

            return resultEpg;

        } catch (SdkException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Fetches the app's full EPG range (DateInApp minimum to maximum date) for every stored
     * channel, saves it with each programme's channel logo, then starts the EPG time update
     * service. Returns false only when no service account is set.
     */
    public static boolean loadChannelsEpg(Context context) {
        if (MetaDataManager.Companion.getServiceAccount() == null) {
            Logger.e("NO AUTORIZE IN LOAD CHANNELS EPG");
            return false;
        }

        ChannelDAO channelDAO;
        long time = System.currentTimeMillis();
        // Built before fetching and holds only channels whose profile-accessory flag is false, so
        // programmes of other channels are saved with a null logo.
        LongSparseArray<ChannelDomain> channelDomainMap = getChannelsInMap(context);
        ContentResolver cr = context.getContentResolver();

        List<EPG> epgOut = new ArrayList<>();
        List<String> chLogoUrls = new ArrayList<>();
        List<EPGDomain> epgOutDomains = new ArrayList<>();
        channelDAO = (ChannelDAO) MetaDataManager.Companion.getFactoryDAO().getChannelDAO();
        try {
            Date dateStart = DateInApp.getInst().getActualMinimumDate();
            Date dateEnd = DateInApp.getInst().getActualMaximumDate();
            time = System.currentTimeMillis();
            // getChannels is unfiltered, so EPG is requested even for channels that are missing
            // from the logo map.
            List<ChannelDomain> chs = getChannels(context);
            for (ChannelDomain ch : chs) {
                Logger.i(TAG, "loadChannelsEpg " + ch.channel.getId() + " = " + (System.currentTimeMillis() - time) + " ms");
                List<EPG> epgs = channelDAO.getEpg(ch.channel.getId(), dateStart, dateEnd);
                epgOut.addAll(epgs);
            }
        } catch (SdkException e) {
            // An SdkException stops fetching but keeps the programmes already gathered; the code
            // below still saves them.
            e.printStackTrace();
        }

        for (EPG epg : epgOut) {
            EPGDomain epgDomain = new EPGDomain(epg);
            epgOutDomains.add(epgDomain);
            ChannelDomain chDomain = channelDomainMap.get(epg.getChannelId());

            // Exactly one logo entry, possibly null, is added per programme, so chLogoUrls stays
            // index-aligned with epgOutDomains.
            boolean logoBool = false;
            if (chDomain != null) {
                chLogoUrls.add(chDomain.channel.getLogo());
                logoBool = true;
            }

            if (!logoBool) {
                chLogoUrls.add(null);
            }
        }
        time = System.currentTimeMillis();
        EPGDomain.save(epgOutDomains, chLogoUrls, cr);
        // The service is started after the save whether or not the fetch loop was cut short.
        ContentWorkerEpgUtils.startUpdateEpgInTimeService(context);

        return true;
    }

    /**
     * Fetches one channel's programmes for the given window, saves them through saveNew and
     * returns all of them with no access-level filtering; each domain object is built with the app
     * resources. An SdkException from the fetch leaves the returned list empty.
     */
    public static List<EPGDomain> loadChannelsEpgByChannel(Context context, long channelId, Date dateStart, Date dateEnd) {
        if (MetaDataManager.Companion.getServiceAccount() == null) {
            Logger.e("NO AUTORIZE IN LOAD CHANNELS EPG");
            return new ArrayList<>();
        }

        ChannelDAO channelDAO;
        ContentResolver cr = context.getContentResolver();
        List<EPG> epgOut = new ArrayList<>();
        List<String> chLogoUrls = new ArrayList<>();
        List<EPGDomain> epgOutDomains = new ArrayList<>();
        ChannelDomain.load(context.getContentResolver(), channelId);

        channelDAO = (ChannelDAO) MetaDataManager.Companion.getFactoryDAO().getChannelDAO();
        try {
            Logger.i(TAG, "loadChannelsEpgByChannel " + channelId);
            List<EPG> epgs = channelDAO.getEpg(channelId, dateStart, dateEnd);
            epgOut.addAll(epgs);
        } catch (SdkException e) {
            e.printStackTrace();
        }

        for (EPG epg : epgOut) {
            EPGDomain epgDomain = new EPGDomain(epg, context.getResources());
            epgOutDomains.add(epgDomain);
        }

        EPGDomain.saveNew(epgOutDomains, chLogoUrls, cr);

        return epgOutDomains;
    }

    /**
     * Works like loadChannelsEpgByChannel, but covers several channels over the app's full date
     * range and saves through EPGDomain.save. An empty id list returns before any server call; an
     * SdkException keeps the channels fetched so far.
     */
    public static List<EPGDomain> loadChannelsEpgByChannelsIds(Context context, List<Long> channelsId) {
        if (MetaDataManager.Companion.getServiceAccount() == null) {
            Logger.e("NO AUTORIZE IN LOAD CHANNELS EPG");
            return new ArrayList<>();
        }

        if (channelsId.size() <= 0) {
            return new ArrayList<>();
        }

        ChannelDAO channelDAO;
        ContentResolver cr = context.getContentResolver();
        List<EPG> epgOut = new ArrayList<>();
        List<String> chLogoUrls = new ArrayList<>();
        List<EPGDomain> epgOutDomains = new ArrayList<>();
        channelDAO = (ChannelDAO) MetaDataManager.Companion.getFactoryDAO().getChannelDAO();

        try {
            Date dateStart = DateInApp.getInst().getActualMinimumDate();
            Date dateEnd = DateInApp.getInst().getActualMaximumDate();

            for (Long chId : channelsId) {
                Logger.i(TAG, "loadChannelsEpgByChannelsIds " + chId);
                List<EPG> epgs = channelDAO.getEpg(chId, dateStart, dateEnd);
                epgOut.addAll(epgs);
            }
        } catch (SdkException e) {
            e.printStackTrace();
        }

        for (EPG epg : epgOut) {
            EPGDomain epgDomain = new EPGDomain(epg, context.getResources());
            epgOutDomains.add(epgDomain);
        }

        EPGDomain.save(epgOutDomains, chLogoUrls, cr);

        return epgOutDomains;
    }

    /**
     * The default ordering is by subject name, ascending.
     */
    public static List<ChannelSubjectDomain> getChannelSubjects(Context context) {
        return getChannelSubjects(context, "channel_subject.name ASC");
    }

    /**
     * Builds the subject list for display: stored subjects in the given order, minus subjects that
     * no channel references, plus two pseudo-subjects. A favourites entry (id Long.MAX_VALUE) is
     * added only when favourite channels exist, and an all-channels entry (id 0) is always added.
     * The result is ordered [all, favourites if any, subjects...]; sorting goes straight into the
     * query as its ORDER BY text.
     */
    public static List<ChannelSubjectDomain> getChannelSubjects(Context context, String sorting) {
        List<ChannelSubjectDomain> subjects = new ArrayList<>();
        List<ChannelAndChannelSubjectDomain> channelAndChannelSubject = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();

        String sortOrder = sorting;

        Cursor cursor = cr.query(ChannelSubjectContract.CONTENT_URI, ChannelSubjectContract.PROJECTION, null, null, sortOrder);
        // A query with no rows leaves subjects empty, so the result then holds only the
        // pseudo-subjects.
        if (cursor != null && cursor.getCount() > 0 && !cursor.isClosed()) {
            subjects = ChannelSubjectDomain.getList(cursor);
        }

        cursor = cr.query(ChannelJoinChannelSubjectContract.buildByUri(), ChannelJoinChannelSubjectContract.PROJECTION, null, null, "channel.num ASC ");
        if (cursor != null && cursor.getCount() > 0 && !cursor.isClosed()) {

            channelAndChannelSubject = ChannelAndChannelSubjectDomain.getList(cursor);
        }

        // Subjects with no row in the channel-subject join are removed, and i steps back after
        // each removal because the next element shifts into index i. Example: for [A, B, C] with B
        // unused, B is removed at i=1, i drops to 0 and then returns to 1 to check C.
        for (int i = 0; i < subjects.size(); i++) {
            boolean contain = false;
            for (int j = 0; j < channelAndChannelSubject.size(); j++) {
                if (subjects.get(i).subject.getId().equals(channelAndChannelSubject.get(j).getSubjectId())) {
                    contain = true;
                    break;
                }
            }
            if (!contain) {
                subjects.remove(i);
                i--;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        ChannelSubjectDomain channelSubject;

        // add favorites
        channelSubject = new ChannelSubjectDomain();
        channelSubject.subject = new Dictionary();
        channelSubject.subject.setName(context.getString(R.string.title_category_favourites));
        // These two ids mark the pseudo-subjects built here rather than read from the subject
        // table.
        channelSubject.subject.setId(Long.MAX_VALUE);

        Cursor favoritesCursor = ContentWorker.getFavoritesCursor(context, "Channels");
        if (favoritesCursor != null && favoritesCursor.getCount() > 0) {
            // Favourites are inserted at index 0 first, and the all-channels entry is then also
            // inserted at 0, which pushes favourites into second place.
            subjects.add(0, channelSubject);
        }
        if (favoritesCursor != null) {
            favoritesCursor.close();
        }

        channelSubject = new ChannelSubjectDomain();
        channelSubject.subject = new Dictionary();
        channelSubject.subject.setName(context.getString(R.string.title_category_default));
        channelSubject.subject.setId(0L);


        // The all-channels entry is added whether or not this cursor has rows.
        Cursor allChannelCursor = getChannelsCursor(context);
        subjects.add(0, channelSubject);
        if (allChannelCursor != null) {
            allChannelCursor.close();
        }
        return subjects;
    }

    /**
     * Applies the same subject filtering as getChannelSubjects, with a fixed name ordering, and
     * attaches a channel count to each entry. The favourites entry is always added, possibly with
     * count 0, and the all-channels entry counts the rows of getChannelsCursor.
     */
    public static List<ChannelSubjectWithCounter> getChannelSubjectsWithCounter(Context context) {

        List<ChannelSubjectDomain> subjects = new ArrayList<>();
        List<ChannelAndChannelSubjectDomain> channelAndChannelSubject = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();

        String sortOrder = "channel_subject.name ASC";

        Cursor cursor = cr.query(ChannelSubjectContract.CONTENT_URI, ChannelSubjectContract.PROJECTION, null, null, sortOrder);
        if (cursor != null && cursor.getCount() > 0 && !cursor.isClosed()) {
            subjects = ChannelSubjectDomain.getList(cursor);
        }

        cursor = cr.query(ChannelJoinChannelSubjectContract.buildByUri(), ChannelJoinChannelSubjectContract.PROJECTION, null, null, "channel.num ASC ");
        if (cursor != null && cursor.getCount() > 0 && !cursor.isClosed()) {

            channelAndChannelSubject = ChannelAndChannelSubjectDomain.getList(cursor);
        }

        for (int i = 0; i < subjects.size(); i++) {
            boolean contain = false;
            for (int j = 0; j < channelAndChannelSubject.size(); j++) {
                if (subjects.get(i).subject.getId().equals(channelAndChannelSubject.get(j).getSubjectId())) {
                    contain = true;
                    break;
                }
            }
            if (!contain) {
                subjects.remove(i);
                i--;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        List<ChannelSubjectWithCounter> subjectsWithCounter = new ArrayList<>();
        for (ChannelSubjectDomain subject : subjects) {
            ChannelSubjectWithCounter subjectWithCounter = new ChannelSubjectWithCounter(subject);

            // Each subject's count is the row count of getChannelsJoinSubjectCursor, which matches
            // only channels whose profile-accessory column equals 1.
            Cursor cur = getChannelsJoinSubjectCursor(context, subjectWithCounter.subject.getId());
            subjectWithCounter.setCount(cur.getCount());
            subjectsWithCounter.add(subjectWithCounter);
            cur.close();
        }

        // add favorites
        ChannelSubjectWithCounter channelSubject = new ChannelSubjectWithCounter();
        channelSubject.subject = new Dictionary();
        channelSubject.subject.setName(context.getString(R.string.title_category_favourites));
        channelSubject.subject.setId(Long.MAX_VALUE);

        Cursor favoritesCursor = ContentWorker.getFavoritesCursor(context, "Channels");
        // Unlike in getChannelSubjects, favourites are listed even when this cursor is empty.
        channelSubject.setCount(favoritesCursor.getCount());
        subjectsWithCounter.add(0, channelSubject);
        favoritesCursor.close();


        channelSubject = new ChannelSubjectWithCounter();
        channelSubject.subject = new Dictionary();
        channelSubject.subject.setName(context.getString(R.string.title_category_default));
        channelSubject.subject.setId(0L);

        Cursor channelsCursor = getChannelsCursor(context);
        channelSubject.setCount(channelsCursor.getCount());
        subjectsWithCounter.add(0, channelSubject);
        channelsCursor.close();

        return subjectsWithCounter;
    }

    /**
     * Returns programmes that start before midnight of dateStart's day, oldest first, or null when
     * there are none. Example: dateStart 14:30:15.250 gives a bound of 00:00:00.250 on the same
     * day.
     */
    public static Cursor getEpgEarlierCursor(Context context, Date dateStart) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateStart);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        // Calendar.HOUR_OF_DAY is the 24-hour field, so the date truncates to midnight.
        // Milliseconds are not cleared.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(EPGContract.CONTENT_URI, EPGContract.PROJECTION, "epg_start_date < ?", new String[]{String.valueOf(calendar.getTimeInMillis())}, "epg.start_date ASC");
        if (cursor != null && cursor.getCount() > 0) {
            return cursor;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    /**
     * Returns programmes on air at dateStart on all channels, or null instead of an empty cursor.
     * Both bounds are strict (start < t < end), so a programme starting exactly at t is excluded.
     * Example: 10:00–11:00 does not match t = 10:00 but matches 10:00:00.001.
     */
    public static Cursor getEpgNowForAllChannelsWithoutDescriptionCursor(Context context, Date dateStart) {
        long newDate = dateStart.getTime();
        String string = context.getString(R.string.empty_str);
        String[] getEpgNowWhereArgs = new String[]{String.valueOf(newDate), String.valueOf(newDate)};

        Cursor cursor = context.getContentResolver().query(EPGContract.buildByUri(), EPGContract.PROJECTION, string + "epg_start_date < ? AND epg_end_date > ?", getEpgNowWhereArgs, "epg.schedule_id ASC");
        if (cursor != null && cursor.getCount() > 0) {
            return cursor;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    /**
     * Returns programmes on air at date for the channels of one subject, or null. When
     * isNeedInMiniCountChannels is false, the cursor needs at least as many rows as the subject
     * has channels; when it is true, any row is enough. getEpgCursor queries strictly first and
     * relaxes the check after a server load.
     */
    public static Cursor getEpgNowForSubjectWithoutDescriptionCursor(Context context, long subjectId, Date date, boolean isNeedInMiniCountChannels) {
        Cursor patiallyChannelSubject = ContentPartiallyWorker.getPatiallyChannelSubject(context, subjectId);
        if (patiallyChannelSubject == null || patiallyChannelSubject.getCount() < 1) {
            if (patiallyChannelSubject != null) {
                patiallyChannelSubject.close();
            }
            return null;
        } else {
            long newDate = date.getTime();
            List<ChannelDomain> chList = ChannelDomain.getList(patiallyChannelSubject);

            boolean inOperatorUsed = false;
            String str = context.getString(R.string.empty_str);
            String[] whereArgs = new String[chList.size() + 2];
            // Builds " (epg_channel_id = ? OR epg_channel_id = ? …)" with one placeholder per
            // channel, followed by two time placeholders. Example: channels 5 and 7 at t = 1000
            // give args ["5", "7", "1000", "1000"].
            for (int i = 0; i < chList.size(); i++) {
                str += (inOperatorUsed ? " OR " : " (") + "epg_channel_id" + " = ?";
                whereArgs[i] = String.valueOf(chList.get(i).channel.getId());
                inOperatorUsed = true;
            }

            whereArgs[chList.size()] = String.valueOf(newDate);
            whereArgs[chList.size() + 1] = String.valueOf(newDate);

            // inOperatorUsed records whether a channel group was opened, so the closing
            // parenthesis is added only in that case.
            str += (inOperatorUsed ? ") " : " ") + " AND " + "epg_start_date" + " < ? AND " + "epg_end_date" + " > ?";

            Cursor cursor = context.getContentResolver().query(EPGContract.buildByUri(), EPGContract.PROJECTION, str, whereArgs, "epg.schedule_id ASC");
            // Example: a subject with 12 channels and 10 rows on air gives null in strict mode and
            // the 10-row cursor in relaxed mode.
            if (cursor == null || cursor.getCount() <= 0 || (!isNeedInMiniCountChannels && cursor.getCount() < chList.size())) {
                if (cursor != null) {
                    cursor.close();
                }
                if (patiallyChannelSubject != null) {
                    patiallyChannelSubject.close();
                }
                return null;
            } else {
                return cursor;
            }
        }
    }

    /**
     * Returns one channel's programmes that start within the calendar day of dateStart, or null
     * when there are too few. The deprecated Date setters cut both bounds to midnight but leave
     * the milliseconds, and tomorrow then moves one day plus one second ahead. Example: dateStart
     * 14:30:12.345 gives start_date > 00:00:00.345 today and < 00:00:01.345 tomorrow.
     */
    public static Cursor getEpgTodayForOneChannelAndDescriptionCursor(Context context, long chId, Date dateStart) {

        Date today = new Date(dateStart.getTime());
        Date tomorrow = new Date(dateStart.getTime());
        today.setSeconds(0);
        today.setMinutes(0);
        today.setHours(0);

        tomorrow.setSeconds(0);
        tomorrow.setMinutes(0);
        tomorrow.setHours(0);

        Calendar c = Calendar.getInstance();
        c.setTime(today);
        // Adding 0 hours leaves the time unchanged; the Calendar here only turns the truncated
        // date back into milliseconds.
        c.add(Calendar.HOUR, 0);

        Calendar d = Calendar.getInstance();
        d.setTime(tomorrow);
        d.add(Calendar.HOUR, 0);
        d.add(Calendar.DATE, 1);
        d.add(Calendar.SECOND, 1);

        today.setTime(c.getTimeInMillis());
        tomorrow.setTime(d.getTimeInMillis());

        Cursor cursor = context.getContentResolver().query(EPGContract.CONTENT_URI, EPGContract.PROJECTION, "epg_channel_id = ?  AND (epg_start_date > ? ) AND epg_start_date < ?", new String[]{String.valueOf(chId), String.valueOf(today.getTime()), String.valueOf(tomorrow.getTime())}, "epg.start_date ASC");
        // The app's clock, not the device clock, decides whether dateStart's day is today. Because
        // ?: binds more loosely than &&, the whole four-term conjunction selects the threshold:
        // today needs Constants' MIN_EPG_IN_DAY_COUNT rows, while other days need more than one
        // row.
        long startNow = DateInApp.getInst().getNewDateLong();
        // for today a full day schedule is required, otherwise more than one program is enough
        if (cursor != null && cursor.getCount() > 0 &&
                today.getTime() < startNow && startNow < tomorrow.getTime()
                ? cursor.getCount() >= Constants.Companion.getMIN_EPG_IN_DAY_COUNT()
                : cursor.getCount() > 1) {
            return cursor;
        } else {
            return null;
        }
    }

    /**
     * Returns the stored EPG cursor for a view type and loads from the server when local rows are
     * too few. Type 4 covers all channels now, types 1, 2 and 5 one channel's day (loading below
     * 10 rows), type 6 the same with 15, type 3 a subject's current programmes, and type 7 earlier
     * days with no load. skipDb forces the load for types 1, 2, 3, 5 and 6. Any exception or
     * unknown type returns null; a non-null result always has at least one row.
     */
    public static Cursor getEpgCursor(Context context, int type, long chId, String chLogoUrl, long subId, Date dateStart, boolean skipDb) {

        try {
            Cursor cursor = null;
            switch (type) {
                case 4:
                    if (!skipDb) {
                        cursor = getEpgNowForAllChannelsWithoutDescriptionCursor(context, dateStart);
                    }
                    if (cursor == null || cursor.getCount() < 1) {
                        // Type 4 reloads only the channel list, and only when no channel is
                        // stored; it never fetches EPG. With channels present and nothing on air,
                        // the result is null.
                        List<ChannelDomain> chs = ChannelWorker.getChannels(context);
                        if (chs == null || chs.size() < 1) {
                            ChannelWorker.loadChannels(context);
                            cursor = getEpgNowForAllChannelsWithoutDescriptionCursor(context, dateStart);
                        }
                    }
                    if (cursor == null || cursor.getCount() < 1) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        return null;
                    } else {
                        return cursor;
                    }
                case 1:
                case 2:
                case 5:
                    if (!skipDb) {
                        cursor = getEpgTodayForOneChannelAndDescriptionCursor(context, chId, dateStart);
                    }
                    // Example: 7 stored rows for the day is below 10, so a one-day fetch runs and
                    // the day is queried again.
                    if (cursor == null || cursor.getCount() < 10) {
                        loadEpgByLoader(context, type, chId, chLogoUrl, subId, dateStart);
                        cursor = getEpgTodayForOneChannelAndDescriptionCursor(context, chId, dateStart);
                    }
                    if (cursor == null || cursor.getCount() < 1) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        return null;
                    } else {
                        return cursor;
                    }
                case 6:
                    if (!skipDb) {
                        cursor = getEpgTodayForOneChannelAndDescriptionCursor(context, chId, dateStart);
                    }
                    // Type 6 needs 15 rows before it skips the load, and its loader fetches one
                    // day for every stored channel, not only chId.
                    if (cursor == null || cursor.getCount() < 15) {
                        loadEpgByLoader(context, type, chId, chLogoUrl, subId, dateStart);
                        cursor = getEpgTodayForOneChannelAndDescriptionCursor(context, chId, dateStart);
                    }
                    if (cursor == null || cursor.getCount() < 1) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        return null;
                    } else {
                        return cursor;
                    }
                case 3:
                    if (!skipDb) {
                        // The first query is strict, requiring every channel to be on air; the
                        // query after the load is relaxed and accepts any row.
                        cursor = getEpgNowForSubjectWithoutDescriptionCursor(context, subId, dateStart, false);
                    }
                    if (cursor == null || cursor.getCount() < 1) {
                        loadEpgByLoader(context, type, chId, chLogoUrl, subId, dateStart);
                        cursor = getEpgNowForSubjectWithoutDescriptionCursor(context, subId, dateStart, true);
                    }
                    if (cursor == null || cursor.getCount() < 1) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        return null;
                    } else {
                        return cursor;
                    }
                case 7:
                    // Type 7 never contacts the server and ignores skipDb.
                    cursor = getEpgEarlierCursor(context, dateStart);
                    if (cursor == null || cursor.getCount() < 1) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        return null;
                    } else {
                        return cursor;
                    }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Unlike the other on-air queries, the start bound here is inclusive: start <= t < end.
     * Example: a programme 10:00–11:00 matches t = 10:00 but not t = 11:00. The cursor is returned
     * as is, possibly null or empty.
     */
    public static Cursor getEpgForSpecialTimeCursor(Context context, long chId, long specialTime) {
        ContentResolver cr = context.getContentResolver();
        String orderBy = "epg.schedule_id ASC";
        Cursor epgCursor = cr.query(EPGContract.CONTENT_URI, EPGContract.PROJECTION, "channel_id = ? AND start_date <= ? AND end_date > ?", new String[]{String.valueOf(chId), String.valueOf(specialTime), String.valueOf(specialTime)}, orderBy);

        return epgCursor;
    }

    /**
     * Lists channels of one subject whose profile-accessory column equals 1, in the shared channel
     * ordering.
     */
    public static Cursor getChannelsJoinSubjectCursor(Context context, long subjectId) {
        return context.getContentResolver().query(ChannelJoinChannelSubjectContract.buildByUri(), ChannelJoinChannelSubjectContract.PROJECTION, "channel_and_channel_subject_ref_subject_id = ? AND channel_cur_profile_accessory = ? ", new String[]{String.valueOf(subjectId), "1"}, ContentWorkerChannelsUtils.getSortingForChannels());
    }

    /**
     * Lists channels in any of the given subjects that have profile-accessory 0 and an
     * access-level sort order no higher than the value derived from key_max_level_id. The
     * selection closes with "))", appends GROUP BY on channel id and reopens with "((", so a
     * channel in several subjects appears once. Keep those parenthesis counts matched when
     * editing.
     */
    public static Cursor getSortChannelsJoinSubjectsCursor(Context context, long[] subjectIds) {
        int id = AccessLevelUtils.getSortOrder(
                PreferenceUtils.getLong(
                        "key_max_level_id",
                        AccessLevelDictionaryDomain.INVALID_ACCESS_LEVEL_ID));

        return context.getContentResolver().query(
                ChannelJoinChannelSubjectContract.buildByUri(),
                ChannelJoinChannelSubjectContract.PROJECTION,
                "cur_profile_accessory = 0" +
                        " AND access_level_sort_order <= " + id +
                        " AND " +
                        "channel_and_channel_subject_ref_subject_id"
                        + " in (" + ArrayUtils.listToStringSeparatedByComma(subjectIds) + ")))"
                        + " GROUP BY (("
                        + "channel_and_channel_subject_ref.channel_id",
                null,
                ContentWorkerChannelsUtils.getSortingForChannels());
    }


    /**
     * Runs the same grouped join for subject 0 only, with no access-level bound.
     */
    public static Cursor getSortChannelsByAccessCursor(Context context) {
        long[] subjectIds = new long[]{0};

        return context.getContentResolver().query(ChannelJoinChannelSubjectContract.buildByUri(), ChannelJoinChannelSubjectContract.PROJECTION,
               "cur_profile_accessory = 0" +
                        " AND " +
                        "channel_and_channel_subject_ref_subject_id"
                        + " in (" + ArrayUtils.listToStringSeparatedByComma(subjectIds) + ")))"
                        + " GROUP BY (("
                        + "channel_and_channel_subject_ref.channel_id",
                null,
                ContentWorkerChannelsUtils.getSortingForChannels());
           }

    /**
     * Keeps the input order; it only drops null entries and channels whose profile-accessory flag
     * is true, and reorders nothing.
     */
    public static List<ChannelDomain> sortChannelsByAccess(List<ChannelDomain> channelDomainList) {
        List<ChannelDomain> sortedChannels = new ArrayList<>();
        for(ChannelDomain channelDomain : channelDomainList) {
            if(channelDomain != null && !channelDomain.getCurProfileAccessory()) {
                sortedChannels.add(channelDomain);
            }
        }
        return sortedChannels;
    }

    /**
     * Runs the grouped join over the given subjects with no accessory or access-level filter.
     */
    public static Cursor getChannelsJoinSubjectsCursor(Context context, long[] subjectIds) {
        return context.getContentResolver().query(ChannelJoinChannelSubjectContract.buildByUri(), ChannelJoinChannelSubjectContract.PROJECTION, "channel_and_channel_subject_ref_subject_id" + " in (" + ArrayUtils.listToStringSeparatedByComma(subjectIds) + ")))" + " GROUP BY ((" + "channel_and_channel_subject_ref.channel_id", null, ContentWorkerChannelsUtils.getSortingForChannels());
    }

    /**
     * Lists channels with profile-accessory 0 whose access-level sort order is within the value
     * derived from the stored maximum, read from the channel table without a join.
     */
    public static Cursor getChannelsCursor(Context context) {
        int id = AccessLevelUtils.getSortOrder(
                 PreferenceUtils.getLong(
                                 "key_max_level_id",
                                 AccessLevelDictionaryDomain.INVALID_ACCESS_LEVEL_ID));
        String where = "channel_cur_profile_accessory = 0" +
                " AND access_level_sort_order <= " + id;
        ContentResolver cr = context.getContentResolver();
        return cr.query(ChannelContract.buildByUri(), ChannelContract.PROJECTION, where, null, ContentWorkerChannelsUtils.getSortingForChannels());
    }

    /**
     * Searches channel names within the given subjects over the channel-subject join; a null
     * subjectId searches all subjects.
     */
    public static Cursor getChannelsCursorForSearch(Context context, String name, long[] subjectId) {
        // An empty name drops the name filter. sqlEscapeString wraps the pattern in quotes and
        // doubles any single quotes, but % and _ typed by the user still act as LIKE wildcards.
        String where = name.equals("") ? "channel_cur_profile_accessory = 0" : "channel_cur_profile_accessory = 0" + " AND channel_name LIKE " + DatabaseUtils.sqlEscapeString("%" + name + "%");

        // where always begins with the accessory clause, so the empty-string checks always take
        // the " AND " branch. Example: name "news" and subjects {3, 5} give "… LIKE '%news%' AND
        // …subject_id in (3 and 5 joined by commas) AND access_level_sort_order <= N)) GROUP BY
        // ((…channel_id".
        if (subjectId != null) {
            where = (where.equals("")) ? where : where + " AND ";
            where += "channel_and_channel_subject_ref_subject_id" + " in (" + ArrayUtils.listToStringSeparatedByComma(subjectId) + ")";
        }
        // The GROUP BY is appended after the access bound with the same "))" and "((" framing as
        // getSortChannelsJoinSubjectsCursor, so each channel is listed once even when it matches
        // several subjects.
        int maxId = AccessLevelUtils.getSortOrder(
                PreferenceUtils.getLong(
                        "key_max_level_id",
                        AccessLevelDictionaryDomain.INVALID_ACCESS_LEVEL_ID));
        where = (where.equals("")) ? where : where + " AND ";
        where += "access_level_sort_order <= " + maxId + ")) GROUP BY ((" + "channel_and_channel_subject_ref.channel_id";
        ContentResolver cr = context.getContentResolver();
        return cr.query(ChannelJoinChannelSubjectContract.buildByUri(), ChannelJoinChannelSubjectContract.PROJECTION, where, null, ContentWorkerChannelsUtils.getSortingForChannels());
    }

    /**
     * Searches names over the channel table itself, so there is no subject filter and no GROUP BY.
     */
    public static Cursor getChannelsCursorForSearchForAllCategories(Context context, String name) {
        String where = name.equals("") ? "channel_cur_profile_accessory = 0" : "channel_cur_profile_accessory = 0" + " AND channel_name LIKE " + DatabaseUtils.sqlEscapeString("%" + name + "%");
        int maxId = AccessLevelUtils.getSortOrder(
                PreferenceUtils.getLong(
                        "key_max_level_id",
                        AccessLevelDictionaryDomain.INVALID_ACCESS_LEVEL_ID));
        where = (where.equals("")) ? where : where + " AND ";
        where += "access_level_sort_order <= " + maxId;
        ContentResolver cr = context.getContentResolver();
        Cursor curs = cr.query(ChannelContract.buildByUri(), ChannelContract.PROJECTION, where, null, ContentWorkerChannelsUtils.getSortingForChannels());
        return curs;
    }

    /**
     * Returns all channels in the shared sorting, with no filters.
     */
    public static Cursor getAllChannelsCursor(Context context) {
        ContentResolver cr = context.getContentResolver();
        return cr.query(ChannelContract.buildByUri(), ChannelContract.PROJECTION, null, null, ContentWorkerChannelsUtils.getSortingForChannels());
    }

    /**
     * Returns all channels ordered by row id, queried through CONTENT_URI rather than buildByUri.
     */
    public static Cursor getChannelsAllCursor(Context context) {
        ContentResolver cr = context.getContentResolver();
        return cr.query(ChannelContract.CONTENT_URI, ChannelContract.PROJECTION, null, null, "channel._id ASC");
    }

    /**
     * Returns the unfiltered channel list in display order; a null cursor yields an empty list.
     */
    public static List<ChannelDomain> getChannels(Context context) {
        Cursor cursor = context.getContentResolver().query(ChannelContract.buildByUri(), ChannelContract.PROJECTION, null, null, ContentWorkerChannelsUtils.getSortingForChannels());
        List<ChannelDomain> channelDomains = new ArrayList<>();
        if (cursor != null) {
            channelDomains = ChannelDomain.getList(cursor);
            cursor.close();
        }
        return channelDomains;
    }

    /**
     * Maps channel id to logo URL for every stored channel, using the small projection.
     */
    public static LongSparseArray<String> getLogosForChannels(Context context) {
        LongSparseArray<String> map = new LongSparseArray<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(ChannelContract.CONTENT_URI, ChannelContract.PROJECTION_SMALL, null, null, null);
        List<ChannelDomain> channels = ChannelDomain.getListForMap(cursor);
        for(ChannelDomain channel : channels) {
            map.put(channel.channel.getId(), channel.channel.getLogo());
        }
        if(cursor != null) {
            cursor.close();
        }
        return map;
    }

    /**
     * Like getLogosForChannels, but keeps whole domain objects and leaves out channels whose
     * profile-accessory flag is true; the EPG loaders use it to look up logos and names by id.
     */
    public static LongSparseArray<ChannelDomain> getChannelsInMap(Context context) {
        LongSparseArray<ChannelDomain> channelDomainMap = new LongSparseArray<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(ChannelContract.CONTENT_URI, ChannelContract.PROJECTION_SMALL, null, null, null);
        List<ChannelDomain> channels = ChannelDomain.getListForMap(cursor);
        if (channels != null) {
            for (ChannelDomain channel : channels) {
                if (!channel.getCurProfileAccessory()) {
                    channelDomainMap.put(channel.channel.getId(), channel);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return channelDomainMap;
    }

    public static Cursor getChannelByIdCursor(Context context, long channelId) {
        // The id is concatenated straight into the selection; as a long it renders only as digits
        // and a possible minus sign.
        String where = "channel._id = " + channelId;
        ContentResolver cr = context.getContentResolver();
        return cr.query(ChannelContract.buildByUri(), ChannelContract.PROJECTION, where, null, ContentWorkerChannelsUtils.getSortingForChannels());
    }

    public static Cursor getEPGByIdCursor(Context context, long epgId) {
        String where = "_id = " + epgId;
        ContentResolver cr = context.getContentResolver();
        return cr.query(EPGContract.CONTENT_URI, EPGContract.PROJECTION, where, null, "epg.schedule_id ASC");
    }

    /**
     * Fetches one programme from the server, saves it and returns it, filling in the logo and name
     * from the local channel when that channel is stored. Returns null when the server returns
     * nothing or an SdkException or NullPointerException is caught.
     */
    public static EPGDomain loadEPGById(Context context, long epgId) {
        try {
            ChannelDAO channelDAO = (ChannelDAO) MetaDataManager.Companion.getFactoryDAO().getChannelDAO();
            List<Long> ids = new ArrayList<>();
            ids.add(epgId);
            List<EPG> epgs = channelDAO.getEpgByIds(ids);
            if (epgs != null && !epgs.isEmpty()) {
                List<String> chLogoUrls = new ArrayList<>();
                String chLogoUrl;
                if (epgs.size() > 0) {
                    ChannelDomain ch = ChannelDomain.load(context.getContentResolver(), epgs.get(0).getChannelId());
                    EPGDomain epgDomain = new EPGDomain(epgs.get(0));
                    if (ch != null && ch.channel != null) {
                        chLogoUrl = ch.channel.getLogo();
                        chLogoUrls.add(chLogoUrl);
                        epgDomain.setChannelLogo(chLogoUrl);
                        epgDomain.setChannelName(ch.channel.getName());
                    }

                    EPGDomain.save(epgs, chLogoUrls, context.getContentResolver());
                    return epgDomain;
                }
            }
        } catch (SdkException | NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Fetches programmes by id and returns them without saving them and without channel logos or
     * names; the list is empty on error or when none are found.
     */
    public static List<EPGDomain> loadEPGByIds(Context context, List<Long> epgIds) {
        List<EPGDomain> epgsDomains = new ArrayList<>();

        try {
            ChannelDAO channelDAO = (ChannelDAO) MetaDataManager.Companion.getFactoryDAO().getChannelDAO();
            List<EPG> epgs = channelDAO.getEpgByIds(epgIds);
            if (epgs.size() > 0) {
                Iterator<EPG> iterator = epgs.iterator();

                while(iterator.hasNext()) {
                    EPG epg = iterator.next();
                    EPGDomain epgDomain = new EPGDomain(epg);
                    epgsDomains.add(epgDomain);
                }

                return epgsDomains;
            }
        } catch (SdkException | NullPointerException e) {
            e.printStackTrace();
        }

        return epgsDomains;
    }



    /**
     * Fetches the user feed's top programmes and resolves them into full EPG entries. It keeps
     * only programmes on stored channels whose profile-accessory flag is false, saves them and
     * returns them with logo and name. Returns null when either server list is empty or an
     * SdkException is caught.
     */
    public static List<EPGDomain> loadTop10Programs(Context context) {
        List<EPGDomain> epgDomains;
        try{
            UserFeedDAO userFeedDAO = (UserFeedDAO) MetaDataManager.Companion.getFactoryDAO().getUserFeedDAO();
            ChannelDAO channelDAO = (ChannelDAO) MetaDataManager.Companion.getFactoryDAO().getChannelDAO();
            List<Long> epgIds = new ArrayList<>();
            List<TopProgram> topPrograms;
            epgDomains = new ArrayList<>();

            Long maxAccessLeveId = AccessLevelUtils.checkMaxAccessLevelForContent(context,
                    PreferenceUtils.getLong("key_max_level_id", 0L));

            // A value of 0 selects the unrestricted top-programme request; any other value is
            // passed to the server as the bound.
            if(maxAccessLeveId != 0) {
                topPrograms = userFeedDAO.getTopPrograms(maxAccessLeveId);
            } else {
                topPrograms = userFeedDAO.getTopPrograms();
            }

            if(topPrograms == null || topPrograms.isEmpty()) {
                return null;
            }

            for(TopProgram topProgram : topPrograms) {
                // Entries without an id are skipped, so fewer ids than entries may be requested.
                if(topProgram.getId() != null) {
                    epgIds.add(topProgram.getId());
                }
            }

            List<EPG> epgs;
            epgs = channelDAO.getEpgByIds(epgIds);

            ChannelDomain chDomain;
            if(epgs == null || epgs.isEmpty()) {
                return null;
            }

            List<String> chLogoUrls = new ArrayList<>();
            LongSparseArray<ChannelDomain> channelMap = new LongSparseArray<>();
            List<Long> noChannels = new ArrayList<>();
            epgDomains = new ArrayList<>();
            for(EPG epg : epgs) {
                // The channel is read once per programme, so several programmes on one channel
                // repeat the same local lookup.
                chDomain = ChannelDomain.load(context.getContentResolver(), epg.getChannelId());
                if(chDomain != null && !chDomain.getCurProfileAccessory()){
                    channelMap.put(epg.getChannelId(), chDomain);
                } else {
                    noChannels.add(epg.getChannelId());
                }
            }

            // Programmes whose channel is missing or flagged are dropped here, and a logo is added
            // only for kept programmes, so chLogoUrls stays aligned with epgDomains.
            for(EPG epg : epgs){
                chDomain = channelMap.get(epg.getChannelId());
                if(chDomain != null && chDomain.channel != null) {
                    EPGDomain epgDomain = new EPGDomain(epg);
                    String logo = chDomain.channel.getLogo();
                    chLogoUrls.add(logo);
                    epgDomain.setChannelLogo(logo);
                    epgDomain.setChannelName(chDomain.channel.getName());
                    epgDomains.add(epgDomain);
                }
            }

            EPGDomain.save(epgDomains, chLogoUrls, context.getContentResolver());


        } catch (SdkException e) {
            e.printStackTrace();
            return null;
        }

        return epgDomains;
    }



    /**
     * Runs a server-side text search over programmes and passes the results, together with the
     * unflagged channel map, to ContentWorkerEpgUtils.filteringByLastEnableDayByChannel. It then
     * saves and returns the programmes with channel logo and name. If the search call throws
     * SdkException, an empty list is returned.
     */
    public static List<EPGDomain> loadEpgsForSearching(Context context, String key) {
        List<EPGDomain> epgsDomains = new ArrayList<>();
        try {
            LongSparseArray<ChannelDomain> channelsMap = ChannelWorker.getChannelsInMap(context);

            List<EPG> epgs = MetaDataManager.Companion.getFactoryDAO().getChannelDAO().getEpg(key);

            epgsDomains = new ArrayList<>(epgs.size());

            ContentWorkerEpgUtils.filteringByLastEnableDayByChannel(epgs, channelsMap);

            // Logos are appended in the same order as epgsDomains, so the save can pair them by
            // position.
            List<String> channelsLogoUrls = new ArrayList<>();
            for (EPG epg : epgs) {
                ChannelDomain chDomain = channelsMap.get(epg.getChannelId());
                EPGDomain epgDomain = new EPGDomain(epg, context.getResources());
                String chLogoUrl = chDomain.channel.getLogo();

                channelsLogoUrls.add(chLogoUrl);
                epgDomain.setChannelLogo(chLogoUrl);
                epgDomain.setChannelName(chDomain.channel.getName());


                epgsDomains.add(epgDomain);
            }

            EPGDomain.save(epgsDomains, channelsLogoUrls, context.getContentResolver());

        } catch (SdkException e) {
            e.printStackTrace();
        }

        return epgsDomains;
    }

    /**
     * Saves one programme, using its own stored channel logo as the single logo entry.
     */
    public static void saveEpg(Context context, EPGDomain epgDomain) {
        List<EPGDomain> epgDomains = new ArrayList<>();
        epgDomains.add(epgDomain);
        List<String> logoUrls = new ArrayList<>();
        logoUrls.add(epgDomain.getChannelLogo());
        EPGDomain.save(epgDomains, logoUrls, context.getContentResolver());
    }

    /**
     * Reads one programme by row id from the local table. Ids of 0 or below return null without a
     * query, and the finally block closes the cursor even when a row is returned.
     */
    @Nullable
    public static EPGDomain getEpgById(ContentResolver contentResolver, long epgId) {

        Cursor cursor = null;
        if (epgId > 0) {
            try {
                cursor = contentResolver.query(EPGContract.buildUri(epgId), EPGContract.PROJECTION, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return new EPGDomain(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return null;
    }

    /**
     * Returns a channel's stored programme on air at newDate, with an inclusive start: start <
     * newDate + 1 equals start <= newDate for millisecond values. Example: newDate 1000 matches a
     * programme 1000–2000 but not 0–1000. A chId of 0 or below returns null without a query.
     */
    @Nullable
    public static EPGDomain getEpgByDate(ContentResolver contentResolver, long chId, Long newDate) {

        Cursor cursor = null;
        if (chId > 0) {
            try {
                String[] getEpgNowWhereArgs = new String[]{String.valueOf(chId), String.valueOf(newDate + 1), String.valueOf(newDate)};
                cursor = contentResolver.query(EPGContract.CONTENT_URI, EPGContract.PROJECTION, "channel_id = ? AND (epg_start_date < ? ) " +
                        "  " + "AND epg_end_date > ?", getEpgNowWhereArgs, null);

                if (cursor != null && cursor.moveToFirst()) {
                    return new EPGDomain(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return null;
    }

    /**
     * Matches start_date exactly; returns null when chId is 0 or below or no row matches.
     */
    @Nullable
    public static EPGDomain getEpgByStartDate(ContentResolver contentResolver, long chId, Long newDate) {

        Cursor cursor = null;
        if (chId > 0) {
            try {
                String[] getEpgNowWhereArgs = new String[]{String.valueOf(chId), String.valueOf(newDate)};
                cursor = contentResolver.query(EPGContract.CONTENT_URI, EPGContract.PROJECTION, "channel_id = ? AND start_date = ? ", getEpgNowWhereArgs, null);

                if (cursor != null && cursor.moveToFirst()) {
                    return new EPGDomain(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return null;
    }

    /**
     * Matches end_date exactly; returns null when chId is 0 or below or no row matches.
     */
    @Nullable
    public static EPGDomain getEpgByEndDate(ContentResolver contentResolver, long chId, Long newDate) {

        Cursor cursor = null;
        if (chId > 0) {
            try {
                String[] getEpgNowWhereArgs = new String[]{String.valueOf(chId), String.valueOf(newDate)};
                cursor = contentResolver.query(EPGContract.CONTENT_URI, EPGContract.PROJECTION, "channel_id = ? AND end_date = ? ", getEpgNowWhereArgs, null);

                if (cursor != null && cursor.moveToFirst()) {
                    return new EPGDomain(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return null;
    }

    /**
     * Returns the access-level id with the higher sort order. A missing item counts as sort order
     * 1 for item and 0 for comparedItem, with id 0, and ties go to comparedItem. Example: item
     * null and compared (sort 3, id 7) → 1 > 3 fails → 7; both null → 1 > 0 → 0; item (sort 0, id
     * 4) and compared null → 0 > 0 fails → 0.
     */
    public static long getMaxAccessId(AccessLevelDictionaryDomain item, AccessLevelDictionaryDomain comparedItem) {
        Dictionary dictItem = null;
        Dictionary dictComparedItem = null;

        if (item != null) {
            dictItem = item.getAccessLevel();
        }
        if (comparedItem != null) {
            dictComparedItem = comparedItem.getAccessLevel();
        }

        Integer sortOder = 1;
        Integer compareSortOder = 0;
        Long itemId = 0L;
        Long compareId = 0L;

        if (dictItem != null) {
            sortOder = dictItem.getSortOrder().intValue();
        }
        if (dictComparedItem != null) {
            compareSortOder = dictComparedItem.getSortOrder().intValue();
        }
        if (dictItem != null) {
            itemId = dictItem.getId().longValue();
        }
        if (dictComparedItem != null) {
            compareId = dictComparedItem.getId().longValue();
        }

        return sortOder > compareSortOder ? itemId : compareId;
    }

    /**
     * True only when quota statuses exist, the channel is stored with at least one npvr package,
     * its npvrActive flag is true, and isNpvrFunctionalityAvailable allows the window with no
     * owner assumed.
     */
    public static boolean canBeRecordedByNpvr(Context context, long id, long startTime, long endTime, boolean checkTstv) {
        NpvrManager npvrManager = NpvrManager.Companion.getInstance();
        ChannelDomain ch = ChannelWorker.getChannelById(context, id);
        if (npvrManager.getListNpvrQuotaStatus().isEmpty() || ch == null || ch.channel.getNpvrpackages().isEmpty()) {
            return false;
        }

        if (ch.channel.getNpvrActive() != null
                && ch.channel.getNpvrActive()
                && isNpvrFunctionalityAvailable(ch, false, checkTstv, startTime, endTime)) {
            return true;
        }

        return false;
    }
    /**
     * 1) Если дата начала расписания больше текущего времени устройства,
     * то пользователь может создать запись при наличии npvr пакета
     * <p>
     * 2) Если расписание на сегодня или в прошлом, то необходимо проверить,
     * действительно ли запись еще ведется на сервере.
     * Если на сервере пвр или тств запись еще ведется - значит расписание можно записать.
     *
     * @param chDomain     канал
     * @param ownerExist   Существует ли у записи владелец.
     * @param checkTstv    - учитывать ли tstv пакеты канала
     * @param startPlaybak дата начала расписания
     * @param endPlaybak   дата окончания расписания
     */
    public static boolean isNpvrFunctionalityAvailable(ChannelDomain chDomain, boolean ownerExist,
                                                       boolean checkTstv, long startPlaybak, long endPlaybak) {
        if (chDomain == null) {
            return false;
        }
        //1. Если у канала нет пакета, то пользователь не может создавать запись
        if (chDomain.channel.getNpvrpackages().isEmpty()) {
            return false;
        }

        // The device clock from System.currentTimeMillis is the reference for every comparison
        // below.
        long realServerNowTime = System.currentTimeMillis();
        //2. Если начало расписания находится в будущем, то создавать записи можно
        if (startPlaybak > realServerNowTime) {
            return true;
        }

        //3. Так как пакеты есть, но, возможно, запись уже закончилась, проверяем активность записи
        if (ConfigManager.Companion.getInst().useOldNpvr()) {

            //Если нету ни tstv ни pauselive и у записи нету владельца, то записи больше недоступны
            if (!isDvrAvailable(checkTstv, chDomain)) {
                // Without DVR packages, a recording that has an owner still goes on to the server
                // check below.
                if (!ownerExist) return false;
            }

            //Проверяем, ведётся ли ещё tstv запись на сервере
            return chDomain.channel.isTstvStillRecordingOnServer(startPlaybak);

        } else {
            //Проверяем активность записи на сервере
            boolean playbackAllowed = false;
            // A future start has already returned true, so startPlaybak <= now holds here and the
            // else-if is taken whenever the programme has not ended. Example: now 1000, start 800,
            // end 1200 uses the current-npvr flag; end 900 uses the past-npvr flag.
            if (endPlaybak < realServerNowTime) {
                playbackAllowed = chDomain.channel.getAllowPastNpvr();
            } else if (startPlaybak <= realServerNowTime) {
                playbackAllowed = chDomain.channel.getAllowCurrentNpvr();
            }

            // Even when the flag allows playback, an npvr duration of 0 or less refuses; only
            // otherwise is the server-side recording state checked.
            return (chDomain.channel.getNpvrDuration() > 0 && playbackAllowed) ?
                    chDomain.channel.isNpvrStillRecordingOnServer(startPlaybak) : false;
        }
    }

    /**
     * Есть ли у канала пакеты tstv или pauselive
     *
     * @param checkTstv - учитывать ли tstv пакеты канала
     * @param ch        - канал
     */
    public static boolean isDvrAvailable(boolean checkTstv, ChannelDomain ch) {
        // tstv packages count only when checkTstv is true; pause-live packages always count.
        return tstvCanBeSubscribed(checkTstv, ch) || plCanBeSubscribed(ch);
    }

    /**
     * False for a null channel, when checkTstv is false, or when the channel has no tstv packages.
     */
    public static boolean tstvCanBeSubscribed(boolean checkTstv, ChannelDomain ch) {
        return (ch != null && checkTstv && !ch.channel.getTstvpackages().isEmpty());
    }

    /**
     * False for a null channel or an empty pause-live package list.
     */
    public static boolean plCanBeSubscribed(ChannelDomain ch) {
        return (ch != null && !ch.channel.getPauselivePackages().isEmpty());
    }
}
