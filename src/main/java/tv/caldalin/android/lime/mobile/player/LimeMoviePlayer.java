/*
 * Hosts a movie player built on ZalaMoviePlayer that keeps one shared instance, starts videos with
 * an audio-track or resume-position choice, and shows user bookmarks on the media controller.
 * Bookmark markers load in two stages: onPlayerPrepared resumes a repeating executor, which waits
 * until the controller reports a non-zero duration and then calls loadBookmarksPositions. Bookmark
 * reads and writes run on the BaseApp thread pool, and their UI effects are posted back through
 * handleResult. Adding or deleting a bookmark updates both the DAO and the local BookmarkDomain
 * store, then reloads the markers. The SmartMedia listener set up in the constructor supplies
 * track language names and turns metadata URL handling into no-ops.
 */
package tv.caldalin.android.lime.mobile.player;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.BookmarkDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.CustomLanguagesDomain;
import tv.caldalin.android.lime.mobile.managers.ConfigManager;
import tv.caldalin.android.lime.mobile.model.CaldaLinLangsDictionary;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog;
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.sdp.dao.BookmarkDAO;
import tv.caldalin.android.sdk.sdp.objects.Bookmark;
import tv.caldalin.android.sdk.sdp.objects.Profile;
import tv.caldalin.android.sdk.smartmedia.SmartMediaManager;
import tv.caldalin.android.sdk.smartmedia.data.Event;
import tv.caldalin.android.smartplayer.enums.ECareStatisticStatus;
import tv.caldalin.android.smartplayer.listener.PlayerListener;
import tv.caldalin.android.smartplayer.listener.SmartMediaListener;
import tv.caldalin.android.smartplayer.managers.DelayedRepeatableActionExecutor;

public class LimeMoviePlayer extends ZalaMoviePlayer {

    private String TAG = LimeMoviePlayer.class.getName();
    /**
     * Run by bookmarksHandler on each repeat. While the player is prepared but the duration is
     * still 0, it does nothing, so the executor fires again. Once a duration exists it loads
     * bookmarks and pauses itself, so markers load once per prepare. If the player is not prepared
     * it simply stops.
     */
    private DelayedRepeatableActionExecutor.DelayedRepeatableActionListener bookmarksHandlerListener = new DelayedRepeatableActionExecutor.DelayedRepeatableActionListener() {
        @Override
        public void run() {
            if (isPrepared()) {
                if (myMediaController.getDuration() == 0) {
                    // keep polling until the duration is known
                } else {
                    loadBookmarksPositions();
                    bookmarksHandler.pause();
                }
            } else {
                bookmarksHandler.pause();
            }
        }
    };
    public boolean autoCurrentBitrateVisible;
    /**
     * Declared after bookmarksHandlerListener because field initializers run in textual order;
     * reversed, the executor would receive a null listener. It is resumed in onPlayerPrepared and
     * paused by its own listener, and 500 is passed as its delay.
     */
    private DelayedRepeatableActionExecutor bookmarksHandler = new DelayedRepeatableActionExecutor(500, bookmarksHandlerListener);

    /**
     * initSmartMediaListener must run after super() so that it assigns smartMediaListener on the
     * fully built base player.
     */
    public LimeMoviePlayer(FragmentActivity activity, View root, ZalaPlayerScreenUtils zalaPlayerScreenUtils, boolean b) {
        super(activity, root, zalaPlayerScreenUtils, b);
        initSmartMediaListener();
        autoCurrentBitrateVisible = PreferenceUtils.getAutoCurrentBitrateVisible();
    }

    /**
     * Lazily creates the shared moviePlayer using the activity's decor view as root, with screen
     * recording disabled or not per ConfigManager. Later calls return the existing instance
     * whatever activity is passed; updateAllViews replaces it.
     */
    public static ZalaMoviePlayer getInstance(FragmentActivity activity) {
        if (moviePlayer == null) {
            if (activity.getWindow().getDecorView() != null) {
                boolean screenRecordDisabled = ConfigManager.Companion.getInst().screenRecordDisabled();
                moviePlayer = new LimeMoviePlayer(activity, activity.getWindow().getDecorView(),
                        new LimePlayerScreenUtils(activity), screenRecordDisabled);
            }
        }
        return moviePlayer;
    }

    @Override
    public void onPlayerPrepared() {
        super.onPlayerPrepared();
        bookmarksHandler.resume();
    }

    /**
     * Clears the markers so the next video does not show this one's bookmarks.
     */
    @Override
    public void onStop() {
        super.onStop();
        myMediaController.setBookmarks(new ArrayList<>());
    }

    /**
     * Reads on a pool thread every local BookmarkDomain row for the current videoId, collects
     * their bookmark objects into a raw list, and hands that list to the controller through
     * handleResult. If loading throws, an empty result runnable is posted and the controller keeps
     * its previous markers. profileId is computed but is not used in the query.
     */
    public void loadBookmarksPositions()
    {
        Profile curProfile = DataCache.getInst().getCurProfile();
        final Long profileId = (curProfile == null ? null : curProfile.getId());

        BaseApp.getThreadPoolScheduler().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<BookmarkDomain> bookmarkDomains = BookmarkDomain.loadAllByContentId(activity.getContentResolver(), videoId, null);
                    final List bookmarks = new ArrayList<>();
                    for (BookmarkDomain bookmarkDomain: bookmarkDomains) {
                        bookmarks.add(bookmarkDomain.bookmark);
                    }
                    BaseApp.getThreadPoolScheduler().handleResult(new Runnable() {
                        @Override
                        public void run() {
                            myMediaController.setBookmarks(bookmarks);
                        }
                    });
                } catch (Exception ex) {
                    BaseApp.getThreadPoolScheduler().handleResult(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        });
    }

    /**
     * Captures the profile id, device UID and position on the calling thread, before the pool
     * thread runs, so the saved bookmark matches the moment of the tap. The position is cut to
     * whole seconds: 3725400 becomes 3725.
     */
    @Override
    public void addBookmark() {

        Profile curProfile = DataCache.getInst().getCurProfile();
        final Long profileId = (curProfile == null ? null : curProfile.getId());

        final String uuid = MetaDataManager.Companion.getInst().getUID();
        final long currentPosSec = getCurrentPosition() / 1000;

        BaseApp.getThreadPoolScheduler().execute(new Runnable() {
            @Override
            public void run() {
                // The remote DAO write comes first; if it throws, the local save and the dialog
                // are skipped and the error is only logged.
                BookmarkDAO bookmarkDAO = (BookmarkDAO)MetaDataManager.Companion.getFactoryDAO().getBookmarkDAO();
                try {
                    bookmarkDAO.setBookmark(videoId, BookmarkDomain.ContentType.VIDEOMOVIE.name(), currentPosSec, profileId, "");
                    Bookmark domain = new Bookmark();
                    domain.contentId = videoId;
                    domain.type = BookmarkDomain.ContentType.VIDEOMOVIE.name();
                    domain.value = currentPosSec;
                    domain.profileId = profileId;
                    domain.comment = "";
                    domain.uuid = uuid;
                    // updateTime is wall-clock epoch milliseconds from Date.getTime().
                    domain.updateTime = (new Date()).getTime();
                    BookmarkDomain.save(domain, activity.getContentResolver());
                    BaseApp.getThreadPoolScheduler().handleResult(new Runnable() {
                        @Override
                        public void run() {
                            // Splits seconds into h:m:s for the message, e.g. 3725 -> 1 hour,
                            // (3725 % 3600) / 60 = 2 minutes, 125 % 60 = 5 seconds, shown as
                            // 01:02:05.
                            int hour = (int) (currentPosSec / 3600);
                            int min = (int) ((currentPosSec % 3600) / 60);
                            int sec = (int) ((currentPosSec % 3600) % 60);
                            ADialog newDialog = AlertDialogFragment.newInstanceOk(
                                    activity.getString(R.string.dialog_title_alert),
                                    activity.getString(R.string.message_bookmark_pos_added, String.format("%02d:%02d:%02d", hour, min, sec)),
                                    new ADialog.ABtnListener() {
                                        @Override
                                        public void doOkClick() {
                                            // Markers reload only after the user confirms the
                                            // dialog, not right after the save.
                                            loadBookmarksPositions();
                                        }
                                    });
                            ((ABaseActivity) activity).showDialog(newDialog);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e(TAG, ex.getMessage());
                }
            }
        });
    }

    /**
     * Deletes the bookmark at the given position (seconds) for the current video, first through
     * the DAO for the current profile and then from the local store, and reloads markers on
     * success. If the DAO call throws, the local row stays and nothing reloads.
     */
    @Override
    public void deleteBookmark(final long value) {

        Profile curProfile = DataCache.getInst().getCurProfile();
        final Long profileId = (curProfile == null ? null : curProfile.getId());

        BaseApp.getThreadPoolScheduler().execute(new Runnable() {
            @Override
            public void run() {
                BookmarkDAO bookmarkDAO = (BookmarkDAO)MetaDataManager.Companion.getFactoryDAO().getBookmarkDAO();
                try {
                    bookmarkDAO.deleteBookmark(profileId, videoId, value);
                    BookmarkDomain.remove(activity.getContentResolver(),videoId, value, null);
                    BaseApp.getThreadPoolScheduler().handleResult(new Runnable() {
                        @Override
                        public void run() {
                            loadBookmarksPositions();
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e(TAG, ex.getMessage());
                }
            }
        });
    }

    /**
     * Ignores reload requests for videos other than the one now loaded.
     */
    @Override
    public void reloadBookmarks(long cVideoId) {
        if (cVideoId == videoId) {
            loadBookmarksPositions();
        }
    }

    /**
     * Replaces the shared instance with a new player bound to the given activity, leaving this
     * instance's state behind. Later getInstance calls return the new one.
     */
    @Override
    public void updateAllViews(FragmentActivity activity) {
        boolean screenRecordDisabled = ConfigManager.Companion.getInst().screenRecordDisabled();
        moviePlayer = new LimeMoviePlayer(activity,
                activity.getWindow().getDecorView(), new LimePlayerScreenUtils(activity), screenRecordDisabled);
    }

    @Override
    public void sendOttSpy(ECareStatisticStatus status) {
        super.sendOttSpy(status);
    }

    @Override
    public void sendStatsMetaContentAction(long programIdentificator, String programTitle, int contentType) {
        super.sendStatsMetaContentAction(programIdentificator, programTitle, contentType);
    }

    @Override
    public void sendJoinTimeEvent(long loadTime) {
        super.sendJoinTimeEvent(loadTime);
    }

    /**
     * Stores the new video's state, shows the preview-size player and clears the controller's
     * bitrate, audio, progress, time and bookmarks; markers return after prepare via
     * bookmarksHandler. Track choice: hasOneVideo with a non-null url uses the given track if
     * non-zero, otherwise track 1 only when isMediaPositionExist(true) reports no saved position;
     * with a saved position this method starts nothing itself. In the other case a track of 0
     * becomes 1.
     */
    @Override
    public void startFirstUrl(FragmentActivity activity, String url, long videoId, String title, int videoAudioTrackNum, boolean hasOneVideo, long duration, PlayerListener playerListener) {
        this.activity = activity;
        this.videoUrl = url;
        this.videoId = videoId;
        this.purchased = hasOneVideo;
        this.filmDuration = duration;
        this.playerListener = playerListener;
        toPreviewSize();
        showPlayer();
        setTitle("");
        setLogo(title);
        addListener();
        isMediaPositionNotChanged();
        if (myMediaController != null) {
            myMediaController.resetBitrate();
            myMediaController.resetAudioStream();
            myMediaController.resetOnlineProgress();
            myMediaController.resetTime();
            myMediaController.resetProgress();
            myMediaController.setBookmarks(new ArrayList<>());
        }
        if (hasOneVideo && url != null) {
            if (videoAudioTrackNum != 0) {
                startFirstUrl(videoAudioTrackNum);
            } else {
                if (!isMediaPositionExist(true))
                    startFirstUrl(1L);
            }
        } else
            startFirstUrl((videoAudioTrackNum == 0 ? 1 : videoAudioTrackNum));
    }

    /**
     * Same flow as startFirstUrl, but for switching content. Live content does not call
     * showPlayer, the controller also refreshes play/pause and restarts its messages, and an empty
     * url counts as missing. When purchased content has a saved position and no explicit track,
     * playback is stopped instead of started. It always returns true.
     */
    @Override
    public boolean startNewUrl(String videoUrl, long videoId, String title, String name, boolean isLive, boolean purchased, long filmDuration, PlayerListener playerListener, int audioTrackNum) {
        isMediaPositionNotChanged();
        this.videoId = videoId;
        this.videoUrl = videoUrl;
        this.purchased = purchased;
        this.filmDuration = filmDuration;
        this.playerListener = playerListener;
        setLogo(title);
        setTitle(name);
        if (!isLive)
            showPlayer();
        addListener();
        if (myMediaController != null) {
            myMediaController.resetBitrate();
            myMediaController.resetAudioStream();
            myMediaController.resetOnlineProgress();
            myMediaController.resetTime();
            myMediaController.resetProgress();
            myMediaController.updatePausePlay();
            myMediaController.messageRestartAll();
            myMediaController.setBookmarks(new ArrayList<>());
        }
        if (purchased && !TextUtils.isEmpty(videoUrl)) {
            if (audioTrackNum != 0) {
                startNewUrl(audioTrackNum);
            } else {
                if (!isMediaPositionExist(true))
                    startNewUrl(1L);
                else
                    stop();
            }
        } else
            startNewUrl((audioTrackNum == 0 ? 1 : audioTrackNum));
        return true;
    }

    @Override
    public boolean isMediaPositionNotChanged() {
        return super.isMediaPositionNotChanged();
    }

    @Override
    public boolean isMediaPositionExist(boolean schowLastPosition) {
        return super.isMediaPositionExist(schowLastPosition);
    }

    @Override
    public boolean isMediaPositionProgramExist(boolean schowLastPosition, long programIdentificator) {
        return super.isMediaPositionProgramExist(schowLastPosition, programIdentificator);
    }

    @Override
    public boolean isMediaPositionProgramExistFromOtherChannel(boolean schowLastPosition, long epgId, String lastUrl, long playedChannelId, long playedEpgId, int epgType, String channelName, boolean isAutoPlay) {
       return super.isMediaPositionProgramExistFromOtherChannel(schowLastPosition, epgId, lastUrl, playedChannelId, playedEpgId, epgType, channelName, isAutoPlay);
    }

    private void initSmartMediaListener() {
        // SmartMedia callbacks for this player: only track naming and advertisement clearing do
        // work. Metadata URLs are never recognised, the load and set calls are empty, and
        // getOrCreateMetadataUrl hands back the stream URI unchanged.
        smartMediaListener = new SmartMediaListener() {
            List<Event> advEvents = null;
            Uri metadataUri;
            Uri streamUri;
            SmartMediaManager smartMediaManager = new SmartMediaManager();

            // Name lookup order: null activity -> natLang; a CustomLanguagesDomain row keyed by
            // iso639 -> its language name; otherwise the CaldaLinLangsDictionary lookup with
            // natLang as fallback, or natLang when iso639 is null.
            @Override
            public String getFriendlyNameForTrack(String iso639, String natLang) {
                if (activity == null)
                    return natLang;

                CustomLanguagesDomain customLanguagesDomain = CustomLanguagesDomain.loadByExternalId(activity.getContentResolver(), iso639);
                if (customLanguagesDomain != null) {
                    return customLanguagesDomain.language.name;
                } else {
                    if (iso639 != null) {
                        return CaldaLinLangsDictionary.Companion.findNatLangByCode(iso639, natLang);
                    } else {
                        return natLang;
                    }
                }
            }
            @Override
            public boolean isMetadataUrl(Uri uri) {
                return false;
            }

            @Override
            public void loadUrlFromMetadata(long startTime, long endTime, IMetaDataUriUpdateListener iMetaDataUriUpdateListener) {

            }

            @Override
            public void loadUrlFromMetadata(Double tTime, IMetaDataUriUpdateListener iMetaDataUriUpdateListener) {

            }

            @Override
            public void loadUrlFromMetadata(Uri uri, Map<String, String> map, IMetaDataUriUpdateListener iMetaDataUriUpdateListener) {

            }

            // Always sets an empty advertisement list, so no ad markers are shown whatever the
            // time range.
            @Override
            public void loadAdvertisementFromMetadata(long startTime, long endTime) {
                myMediaController.setAdvertesementPositions(new ArrayList<>());
            }

            @Override
            public void setMetadataUrl(Uri uri) {

            }

            @Override
            public Uri getOrCreateMetadataUrl(Uri videoURL) {
                return videoURL;
            }
        };
    }
}
