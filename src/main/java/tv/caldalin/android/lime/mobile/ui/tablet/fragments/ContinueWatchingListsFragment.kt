/*
 * Handles taps on tablet continue-watching items, each either a bare domain object or a
 * ContentWithProgress wrapping one with a saved position. A movie tap passes the catalog check and
 * the PIN flow, then opens either a serial card or a movie screen. A programme tap loads the
 * channel, runs the channel access check, then opens the channel player. Every screen goes through
 * insertFragment onto the tablet fragment stack, with the resume position and whether progress
 * existed.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments

import android.os.Bundle
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.managers.OpenMetaContentManager
import tv.caldalin.android.lime.mobile.model.ContentWithProgress
import tv.caldalin.android.lime.mobile.ui.SplashActivity
import tv.caldalin.android.lime.mobile.ui.base.BaseContinueWatchingListsFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels.ChannelsFragment
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels.ParentChannels0Fragment
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies.ParentMovies1Fragment
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.serials.NewSerialFragment
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager.AccessToContentStateForChannel
import tv.caldalin.android.lime.mobile.utils.CheckCatalogUtil
import tv.caldalin.android.sdk.sdp.objects.MetaContent
import tv.caldalin.android.sdk.sdp.objects.MetaContentType

class ContinueWatchingListsFragment : BaseContinueWatchingListsFragment() {

    companion object {

        /**
         * Arguments start as an empty Bundle, so the fragment has a non-null arguments object even
         * though it takes no parameters.
         */
        @JvmStatic
        fun newInstance(): ContinueWatchingListsFragment {
            return ContinueWatchingListsFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
        resLayoutId = R.layout.fragment_continue_watching_lists
    }

    override fun onSelectMovie(obj: Any) {
        val mediaposition: Long
        // A ContentWithProgress gives its position multiplied by 1000, so 90 becomes 90000, and
        // sets the resume flag. A bare MetaContentDomain starts at 0. Any other type throws
        // ClassCastException.
        val videoDomain = if (obj is ContentWithProgress) {
            mediaposition = obj.mediaposition * 1000L
            obj.content as MetaContentDomain
        } else {
            val movieDomain = obj as MetaContentDomain
            mediaposition = 0
            movieDomain
        }

        // When isUCCatalog is false, the tap does nothing.
        if (CheckCatalogUtil.isUCCatalog) {
            // The lambda gets the item after the PIN step, and the item is cast back to
            // MetaContentDomain.
            OpenMetaContentManager.onItemClickWithPin(mContext, videoDomain) {

                val item = it as MetaContentDomain
                if (item.metaContent.type == MetaContentType.episode ||
                    item.metaContent.type == MetaContentType.series ||
                    item.metaContent.type == MetaContentType.season
                ) {
                    // Episodes, series and seasons go to the serial card. It receives the original
                    // obj, so it reads the unscaled position and the wrapper type itself.
                    showNewSerialCard(obj)
                } else {
                    // All other types open the movie screen with the id from the callback item,
                    // the provider from videoDomain, the scaled position and whether progress was
                    // present.
                    insertFragment(
                        ParentMovies1Fragment.newInstance(
                            item.metaContent.id,
                            videoDomain.providerId,
                            true, mediaposition, obj is ContentWithProgress
                        )
                    )
                }
            }
        }
    }

    override fun onSelectProgramm(obj: Any) {
        val mediaposition: Long
        // Unlike movies, a programme's position is passed as stored, without multiplying by 1000.
        val item = if (obj is ContentWithProgress) {
            mediaposition = obj.mediaposition.toLong()
            obj.content as EPGDomain
        } else {
            val eGPDomain = obj as EPGDomain
            mediaposition = 0
            eGPDomain
        }
        // The channel record is looked up by the EPG's channel id before the access check, because
        // that check needs the channel.
        val channel = ChannelDomain.load(mContext.contentResolver, item.epg.channelId.toLong())
        AccessToContentManager.getAccessToContentForChannel(
            mContext,
            channel,
            null,
            object : AccessToContentManager.IAccessChannelResult {
                // Opens the channel player inside its parent container with the EPG channel id,
                // the programme id, the resume position and the progress flag.
                override fun onAccessGranted(accessState: AccessToContentStateForChannel) {
                    insertFragment(
                        ParentChannels0Fragment.newInstance(
                            ChannelsFragment.newInstance(
                                0,
                                item.epg.channelId.toLong(),
                                0,
                                item.id,
                                mediaposition,
                                obj is ContentWithProgress
                            )
                        )
                    )
                }

                override fun onAccessDenied(accessState: AccessToContentStateForChannel) {
                    // A null access type restarts the app through SplashActivity;
                    // AccessToContentManager handles every other denial.
                    if (AccessToContentManager.isNullAccessType(accessState)) {
                        SplashActivity.restartAppReload(mContext)
                    } else
                        AccessToContentManager.onAccessDenied(mContext, accessState)
                }
            })
    }

    private fun showNewSerialCard(obj: Any?) {
        // A null obj returns without opening anything.
        val fullObj = obj ?: return
        var mediaposition: Long = 0
        // Only entries with saved progress are shown in landscape.
        val showInLandscape = fullObj is ContentWithProgress
        var video: MetaContent = if (fullObj is ContentWithProgress) {
            mediaposition = fullObj.mediaposition
            (fullObj.content as MetaContentDomain).metaContent
        } else {
            (fullObj as MetaContentDomain).metaContent
        }
        // Plain videos are not serial content, so no card is opened for them.
        if (video.type == MetaContentType.video) return

        insertFragment(NewSerialFragment.newInstance(video, mediaposition, showInLandscape))
    }

    /**
     * Each screen is stacked on top of the current one through the tablet activity cast from
     * mContextCaster.
     */
    private fun insertFragment(fragment: BaseFragment) {
        mContextCaster.castTablet().addFragmentOnTop(fragment)
    }
}
