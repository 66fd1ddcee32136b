/*
 * Turns server notifications into local app actions for the mobile client. Most overrides of
 * ANotificationManager do one of three things: show a message whose close callback restarts or
 * ends the app, start a loading service, or write to the content provider and then announce the
 * change on the event bus or an event holder. Database writes run off the main thread, in an
 * AsyncTask or on the app's thread-pool Scheduler, and a callback or handleResult posts the
 * follow-up event once the write finishes. One shared instance lives in a static field and is
 * rebound to whichever activity last asked for it. Dictionary updates are filtered against a fixed
 * set of known names before any loader runs.
 */
package tv.caldalin.android.lime.mobile.managers;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.BookmarkDomain;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.AudioTracksDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.SubtitlesDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.metaDictionaries.MetaMoviePersonDictionaryDomain;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.event.LiveEvent;
import tv.caldalin.android.lime.mobile.event.ReloadAudioTrackEvent;
import tv.caldalin.android.lime.mobile.event.ReloadBookmarksEvent;
import tv.caldalin.android.lime.mobile.event.ReloadSubtitlesEvent;
import tv.caldalin.android.lime.mobile.event.UpdateDictionaryEvent;
import tv.caldalin.android.lime.mobile.loaders.async.LoadChannelsEpgByChannel;
import tv.caldalin.android.lime.mobile.loaders.async.LoadChannelsEpgByChannelsIds;
import tv.caldalin.android.lime.mobile.loaders.async.LoadChannelsFromServer;
import tv.caldalin.android.lime.mobile.services.MediaPositionsService;
import tv.caldalin.android.lime.mobile.services.NotificationService;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity;
import tv.caldalin.android.lime.mobile.utils.Scheduler;
import tv.caldalin.android.sdk.sdp.objects.AudioTrackInfo;
import tv.caldalin.android.sdk.sdp.objects.Bookmark;
import tv.caldalin.android.sdk.sdp.objects.SdpNotification;
import tv.caldalin.android.sdk.sdp.objects.ServiceAccountState;
import tv.caldalin.android.sdk.sdp.objects.Subtitles;
import tv.caldalin.android.sdk.sdp.objects.YearRange;

public class NotificationManager extends ANotificationManager {

	public static final String TAG = "NotificationManager";

	/**
	 * The one shared instance, typed as the base class so getInstance can return it directly.
	 */
	private static ANotificationManager myNotificationManager;

	/**
	 * The first call constructs the instance. Later calls reuse it and only swap in the given
	 * activity, so every later getContext() call works on the activity that called here last.
	 */
	public static ANotificationManager getInstance(ABaseActivity context) {
		if (myNotificationManager == null) {
			myNotificationManager = new NotificationManager(context);
		} else {
			myNotificationManager.setContext(context);
		}
		return myNotificationManager;
	}

	public NotificationManager(ABaseActivity context) {
		super(context);
	}

	private void simulateNotifications(){
	}

	/**
	 * Whitelist of the dictionary names UpdateDictionariesTask accepts. Each name needs a matching
	 * case in its execute switch, or it falls to the default branch and is only logged.
	 */
	private static HashSet<String> sDictionaryTypes = new HashSet<>();
	static {
		sDictionaryTypes.add("accessLevelDictionary");
		sDictionaryTypes.add("awardNominationType");
		sDictionaryTypes.add("channelSubject");
		sDictionaryTypes.add("contentCategory");
		sDictionaryTypes.add("contentGenre");
		sDictionaryTypes.add("contentProvider");
		sDictionaryTypes.add("contentRubric");
		sDictionaryTypes.add("country");
		sDictionaryTypes.add("customLanguage");
		sDictionaryTypes.add("drm");
		sDictionaryTypes.add("metaContentYear");
		sDictionaryTypes.add("movieAward");
		sDictionaryTypes.add("moviePerson");
		sDictionaryTypes.add("movieProfession");
		sDictionaryTypes.add("yearRange");
	}

	/**
	 * Used only to make the media-position log line readable.
	 */
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("HH:mm:ss");

	@Override
	protected Intent buildIntentSplash(ABaseActivity context) {
		// Supplies the splash-screen intent to the base class, built by SplashActivity's own
		// helper.
		return SplashActivity.Companion.buildIntent(context);
	}

	@Override
	public void onNotification(SdpNotification pSdpNotification){
		super.onNotification(pSdpNotification);

		Log.d(TAG, "onNotification: ");
	}

	@Override
	public void onProfileSync() {
		super.onProfileSync();
		Log.i(TAG, "onProfileSync - Нотификация об изменении сохраненных позиций просмотра ");
		// Starts the positions service in mode 1, the same call onReloadMediaPositions makes when
		// it has no content key.
		MediaPositionsService.Companion.start(1);
	}

	@Override
	public void onUpgradeApplication() {
		super.onUpgradeApplication();
		// Delegates to the current activity, so the upgrade runs in whatever screen getInstance
		// last bound.
		getContext().upgradeApplication();
	}

	@Override
	public void onUpdateStatus(ServiceAccountState pServiceAccountState) {
		super.onUpdateStatus(pServiceAccountState);
	}

	@Override
	public void onReloadMediaPositions(String key, String value, Integer timestamp, String type, String
			uuid) {
		// Filled from the key below. The part before the first '#' is kept and every non-digit is
		// removed, so "m123#extra" becomes 123. A first part with no digits leaves an empty
		// string, and Long.valueOf then throws NumberFormatException.
		Long contentId;

		String contentIdStr = !TextUtils.isEmpty(key) ? key : "";
		// The int seconds are multiplied by a long literal, so the product is computed as long and
		// cannot overflow int. For example, 90 becomes 90000 ms and is formatted as hours, minutes
		// and seconds in the device's default time zone.
		String timeStr = timestamp != null ? ", as time: " + dateTimeFormat.format(new Date(timestamp * 1000l)) : "";
		Log.d(TAG, "onReloadMediaPositions, key: " + contentIdStr + ", value: " + timestamp + timeStr);
		// Without a key there is no single content item to address, so mode 1 is used instead of
		// mode 2 and the method returns before any parsing.
		if (TextUtils.isEmpty(key)) {
			MediaPositionsService.Companion.start(1);
			return;
		}

		//server sends ids with additional information after '#'
		contentId = Long.valueOf(key.split("#")[0].replaceAll("[^0-9]+", ""));
		// A null timestamp is passed on as null rather than unboxed.
		MediaPositionsService.Companion.start(2, contentId, value, timestamp != null ? Long.valueOf(timestamp) : null, type, uuid);
	}

	@Override
	public void onDisableContent() {
		Log.d(TAG, "onDisableContent: ");
		// Only signals observers of the disable-content event with true; nothing else is done
		// here.
		getEventDisableContent().postValue(true);
	}

	@Override
	public void onExitUI() {
		Log.d(TAG, "onExitUI: ");
		// Closing the message finishes the whole task and removes it from recents, so the app ends
		// only after the device-limit text has been dismissed.
		ABaseMessageActivity.MessageCallback l = new ABaseMessageActivity.MessageCallback() {
			@Override
			public void onMessageClose() {
				getContext().finishAndRemoveTask();
			}
		};
		getContext().showMessage(EMessageType.MESSAGE_WITH_TEXT, getContext().getString(R.string.reached_limit_connected_devices), l);
	}

	@Override
	public void onReboot() {
		Log.d(TAG, "onReboot: ");
		// The restart is deferred to the message's close callback, so the user sees the restart
		// notice first.
		ABaseMessageActivity.MessageCallback l = new ABaseMessageActivity.MessageCallback() {
			@Override
			public void onMessageClose() {
				SplashActivity.Companion.restartAppReload(getContext());
			}
		};
		getContext().showMessage(EMessageType.MESSAGE_WITH_TEXT, getContext().getString(R.string.app_will_be_restarted_now), l);
	}

	@Override
	public void onChannelViewBan(String pChannelId, String pBantime) {
		Log.d(TAG, "onChannelViewBan: ");

		// The ban length arrives as seconds in a string; non-numeric input throws
		// NumberFormatException before any task is created. Example: now = 1,700,000,000 s and
		// "600" give an end time of 1,700,000,600 s.
		int banDurationSec = Integer.parseInt(pBantime);
		long startBanTimeSec = new Date().getTime()/1000;
		long endBanTimeSec = startBanTimeSec + banDurationSec;
		// Parsed before the task starts, so a malformed id fails here on the calling thread rather
		// than in the background.
		long channelId = Long.parseLong(pChannelId);

		// Runs after the channel row is saved and posts a one-shot LiveEvent carrying the channel
		// id, so observers read the new ban times only after they are stored.
		UpdateChannelBanTimeAsyncTask.ResultCallback l = new UpdateChannelBanTimeAsyncTask.ResultCallback() {
			@Override
			public void onResult(long id) {
				getSingleEventBanChannel().postValue(new LiveEvent<>(id));
			}
		};

		UpdateChannelBanTimeAsyncTask task = new UpdateChannelBanTimeAsyncTask(getContext(),
				channelId,
				startBanTimeSec,
				endBanTimeSec,
				l);
		// execute() queues on AsyncTask's serial executor, so ban updates and bookmark reloads run
		// one at a time in the order they arrive.
		task.execute();
	}

	@Override
	public void onReloadReminders() {
		// Passes -1 as the id and 5 as the mode, since this notification carries no item id.
		NotificationService.Companion.start(-1L, 5);
	}

	@Override
	public void onUnsupportedNotification(SdpNotification pSdpNotification){

	}

	@Override
	public void onReloadAudioPid(String pPidCodec, String pPidNumber, String pAudioIndex, String
			pLanguageId, String pLanguage, String pAudioChannel, String pBitrate, String pSamplingFrequency,
								 String pAudioId, String pAudioStatus) {

		Log.d(TAG, "in onReloadAudioPid");

		// Only "SET" and "DELETE" act. A null or other status is ignored, and the null check comes
		// before equals so a missing status cannot throw here.
		if (pAudioStatus != null && pAudioStatus.equals("SET"))
		{
			// pAudioIndex and pPidNumber must be numeric or parseLong throws. The third field is
			// fixed at 0, and the last one is the current time in seconds.
			AudioTracksDomain.save(new AudioTrackInfo(Long.parseLong(pAudioIndex), pLanguageId, 0l, pPidCodec, Long.parseLong(pPidNumber), pLanguage, pAudioChannel, pBitrate, pSamplingFrequency, pAudioId, new Date().getTime()/1000), getContext().getContentResolver());
			// The event carries the same index and language id as the saved row, so listeners can
			// match it to the stored track.
			ReloadAudioTrackEvent event = new ReloadAudioTrackEvent(Long.parseLong(pAudioIndex), pLanguageId);
			BusProvider.getInstanceBus().post(event);
		}else if (pAudioStatus != null && pAudioStatus.equals("DELETE")){
			// Removal builds a record from the same fields as SET and posts no reload event,
			// unlike the SET branch.
			new AudioTracksDomain(new AudioTrackInfo(Long.parseLong(pAudioIndex), pLanguageId, 0l, pPidCodec, Long.parseLong(pPidNumber), pLanguage, pAudioChannel, pBitrate, pSamplingFrequency, pAudioId, new Date().getTime()/1000)).remove(getContext().getContentResolver());
			}
	}


	@Override
	public void onReloadSubtitlePid(String pPidCodec, String pPidNumber, String pSubtitleIndex, String
			pLanguageId, String pLanguage, String pSubtitleType, String pIsDefault, String pSubtitleStatus) {
		// The status is dereferenced directly here, so this handler expects a non-null status;
		// numeric fields must parse as in the audio handler.
		if(pSubtitleStatus.equals("SET")){
			SubtitlesDomain.save(new Subtitles(Long.parseLong(pSubtitleIndex), pLanguageId, 0l, pPidCodec, Long.parseLong(pPidNumber), pLanguage, pSubtitleType, pIsDefault, new Date().getTime()/1000), getContext().getContentResolver());
			// As with audio, only the SET branch notifies listeners; DELETE updates the database
			// silently.
			ReloadSubtitlesEvent event = new ReloadSubtitlesEvent(Long.parseLong(pSubtitleIndex), pLanguageId);
			BusProvider.getInstanceBus().post(event);
		}else if (pSubtitleStatus.equals("DELETE")){
			new SubtitlesDomain(new Subtitles(Long.parseLong(pSubtitleIndex), pLanguageId, 0l, pPidCodec, Long.parseLong(pPidNumber), pLanguage, pSubtitleType, pIsDefault, new Date().getTime()/1000)).remove(getContext().getContentResolver());
		}
	}


	@Override
	public void onReloadChannels() {

		Log.d(TAG, "onReloadChannels: ");

		// Explicit intent for the LoadChannelsFromServer service; the activity context is used
		// only to start it.
		Intent intent = new Intent(getContext(), LoadChannelsFromServer.class);
		getContext().startService(intent);
	}

	@Override
	public void onReloadModifyChannels() {

		Log.d(TAG, "onReloadModifyChannels");
		// Starts the EPG-by-ids loader through its own intent builder; this notification passes no
		// ids, so the service works out which channels to load.
		Intent intent = LoadChannelsEpgByChannelsIds.Companion.newIntent(getContext());
		getContext().startService(intent);
    }

    @Override
	public void onReloadEpgs(String pChannelId, String pEpgId) {

    	Log.d(TAG, "onReloadEpgs: " + "channelId = " + pChannelId);

    	// The channel id must be numeric; the EPG id is passed through as a string, unparsed.
    	Intent intent = LoadChannelsEpgByChannel.newIntent(getContext(), Long.parseLong(pChannelId), pEpgId);
		getContext().startService(intent);
	}

	@Override
	public void onReloadBookmarks(String pUuid, String pProfileId, String pContentId, String pType, String pValue, String pAction, String pComment) {

		Log.d(TAG, "onReloadBookmarks: " + "action =" + pAction + ", contentId = " + pContentId +", type = " + pType +", value =" + pValue);

		// Fires once the background task ends, whatever the action, so listeners get a
		// ReloadBookmarksEvent even when the action was neither SET nor DELETE.
		ReloadContentBookmarksAsyncTask.ResultCallback l = new ReloadContentBookmarksAsyncTask.ResultCallback() {
			@Override
			public void onResult(long id) {
				ReloadBookmarksEvent event = new ReloadBookmarksEvent(id);
				BusProvider.getInstanceBus().post(event);
			}
		};

		// Content id and value must be numeric strings. A missing profile id stays null instead of
		// being parsed, which would throw.
		ReloadContentBookmarksAsyncTask task = new ReloadContentBookmarksAsyncTask(getContext(),
				pAction,
				Long.parseLong(pContentId),
				pType,
				Long.parseLong(pValue),
				pProfileId == null ? null : Long.parseLong(pProfileId),
				pUuid,
				pComment,
				l);
		task.execute();
	}

	@Override
	public void onQuotaLimitIsFinishSoon(String pQuotaType, String pQuotaUnit, String pPeriod) {
		Log.d(TAG, "onQuotaLimitIsFinishSoon: ");
	}

	@Override
	public void onChangeProductOffer(String pProductOffer) {

		Log.d(TAG, "onChangeProductOffer: ");

		// Closing the message reloads the app from the splash screen so the new offer is read at
		// start-up.
		ABaseMessageActivity.MessageCallback l = new ABaseMessageActivity.MessageCallback() {
			@Override
			public void onMessageClose() {
				SplashActivity.Companion.restartAppReload(getContext());
			}
		};
		getContext().showMessage(EMessageType.MESSAGE_CHANGE_PRODUCT_OFFER, l);
	}

	@Override
	public void onReloadProductOffer() {

		Log.d(TAG, "onReloadProductOffer: ");

		// Same dialog and restart path as onChangeProductOffer; the two notifications are handled
		// identically.
		ABaseMessageActivity.MessageCallback l = new ABaseMessageActivity.MessageCallback() {
			@Override
			public void onMessageClose() {
				SplashActivity.Companion.restartAppReload(getContext());
			}
		};
		getContext().showMessage(EMessageType.MESSAGE_CHANGE_PRODUCT_OFFER, l);
	}

	@Override
	public void onRecSeriesError() {
		// Shows a fixed message type with no callback, so nothing follows when it is closed.
		getContext().showMessage(EMessageType.MESSAGE_REC_SERIES_ERROR);
	}

	@Override
	public void onUpdateDictionary(String pDictionaryType) {
		Log.d(TAG, "onUpdateDictionary, dictionaryType: " + pDictionaryType);

		// The type is either "*" or a comma-separated list of names; the constructor turns it into
		// the set of dictionaries to refresh.
		UpdateDictionariesTask updateDictionariesTask = new UpdateDictionariesTask(getContext(),
																				pDictionaryType);
		updateDictionariesTask.execute();
	}

	/**
	 * Refreshes the named dictionaries. Each loader runs on the shared thread-pool Scheduler, and
	 * an UpdateDictionaryEvent is posted through handleResult only when that loader reports
	 * success.
	 */
	private static class UpdateDictionariesTask {

		Context context;
		/**
		 * Taken from BaseApp at construction; every update method submits its work here.
		 */
		Scheduler tasksScheduler;
		/**
		 * The filtered names to refresh. It is never null after construction, and it is empty when
		 * nothing requested is known.
		 */
		Set<String> dictionariesSet;

		/**
		 * A null dictionaryTypes throws NullPointerException at the equals call, so callers must
		 * pass a string.
		 */
		public UpdateDictionariesTask(Context context, String dictionaryTypes) {
			this.context = context;
			tasksScheduler = BaseApp.getThreadPoolScheduler();
			dictionariesSet = new HashSet<>();
			// With "*" the task iterates the static whitelist itself rather than a copy, so
			// dictionariesSet must not be modified in that case.
			if (dictionaryTypes.equals("*")) {
				dictionariesSet = sDictionaryTypes;
			} else {
				dictionariesSet = new HashSet<>(sDictionaryTypes);
				List<String> requestedTypes = new ArrayList<>();

				// Example: "country, drm,foo" splits into "country", " drm" and "foo". Trimming
				// gives country, drm and foo, and retainAll keeps only country and drm. An empty
				// string yields one empty name and an empty set.
				String[] typesArr = dictionaryTypes.split(",");
				for (String t : typesArr) {
					requestedTypes.add(t.trim());
				}

				// Intersecting a copy of the whitelist drops unknown names and duplicates, and
				// leaves the static set unchanged.
				dictionariesSet.retainAll(requestedTypes);
			}
		}

		public void execute() {
			// Reached when no requested name is known, for example "" or "foo"; no work is
			// scheduled.
			if (dictionariesSet.isEmpty()) {
				Log.d(TAG, "UpdateDictionariesTask, dictionariesSet is empty, nothing to do");
				return;
			}

			Log.d(TAG, "UpdateDictionariesTask executed");

			// HashSet order is unspecified, and each update is submitted asynchronously, so
			// dictionaries can finish and post events in any order.
			for (String dictionaryType : dictionariesSet) {
				switch (dictionaryType) {
					case "accessLevelDictionary":
						updateAccessLevelDictionary(dictionaryType);
						break;
					case "awardNominationType":
						updateAwardNominationTypeDictionary(dictionaryType);
						break;
					case "channelSubject":
						updateChannelSubjectDictionary(dictionaryType);
						break;
					case "contentCategory":
						updateContentCategoryDictionary(dictionaryType);
						break;
					case "contentGenre":
						updateContentGenreDictionary(dictionaryType);
						break;
					case "contentProvider":
						updateContentProviderDictionary(dictionaryType);
						break;
					case "contentRubric":
						updateContentRubricDictionary(dictionaryType);
						break;
					case "country":
						updateCountryDictionary(dictionaryType);
						break;
					case "customLanguage":
						updateCustomLanguageDictionary(dictionaryType);
						break;
					case "drm":
						updateDrmListDictionary(dictionaryType);
						break;
					case "metaContentYear":
						updateMetaContentYearDictionary(dictionaryType);
						break;
					case "movieAward":
						updateMovieAwardDictionary(dictionaryType);
						break;
					case "moviePerson":
						updateMoviePersonsDictionary(dictionaryType);
						break;
					case "movieProfession":
						updateMovieProfessionDictionary(dictionaryType);
						break;
					case "yearRange":
						updateYearRangeDictionary(dictionaryType);
						break;
					// Reached only if a name is added to sDictionaryTypes without a matching case
					// here.
					default:
						Log.d(TAG, "unsupported dictionary type: " + dictionaryType);
						break;
				}
			}
		}

		private void updateMoviePersonsDictionary(String pDictionaryType) {
			// Unlike the other updates, persons are only cleared, and the event is posted whenever
			// the removal returns, with no success check.
			tasksScheduler.execute(() -> {
				//movie persons are not reloaded here, only removed from db
				MetaMoviePersonDictionaryDomain.removeAll(context.getContentResolver());

				tasksScheduler.handleResult(() -> {
					Log.d(TAG, pDictionaryType + ", updated");
					BusProvider.getInstanceBus().post(new UpdateDictionaryEvent(pDictionaryType));
				});
			});
		}

		private void updateYearRangeDictionary(String pDictionaryType) {
			// Success here means a non-null, non-empty list; an empty or failed load posts
			// nothing.
			tasksScheduler.execute(() -> {
				List<YearRange> ranges = ContentWorker.loadYearRangeList(context);
				if (ranges != null && !ranges.isEmpty()) {
					tasksScheduler.handleResult(() -> {
						Log.d(TAG, pDictionaryType + ", updated");
						BusProvider.getInstanceBus().post(new UpdateDictionaryEvent(pDictionaryType));
					});
				}
			});
		}

		private void updateMovieProfessionDictionary(String pDictionaryType) {
			// Same pattern as the other loaders: work on the scheduler, and hand the follow-up to
			// handleResult only when the loader returns true. A false result leaves listeners
			// without an event.
			tasksScheduler.execute(() -> {
				if (ContentWorker.loadContentProfessionsTypesDictionaryFromUC(context)) {
					tasksScheduler.handleResult(() -> {
						Log.d(TAG, pDictionaryType + ", updated");
						BusProvider.getInstanceBus().post(new UpdateDictionaryEvent(pDictionaryType));
					});
				}
			});
		}

		private void updateMovieAwardDictionary(String pDictionaryType) {
			tasksScheduler.execute(() -> {
				if (ContentWorker.loadMovieAwardsDictionaryFromUC(context)) {
					tasksScheduler.handleResult(() -> {
						Log.d(TAG, pDictionaryType + ", updated");
						BusProvider.getInstanceBus().post(new UpdateDictionaryEvent(pDictionaryType));
					});
				}
			});
		}

		private void updateMetaContentYearDictionary(String pDictionaryType) {
			tasksScheduler.execute(() -> {
				if (ContentWorker.loadContentYearsDictionaryFromUC(context)) {
					tasksScheduler.handleResult(() -> {
						Log.d(TAG, pDictionaryType + ", updated");
						BusProvider.getInstanceBus().post(new UpdateDictionaryEvent(pDictionaryType));
					});
				}
			});
		}

		private void updateDrmListDictionary(String pDictionaryType) {
			tasksScheduler.execute(() -> {
				// The DRM loader takes no context, unlike the other dictionary loaders.
				if (ContentWorker.loadDrmList()) {
					tasksScheduler.handleResult(() -> {
						Log.d(TAG, pDictionaryType + ", updated");
						BusProvider.getInstanceBus().post(new UpdateDictionaryEvent(pDictionaryType));
					});
				}
			});
		}

		private void updateCustomLanguageDictionary(String pDictionaryType) {
			tasksScheduler.execute(() -> {
				if(ContentWorker.loadCustomLanguages(context)) {
					tasksScheduler.handleResult(() -> {
						Log.d(TAG, pDictionaryType + ", updated");
						BusProvider.getInstanceBus().post(new UpdateDictionaryEvent(pDictionaryType));
					});
				}
			});
		}

		private void updateCountryDictionary(String pDictionaryType) {
			tasksScheduler.execute(() -> {
				if (ContentWorker.loadContentCountriesDictionaryFromUC(context)) {
					tasksScheduler.handleResult(() -> {
						Log.d(TAG, pDictionaryType + ", updated");
						BusProvider.getInstanceBus().post(new UpdateDictionaryEvent(pDictionaryType));
					});
				}
			});
		}

		private void updateContentRubricDictionary(String pDictionaryType) {
			tasksScheduler.execute(() -> {
				if (ContentWorker.loadContentRubricsDictionaryFromUC(context)) {
					tasksScheduler.handleResult(() -> {
						Log.d(TAG, pDictionaryType + ", updated");
						BusProvider.getInstanceBus().post(new UpdateDictionaryEvent(pDictionaryType));
					});
				}
			});
		}

		private void updateContentProviderDictionary(String pDictionaryType) {
			tasksScheduler.execute(() -> {
				// This loader returns an object, not a flag, so success is taken to be any
				// non-null result.
				if (ContentWorker.loadContentProvidersFromUC(context) != null) {
					tasksScheduler.handleResult(() -> {
						Log.d(TAG, pDictionaryType + ", updated");
						BusProvider.getInstanceBus().post(new UpdateDictionaryEvent(pDictionaryType));
					});
				}
			});
		}

		private void updateContentGenreDictionary(String pDictionaryType) {
			tasksScheduler.execute(() -> {
				if (ContentWorker.loadContentGenresDictionaryFromUC(context)) {
					tasksScheduler.handleResult(() -> {
						Log.d(TAG, pDictionaryType + ", updated");
						BusProvider.getInstanceBus().post(new UpdateDictionaryEvent(pDictionaryType));
					});
				}
			});
		}

		private void updateContentCategoryDictionary(String pDictionaryType) {
			tasksScheduler.execute(() -> {
				if (ContentWorker.loadContentCategoriesDictionaryFromUC(context)) {
					tasksScheduler.handleResult(() -> {
						Log.d(TAG, pDictionaryType + ", updated");
						BusProvider.getInstanceBus().post(new UpdateDictionaryEvent(pDictionaryType));
					});
				}
			});
		}

		private void updateChannelSubjectDictionary(String pDictionaryType) {
			tasksScheduler.execute(() -> {
				// Channel subjects come from ChannelWorker, not ContentWorker, but the success
				// rule is the same.
				if (ChannelWorker.loadChannelSubjects(context)) {
					tasksScheduler.handleResult(() -> {
						Log.d(TAG, pDictionaryType + ", updated");
						BusProvider.getInstanceBus().post(new UpdateDictionaryEvent(pDictionaryType));
					});
				}
			});
		}

		private void updateAwardNominationTypeDictionary(String pDictionaryType) {
			tasksScheduler.execute(() -> {
				if (ContentWorker.loadContenAwardsNominationsTypesDictionaryFromUC(context)) {
					tasksScheduler.handleResult(() -> {
						Log.d(TAG, pDictionaryType + ", updated");
						BusProvider.getInstanceBus().post(new UpdateDictionaryEvent(pDictionaryType));
					});
				}
			});
		}

		private void updateAccessLevelDictionary(String pDictionaryType) {
			tasksScheduler.execute(() -> {
				if (ContentWorker.loadAccessLevelDictionary(context)) {
					tasksScheduler.handleResult(() -> {
						Log.d(TAG, pDictionaryType + ", updated");
						BusProvider.getInstanceBus().post(new UpdateDictionaryEvent(pDictionaryType));
					});
				}
			});
		}
	}

	/**
	 * Stores a channel's ban window in the background and reports the channel id back on the main
	 * thread.
	 */
	private static class UpdateChannelBanTimeAsyncTask extends AsyncTask<Void, Void, Void> {

		interface ResultCallback {
			void onResult(long pChannelId);
		}

		Context context;
		long channelId;
		/**
		 * Both ban bounds are seconds since the epoch, as computed in onChannelViewBan.
		 */
		long startBanTime;
		long endBanTime;
		ResultCallback callback;

		public UpdateChannelBanTimeAsyncTask(Context context,
											 long channelId,
											 long startBanTime,
											 long endBanTime,
											 ResultCallback pCallback) {
			this.context = context;
			this.channelId = channelId;
			this.startBanTime = startBanTime;
			this.endBanTime = endBanTime;
			this.callback = pCallback;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Reads the stored channel, sets both ban bounds on its inner channel object, then
			// saves it, all on the background thread.
			ChannelDomain channel = ChannelWorker.getChannelById(context, channelId);
			channel.channel.setStartBanTime(startBanTime);
			channel.channel.setEndBanTime(endBanTime);
			channel.save(context.getContentResolver());

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// onPostExecute runs on the main thread, so the callback can post to observers; a null
			// callback just skips reporting.
			if (callback != null) {
				callback.onResult(channelId);
			}
		}
	}

	/**
	 * Applies one bookmark change in the background and then reports the content id so listeners
	 * can reload that item's bookmarks.
	 */
	private static class ReloadContentBookmarksAsyncTask extends AsyncTask<Void, Void, Void> {

		interface ResultCallback {
			void onResult(long pContentId);
		}

		Context context;
		long contentId;
		String type;
		long value;
		String action;
		Long profileId;
		String uuid;
		String comment;
		ResultCallback callback;

		public ReloadContentBookmarksAsyncTask(Context context,
											   String action,
											   long id,
											   String type,
											   long bookmarkValue,
											   Long profileId,
											   String uuid,
											   String comment,
											   ResultCallback pCallback) {
			this.context = context;
			this.action = action;
			this.contentId = id;
			this.type = type;
			this.value = bookmarkValue;
			this.profileId = profileId;
			this.uuid = uuid;
			this.comment = comment;
			this.callback = pCallback;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Actions are matched exactly and are case-sensitive. Any other action writes nothing,
			// but onPostExecute still invokes the callback.
			if (action.equals("SET")) {
				set();
			} else if (action.equals("DELETE")) {
				delete();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Reports the content id whether or not anything was written.
			if (callback != null) {
				callback.onResult(contentId);
			}
		}

		/**
		 * Copies all received fields into a new Bookmark, so the saved row carries profile, uuid
		 * and comment as well as type and value.
		 */
		private void set() {
			Bookmark bookmark = new Bookmark();
			bookmark.contentId = contentId;
			bookmark.type = type;
			bookmark.value = value;
			bookmark.uuid = uuid;
			bookmark.profileId = profileId;
			bookmark.comment = comment;

			BookmarkDomain.save(bookmark, context.getContentResolver());
		}

		private void delete() {
			// Deletion matches on content id and value only, with null as the third argument;
			// type, uuid, profile and comment are not used.
			BookmarkDomain.remove(context.getContentResolver(), Long.valueOf(contentId), Long.valueOf(value), null);
		}
	}
}
