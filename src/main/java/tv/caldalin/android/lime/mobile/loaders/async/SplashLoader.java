/*
 * Runs the app's startup sequence on a background loader and reduces every outcome to an EResp
 * carrying one of the int codes below. loadInBackgroundCustom reads whether a full first load has
 * ever finished and passes the inverse to loading, which checks connectivity, authorizes, fetches
 * the service account and, for an unknown account, links the device identifier using the stored
 * login and password. When local data is already present, only per-profile data is refreshed.
 * Otherwise the database is cleared and dictionaries, channels, paged EPG, reminders, favorites,
 * positions and languages are downloaded in order. Preferences such as key_first_update carry
 * state between runs and decide which path the next start takes.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.content.ContentWorkerMain;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerEpgUtils;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.DbHelper;
import tv.caldalin.android.lime.mobile.db.provider.exstension.FavoritesContract;
import tv.caldalin.android.lime.mobile.enums.EResp;
import tv.caldalin.android.lime.mobile.gcm.GcmUtils;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.lime.mobile.utils.AccessLevelUtils;
import tv.caldalin.android.lime.mobile.utils.DateInApp;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.lime.mobile.utils.ProfileUtils;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.internal.transport.TransportException;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.dao.ChannelDAO;
import tv.caldalin.android.sdk.sdp.dao.FavoritesDAO;
import tv.caldalin.android.sdk.sdp.dao.UserServicesDAO;
import tv.caldalin.android.sdk.sdp.objects.EPG;
import tv.caldalin.android.sdk.sdp.objects.ServiceAccount;
import tv.caldalin.android.sdk.sdp.objects.ServiceAccountState;
import tv.caldalin.android.smartplayer.enums.EAppVariant;
import tv.caldalin.android.smartplayer.utils.ConnectUtils;

public class SplashLoader extends BaseAsyncTaskLoader<EResp> {

  private static final String TAG = SplashLoader.class.getSimpleName();

  /**
   * Result codes placed in the returned EResp. Negative values are connection or generic failures,
   * 0 is success, and the positive values name the next screen or the account condition. Most
   * codes are returned by this class, though not all of them are.
   */
  public static final int ERROR = -1;
  public static final int ERROR_ONLINE = -2;
  public static final int TIMEOUT_EXCEPTION = -3;
  public static final int COMPLETE = 0;
  public static final int OFFER = 1;
  public static final int LOGIN = 2;
  public static final int LOGIN_INCORRECT = 3;
  public static final int LOGIN_CORRECT_RELOAD = 4;
  public static final int ACCOUNT_FULL_BLOCKED = 5;
  public static final int ACCOUNT_CLOSED = 6;
  public static final int ACCOUNT_ERROR = 7;
  public static final int CANCEL = 8;
  public static final int SETTINGS = 9;
  public static final int SERVER_ADDRESS = 10;
  public static final int AUTHORISATION_EXCEPTION = 11;
  public static final int LOGIN_TIMEOUT = 12;
  public static final int LINK_CALL_FAILED = 13;
  public static final int SYSTEM_TIME_EXCEPTION = 14;
  public static final int PASSWORD = 15;
  public static final int AUTHORISATION_EXCEPTION_WITHOUT_DEMO = 16;
  public static final int COMPLETE_REMOTE_CONTROLLER = 17;
  public static final int COMPLETE_AUTHORIZATION = 18;
  public static final int ACCOUNT_BLOCKED = 19;
  public static final int USE_APP_WITHOUT_WIFI = 20;
  public static final int APP_OUTDATED = 21;
  public static final int ACCOUNT_TRIALCLOSED = 22;
  public static final int ACCOUNT_DELETED = 23;
  public static final int DEMO_PERIOD_USED = 24;
  public static final int LINK_MULTIROOM_SELF_FAILED = 30;

  /**
   * Credentials used only when the server reports the account as NOTFOUND. If either is empty,
   * loading returns LOGIN instead of attempting to link.
   */
  private String mLogin;
  private String mPassword;

  /**
   * NotificationManager.cancelAll removes every notification this app has posted. It is called
   * only on the first-load path, before the full download starts.
   */
  public static void clearNotificationsStatusBar(Context context) {
    Logger.i(TAG, "CLEAR NOTIFICATIONS");
    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
  }

  /**
   * The Handler is passed to the base loader, which presumably relays the publishMessage progress
   * values to it.
   */
  public SplashLoader(Context context, Handler onProgress, String login, String password) {
    super(context, onProgress);
    this.mLogin = login;
    this.mPassword = password;
  }

  @Override
  public EResp loadInBackgroundCustom() {
    try {
      boolean isFirstUpdate = PreferenceUtils.getBoolean("key_first_update", false);
      return loading(!isFirstUpdate);
    } catch (SdkException e) {
      e.getMessage();
      return new EResp(ERROR, e.getMessage());
    }
  }

  protected EResp loading(boolean isReloadPrevUserId) throws SdkException {
    Context context = getContext();

    publishMessage(0);

    ServiceAccount serviceAccount;

    // The offline check comes before any server call, so without a network the loader returns
    // ERROR_ONLINE at once.
    if (!new ConnectUtils().isOnline()) {
      return new EResp(ERROR_ONLINE, "");
    }

    if (BaseBuildConfigConstants.APP_CHECK_WIFI_CONNECTION && !BaseApp.getInstance()
        .getConnectNetworkManager().isWifiConnected(context)) {
      // The warning is shown only once. The flag is set before returning USE_APP_WITHOUT_WIFI, so
      // the next run skips this block, and the block is also skipped once the user has accepted.
      boolean toast = PreferenceUtils.getBoolean("KEY_APP_USE_WITHOUT_WIFI", false);
      boolean accept = PreferenceUtils
          .getBoolean("key_use_without_wifi_accept", false);
      if (!toast && !accept) {
        PreferenceUtils.putBoolean("KEY_APP_USE_WITHOUT_WIFI", true);
        return new EResp(USE_APP_WITHOUT_WIFI, "");
      }
    }

    try {
      // Receives isFirstUpdate again, because the parameter is its negation.
      MetaDataManager.Companion.authorizeLogic(!isReloadPrevUserId);
    } catch (SdkException e) {
      e.printStackTrace();
      return new EResp(-1, e.getMessage());
    }

    MetaDataManager dataManager = MetaDataManager.Companion.getInst();

    String mac = dataManager.getUID();
    UserServicesDAO userServicesDAO =
        (UserServicesDAO) MetaDataManager.Companion.getFactoryDAO().getAuthorizationDAO();
    PreferenceUtils.setDeviceSetting(null);
    serviceAccount = userServicesDAO.getServiceAccount();

    // The database is wiped either on a reload or when the stored version is older than the
    // running build. The stored default of 0 makes the first install count as older, and the new
    // number is written so the wipe runs once per upgrade.
    if (isReloadPrevUserId || PreferenceUtils.getInt("key_app_version_number", 0)
        < BaseApp.Companion.getVersion(context)) {
      BaseDbProvider.onClear();
      PreferenceUtils.putInt("key_app_version_number", BaseApp.Companion.getVersion(context));
    }
    ServiceAccountState accState = serviceAccount.getServiceAccountState();
    // CLOSED and TRIALCLOSED stop the run before any data is loaded. Other blocked states are only
    // reported at the end, through checkServiceAccountState, after loading finishes.
    if (ServiceAccountState.CLOSED == accState) {
      return new EResp(ACCOUNT_CLOSED);
    }
    if (ServiceAccountState.TRIALCLOSED == accState) {
      return new EResp(ACCOUNT_TRIALCLOSED);
    }
    if (ServiceAccountState.NOTFOUND == accState) {
      if (TextUtils.isEmpty(mLogin) || TextUtils.isEmpty(mPassword)) {
        return new EResp(LOGIN);
      }

      try {
        // Линкуем приставку к аккаунту
        MetaDataManager.Companion.linkToGroup(mac, mLogin, mPassword, true);
      } catch (TransportException e) {
        // A transport failure during linking is reported to the user as wrong credentials, not as
        // a network error.
        return new EResp(LOGIN_INCORRECT);
      } catch (SdkException e) {
        e.printStackTrace();
        if (e instanceof SdpException) {
          SdpException sdp = (SdpException) e;
          // Code 1006 yields LOGIN_INCORRECT with no message. Any other SdpException yields the
          // same code with the server message, and any other SdkException yields ERROR.
          if (sdp.getCode() == 1006) {
            return new EResp(LOGIN_INCORRECT);
          }
          return new EResp(LOGIN_INCORRECT, sdp.getMessage());

        }
        return new EResp(ERROR);
      }
      // Clearing key_first_update makes the next start pass true to loading, which wipes the
      // database and performs a full first load for the newly linked account.
      PreferenceUtils.putBoolean("key_first_update", false);
      return new EResp(LOGIN_CORRECT_RELOAD);
    }

    PreferenceUtils.putKeyServiceAccountNumber(serviceAccount.getServiceAccountNumber());

    DataCache dataCache = DataCache.getInst();
    UserServicesDAO authDao =
        (UserServicesDAO) MetaDataManager.Companion.getFactoryDAO().getAuthorizationDAO();

    // Profiles must be cached and the current one chosen before either branch, because favorites,
    // locked channels and reminders are all read for dataCache.getCurProfile(). The saved cur_p
    // defaults to 0 when nothing is stored.
    dataCache.setAccountProfiles(ProfileUtils.sortProfiles(authDao.getProfiles()));
    long lastUserProfile = PreferenceUtils.getLong("cur_p", 0L);
    dataCache.initCurProfile(lastUserProfile);
    ProfileUtils.updateProfileParams(dataCache.getCurProfile());

    // Selects the branch. If data is already loaded, only user-specific data is refreshed;
    // otherwise a full download runs.
    boolean sqlChecked = ContentWorkerMain.isDataLoaded(context);

    if (sqlChecked) {
      // Each loader returns false on failure, which stops the sequence with ERROR. Later steps are
      // skipped, and on the first-load branch key_first_update stays unset.
      if (!loadMediaPositions()) {
        return new EResp(ERROR);
      }

      // Migration runs before loadFavoriteChannels, so migrated channels are uploaded first and
      // then come back in the favorites download.
      tryFirstFavoriteMigration();
      if (!loadFavoriteChannels()) {
        return new EResp(ERROR);
      }
      if (!loadFavoriteMovies()) {
        return new EResp(ERROR);
      }

      AccessLevelUtils.setupSortOrder(context);

      ProfileUtils.updateLockedChannelByProfile(context, dataCache.getCurProfile());

      //регистрируемся в гугле для пуш, ZALA
      if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.ZALA) {
        GcmUtils.startRegistreGcmService(context, true);
      }

      publishMessage(100);

      return checkServiceAccountState(serviceAccount.getServiceAccountState());

    } else {

      // first data load
      PreferenceUtils.putBoolean("cur_p_a", false);
      // Clears the tables so the downloads below start from empty storage.
      BaseDbProvider.onClear();

      if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.ZALA) {
        //регистрируемся в гугле для пуш, ZALA
        GcmUtils.startRegistreGcmService(context, true);
      }

      // Progress values sent are 0, 10, 10, 60, 70, 80, 90 and 100. They are not strictly
      // increasing in time, because 10 is published twice.
      publishMessage(10);

      MetaDataManager.Companion.getInst().initServerDateTime();

      // clear status bar notifications
      clearNotificationsStatusBar(context);

      Logger.i(TAG, "FIRST LOADING START");

      Logger.i(TAG, "FIRST ACCESS_LEVEL_DICTIONARY");
      if (!ContentWorker.loadAccessLevelDictionary(context)) {
        return new EResp(ERROR);
      }

      Logger.i(TAG, "FIRST CHANNEL_SUBJECTS");
      if (!ChannelWorker.loadChannelSubjects(context)) {
        return new EResp(ERROR);
      }

      publishMessage(10);

      Logger.i(TAG, "FIRST CHANNELS");
      if (!ChannelWorker.loadChannels(context)) {
        return new EResp(ERROR);
      }

      publishMessage(60);

      publishMessage(70);

      // channels EPG
      boolean success = true;

      // With no authorized service account the EPG step is skipped, success becomes false and the
      // load ends with ERROR.
      if (MetaDataManager.Companion.getServiceAccount() != null) {
        LongSparseArray<ChannelDomain> domainMap = ChannelWorker.getChannelsInMap(context);
        success = true;
        List<EPGDomain> programmes = new ArrayList<>();
        final List<String> logosList = new ArrayList<>();

        ChannelDAO cDao = (ChannelDAO) MetaDataManager.Companion.getFactoryDAO().getChannelDAO();
        List<EPG> pgList = new ArrayList<>();
        // Load EPG for all channels page by page
        try {
          Date minDate = DateInApp.getInst().getActualMinimumDate();
          Date maxDate = DateInApp.getInst().getActualMaximumDate();
          // Paging makes at most four requests. For example, with pages of 5000 then 1200,
          // lastLoaded drops below pageSize after the second call, so pgList holds 6200. If every
          // page is full, the loop stops after four calls with 20000 items.
          Integer pageSize = 5000;
          int maxAttempts = 4;

          long startLoadEpg = System.currentTimeMillis();

          List<ChannelDomain> channels = ChannelWorker.getChannels(context);
          List<Long> channelIds = new ArrayList<>();
          for (ChannelDomain channel : channels) {
            channelIds.add(channel.channel.getId());
          }
          // With no channels no request is made, and save is later called with empty lists.
          if (!channelIds.isEmpty()) {
            Integer from = 0;
            // from and to advance by pageSize each pass: 0–5000, 5000–10000, and so on.
            Integer to = from + pageSize;
            int lastLoaded = pageSize;
            List<EPG> epgs;
            while (lastLoaded >= pageSize && maxAttempts > 0) {
              epgs = cDao.getEpg(channelIds, minDate, maxDate, from, to);
              pgList.addAll(epgs);

              from = to;
              to = from + pageSize;

              lastLoaded = epgs.size();// загружено в текущей итерации

              long durationMilis = System.currentTimeMillis() - startLoadEpg;
              Logger.i(TAG,
                  "loadChannelsEpg " + epgs.size() + " maxAttempts: " + maxAttempts + " = "
                      + durationMilis + " ms");
              maxAttempts--;
            }
          }
          Logger.i(TAG, "loadChannelsEpg all size: " + pgList.size());

        } catch (SdkException e) {
          // A failure on any page is only logged. success stays true, so whatever pages were
          // already collected are saved and loading continues.
          e.printStackTrace();
        }

        for (EPG item : pgList) {
          EPGDomain progDomain = new EPGDomain(item);

          // logos, one entry per programme
          String logoUrl = null;
          // A programme whose channel is absent from the map gets a null logo. logosList is kept
          // index-aligned with programmes for EPGDomain.save.
          ChannelDomain channelDomain = domainMap.get(item.getChannelId().longValue());
          if (channelDomain != null) {
            logoUrl = channelDomain.channel.getLogo();
          }
          logosList.add(logoUrl);

          programmes.add(progDomain);
        }

        // Persist in DB
        EPGDomain.save(programmes, logosList, context.getContentResolver());

        // schedule update epg alarms
        ContentWorkerEpgUtils.startUpdateEpgInTimeService(context);
      } else {
        success = false;
        Logger.e("NO AUTORIZE IN LOAD CHANNELS EPG");
      }

      if (!success) {
        return new EResp(ERROR);
      }

      publishMessage(80);

      // Reminders

      List<Long> reminderIds =
          ((UserServicesDAO) MetaDataManager.Companion.getFactoryDAO().getUserServicesDAO())
              .getReminders(dataCache.getCurProfile().getId());
      // The reminder EPG entries are fetched and stored by loadEPGByIds. Here only their count is
      // logged.
      if (!reminderIds.isEmpty()) {
        List<?> reminders = ChannelWorker.loadEPGByIds(context, reminderIds);
        Logger.i(TAG, "Reminders Loaded: " + reminders.size());
      }

      Logger.i(TAG, "FIRST EPG GENRES DICTIONARY");
      if (!ChannelWorker.loadEpgGenresDictionary(context)) {
        return new EResp(ERROR);
      }

      tryFirstFavoriteMigration();
      if (!loadFavoriteChannels()) {
        return new EResp(ERROR);
      }
      if (!loadFavoriteMovies()) {
        return new EResp(ERROR);
      }
      if (!loadMediaPositions()) {
        return new EResp(ERROR);
      }

      // Unlike the other loaders, a false result here does not stop the load.
      loadCustomLanguages();

      publishMessage(90);
      // Set only after every step above succeeds, so any earlier ERROR leaves the flag unset and
      // the next start repeats the full load.
      PreferenceUtils.putBoolean("key_first_update", true);
      PreferenceUtils.putLong("key_last_update_time", DateInApp.getInst().getNewDateLong());

      publishMessage(100);

      Logger.i(TAG, "FIRST LOADING FINISHED");

      return checkServiceAccountState(serviceAccount.getServiceAccountState());
    }
  }

  /**
   * CLOSED and TRIALCLOSED are normally returned earlier in loading. Any state not listed here
   * yields COMPLETE.
   */
  protected EResp checkServiceAccountState(ServiceAccountState state) {
    switch (state) {
      case FULLBLOCKED:
        return new EResp(ACCOUNT_FULL_BLOCKED);
      case BLOCKED:
        return new EResp(ACCOUNT_BLOCKED);
      case CLOSED:
        return new EResp(ACCOUNT_CLOSED);
      case TRIALCLOSED:
        return new EResp(ACCOUNT_TRIALCLOSED);
      case NOT_ACTIVE:
        return new EResp(ACCOUNT_ERROR);
      case NOTFOUND:
        return new EResp(ACCOUNT_ERROR);
      case DELETED:
        return new EResp(ACCOUNT_DELETED);
      default:
        return new EResp(COMPLETE);
    }
  }

  /*
   * Migrate old favorites
   */

  private static final String[] OLD_FAVORITES_PROJECTION =
      { BaseColumns._ID, "user", "channel_id", "time" };

  /**
   * The completed flag is written before any work is done, so the migration is attempted at most
   * once. It counts as done even when no profile is stored, the old table is missing or the upload
   * fails. Channel ids are read from the favorites table of the DbHelper database, which is then
   * closed, and uploaded as the "Channels" favorites of profile cur_p.
   */
  protected void tryFirstFavoriteMigration() {
    // only one time
    if (!PreferenceUtils.getBoolean("key_favorite_migration_completed", false)) {
      PreferenceUtils.putBoolean("key_favorite_migration_completed", true);
      long curProfile = PreferenceUtils.getLong("cur_p", 0L);
      Log.i("FavoriteMigration", " profileId " + curProfile);
      if (curProfile == 0) {
        return;
      }
      List<Long> oldFavorites = new ArrayList<>();
      Cursor cursor = null;
      DbHelper dbHelper;
      SQLiteDatabase database = null;
      try {
        dbHelper = new DbHelper(getContext(), "pref_");
        Log.i("FavoriteMigration", "DbHelper " + dbHelper + " getDatabaseName "
            + dbHelper.getDatabaseName() + dbHelper.toString());
        database = dbHelper.getReadableDatabase();
        Log.i("FavoriteMigration", "SQLiteDatabase " + database);
        String uri = String.valueOf(FavoritesContract.CONTENT_URI);
        String[] projection = OLD_FAVORITES_PROJECTION;
        Log.i("FavoriteMigration", "FavoritesContract uri " + uri + "old projection: " + projection);

        cursor = database.query("favorites", projection, null, null, null, null,
            null);
        Log.i("FavoriteMigration", " cursor " + cursor);
        if (cursor != null && cursor.getCount() > 0) {
          Log.i("FavoriteMigration", " cursor.getCount() " + cursor.getCount());

          cursor.moveToPosition(-1);
          while (cursor.moveToNext()) {
            // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent. The
            // catch below then ends reading, and only the ids collected so far are kept.
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("channel_id");
            oldFavorites.add(cursor.getLong(columnIndexOrThrow));
          }
        }
      } catch (IllegalArgumentException e1) {
      }
      // The cursor and database are closed after the try block, so this also runs when the read
      // fails.
      if (cursor != null) {
        cursor.close();
      }
      if (database != null) {
        database.close();
      }
      Log.i("FavoriteMigration", " favorites.getCount() " + oldFavorites.size());
      if (oldFavorites.size() > 0) {
        try {
          FavoritesDAO dao =
              (FavoritesDAO) MetaDataManager.Companion.getFactoryDAO().getFavoritesDAO();
          // The upload failure is only logged. Because the flag is already set, these favorites
          // are not retried.
          dao.setFavorites("Channels", curProfile, oldFavorites);
        } catch (SdkException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Each helper below logs, then returns the ContentWorker result for the loader's context.
   * loading treats false as a fatal ERROR for the favorites and positions loaders.
   */
  protected boolean loadFavoriteChannels() {
    Logger.i(TAG, "LOAD FAVORITES CHANNELS");
    String favChannels = "Channels";
    return ContentWorker.loadFavorites(favChannels, getContext());
  }

  protected boolean loadFavoriteMovies() {
    Logger.i(TAG, "LOAD FAVORITES MOVIES");
    String favMovies = "Movies";
    return ContentWorker.loadFavorites(favMovies, getContext());
  }

  protected boolean loadMediaPositions() {
    Logger.i(TAG, "LOAD MEDIAPOSITIONS");
    return ContentWorker.loadMediaPositions(getContext());
  }

  /**
   * The result is ignored by loading.
   */
  protected boolean loadCustomLanguages() {
    Logger.i(TAG, "LOAD CUSTOM LANGUAGES");
    return ContentWorker.loadCustomLanguages(getContext());
  }

  /**
   * Same pattern as the other helpers. loading never calls this one, nor the two below.
   */
  protected boolean loadContentAudioTracks() {
    Logger.i(TAG, "Load content audio tracks");
    return ContentWorker.loadContentAudioTracks(getContext());
  }

  protected boolean loadContentSubtitles() {
    Logger.i(TAG, "Load subtitles");
    return ContentWorker.loadContentSubtitles(getContext());
  }

  protected boolean loadBookmarks() {
    Logger.i(TAG, "Load bookmarks");
    return ContentWorker.loadContentBookmarks(getContext());
  }
}
