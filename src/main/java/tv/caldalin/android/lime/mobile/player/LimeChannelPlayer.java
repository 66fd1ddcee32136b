/*
 * Extends the channel player with advertisement handling and a few player-specific overrides. A
 * smart-media listener installed at construction loads stream URLs and ad intervals from metadata.
 * The stored ad intervals, as start/end pairs, feed two methods. onUpdateProgress tracks whether
 * playback is inside the non-skippable part of an ad, counts down a per-channel permission to
 * rewind over ads, and shows or hides ad progress. isRewindForwardAvailiable refuses forward seeks
 * that would jump over an ad. The per-channel rewind timeouts and the last progress time are
 * static, so every instance shares them, including one created anew by updateAllViews.
 */
package tv.caldalin.android.lime.mobile.player;

import android.net.Uri;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.exstension.CustomLanguagesDomain;
import tv.caldalin.android.lime.mobile.managers.ConfigManager;
import tv.caldalin.android.lime.mobile.model.CaldaLinLangsDictionary;
import tv.caldalin.android.lime.mobile.utils.DateInApp;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.lime.mobile.utils.ToastUtils;
import tv.caldalin.android.sdk.sdp.objects.ServiceAccount;
import tv.caldalin.android.sdk.smartmedia.SmartMediaManager;
import tv.caldalin.android.sdk.smartmedia.data.Event;
import tv.caldalin.android.sdk.smartmedia.data.EventValue;
import tv.caldalin.android.smartplayer.enums.EAppVariant;
import tv.caldalin.android.smartplayer.enums.ECareStatisticStatus;
import tv.caldalin.android.smartplayer.listener.ChannelPlayerListener;
import tv.caldalin.android.smartplayer.listener.PlayerListener;
import tv.caldalin.android.smartplayer.listener.SmartMediaListener;
import tv.caldalin.android.smartplayer.utils.AdvertisementStatus;
import tv.caldalin.android.smartplayer.utils.LogUtils;

public class LimeChannelPlayer extends ZalaChannelPlayer {
    private static final String TAG = LimeChannelPlayer.class.getName();

    // Интервал от live, в пределах которого реклама не учитывается
    protected static long allowAdvRewindIntervalFromLive = Duration.ofMinutes(5).toMillis();
    /**
     * Maps a channel id to the remaining milliseconds during which rewinding over ads is
     * permitted; entries are added after an ad is watched or on a channel switch, decremented in
     * onUpdateProgress and removed once used up.
     */
    protected static HashMap<Long, Long> allowAdvRewindOnChannelsTimeout = new HashMap<>();
    /**
     * App-clock time of the previous onUpdateProgress call; starts at 0, so the first call sees a
     * huge gap and skips the countdown.
     */
    protected static long lastUpdateProgressEventTime = 0;
    // отмечаем, что находимся "в рекламе", если обработали хотя бы одно событие с рекламой
    protected boolean inAdvertisementInterval = false;
    /**
     * Player position saved while inside a non-skippable ad; a later, larger position shows that
     * playback moved on past the ad.
     */
    protected int lastPlayingPosition = 0;

    // Максимальный интервал между вызовами onUpdateProgress, при котором учитывается таймаут перемотки рекламы
    private final long MAX_VALID_UPDATE_PROGRESS_EVENT = Duration.ofSeconds(30).toMillis();
    /**
     * Read from preferences; the interval filter treats it as seconds and, when positive, cuts
     * each ad to its first that-many seconds.
     */
    protected int nonSkipableAdvInterval;
    /**
     * When false, showAdvertProgress and hideAdvertProgress do nothing.
     */
    protected boolean visibleNonSkipableAdvIntervalProgress;
    public boolean autoCurrentBitrateVisible;
    /**
     * Starts at -1 so that, with reset-on-switch configured, the first progress update counts as a
     * channel change.
     */
    private long lastChannelId = -1;
    /**
     * When set, stopUnavailableLive stops and hides the player.
     */
    public boolean stopLive = false;
    /**
     * Ad intervals built from metadata event values (pts/1000, (pts+d)/1000); null until the first
     * ad load, then replaced as a whole on each load or error.
     */
    ArrayList<Pair<Long, Long>> advertisementIntervals;

    /**
     * Installs the metadata listener after the superclass is built, then reads the ad-related
     * preferences that onUpdateProgress and the progress display depend on.
     */
    public LimeChannelPlayer(FragmentActivity activity, View container, ZalaPlayerScreenUtils screenUtils, boolean isRec) {
        super(activity, container, screenUtils, isRec);
        initSmartMediaListener();
        if(myMediaController != null && !BaseBuildConfigConstants.DESCRIBED_VIDEO_TRACK.isEmpty()) {
            myMediaController.setDescribedVideoTackName(BaseBuildConfigConstants.DESCRIBED_VIDEO_TRACK);
        }
        nonSkipableAdvInterval =  PreferenceUtils.getNonSkipableAdvInterval();
        visibleNonSkipableAdvIntervalProgress = PreferenceUtils.getVisibleNonSkipableAdvIntervalProgress();
        autoCurrentBitrateVisible = PreferenceUtils.getAutoCurrentBitrateVisible();
    }


    /**
     * Lazily creates the shared player, attached to the activity's decor view, with screen
     * recording disabled according to remote config; later calls return the existing instance
     * whatever activity is passed.
     */
    public static ZalaChannelPlayer getInstance(FragmentActivity activity) {
        if (channelPlayer == null) {
            Log.d(TAG, "new LimeChannelPlayer()");
            boolean isRec = ConfigManager.Companion.getInst().screenRecordDisabled();
            channelPlayer = new LimeChannelPlayer(activity, activity.getWindow().getDecorView(), new LimePlayerScreenUtils(activity), isRec);
        }
        return channelPlayer;
    }

    /**
     * The anonymous listener keeps its own state: metadataUri must be set through setMetadataUrl
     * before the ad load and the position- or time-based URL loads, since those read it.
     */
    private void initSmartMediaListener() {
        smartMediaListener = new SmartMediaListener() {
            List<Event> advEvents = null;
            Uri metadataUri;
            Uri streamUri;
            Uri streamLicenseUrl;
            SmartMediaManager smartMediaManager = new SmartMediaManager();

            @Override
            public Uri getOrCreateMetadataUrl(Uri uri) {
                return smartMediaManager.getMetadataUrl(uri);
            }

            @Override
            public String getFriendlyNameForTrack(String bestNameOnUrl, String trackDefaultName) {
                // Without an activity there is no content resolver to query, so the default name
                // is used.
                if (activity == null) {
                    return trackDefaultName;
                }
                // Lookup order: the custom-language table by external id, then the built-in
                // language dictionary by code, then the default name.
                CustomLanguagesDomain langItem = CustomLanguagesDomain.loadByExternalId(activity.getContentResolver(),
                        bestNameOnUrl);
                if (langItem != null) {
                    return langItem.language.name;
                }
                if(bestNameOnUrl != null) {
                    String langNat = CaldaLinLangsDictionary.Companion.findNatLangByCode(bestNameOnUrl, trackDefaultName);
                    return langNat;
                }
                return trackDefaultName;
            }

            @Override
            public boolean isMetadataUrl(Uri url) {
                return smartMediaManager.isMetadataUrl(url);
            }

            @Override
            public void setMetadataUrl(Uri url) {
                metadataUri = url;
            }

            @Override
            public void loadAdvertisementFromMetadata(long start, long end) {
                // Ads are loaded only for non-test accounts with mandatory ads enabled; otherwise
                // the interval list is emptied so no markers or restrictions apply.
                if (isAdvUsed()) {
                    // Clears old markers on the controller at once, so the previous stream's ads
                    // are not shown while the request is pending.
                    advertisementIntervals = new ArrayList<>();
                    myMediaController.setAdvertesementPositions(advertisementIntervals);
                    smartMediaManager.loadAdvertisement(metadataUri, start, end, new SmartMediaManager.IAdvMetaDataListener() {
                        @Override
                        public void onResult(List<Event> loadedAdvEvents) {
                            advEvents = loadedAdvEvents;
                            advertisementIntervals = new ArrayList<>();
                            if (advEvents != null) {
                                for (Event event : advEvents) {
                                    if (event.getScheme_uri().equals(SmartMediaManager.Companion.getADV_TAG_SCHEME())) {
                                        for (EventValue val : event.getValues()) {
                                            // Converts each event value to a pair; for example pts
                                            // 5000000 and d 30000000 give (5000, 35000).
                                            advertisementIntervals.add(new Pair<Long, Long>(val.getPts() / 1000, (val.getPts() + val.getD()) / 1000));
                                        }
                                    }
                                }
                            }
                            EAppVariant.Companion.isDebugAdvertsFor(BaseBuildConfigConstants.APP_VARIANT);
                            myMediaController.setAdvertesementPositions(advertisementIntervals);
                        }

                        @Override
                        public void onError() {
                            // On failure the intervals are emptied; the controller keeps the empty
                            // list pushed before the request.
                            advertisementIntervals = new ArrayList<>();
                        }
                    });
                } else {
                    advertisementIntervals = new ArrayList<>();
                    myMediaController.setAdvertesementPositions(advertisementIntervals);
                }
            }


            @Override
            public void loadUrlFromMetadata(Double positionInSeconds, final IMetaDataUriUpdateListener updateListener) {
                // Cleared before the request so a stale URL is not kept once a new load starts.
                streamUri = null;
                smartMediaManager.loadStreamUrl(metadataUri, positionInSeconds, new SmartMediaManager.IUrlMetaDataListener() {
                    @Override
                    public void onResult(Uri loadedStreamUri, Uri loadedStreamLicenseUrl) {
                        streamUri = loadedStreamUri;
                        streamLicenseUrl = loadedStreamLicenseUrl;
                        updateListener.onResult(loadedStreamUri, loadedStreamLicenseUrl);
                    }

                    @Override
                    public void onError() {
                        updateListener.onError();
                    }
                });
            }

            @Override
            public void loadUrlFromMetadata(long fromTime, long toTime, final IMetaDataUriUpdateListener updateListener) {
                // Both URLs are cleared before loading the stream for the given time range; the
                // result or failure is forwarded to updateListener.
                streamUri = null;
                streamLicenseUrl = null;
                smartMediaManager.loadStreamUrl(metadataUri, fromTime, toTime, new SmartMediaManager.IUrlMetaDataListener() {
                    @Override
                    public void onResult(Uri loadedStreamUri, Uri loadedStreamLicenseUrl) {
                        streamUri = loadedStreamUri;
                        streamLicenseUrl = loadedStreamLicenseUrl;
                        updateListener.onResult(loadedStreamUri, loadedStreamLicenseUrl);
                    }

                    @Override
                    public void onError() {
                        updateListener.onError();
                    }
                });
            }

            @Override
            public void loadUrlFromMetadata(Uri smUrl, Map<String, String> headers, final IMetaDataUriUpdateListener updateListener) {
                // Loads from an explicit smart-media URL with request headers, not from the stored
                // metadataUri.
                streamUri = null;
                streamLicenseUrl = null;
                smartMediaManager.loadStreamUrl(smUrl, headers, new SmartMediaManager.IUrlMetaDataListener() {
                    @Override
                    public void onResult(Uri loadedStreamUri, Uri loadedStreamLicenseUrl) {
                        streamUri = loadedStreamUri;
                        streamLicenseUrl = loadedStreamLicenseUrl;
                        updateListener.onResult(loadedStreamUri, loadedStreamLicenseUrl);
                    }

                    @Override
                    public void onError() {
                        updateListener.onError();
                    }
                });
            }
        };
    }

    /**
     * Maps a player position linearly onto the program's start-to-end time; for example start
     * 1000, end 11000, position 250 of 1000 gives 1000 + 0.25 * 10000 = 3500.
     */
    private long playerPositionToTime(int playerPosition, int playerDuration) {
        long timeDuration = channelPlayerListener.getEndPosition() - channelPlayerListener.getStartPosition();
        return (long) (channelPlayerListener.getStartPosition() + (double) playerPosition / playerDuration * timeDuration);
    }

    /**
     * Inverse of playerPositionToTime using integer arithmetic: time 3500 with start 1000, end
     * 11000 and duration 1000 gives (2500 * 1000) / 10000 = 250.
     */
    private int timeToPlayerPosition(long timePosition, int playerDuration) {
        long timeDuration = channelPlayerListener.getEndPosition() - channelPlayerListener.getStartPosition();
        return (int) ((timePosition - channelPlayerListener.getStartPosition()) * playerDuration / timeDuration);
    }

    /**
     * A null isTest flag counts as a regular account; ads are used only when the account is not a
     * test one and the listener reports mandatory ads on.
     */
    boolean isAdvUsed() {
        ServiceAccount serviceAccount = MetaDataManager.Companion.getServiceAccount();
        // если это тестовый аккаунт, значит не используем рекламу
        if (serviceAccount != null && serviceAccount.getIsTest() != null && serviceAccount.getIsTest()) {
            return false;
        } else if (!channelPlayerListener.isNonSkipAdv()) {
            // если отключена обязательная реклама, значит и ее не используем
            return false;
        }
        return true;
    }

    /**
     * Cuts each ad to its first nonSkipIntervalSecs seconds when that is positive (pass -1 to keep
     * full ads), then keeps it if the query range's start or end lies inside it or the range
     * encloses it. For example ad (10000, 70000) with 20 seconds becomes (10000, 30000); a point
     * query at 25000 keeps it, at 40000 drops it. A null source gives an empty list.
     */
    private ArrayList<Pair<Long, Long>> getAdvertesementIntervals(ArrayList<Pair<Long, Long>> sourceIntervals, int nonSkipIntervalSecs,
                                                                  long intervalStart, long intervalEnd) {
        ArrayList<Pair<Long, Long>> resultIntervals = new ArrayList<>();
        if (sourceIntervals != null) {
            long advertesementIntervalEnd;
            boolean compatible;
            for (Pair<Long, Long> interval : sourceIntervals) {
                advertesementIntervalEnd = interval.second;
                if (nonSkipIntervalSecs > 0) {
                    advertesementIntervalEnd = Math.min(interval.first + (nonSkipIntervalSecs * 1000L), interval.second);
                }
                //--------------------------------------------------------------
                // проверяем пересечение рекламного интервала с заданным интервалом
                compatible = (interval.first <= intervalStart) && (intervalStart <= advertesementIntervalEnd);
                compatible |= (interval.first <= intervalEnd) && (intervalEnd <= advertesementIntervalEnd);
                compatible |= (intervalStart <= interval.first) && (advertesementIntervalEnd < intervalEnd);
                if (compatible) {
                    resultIntervals.add(new Pair<>(interval.first, advertesementIntervalEnd));
                }
            }
        }
        return resultIntervals;
    }

    /**
     * Filters the stored intervals with the preference cut-off.
     */
    private ArrayList<Pair<Long, Long>> getAdvertesementIntervals(long intervalStart, long intervalEnd) {
        return getAdvertesementIntervals(advertisementIntervals, nonSkipableAdvInterval, intervalStart, intervalEnd);
    }

    @Override
    public void onUpdateProgress(int duration, int position, int maxDuration) {
        Log.d(TAG, "onUpdateProgress, progress: " + duration + ", positoon: " + position + ", duration: " + maxDuration);

        // For EPG type 2 the raw player position is used as the time instead of the mapped one.
        long intervalStart = playerPositionToTime(position, maxDuration);
        if (channelPlayerListener.getEpgType() == 2) {
            intervalStart = position;
        }
        // A zero-length range, so the filters below return the ads containing the current moment.
        long intervalEnd = intervalStart;
        long currentTime = DateInApp.getInst().getNewDateLong();
        // Full ads containing the moment; the cut-off filter then runs on this list, so a
        // non-empty non-skippable list implies a non-empty full list.
        ArrayList<Pair<Long, Long>> skipableAdvertesementIntervals = getAdvertesementIntervals(advertisementIntervals, -1, intervalStart, intervalEnd);
        ArrayList<Pair<Long, Long>> unSkipableAdvertesementIntervals = getAdvertesementIntervals(skipableAdvertesementIntervals, nonSkipableAdvInterval, intervalStart, intervalEnd);
        //---------------------------------------
        // вносим в список разрешенных для пересмотра
        if(ConfigManager.Companion.getInst().resetSkipAdvertTimeoutOnSwitch()) {
            // With reset-on-switch configured, a channel change grants the new channel a fresh
            // rewind timeout of skipAdvSecTimeout seconds, overwriting any remaining one; the
            // watched-ad tracking below is not used.
            if (lastChannelId != channelId) {
                Log.d(TAG, "onUpdateProgress, channelId changed");
                long channelAdvRewindTimeout = channelPlayerListener.skipAdvSecTimeout() * 1000L;
                if (isAdvUsed() && (channelAdvRewindTimeout > 0)) {
                    allowAdvRewindOnChannelsTimeout.put(channelId, channelAdvRewindTimeout);
                }
                lastChannelId = channelId;
            }
        } else {
            if (unSkipableAdvertesementIntervals.isEmpty()) {
                // Leaving the non-skippable part with a position beyond the one saved inside the
                // ad means the ad was watched, so the played channel gets a rewind timeout unless
                // it already has one.
                boolean stopAdvertisement = inAdvertisementInterval && (lastPlayingPosition < position);
                if (stopAdvertisement) {
                    final long channelId = channelPlayerListener.getPlayedChannelId();
                    long channelAdvRewindTimeout = channelPlayerListener.skipAdvSecTimeout() * 1000L;

                    if (!allowAdvRewindOnChannelsTimeout.containsKey(channelId)) {
                        Log.d(TAG, "Adv has been watched, allow adv rewind for " + channelAdvRewindTimeout);
                        allowAdvRewindOnChannelsTimeout.put(channelId, channelAdvRewindTimeout);
                    }
                }
                inAdvertisementInterval = false;
            } else {
                if (isAdvUsed()) {
                    // Only positions at least five minutes behind the current time count as being
                    // in an ad; at 12:00:00 a position at 11:56:00 does not.
                    boolean showAdv = (currentTime - intervalStart) >= allowAdvRewindIntervalFromLive;
                    if (showAdv) {
                        // Отслеживаем, находимся в интервале рекламы, относительно текущего программы
                        inAdvertisementInterval = true;
                        lastPlayingPosition = position;
                    }
                }
            }
        }
        //---------------------------------------
        // проверяем таймаут запрета пересмотра рекламы
        long advertisementRewindTimeout = 0;
        long diffBetweenLastUpdate = currentTime - lastUpdateProgressEventTime;
        // Gaps of 30 seconds or more, such as pauses or the first call, are not deducted.
        // Otherwise the gap is taken from the remaining timeout: 60000 left and 1000 elapsed leave
        // 59000, and the entry is removed once nothing remains. When skipped,
        // advertisementRewindTimeout stays 0, so the display below acts as if no permission were
        // active.
        if ((diffBetweenLastUpdate < MAX_VALID_UPDATE_PROGRESS_EVENT) &&
                allowAdvRewindOnChannelsTimeout.containsKey(channelId)) {
            advertisementRewindTimeout = allowAdvRewindOnChannelsTimeout.get(channelId) - diffBetweenLastUpdate;
            if (advertisementRewindTimeout > 0) {
                Log.d(TAG, "Allow adv rewind for: " + advertisementRewindTimeout);
                allowAdvRewindOnChannelsTimeout.put(channelId, advertisementRewindTimeout);
            } else {
                Log.d(TAG, "Adv rewind denied");
                allowAdvRewindOnChannelsTimeout.remove(channelId);
            }
        }
        //---------------------------------------
        //отображение интервала неперематываемой рекламы
        if (isAdvUsed()) {
            // Outside the non-skippable part, progress for a current full ad is shown only without
            // an active rewind permission.
            if (unSkipableAdvertesementIntervals.isEmpty()) {
                boolean visibleAdvProgress = !skipableAdvertesementIntervals.isEmpty();
                // неперематываемой рекламы сейчас нет: показываем прогресс текущей рекламы,
                // если нет действующего разрешения на перемотку, иначе прячем его
                if (visibleAdvProgress && (advertisementRewindTimeout <= 0)) {
                    long advertesementIntervalStart = skipableAdvertesementIntervals.get(0).first;
                    long advertesementIntervalEnd = skipableAdvertesementIntervals.get(0).second;
                    if (nonSkipableAdvInterval > 0) {
                        advertesementIntervalEnd = Math.min(advertesementIntervalStart + nonSkipableAdvInterval, advertesementIntervalEnd);
                    }
                    showAdvertProgress(intervalStart, advertesementIntervalEnd, skipableAdvertesementIntervals.get(0).second);
                } else {
                    hideAdvertProgress();
                }
            } else {
                if (advertisementRewindTimeout > 0) {
                    // действует разрешение на перемотку рекламы, прогресс не показываем
                    hideAdvertProgress();
                } else {
                    //показать интервал неперематываемой рекламы на текущий момент времени
                    long advertesementIntervalEnd = unSkipableAdvertesementIntervals.get(0).second;
                    // Safe to take the first full ad here because the non-skippable list is
                    // derived from it and is non-empty.
                    long wholeAdvertesementIntervalEnd = skipableAdvertesementIntervals.get(0).second;
                    showAdvertProgress(intervalStart, advertesementIntervalEnd, wholeAdvertesementIntervalEnd);
                }
            }
        }
        //---------------------------------------
        lastUpdateProgressEventTime = currentTime;
    }

    @Override
    public boolean stopUnavailableContent(int progress, int duration) {
        // Only EPG type 0 is checked: a program that is neither recorded nor selected for
        // watch-and-record outside the network is stopped with a toast, and true tells the caller
        // playback was halted; the arguments are not used.
        boolean result = false;
        if (channelPlayerListener.getEpgType() == 0) {
            if (!channelPlayerListener.isWatchAndRecordSelectedForOutsideNetwork() && !channelPlayerListener.isProgramRecorded()) {
                Log.d(TAG, "Stop program because not recorded!");
                ToastUtils.show(activity, R.string.program_not_recorded);
                stop();
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean stopUnavailableLive() {
        // Returns true after stopping playback if it is running and hiding the player if it is
        // visible; the checks avoid repeating either step.
        if (stopLive) {
            if (isPlaying()) {
                stop();
            }
            if (container.getVisibility() != View.GONE) {
                hidePlayer();
            }
            return true;
        }
        return false;
    }

    /**
     * Used only by formatAdvIntervalsInTimes to format the logged times.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Logs the two current times and the ad bounds in chronological order, each labelled, e.g. ad
     * start, old time, new time, ad end.
     */
    private void formatAdvIntervalsInTimes(long currentTime, long currentTimeWithNonSkipInterval, Pair<Long, Long> interval) {
        ArrayList<Pair<Long, String>> values = new ArrayList<>(4);
        values.add(new Pair<Long, String>(currentTime, dateFormat.format(new Date(currentTime)) + "(old)"));
        values.add(new Pair<Long, String>(currentTimeWithNonSkipInterval, dateFormat.format(new Date(currentTimeWithNonSkipInterval)) + "(new)"));
        values.add(new Pair<Long, String>(interval.first, dateFormat.format(new Date(interval.first)) + "(adv.first)"));
        values.add(new Pair<Long, String>(interval.second, dateFormat.format(new Date(interval.second)) + "(adv.second)"));
        Collections.sort(values, new Comparator<Pair<Long, String>>() {
            @Override
            public int compare(Pair<Long, String> p1, Pair<Long, String> p2) {
                return p1.first.compareTo(p2.first);
            }
        });
        Log.d("LimeChannelPlayer", values.get(0).second + ", " + values.get(1).second + ", " + values.get(2).second + ", " + values.get(3).second);
    }

    @Override
    public AdvertisementStatus isRewindForwardAvailiable(int originCurentPosition, int originNewPosition, final int mode) {
        //проверяем, что вообще используется реклама в клиенте
        if (!isAdvUsed()) {
            // Without ads in use a default status is returned and no interval is checked.
            return new AdvertisementStatus();
        }
        long currentTime = DateInApp.getInst().getNewDateLong();
        long timeoutChannelId = channelPlayerListener.getPlayedChannelId();
        // если выбрано "Таймаут перемотки рекламы при выборе нового канала" для ПЛ не действующий
        // и просмотр идет канала LIVE, то продолжаем работу рассчетов
        boolean useGlobalTimeout = (
                (epgType == 0) &&
                (channelPlayerListener.getEndPosition() > currentTime));
        // The configured PL option cancels the rewind timeout only for EPG type 0 programs still
        // airing, i.e. whose end is after the current time.
        boolean ignoreAdvTimeoutUsed = useGlobalTimeout &&ConfigManager.Companion.getInst().ignoreSkipAdvertTimeoutForPl();
        //проверяем, что нет функциональных ограничений на пересмотр рекламы
        boolean rewindAllow = (allowAdvRewindOnChannelsTimeout.containsKey(timeoutChannelId) &&
                allowAdvRewindOnChannelsTimeout.get(timeoutChannelId) > 0) &&
                !ignoreAdvTimeoutUsed;
        if (rewindAllow) {
            return new AdvertisementStatus();
        }
        boolean goRewind = originNewPosition > originCurentPosition;
        // Positions are offsets from the program start; EPG type 2 keeps them raw, other types use
        // the resulting absolute times.
        long newPositionTime = channelPlayerListener.getStartPosition() + originNewPosition;
        long currentPositionTime = channelPlayerListener.getStartPosition() + originCurentPosition;
        long startTime = originCurentPosition;
        long endTime = originNewPosition;
        if (channelPlayerListener.getEpgType() != 2) {
            long advTime = LimeChannelPlayer.allowAdvRewindIntervalFromLive;
            // обе позиции близко к live, рекламу в них не учитываем
            if (!ignoreAdvTimeoutUsed && (currentTime - newPositionTime) < advTime
                    && (currentTime - currentPositionTime) < advTime) {
                return new AdvertisementStatus();
            }
            startTime = currentPositionTime;
            endTime = newPositionTime;
        }
        // если в рамках текущего интервала есть реклама, то нужно анализировать границу
        // по ним и отдать границу для пересмотра
        ArrayList<Pair<Long, Long>> skipableAdvertesementIntervals =
                getAdvertesementIntervals(startTime, endTime);
        // Backward seeks and seeks across no ad are not restricted.
        if (skipableAdvertesementIntervals.isEmpty() || !goRewind) {
            //нет рекламы в интервале или перемотка назад
            return new AdvertisementStatus();
        }
        // Sorting by start makes the first entry the nearest ad the seek would cross.
        Collections.sort(skipableAdvertesementIntervals, new Comparator<Pair<Long, Long>>() {
            @Override
            public int compare(Pair<Long, Long> p1, Pair<Long, Long> p2) {
                return p1.first.compareTo(p2.first);
            }
        });

        Pair<Long, Long> rewindAdvBoundPosition = skipableAdvertesementIntervals.get(0);
        long secoundToRewind = 0;
        // If the ad starts ahead of the current position the whole cut-off ad must be watched,
        // otherwise only the rest of it: ad (100000, 130000) from 110000 leaves 20 seconds.
        if (startTime < rewindAdvBoundPosition.first) {
            secoundToRewind = (rewindAdvBoundPosition.second - rewindAdvBoundPosition.first) / 1000;
        } else {
            secoundToRewind = (rewindAdvBoundPosition.second - startTime) / 1000;
        }
        // перемотка через рекламу запрещена
        AdvertisementStatus status = new AdvertisementStatus();
        // The status refuses the seek and reports the seconds left and the ad's start as the
        // position to move to.
        status.setRewindAllow(false);
        status.setSecondToEnd((int)secoundToRewind);
        status.setNearestAdvPlayerPosition(rewindAdvBoundPosition.first);
        return status;
    }


    //-------------------------------------------------------------------------------------------------------------
    @Override
    public void startFirstUrl(final FragmentActivity activity, final long channelId, final long epgId, final String url,
                                 final int type, final int epgType, final PlayerListener playerListener,
                                 final ChannelPlayerListener channelPlayerListener, final int seek, final String title) {
        // When switching from a different, non-zero channel, its media position is saved before
        // channelId is overwritten below.
        LogUtils.e(TAG, " - ");
        if (this.channelId != 0 && this.channelId != channelId && canAddChannelMediaPosition()) {
            addMediaPosition(lastPlayerAction, true);
        }
        this.activity = activity;
        this.channelId = channelId;
        this.epgId = epgId;
        this.epgType = epgType;
        this.seek = seek;
        this.playerListener = playerListener;
        this.channelPlayerListener = channelPlayerListener;
        // Waits one tenth of the program's length before sending a media position; a 3600000 ms
        // program gives 360000.
        waitTimeToSendMediaPosition = (long) ((channelPlayerListener.getEndPosition() - channelPlayerListener.getStartPosition()) * 0.1);
        lastUpdateTime = System.currentTimeMillis();
        setVideoUrl(url);
        if (!playerListener.isFullScreen()) {
            toPreviewSize();
        }
        setTitle(title);
        addListener();
        // Clears the previous stream's bitrate, audio, time, progress and bookmarks from the
        // controller before the new one starts.
        if (myMediaController != null) {
            myMediaController.resetBitrate();
            myMediaController.resetAudioStream();
            myMediaController.resetOnlineProgress();
            myMediaController.resetTime();
            myMediaController.resetProgress();
            myMediaController.setBookmarks(new ArrayList<>());
        }
        isMediaPositionNotChanged();
        switchView(3, 3);
        // Starts playback at the seek position stored above.
        startFirstUrl(this.seek);
    }
    //-------------------------------------------------------------------------------------------------------------
    @Override
    public void updateAllViews(FragmentActivity activity) {
        // Replaces the shared instance with a new player bound to the given activity; this
        // instance itself is not changed.
        boolean isRec = ConfigManager.Companion.getInst().screenRecordDisabled();
        channelPlayer = new LimeChannelPlayer(activity, activity.getWindow().getDecorView(), new LimePlayerScreenUtils(activity), isRec);
    }
    //-------------------------------------------------------------------------------------------------------------
    @Override
    public void sendOttSpy(ECareStatisticStatus ecare_status) {
        // Passes the statistics status to the superclass unchanged.
        super.sendOttSpy(ecare_status);
    }

    @Override
    public void sendJoinTimeEvent(long joinTime) {
        // Passes the join time to the superclass unchanged.
        super.sendJoinTimeEvent(joinTime);
    }
    //-------------------------------------------------------------------------------------------------------------
    @Override
    public void sendStatsMetaContentAction(long smActionTypeStart, String string, int epgType) {

    }
    /**
     * Arguments are the current time, the end of the non-skippable part and the end of the whole
     * ad, passed to the controller only if the preference allows.
     */
    public void showAdvertProgress(long codingTimeStamp, long nonSkipableIntervalEnd, long skipableIntevalEnd) {
        if (visibleNonSkipableAdvIntervalProgress) {
            myMediaController.showAdvertProgress(codingTimeStamp, nonSkipableIntervalEnd, skipableIntevalEnd);
        }
    }
    public void hideAdvertProgress() {
        if (visibleNonSkipableAdvIntervalProgress) {
            myMediaController.hideAdvertProgress();
        }
    }

    @Override
    public boolean isMediaPositionExist(boolean isCatchup) {
        // Reports no stored media position regardless of arguments, as do the two methods below.
        return false;
    }

    @Override
    public boolean isMediaPositionProgramExist(boolean isCatchup, long startTime) {
        return false;
    }

    @Override
    public boolean isMediaPositionProgramExistFromOtherChannel(boolean isCatchup, long epgId, String lastUrl, long playedChannelId, long playedEpgId, int epgType, String channelName, boolean isAutoPlay) {
        return false;
    }
}
