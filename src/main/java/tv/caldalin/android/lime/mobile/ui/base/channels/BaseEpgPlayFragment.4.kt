package tv.caldalin.android.lime.mobile.ui.base.channels

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import org.joda.time.DateTime
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerEpgUtils
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.enums.EAppMode
import tv.caldalin.android.lime.mobile.enums.EMessageType
import tv.caldalin.android.lime.mobile.enums.EMyItem
import tv.caldalin.android.lime.mobile.event.LiveEvent
import tv.caldalin.android.lime.mobile.event.LiveEvents
import tv.caldalin.android.lime.mobile.listener.EpgPlayListener
import tv.caldalin.android.lime.mobile.listener.OnMoveAndResizeCallback
import tv.caldalin.android.lime.mobile.loaders.async.LoadChannelsEpgByChannel
import tv.caldalin.android.lime.mobile.loaders.async.LoadChannelsFromServer
import tv.caldalin.android.lime.mobile.managers.AuthorizationWithWebFormManager
import tv.caldalin.android.lime.mobile.managers.CheckSubscriptionManager
import tv.caldalin.android.lime.mobile.managers.ConfigManager
import tv.caldalin.android.lime.mobile.managers.ExternalDisplayManager
import tv.caldalin.android.lime.mobile.managers.NotificationManager
import tv.caldalin.android.lime.mobile.managers.dataManagers.DRMManager
import tv.caldalin.android.lime.mobile.managers.dataManagers.EpgManager
import tv.caldalin.android.lime.mobile.player.ControlLimeChannelPlayer
import tv.caldalin.android.lime.mobile.player.LimeChannelPlayer
import tv.caldalin.android.lime.mobile.player.LimeMoviePlayer
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.SettingsServicesFragment
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.my.ParentMy1Fragment
import tv.caldalin.android.sdk.sdp.objects.DRMToken
import tv.caldalin.android.smartplayer.enums.EAppVariant
import tv.caldalin.android.smartplayer.objects.ReconnectPlayPlayerService
import tv.caldalin.android.smartplayer.player.ChannelPlayer

abstract class BaseEpgPlayFragment : BaseListLoaderFragment<List<EPGDomain>>(), View.OnKeyListener, EpgPlayListener, OnMoveAndResizeCallback, CheckSubscriptionManager.CheckSubscriptionCallback, ExternalDisplayManager.ExternalDisplayPeriodicallyChecker {

    companion object {
        private const val MSG_UNBAN_CHANNEL = 0
        private const val ARGS_CHANNEL_ID = "ARGS_CHANNEL_ID"
        private const val ARGS_SELECTED_EPG_ID = "ARGS_SELECTED_EPG_ID"

        private var banPlaying = false
    }

    private var argMediaPosition: Long = 0
    private var mSelectedEpgDomainId: Long = 0
    private var mSelectedEpgDomain: EPGDomain? = null
    private var mPlayingChannel: ChannelDomain? = null
    private var isNpvrEpg: Boolean = false
    private var categoryId: Long = 0
    private var mIsRecord: Boolean = false
    private var mRecordIncMin: Int = 0
    internal var mRecordDecMin: Int = 0
    internal var mEpgProgressRelative: Int = 0
    protected var mChannelLoaderId: Int = 0
    private var mPositionPrev: Int = 0
    private var mPositionNext: Int = 0

    protected lateinit var controlLimeChannelPlayer: ControlLimeChannelPlayer
    private lateinit var externalDisplayManager: ExternalDisplayManager
    private var mSelectedRecordProgramUrl: String? = null
    private var mDisablePlayerOnExternalDisplay: Boolean = false

    private var isDestroy: Boolean = false
    private var mChannelId: Long = 0
    private var channelPosition: Int = 0
    private var fromContinueWatching: Boolean = false
    private val handler: Handler
    private val epgPlayStateLoaderCallbacks: LoaderManager.LoaderCallbacks<*>

    private val receiver: BroadcastReceiver

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        controlLimeChannelPlayer = ControlLimeChannelPlayer(mContext, this)

        initScreenParams()

        mSwipeRefreshLayout?.let {
            it.setDistanceToTriggerSync(2)
        }

        val args = Bundle()
        args.putLong(ARGS_CHANNEL_ID, mChannelId)
        args.putLong(ARGS_SELECTED_EPG_ID, mSelectedEpgDomainId)

        btnShowServices?.setOnClickListener { showServices(it) }

        mContext.supportLoaderManager.restartLoader(mChannelLoaderId, args, epgPlayStateLoaderCallbacks)

        NotificationManager.getInstance(mContext).eventDisableContent
                .observe(viewLifecycleOwner, Observer {
                    // The flag lives in the companion object, so the ban applies to every instance
                    // of this fragment, not only this one.
                    banPlaying = true
                    checkPlayerStatus()
                })

        NotificationManager.getInstance(mContext).singleEventBanChannel.observe(viewLifecycleOwner, Observer {
            val id = it.getContentIfNotHandled()
            // Only a ban on the channel shown here reloads its state. Events already handled
            // return null and are ignored.
            if (id == null || mChannelId != id) return@Observer
            mContext.supportLoaderManager.restartLoader(mChannelLoaderId, args, epgPlayStateLoaderCallbacks)
        })

        // Home-network checks are only wired up when live playback outside the home network is
        // denied. Setting the event afterwards triggers a first check.
        if (ConfigManager.inst.denyPlayingLiveOutsideNetwork()) {
            LiveEvents.eventIsHomeNetwork.observe(viewLifecycleOwner, Observer {
                setHomeNetwork(it)
                if (it != null)
                    controlLimeChannelPlayer.setIsHomeNetwork(it)
                // Adapter rows depend on the home-network state, so they are redrawn whenever it
                // changes.
                mAdapter?.notifyDataSetChanged()
            })
            LiveEvents.eventCheckNetworkChanged.value = LiveEvent(true)
        }
    }

    fun showServices(v: View) {
        v.isEnabled = false
        // The button stays disabled for 1.5 s to absorb repeated taps. It is only re-enabled if
        // the fragment is still attached.
        Handler().postDelayed(
                {
                    if (isAdded) {
                        v.isEnabled = true
                    }
                },
                1500
        )

        val activity = mContextCaster.castTablet()
        // This screen is closed first, and then the services screen is opened on top of the
        // remaining stack.
        activity.onBackPressed()
        if (EAppVariant.isUseWebFormForLogin(BaseBuildConfigConstants.APP_VARIANT)) {
            AuthorizationWithWebFormManager.showWebForm(mContext)
        } else {
            if (BaseApp.getInstance().appMode == EAppMode.PHONE_MODE) {
                activity.addFragmentOnTop(SettingsServicesFragment.newInstance())
            } else {
                activity.addFragmentOnTop(ParentMy1Fragment.newInstance(EMyItem.SERVICES) as BaseFragment)
            }
        }
    }

    /**
     * Playback is blocked while an external display is connected. A player that is already showing
     * is stopped and hidden, and the user is told why.
     */
    override fun onExternalDisplayCheckState(connected: Boolean) {
        val player = controlLimeChannelPlayer.getChannelPlayerInstance(activity) as ChannelPlayer
        if (connected) {
            mDisablePlayerOnExternalDisplay = true
            if (player.isPlayerShown) {
                player.stop()
                controlLimeChannelPlayer.hidePlayer()
                mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT,
                        getString(R.string.error_playback_when_external_display_connected))
            }
        } else {
            mDisablePlayerOnExternalDisplay = false
        }
    }

    override fun onResume() {
        super.onResume()
        val intentFilter = IntentFilter()
        intentFilter.addAction(ReconnectPlayPlayerService.EVENT_RECONNECT_TO_INTERNET_RECEIVER)
        intentFilter.addAction(LoadChannelsFromServer.ACTION_RELOAD_CHANNELS_COMPLETE)
        intentFilter.addAction(LoadChannelsEpgByChannel.ACTION_RELOAD_CHANNEL_EPGS_COMPLETE)
        // The receiver is registered on every resume and unregistered in onPause, except in
        // picture-in-picture.
        context?.registerReceiver(receiver, intentFilter)

        externalDisplayManager.registerPeriodicallyChecker(this)

        controlLimeChannelPlayer.onResume()
    }

    override fun onPause() {
        super.onPause()
        // In picture-in-picture the fragment pauses but video keeps playing. The receiver, display
        // checker and player stay active, so the matching registration in onResume is not undone
        // here.
        if (Build.VERSION.SDK_INT >= 26 && mContext.isInPictureInPictureMode)
            return

        context?.unregisterReceiver(receiver)

        externalDisplayManager.unregisterPeriodicallyChecker()

        controlLimeChannelPlayer.onPause()
    }

    override fun onStop() {
        super.onStop()
        controlLimeChannelPlayer.onStop()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        destroyLoaders()
        isDestroy = true
        // The shared player singletons are torn down only when the activity is staying open. A
        // finishing activity skips this step.
        if (!mContext.isFinishing) {
            val player = LimeChannelPlayer.getInstance(mContext) as LimeChannelPlayer
            val player2 = LimeMoviePlayer.getInstance(mContext) as LimeMoviePlayer
            player.stop()
            player.hidePlayer()
            player.onDestroy()
            player2.onDestroy()
        }
        // A pending unban message must not run after the view is gone.
        handler.removeMessages(MSG_UNBAN_CHANNEL)
    }

    override fun onDestroy() {
        // The player control is destroyed only when the activity is not finishing, the same
        // condition used in onDestroyView.
        if (!mContext.isFinishing) {
            controlLimeChannelPlayer.onDestroy()
        }
        super.onDestroy()
    }

    private fun startFirstChannel() {
        // An id of 0 means no programme was selected, so playback starts without one.
        if (mSelectedEpgDomainId != 0L) {
            // nPVR recordings are looked up through a separate call. Either lookup falls back to
            // starting with no programme when it fails.
            if (isNpvrEpg) {
                getNpvrEpg()
            } else {
                EpgManager().getEpgById(mSelectedEpgDomainId, object : EpgManager.ICallback<EPGDomain> {
                    override fun onSuccess(programm: EPGDomain?) {
                        initFirstEpg(programm)
                    }

                    override fun onError(e: Throwable) {
                        initFirstEpg(null)
                    }
                })
            }
        } else {
            initFirstEpg(null)
        }
    }


    private fun resetPositions() {
        mPositionNext = 0
        mPositionPrev = 0
    }

    private fun getNpvrEpg() {
        EpgManager().loadNpvrByEpgId(mSelectedEpgDomainId, object : EpgManager.ICallback<EPGDomain> {
            override fun onSuccess(programm: EPGDomain?) {
                initFirstEpg(programm)
            }

            override fun onError(e: Throwable) {

                initFirstEpg(null)
            }
        })
    }

    internal fun initFirstEpg(mSelectedEpgDomain: EPGDomain?, progress: Long, isResumePlay: Boolean = false) {
        controlLimeChannelPlayer.initFirstUrl(mChannelId, mSelectedEpgDomain, mSelectedRecordProgramUrl,
                categoryId, channelPosition, progress, isResumePlay)
        if (mSelectedEpgDomain != null) {
            // Without a known playing channel, both time-shift and pause-live are turned off
            // whatever the programme allows.
            val tstvAvailable = mPlayingChannel != null && mPlayingChannel!!.isAccessPrevious
            val pauseLiveAvailable = mPlayingChannel != null && mPlayingChannel!!.isAccessPause
            controlLimeChannelPlayer.setTstvAvailable(tstvAvailable && ContentWorkerEpgUtils.isTstvAvailable(mSelectedEpgDomain, mPlayingChannel))
            controlLimeChannelPlayer.setPauseliveAvailable(pauseLiveAvailable && ContentWorkerEpgUtils.isPauseliveAvailable(mSelectedEpgDomain, mPlayingChannel))

            // A pause-live session is kept only when the programme has status 0 and pause-live was
            // just enabled. In every other case the session id is reset to 0.
            if (ContentWorkerEpgUtils.getStatusEpg(mSelectedEpgDomain) == 0 && controlLimeChannelPlayer.isPauseliveAvailable) {
                controlLimeChannelPlayer.pauseLiveSessionId = mSelectedEpgDomain.id
            } else {
                controlLimeChannelPlayer.pauseLiveSessionId = 0
            }
        }
        controlLimeChannelPlayer.setDrmToken(mSelectedEpgDomain)
        controlLimeChannelPlayer.startFirstUrl()
        updateChannelTitle(controlLimeChannelPlayer.selectedChannelName)
        reloadEpg()
    }

    private fun initFirstEpg(mSelectedEpgDomain: EPGDomain?, isResumePlay: Boolean = false) {
        // EPG callbacks can arrive after the fragment is removed, and the player must not be
        // started for a detached fragment.
        if (!isAdded) {
            return
        }

        // Neighbour positions belong to the previous programme and are cleared before a new one is
        // chosen.
        resetPositions()

        this.mSelectedEpgDomain = mSelectedEpgDomain

        if (mIsRecord) {
            controlLimeChannelPlayer.setPlayRecordParams(mRecordIncMin, mRecordDecMin)
        }

        if (fromContinueWatching) {
            if (mSelectedEpgDomain == null) {
                // A continue-watching entry without a programme starts from position zero, since
                // there is no start time to measure from.
                initFirstEpg(mSelectedEpgDomain, 0, isResumePlay)
                return
            }

            // The relative progress is the stored media position minus the programme start, both
            // in milliseconds. A position 90000 ms after the start gives 90000. The result is cut
            // to Int, so it only holds for offsets below about 24 days.
            mEpgProgressRelative = (argMediaPosition - mSelectedEpgDomain.epg.startDate.time).toInt()
            initFirstEpg(mSelectedEpgDomain, argMediaPosition, isResumePlay)

        } else {
            // Normal starts wait until the fragment is at least STARTED. The resume path runs at
            // once with the stored position.
            lifecycleScope.launchWhenStarted {
                initFirstEpg(mSelectedEpgDomain, 0, isResumePlay)
            }
        }
    }

    private fun updateDrmToken(epg: EPGDomain?) {
        if (epg == null)
            return
        var token = controlLimeChannelPlayer.getDrmTokenForEpg(epg)
        // Reload the token when it expires within the next five minutes
        if(token != null && !DateTime(token.expiration).minusMinutes(5).isAfterNow) {
            val channelId = epg.epg.channelId ?: 0L
            // The first listed action is reused for the reload request. When the token has no
            // actions this is null, and the non-null assertion below throws before any request is
            // sent.
            var action = if(token.actions != null && token.actions.isNotEmpty()) token.actions[0] else null
            DRMManager()
                    .loadDrmToken(
                            context!!, null, channelId,
                            "widevine",
                            "remote_channel",
                            action!!,
                            object : DRMManager.ICallback<DRMToken> {
                                override fun onSuccess( drmToken: DRMToken?) {
                                   controlLimeChannelPlayer.updateDrmToken(drmToken)
                                }

                                override fun onError(error: Throwable) {
                                    controlLimeChannelPlayer.setDrmParams(null)
                                }
                            })
        }
        // The current token is applied right away, even when a reload has just been started. The
        // reload callback later passes its result to updateDrmToken or clears the DRM params on
        // error.
        controlLimeChannelPlayer.setDrmToken(token)
    }

    private fun reloadEpg() {
        if (mContext != null) {
            val supportLoaderManager = mContext.supportLoaderManager
            supportLoaderManager?.restartLoader(mCustomRandomIdLoader, null, this)
        }
    }

}
