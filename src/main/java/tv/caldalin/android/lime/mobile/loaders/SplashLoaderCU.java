/*
 * Runs the start-up load whose EResp result the splash screen gets. After an optional Wi-Fi gate
 * it reads the service account and compares the stored user time with the server time. It then
 * decides whether to clear or reload the local database. It exits early with a code for closed,
 * trial-closed or deleted accounts and for a PIN-locked profile. If data is already loaded, the
 * location is unchanged and no clearing or reload is due, a short path refreshes user data and
 * returns; otherwise a full path reloads channels, paged EPG, catalogue dictionaries and VOD
 * content. Work is grouped into labelled batches handed to one shared TaskExecutor, and both paths
 * end with the same server-time desync check.
 */
package tv.caldalin.android.lime.mobile.loaders;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.collection.LongSparseArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.app.Constants;
import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.content.ContentWorkerMain;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.content.DeviceWorker;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.content.NpvrWorker;
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerEpgUtils;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.enums.EProviderId;
import tv.caldalin.android.lime.mobile.enums.EResp;
import tv.caldalin.android.lime.mobile.loaders.async.RecommendationsLoader;
import tv.caldalin.android.lime.mobile.loaders.async.SplashLoader;
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager;
import tv.caldalin.android.lime.mobile.model.CaldaLinLangsDictionary;
import tv.caldalin.android.lime.mobile.services.MovieLoaderService;
import tv.caldalin.android.lime.mobile.services.NotificationService;
import tv.caldalin.android.lime.mobile.utils.AccessLevelUtils;
import tv.caldalin.android.lime.mobile.utils.CheckCatalogUtil;
import tv.caldalin.android.lime.mobile.utils.DateInApp;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.lime.mobile.utils.ProfileUtils;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.dao.AuthorizationDAO;
import tv.caldalin.android.sdk.sdp.dao.ChannelDAO;
import tv.caldalin.android.sdk.sdp.objects.EPG;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;
import tv.caldalin.android.sdk.sdp.objects.Profile;
import tv.caldalin.android.sdk.sdp.objects.PurchaseAvailable;
import tv.caldalin.android.sdk.sdp.objects.ServiceAccount;
import tv.caldalin.android.sdk.sdp.objects.ServiceAccountState;

/**
 * Загрузчик данных при запуске приложения
 */
public class SplashLoaderCU extends SplashLoader {

    public static final String TAG = "SplashLoaderCU";

    /**
     * Action names passed to sendAnalytics: every failed step below uses ERROR_AUTHORIZATION, and
     * each completed path ends with SUCCESS_AUTHORIZATION.
     */
    private static final String SUCCESS_AUTHORIZATION = "Success";
    private static final String ERROR_AUTHORIZATION = "Error";
    /**
     * Formats millisecond timestamps, passed as long values that DateFormat accepts as a Number,
     * as a time of day in the device's default time zone. It is used only for the clock-difference
     * log line.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
    private static final String KEY_PROVIDER_EXTERNAL_ID = "INTERNAL";

    /**
     * One executor instance serves every makeTasks batch of this loader. Each call gets a label
     * naming the work and a list of lambdas; some return a loader's result and some return null.
     */
    TaskExecutor taskExecutor = TaskExecutor.initialize(new TaskExecutor.Params(true));

    public SplashLoaderCU(Context context, Handler handler) {
        super(context, handler, null, null);
    }

    /**
     * Returns either one of the early-exit codes or, after a completed load, the result of
     * checkServiceAccountState, which the clock check may replace with 14. forceReload only forces
     * the database clearing step. Calls outside the try blocks are not wrapped, so any
     * SdkException they raise leaves this method.
     */
    @Override
    protected EResp loading(boolean forceReload) throws SdkException {
        final long startTime = System.currentTimeMillis();
        final Context context = getContext();
        // The gate applies only when the build enables the Wi-Fi check and the device is not on
        // Wi-Fi. If either stored flag is already true, loading simply continues.
        if(BaseBuildConfigConstants.APP_CHECK_WIFI_CONNECTION && !BaseApp.getInstance().getConnectNetworkManager().isWifiConnected(context)) {
            boolean mKeyAppUseWithoutWifi = PreferenceUtils.getBoolean("KEY_APP_USE_WITHOUT_WIFI", false);
            boolean mKeyUseWithoutWifiAccept = PreferenceUtils.getBoolean("key_use_without_wifi_accept", false);
            if (!mKeyAppUseWithoutWifi && !mKeyUseWithoutWifiAccept) {
                // Setting this flag before returning means the gate fires once: on the next launch
                // without Wi-Fi the first flag is true and loading goes on. Code 20 is returned
                // before any account request.
                PreferenceUtils.putBoolean("KEY_APP_USE_WITHOUT_WIFI", true);
                return new EResp(20, "");
            }
        }
        final AuthorizationDAO authDAO = (AuthorizationDAO) MetaDataManager.Companion.getFactoryDAO().getAuthorizationDAO();
        final boolean notAuthorized = !authDAO.isAuthorized();
        long userSystemTime = PreferenceUtils.getLong("key_last_user_time", 0L);
        // The stored user time is replaced by the current clock only when the user is not yet
        // authorized or nothing was stored (0). Otherwise the value saved on an earlier launch is
        // what gets compared with the server time.
        boolean needUpdateUserTime = notAuthorized | (userSystemTime == 0);
        publishMessage(2, R.string.splash_screen_load_services);
        PreferenceUtils.setDeviceSetting(null);
        // The same account object later supplies the state, account number, currency and location
        // id, so it is read once here.
        final ServiceAccount serviceAccount = authDAO.getServiceAccount();
        if (needUpdateUserTime) {
            userSystemTime = System.currentTimeMillis();
            PreferenceUtils.putLong("key_last_user_time", userSystemTime);
        }
        // Both times are in milliseconds, and integer division truncates toward zero. For example,
        // a gap of 3,725,900 ms becomes 3725 s.
        final long differenceSeconds = (userSystemTime - serviceAccount.getUnixtime())/1000L;
        // True when more than CHECK_TIME ms have passed since the last stored check; with no
        // stored check (0) it is true on the first run. It only enables the desync test at the end
        // of both paths.
        boolean needCheckServerTime = (userSystemTime - PreferenceUtils.getLong("key_last_check_time", 0L)) > Constants.Companion.getCHECK_TIME();
        // A stored version below the running build marks an update, which forces both clearing and
        // reload. key_data_base_reload defaults to true, so a fresh install reloads, and both
        // paths set it to false once they finish.
        boolean newAppVersion = PreferenceUtils.getInt("key_app_version_number", 0) < BaseApp.Companion.getVersion(context);
        boolean needClearingDB = forceReload || newAppVersion;
        boolean needReloadData = PreferenceUtils.getBoolean("key_data_base_reload", true) || newAppVersion;
        tryFirstFavoriteMigration();
        if (needClearingDB) {
            BaseDbProvider.onClear();
            // Storing the current version right after clearing means the next start sees no update
            // and skips clearing unless forceReload is set.
            PreferenceUtils.putInt("key_app_version_number", BaseApp.Companion.getVersion(context));
        }
        if(needReloadData) {
            BaseDbProvider.onClearLocal();
            // Records the backend URL that the reloaded data comes from.
            PreferenceUtils.putString("key_server_url", MetaDataManager.Companion.getBackendURL());
        }
        // This batch is started before the account-state checks. So DRM list, content providers,
        // user services, recommendations and the language dictionary are requested even when the
        // method then returns 6, 22 or 23. Exceptions from the recommendations and dictionary
        // tasks are caught inside their lambdas.
        taskExecutor.makeTasks("load drmList, contentProviders, userServices, recommendations, caldaLin Lang from file",
                ()-> ContentWorker.loadDrmList(),
                ()-> ContentWorker.loadContentProvidersFromUC(context),
                ()->{
                    ContentWorker.loadUserServices(context);
                    return null;
                },
                ()->{
                    try {
                        RecommendationsLoader mRecommendationsLoader = new RecommendationsLoader(getContext(), true, true);
                        mRecommendationsLoader.loadInBackgroundCustom();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                },
                ()->{
                    try {
                        CaldaLinLangsDictionary.Companion.loadFromFile(getContext());
                    } catch (Exception e) {
                        Log.e(TAG, "Could not load language dictionary from file");
                    }
                    return null;
                }
        );

        Logger.i(TAG, "loading: serviceAccountState: " + serviceAccount.getServiceAccountState().getText() + "; login: " + serviceAccount.getLogin());

        // вывод информации о различии времени сервера и системного
        final String differenceTime = String.format(
                "%02d:%02d:%02d",
                differenceSeconds / 3600, (differenceSeconds % 3600) / 60, (differenceSeconds % 60));
        // With differenceSeconds = 3725 the parts are 3725/3600 = 1, (3725 % 3600)/60 = 2 and 3725
        // % 60 = 5, giving 01:02:05. It is logged only when the user time was just refreshed.
        if (needUpdateUserTime) {
            Logger.i(TAG, "loading: serverTime = " + dateFormat.format(serviceAccount.getUnixtime()) +
                    "; userSystemTime = " + dateFormat.format(userSystemTime) +
                    "; differenceTime = " + differenceTime);
        }
        // Closed, trial-closed and deleted accounts stop here with codes 6, 22 and 23. This
        // happens before the account number and currency are stored and before any purchase,
        // profile or channel data is loaded.
        if (ServiceAccountState.CLOSED == serviceAccount.getServiceAccountState()) {
            sendAnalytics(ERROR_AUTHORIZATION);
            return new EResp(6);
        } else if (ServiceAccountState.TRIALCLOSED == serviceAccount.getServiceAccountState()) {
            sendAnalytics(ERROR_AUTHORIZATION);
            return new EResp(22);
        } else if (ServiceAccountState.DELETED == serviceAccount.getServiceAccountState()) {
            sendAnalytics(ERROR_AUTHORIZATION);
            return new EResp(23);
        }

        PreferenceUtils.putKeyServiceAccountNumber(serviceAccount.getServiceAccountNumber());
        PreferenceUtils.putString("key_app_currency_name", serviceAccount.getCurrency().getCurrencyCode());

        publishMessage(4, R.string.splash_screen_load_purchase_available);
        final List<PurchaseAvailable> purchasedAvailable = ContentWorker.loadPurchasedAvailable();
        boolean serverHaveContent = false;
        // A null list and an empty list both count as no purchased content; that also turns off
        // the provider flags in the else branch.
        if (purchasedAvailable != null && purchasedAvailable.size() > 0) {
            serverHaveContent = true;
        }
        if (serverHaveContent) {
            PreferenceUtils.putBoolean("key_purchased_content", true);
            // Only items whose provider external id equals the EProviderId constant set the
            // provider flags. With several matches the last one's provider id is kept; with none,
            // the flags keep what earlier runs stored.
            for (PurchaseAvailable purchasedContent : purchasedAvailable) {
                if (purchasedContent.getContent().getProviderExternalId().equals(EProviderId.MEGOGO.getName())) {
                    PreferenceUtils.putBoolean("key_server_have_megogo_content", true);
                    PreferenceUtils.putLong("key_server_megogo_provider_id", purchasedContent.getContent().getProviderId());
                }
            }
        } else {
            PreferenceUtils.putBoolean("key_purchased_content", false);
            PreferenceUtils.putBoolean("key_server_have_megogo_content", false);
            PreferenceUtils.putLong("key_server_megogo_provider_id", 0L);
        }
        // создание кэша профилей
        publishMessage(5, R.string.splash_screen_profile_settings);
        final DataCache dataCache = DataCache.getInst();
        // Profiles are sorted before caching. initCurProfile picks the current profile from the id
        // stored under cur_p (0 when none), and updateProfileParams runs on it before the PIN test
        // reads it.
        final List<Profile> sortedProfiles = ProfileUtils.sortProfiles(MetaDataManager.Companion.getFactoryDAO().getUserServicesDAO().getProfiles());
        dataCache.setAccountProfiles(sortedProfiles);
        dataCache.initCurProfile(PreferenceUtils.getLong("cur_p", 0L));
        ProfileUtils.updateProfileParams(dataCache.getCurProfile());
        final Profile curProfile = dataCache.getCurProfile();
        // A null PIN flag counts as disabled. A PIN-protected profile without an entered password
        // returns 15 before any channel or content loading.
        if ((curProfile.getPinEnable() != null) && curProfile.getPinEnable() && !MetaDataManager.Companion.isPassEntered()) {
            return new EResp(15);
        }

        // A missing location id is treated as 0, the same default as a never-stored location, so
        // two missing values compare equal.
        final long newLocationId = serviceAccount.getLocationId() != null ? serviceAccount.getLocationId() : 0;
        final long oldLocationId = PreferenceUtils.getLong("key_app_location", 0L);
        long start = System.currentTimeMillis();
        long end;

        // The short path needs all four conditions: stored data present, the same location as the
        // last full load, no clearing and no reload. This block always returns, so the code after
        // it is the full reload path. For example, after an app update newAppVersion makes
        // needClearingDB true, and the full path runs.
        if (ContentWorkerMain.isDataLoaded(context) && newLocationId == oldLocationId && !needClearingDB && !needReloadData) {
            {
                NpvrManager.Companion.getInstance().loadNpvrQuotaStatusList();
                publishMessage(50, R.string.splash_screen_load_npvr);
                boolean isLoadNPVR = PreferenceUtils.getBoolean("key_app_is_load_npvr", false);
                // Records load only when key_app_is_load_npvr is set. The logged time counts from
                // start, taken at the location read, so it includes the quota load above.
                if (isLoadNPVR) {
                    Logger.i(TAG, "FIRST RECORDS");
                    NpvrWorker.loadRecords();
                    end = System.currentTimeMillis();
                    Logger.i(TAG, "loadRecords = " + (end - start) + " ms");
                }

                // Migration is tried again just before favorites are loaded in this batch.
                tryFirstFavoriteMigration();
                {
                    // Unlike the full path, this batch also refreshes audio tracks, subtitles and
                    // bookmarks and reloads the first pages of series and movies whatever the VOD
                    // flag says. A failed loader only reaches sendAnalytics; the batch and the
                    // method go on.
                    taskExecutor.makeTasks("loadFavoriteChannels, loadFavoriteMovies, loadCustomLanguages, loadMediaPositions, loadContentAudioTracks, loadContentSubtitles\n" +
                                    "loadBookmarks,reloadFirstSerials,reloadFirstMovies",
                            ()-> loadFavoriteChannels(),
                            ()-> loadFavoriteMovies(),
                            ()-> loadCustomLanguages(),
                            ()->{
                                boolean res = loadMediaPositions();
                                if (!res) {
                                    sendAnalytics(ERROR_AUTHORIZATION);
                                }
                                else {
                                    Logger.i(TAG, "startMediaPositionService: ");
                                }
                                return null;
                            },
                            ()->{
                                boolean res = loadContentAudioTracks();
                                if (!res) {
                                    sendAnalytics(ERROR_AUTHORIZATION);
                                }
                                else {
                                    Logger.i(TAG, "content audio tracks loaded from server and saved to local DB");
                                }
                                return null;
                            },
                            ()->{
                                boolean res = loadContentSubtitles();
                                if (!res) {
                                    sendAnalytics(ERROR_AUTHORIZATION);
                                }
                                else {
                                    Logger.i(TAG, "subtitles loaded from server and saved to local DB");
                                }
                                return null;
                            },
                            ()->{
                                boolean res = loadBookmarks();
                                if (!res) {
                                    sendAnalytics(ERROR_AUTHORIZATION);
                                }
                                else {
                                    Logger.i(TAG, "bookmarks loaded from server and saved to local DB");
                                }
                                return null;
                            },
                            ()->{
                                reloadFirstSerials(context);
                                return null;
                            },
                            ()->{
                                reloadFirstMovies(context);
                                return null;
                            }
                    );
                }

                publishMessage(75, R.string.splash_screen_load_movies);

                // Sort order and profile-based channel locks are applied after the batch, using
                // the cached current profile.
                AccessLevelUtils.setupSortOrder(context);

                ProfileUtils.updateLockedChannelByProfile(context, dataCache.getCurProfile());
                // Clearing the reload flag makes needReloadData false on the next start unless the
                // app version changes.
                PreferenceUtils.putBoolean("key_data_base_reload", false);
                publishMessage(100, R.string.splash_screen_finish_loading);
                readDevices();
                sendAnalytics(SUCCESS_AUTHORIZATION);
                // checkServiceAccountState supplies the normal result. It is replaced by 14 only
                // when a check is due, that result has code 0, and the clock difference exceeds
                // the limit from key_desync_time_value (default MAX_SECONDS_DESYNC). Example: 3725
                // s against a limit of 600 s returns 14 and stores the check time, so the test is
                // skipped until CHECK_TIME passes again.
                EResp resp = checkServiceAccountState(serviceAccount.getServiceAccountState());
                long maxDeSyncSeconds = PreferenceUtils.getLong("key_desync_time_value", Constants.Companion.getMAX_SECONDS_DESYNC());
                if (needCheckServerTime && resp.getResp() == 0 && differenceSeconds > maxDeSyncSeconds) {
                    PreferenceUtils.putLong("key_last_check_time", System.currentTimeMillis());
                    return new EResp(14);
                }
                Logger.i(TAG, "loading all time = " + (System.currentTimeMillis() - startTime) + " ms");
                return resp;
            }
        }

        PreferenceUtils.putBoolean("cur_p_a", false);
        // Storing the new location lets the next start with the same location take the short path.
        PreferenceUtils.putLong("key_app_location", newLocationId);
        PreferenceUtils.setDefaultAspectRatioIfNotSet(getContext());
        publishMessage(7, R.string.splash_screen_load_channel_subjects);
        MetaDataManager.Companion.getInst().initServerDateTime();
        clearNotificationsStatusBar(context);
        Logger.i(TAG, "FIRST LOADING START");
        // Access levels, channel subjects, channels and the NPVR quota are loaded in this batch.
        // The EPG step below then reads channel ids through ChannelWorker.
        taskExecutor.makeTasks("loadAccessLevelDictionary,loadChannelSubjects,loadChannels,loadNpvrQuotaStatusList",
                ()->{
                    {
                        final long start1 = System.currentTimeMillis();
                        boolean res = ContentWorker.loadAccessLevelDictionary(context);
                        if (!res) {
                            sendAnalytics(ERROR_AUTHORIZATION);
                        }
                        Logger.i(TAG, "loadAccessLevelDictionary = " + (System.currentTimeMillis() - start1) + " ms");
                        return null;
                    }
                },
                ()->{
                    final long start1 = System.currentTimeMillis();
                    boolean res = ChannelWorker.loadChannelSubjects(context);
                    if (!res) {
                        sendAnalytics(ERROR_AUTHORIZATION);
                    }
                    Logger.i(TAG, "loadChannelSubjects = " + (System.currentTimeMillis() - start1) + " ms");
                    return null;
                },
                ()->{
                    final long start1 = System.currentTimeMillis();
                    boolean res = ChannelWorker.loadChannels(context);
                    if (!res) {
                        sendAnalytics(ERROR_AUTHORIZATION);
                    }
                    Logger.i(TAG, "loadChannels = " + (System.currentTimeMillis() - start1) + " ms");
                    return null;
                },
                ()->{
                    NpvrManager.Companion.getInstance().loadNpvrQuotaStatusList();
                    return null;
                }
        );
        publishMessage(25, R.string.splash_screen_load_channel_epg);
        boolean flEpgList = false;
        // Without a service account the whole EPG step is skipped and flEpgList stays false.
        if (MetaDataManager.Companion.getServiceAccount() == null) {
            Logger.e("NO AUTORIZE IN LOAD CHANNELS EPG");
        } else {
            // Channels keyed by id, used below to attach each programme's channel logo.
            LongSparseArray<ChannelDomain> listChannels = ChannelWorker.getChannelsInMap(context);
            List<String> logoList = new ArrayList<>();
            List<EPG> epgList = new ArrayList<>();
            List<EPGDomain> cmdList = new ArrayList<>();
            ChannelDAO channelDAO = (ChannelDAO) MetaDataManager.Companion.getFactoryDAO().getChannelDAO();
            try {
                // The EPG request window spans DateInApp's actual minimum to maximum date.
                Date dateFrom = DateInApp.getInst().getActualMinimumDate();
                Date dateTo = DateInApp.getInst().getActualMaximumDate();
                long startEpg = System.currentTimeMillis();
                List<ChannelDomain> channelDomains = ChannelWorker.getChannels(context);
                List<Long> ids = new ArrayList<>();
                for (ChannelDomain channelDomain : channelDomains) {
                    ids.add(channelDomain.channel.getId());
                }
                // With no channels no EPG request is made, and an empty list is saved below.
                if (!ids.isEmpty()) {
                    // result starts at 5000 only so the loop is entered. Each request asks for the
                    // range count to count + 5000, and the loop stops after a page shorter than
                    // 5000 or after 4 requests, so at most 20,000 entries arrive. Example: 12,000
                    // entries come back as 5000, 5000 and 2000 in three requests.
                    int result = 5000;
                    int count = 0;
                    int end1 = 4;
                    // EPG запрашивается страницами по 5000, не более 4 запросов
                    while (result >= 5000 && end1 > 0) {
                        List<EPG> channelsEpg = channelDAO.getEpg(ids, dateFrom, dateTo, count, count + 5000);
                        count += 5000;
                        epgList.addAll(channelsEpg);
                        Logger.i(TAG, "loadChannelsEpg " + channelsEpg.size() + " maxAttempts: " + end1 + " = " + (System.currentTimeMillis() - startEpg) + " ms");
                        result = channelsEpg.size();
                        end1--;
                    }
                }
                Logger.i(TAG, "loadChannelsEpg all size: " + epgList.size());
            } catch (SdkException e) {
                e.printStackTrace();
            }
            // logoList gets exactly one entry per EPG: the channel logo, or null when the channel
            // is not in the map. Its indexes therefore match cmdList for EPGDomain.save.
            for (EPG epg : epgList) {
                cmdList.add(new EPGDomain(epg));
                ChannelDomain channelDomain = listChannels.get(epg.getChannelId());
                boolean epgLogoAdd = false;
                if (channelDomain != null) {
                    logoList.add(channelDomain.channel.getLogo());
                    epgLogoAdd = true;
                }
                if (!epgLogoAdd) {
                    logoList.add(null);
                }
            }
            EPGDomain.save(cmdList, logoList, context.getContentResolver());
            ContentWorkerEpgUtils.startUpdateEpgInTimeService(context);
            flEpgList = true;
        }
        if (!flEpgList) {
            sendAnalytics(ERROR_AUTHORIZATION);
        }
        // Locks are applied again now that this path has reloaded the channel data.
        ProfileUtils.updateLockedChannelByProfile(context, dataCache.getCurProfile());
        NotificationService.Companion.start(-1L, 5);

        // Dictionaries load only for a UC catalogue when VOD is visible or the account has
        // purchased content. The first pages of series and movies additionally need the VOD flag
        // itself.
        boolean isVisibleVodContent = PreferenceUtils.getBoolean("key_app_is_load_vod", false);
        // Получение и загрузка каталогов
        if( CheckCatalogUtil.isUCCatalog() && (isVisibleVodContent || serverHaveContent)) {
            publishMessage(36, R.string.splash_screen_load_genres_dictionary);
            // Each of the three tasks loads its dictionaries one after another, timing each one.
            // Progress 38 is published from inside the first task.
            taskExecutor.makeTasks("load dictionaties",
                    ()->{
                        long startContentCategoriesDictionary = System.currentTimeMillis();
                        boolean res = ContentWorker.loadContentGenresDictionaryFromUC(context);
                        if (!res) {
                            sendAnalytics(ERROR_AUTHORIZATION);
                        }
                        Logger.i(TAG, "loadContentGenresDictionaryFromUC = " + (System.currentTimeMillis() - startContentCategoriesDictionary) + " ms");

                        publishMessage(38, R.string.splash_screen_load_categories_dictionary);
                        startContentCategoriesDictionary = System.currentTimeMillis();
                        res = ContentWorker.loadContentCategoriesDictionaryFromUC(context);
                        if (!res) {
                            sendAnalytics(ERROR_AUTHORIZATION);
                        }
                        Logger.i(TAG, "loadContentCategoriesDictionaryFromUC = " + (System.currentTimeMillis() - startContentCategoriesDictionary) + " ms");
                        return null;
                    },
                    ()->{
                        long startContentCategoriesDictionary = System.currentTimeMillis();
                        boolean res = ContentWorker.loadContentRubricsDictionaryFromUC(context);
                        if (!res) {
                            sendAnalytics(ERROR_AUTHORIZATION);
                        }
                        Logger.i(TAG, "loadContentRubricsDictionaryFromUC = " + (System.currentTimeMillis() - startContentCategoriesDictionary) + " ms");

                        startContentCategoriesDictionary = System.currentTimeMillis();
                        res = ContentWorker.loadMovieAwardsDictionaryFromUC(context);
                        if (!res) {
                            sendAnalytics(ERROR_AUTHORIZATION);
                        }
                        Logger.i(TAG, "loadMovieAwardsDictionaryFromUC = " + (System.currentTimeMillis() - startContentCategoriesDictionary) + " ms");
                        return null;
                    },
                    ()->{
                        long startContentCategoriesDictionary = System.currentTimeMillis();
                        boolean res = ContentWorker.loadContenAwardsNominationsTypesDictionaryFromUC(context);
                        if (!res) {
                            sendAnalytics(ERROR_AUTHORIZATION);
                        }
                        Logger.i(TAG, "loadContenAwardsNominationsTypesDictionaryFromUC = " + (System.currentTimeMillis() - startContentCategoriesDictionary) + " ms");

                        startContentCategoriesDictionary = System.currentTimeMillis();
                        res = ContentWorker.loadContentCountriesDictionaryFromUC(context);
                        if (!res) {
                            sendAnalytics(ERROR_AUTHORIZATION);
                        }
                        Logger.i(TAG, "loadContentCountriesDictionaryFromUC = " + (System.currentTimeMillis() - startContentCategoriesDictionary) + " ms");

                        startContentCategoriesDictionary = System.currentTimeMillis();

                        res = ContentWorker.loadContentProfessionsTypesDictionaryFromUC(context);
                        if (!res) {
                            sendAnalytics(ERROR_AUTHORIZATION);
                        }
                        Logger.i(TAG, "loadContentProfessionsTypesDictionaryFromUC = " + (System.currentTimeMillis() - startContentCategoriesDictionary) + " ms");
                        Logger.i(TAG, "load providers");
                        return null;
                    }
            );
            if(isVisibleVodContent) {
                publishMessage(60, R.string.splash_screen_load_meta_content);
                taskExecutor.makeTasks("reloadFirstSerials,reloadFirstMovies",
                        ()->{
                            reloadFirstSerials(context);
                            return null;
                        },
                        ()->{
                            reloadFirstMovies(context);
                            return null;
                        }
                        );
            }
        }
        publishMessage(90, R.string.splash_screen_load_npvr);
        {
            // As on the short path, records load only when key_app_is_load_npvr is set; here the
            // timer restarts just before the call.
            boolean isLoadNPVR = PreferenceUtils.getBoolean("key_app_is_load_npvr", false);
            if (isLoadNPVR) {
                start = System.currentTimeMillis();
                NpvrWorker.loadRecords();
                end = System.currentTimeMillis();
                Logger.i(TAG, "loadRecords = " + (end - start) + " ms");
            }
        }
        // Only favorites, custom languages and media positions are refreshed here. Audio tracks,
        // subtitles and bookmarks are loaded only on the short path.
        tryFirstFavoriteMigration();
        {
            taskExecutor.makeTasks("loadFavoriteChannels,loadFavoriteMovies,loadCustomLanguages",
                    ()-> loadFavoriteChannels(),
                    ()-> loadFavoriteMovies(),
                    ()-> loadCustomLanguages(),
                    ()->{
                        boolean res = loadMediaPositions();
                        if (!res) {
                            sendAnalytics(ERROR_AUTHORIZATION);
                        }
                        else {
                            Logger.i(TAG, "startMediaPositionService: ");
                        }
                        return null;
                    }
                    );
        }
        start = System.currentTimeMillis();
        readDevices();
        end = System.currentTimeMillis();
        Logger.i(TAG, "readDevices = " + (end - start) + " ms");
        // key_first_update and the last update time are written only on this path;
        // key_data_base_reload is cleared as on the short path.
        PreferenceUtils.putBoolean("key_first_update", true);
        PreferenceUtils.putBoolean("key_data_base_reload", false);
        PreferenceUtils.putLong("key_last_update_time", DateInApp.getInst().getNewDateLong());
        Logger.i(TAG, "FIRST LOADING FINISHED");
        publishMessage(100, R.string.splash_screen_profile_settings);
        sendAnalytics(SUCCESS_AUTHORIZATION);
        // Same result and desync check as the short path, so both paths return 14 under identical
        // conditions.
        EResp resp = checkServiceAccountState(serviceAccount.getServiceAccountState());
        long maxDeSyncSeconds = PreferenceUtils.getLong("key_desync_time_value", Constants.Companion.getMAX_SECONDS_DESYNC());
        if (needCheckServerTime && resp.getResp() == 0 && differenceSeconds > maxDeSyncSeconds) {
            PreferenceUtils.putLong("key_last_check_time", System.currentTimeMillis());
            return new EResp(14);
        }
        Logger.i(TAG, "loading all time = " + (System.currentTimeMillis() - startTime) + " ms");
        return resp;
    }

    /**
     * Deletes stored series meta content, then requests the first page at offset 0 with
     * CONTENT_PAGE_SIZE items. It is called from both paths; if the request fails, the deletion
     * has already happened.
     */
    protected void reloadFirstSerials(Context context){
        boolean res;
        Logger.i(TAG, "FIRST SERIALS");
        final long startLoadSerial = System.currentTimeMillis();
        MetaContentDomain.removeMetaContentList(context, MetaContentType.series.toString());
        res = ContentWorker.loadSerialsFromUC(context, 0, MovieLoaderService.Companion.getCONTENT_PAGE_SIZE(), true);
        if (!res) {
            sendAnalytics(ERROR_AUTHORIZATION);
        }
        Logger.i(TAG, "loadSerialsFromUC = " + (System.currentTimeMillis() - startLoadSerial) + " ms");
    }

    /**
     * Same sequence as reloadFirstSerials, but for video meta content and without the start log
     * line.
     */
    protected void reloadFirstMovies(Context context){
        boolean res;
        final long startLoadVideo = System.currentTimeMillis();
        MetaContentDomain.removeMetaContentList(context, MetaContentType.video.toString());
        res = ContentWorker.loadMoviesFromUC(context, 0, MovieLoaderService.Companion.getCONTENT_PAGE_SIZE(), true);
        if (!res) {
            sendAnalytics(ERROR_AUTHORIZATION);
        }
        Logger.i(TAG, "loadMoviesFromUC = " + (System.currentTimeMillis() - startLoadVideo) + " ms");
    }

    /**
     * Получить список привязанных устройств
     */
    private void readDevices() {
        // An SdkException leaves this empty list, so DeviceWorker still receives an empty list.
        // Only a null result from the DAO skips the update, and the raw list is copied into a new
        // ArrayList before it is handed over.
        List devices = new ArrayList<>();
        try {
            devices = MetaDataManager.Companion.getFactoryDAO().getMultiRoomDAO().getDeviceList();
        } catch (SdkException e) {
            e.printStackTrace();
        }
        if(devices!=null){
            DeviceWorker.putDeviceList(new ArrayList<>(devices));
        }
    }

    /**
     * Отправка аналитики не реализована
     */
    private void sendAnalytics(String action) {
    }
}
