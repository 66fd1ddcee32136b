/*
 * Turns a tap on a continue-watching entry into a new screen pushed on top of the tablet fragment
 * stack. An entry arrives either as a bare domain object or wrapped in ContentWithProgress. Each
 * handler unwraps it the same way, keeping the saved position and a flag that says whether a
 * wrapper was present. Movies go through OpenMetaContentManager.onItemClickWithPin and then open
 * either a serial card or a movie player. Programmes load their channel from the content resolver
 * and open an EPG player only after AccessToContentManager grants access.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments

import android.content.ContentResolver
import android.os.Bundle
import kotlin.jvm.JvmStatic
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.managers.OpenMetaContentManager
import tv.caldalin.android.lime.mobile.model.ContentWithProgress
import tv.caldalin.android.lime.mobile.ui.SplashActivity
import tv.caldalin.android.lime.mobile.ui.base.BaseContinueWatchingListsFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels.EpgPlayFragment
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels.ParentChannels2Fragment
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.MovieItemPlayFragment
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials.NewSerialFragment
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager
import tv.caldalin.android.sdk.sdp.objects.MetaContent
import tv.caldalin.android.sdk.sdp.objects.MetaContentType

class ContinueWatchingListsFragment : BaseContinueWatchingListsFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
        // Assigned after super.onCreate returns, so the base class's onCreate runs before this
        // layout id is set.
        resLayoutId = R.layout.fragment_continue_watching_lists
    }

    companion object {

        @JvmStatic
        fun newInstance(): ContinueWatchingListsFragment {
            // The arguments are an empty Bundle, and onCreate reads nothing from them.
            val fragment = ContinueWatchingListsFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onSelectMovie(obj: Any) {
        var metaContent: MetaContentDomain? = null
        var mediaPosition: Long = 0L

        // A ContentWithProgress wrapper carries the resume position, which is multiplied by 1000
        // here and later narrowed to Int (90 becomes 90000). A bare domain object starts at 0.
        if (obj is ContentWithProgress) {
            metaContent = obj.content as MetaContentDomain?
            mediaPosition = obj.mediaposition * 1000L
        } else {
            metaContent = obj as MetaContentDomain?
        }
        // The callback receives the item as o, and the type checks below read from o.
        // showNewSerialCard, however, unwraps the original obj again.
        OpenMetaContentManager.onItemClickWithPin(mContext, metaContent) { o ->
                val metaContentDomain = o as MetaContentDomain
                val metaContent = metaContentDomain.metaContent

                // Episodes, series and seasons open the serial card, and every other type opens
                // the single-movie player.
                if (metaContent.type == MetaContentType.episode || metaContent.type == MetaContentType.series || metaContent.type == MetaContentType.season) {
                    showNewSerialCard(obj)
                } else {
                    val filmDuration: Long
                    val kinopoisk_rating: Float
                    val imdb_rating: Float
                    val rating: Float
                    // A missing trailer URL becomes an empty string, so the player is always given
                    // a non-null trailer value.
                    val ext_trailer = if (metaContentDomain.trailerUrl != null) metaContentDomain.trailerUrl else ""
                    val id: Long = metaContent.id
                    val providerId = metaContentDomain.providerId
                    val title = metaContent.name
                    val filmUrl = metaContentDomain.filmUrl
                    val genres = metaContentDomain.genresIds

                    val enable = metaContentDomain.isPurchased
                    filmDuration = metaContentDomain.filmDuration.toLong()
                    val logo = metaContentDomain.logo
                    kinopoisk_rating = metaContentDomain.kinopoiskRating
                    imdb_rating = metaContentDomain.imdbRating
                    rating = metaContentDomain.rating

                    // The last argument tells the player whether obj was a ContentWithProgress,
                    // alongside the scaled position.
                    insertFragment(
                        MovieItemPlayFragment.newInstance(
                            id,
                            providerId,
                            title,
                            filmUrl,
                            ext_trailer,
                            genres,
                            enable,
                            filmDuration,
                            logo,
                            kinopoisk_rating,
                            imdb_rating,
                            rating,
                            mediaPosition.toInt(),
                            (obj is ContentWithProgress)
                        )
                    )
                }
        }
    }

    override fun onSelectProgramm(obj: Any) {
        val epgDomain: EPGDomain?
        var mediaPosition: Long = 0L
        // Unlike onSelectMovie, the wrapper's mediaposition is passed on here without being
        // multiplied.
        if (obj is ContentWithProgress) {
            epgDomain = obj.content as EPGDomain?
            mediaPosition = obj.mediaposition
        } else {
            epgDomain = obj as EPGDomain?
        }

        val channel: ChannelDomain?
        val contentResolver: ContentResolver? = mContext.contentResolver
        // The channel is looked up by the programme's channelId. If epgDomain is null, the !!
        // throws before any access check runs.
        channel = ChannelDomain.load(contentResolver, epgDomain!!.epg.channelId.toLong())

        AccessToContentManager.getAccessToContentForChannel(mContext, channel, null, object : AccessToContentManager.IAccessChannelResult {
            override fun onAccessGranted(accessState: AccessToContentManager.AccessToContentStateForChannel) {
                // The EPG player is wrapped in ParentChannels2Fragment before it is pushed. The
                // recorded-program URL is null when the programme has no nPVR record.
                insertFragment(ParentChannels2Fragment.newInstance(  EpgPlayFragment.newInstance(
                        epgDomain.epg.channelId, epgDomain.id,
                        epgDomain.recordedProgram?.npvrRecord?.dvrProgramUrl, 0, 0,
                        mediaPosition, (obj is ContentWithProgress)
                )))
            }

            override fun onAccessDenied(accessState: AccessToContentManager.AccessToContentStateForChannel) {
                // A denial with a null access type restarts the app through SplashActivity instead
                // of going to AccessToContentManager.onAccessDenied.
                if (AccessToContentManager.isNullAccessType(accessState)) {
                    SplashActivity.restartAppReload(mContext)
                    return;
                }

                AccessToContentManager.onAccessDenied(mContext, accessState);
            }
        })




    }

    /**
     * Every screen opened from this list passes through here and is added on top of the tablet
     * fragment stack reached through mContextCaster.
     */
    private fun insertFragment(fragment: BaseFragment) {
        mContextCaster.castTablet()
            .addFragmentOnTop(fragment)
    }

    /**
     * Reads the saved position without scaling it and passes it, with the wrapper flag, to
     * NewSerialFragment.
     */
    private fun showNewSerialCard(obj: Any) {
        var metaContent: MetaContent? = null
        var mediaPosition: Long = 0

        if (obj is ContentWithProgress) {
            val contentWithProgress = obj
            val metaContentDomain = contentWithProgress.content as MetaContentDomain
            metaContent = metaContentDomain.metaContent
            mediaPosition = contentWithProgress.mediaposition
        } else {
            val metaContentDomain = obj as MetaContentDomain
            metaContent = metaContentDomain.metaContent
        }

        if (metaContent!!.type == MetaContentType.video) {
            // TODO error not support
        } else {
            val fr = NewSerialFragment.newInstance(
                metaContent,
                mediaPosition,
                (obj is ContentWithProgress)
            )
            insertFragment(fr)
        }
    }
}
