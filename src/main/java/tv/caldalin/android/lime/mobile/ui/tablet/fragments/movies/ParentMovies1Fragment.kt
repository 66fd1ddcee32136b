/*
 * Tablet parent screen for a single movie, with a menu frame (parentFrameMenu1) and a content
 * frame (parentFrameContent1) of BaseParentFragment. The factories write the movie id, provider,
 * start-play flag, optional progress and continue-watching flag into a Bundle. onCreate reads them
 * back into fields, and getMenuFragment turns them into a MovieItemInfoFragment unless mMenuF
 * already holds a menu. No content fragment is supplied.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies

import android.os.Bundle
import android.view.View

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseParentFragment

/**
 * Основной фрагмент списка фильмов для планшетов
 *
 */
class ParentMovies1Fragment : BaseParentFragment() {

    protected var mMovieId: Long = 0L
    protected var mProviderId: Long = 0L
    protected var mStartPlayContent = false
    protected var mMovieProgress: Int = 0
    protected var fromContinueWatching: Boolean = false

    init {
        // Set in init so both values are in place from construction, before any lifecycle
        // callback.
        filterVisibilityMode = View.GONE
        mResIdLayout = R.layout.fragment_base_parent1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing keys fall back to Bundle defaults: 0 for ids and progress and false for the
        // flags. For example, initArgs(5, 2, true, null) writes no progress key, so mMovieProgress
        // stays 0.
        arguments?.let {
            mMovieProgress = it.getInt(ARGS_MOVIE_PROGRESS)
            mMovieId = it.getLong(ARGS_MOVIE_ID)
            mProviderId = it.getLong(ARGS_PROVIDER_ID)
            mStartPlayContent = it.getBoolean(ARGS_START_PLAY_CONTENT, false)
            fromContinueWatching = it.getBoolean(ARGS_FROM_CONTINUE_WATCHING, false)
        }
    }

    override fun getMenuFragment(): BaseFragment {
        // A held mMenuF wins; otherwise a new MovieItemInfoFragment with no season id is built
        // from the fields read in onCreate.
        return if (mMenuF != null) {
            mMenuF
        } else MovieItemInfoFragment.newInstance(mMovieId, mProviderId,
                mStartPlayContent, mMovieProgress, null, fromContinueWatching)
    }

    override fun getContentFragment(): BaseFragment? = null

    override fun getIdViewContent(): Int = R.id.parentFrameContent1

    override fun getIdViewMenu(): Int = R.id.parentFrameMenu1

    companion object {

        /**
         * These keys are shared by initArgs and onCreate, so a change must be made in both places
         * through the constant.
         */
        private const val ARGS_MOVIE_ID = "args_movie_id"
        private const val ARGS_PROVIDER_ID = "args_prov_id"
        private const val ARGS_START_PLAY_CONTENT = "args_play_content"
        private const val ARGS_MOVIE_PROGRESS = "args_movie_progress"
        private const val ARGS_FROM_CONTINUE_WATCHING = "args_from_continue_watching"

        fun newInstance(id: Long, provider: Long, startPlay: Boolean, progress: Long?): BaseFragment {
            val fragment = ParentMovies1Fragment()
            fragment.arguments = initArgs(id, provider, startPlay, progress)
            return fragment
        }

        fun newInstance(id: Long, provider: Long, startPlay: Boolean,
                progress: Long?, fromContinueWatching: Boolean): BaseFragment {
            val fragment = ParentMovies1Fragment()
            fragment.arguments = initArgs(id, provider, startPlay,
                    progress, fromContinueWatching)
            return fragment
        }

        /**
         * @param movieId id фильма
         * @param progress текущий прогресс просмотра контента
         */
        fun initArgs(movieId: Long, provider: Long, startPlay: Boolean, progress: Long?) : Bundle {
            val arguments = Bundle()
            arguments.putLong(ARGS_MOVIE_ID, movieId)
            arguments.putLong(ARGS_PROVIDER_ID, provider)
            // The progress key is written only for non-null progress; toInt() keeps the low 32
            // bits, so values outside Int range are not stored unchanged.
            if(progress != null) {
                arguments.putInt(ARGS_MOVIE_PROGRESS, progress.toInt())
            }
            arguments.putBoolean(ARGS_START_PLAY_CONTENT, startPlay)
            return arguments
        }

        /**
         * @param movieId id фильма
         * @param progress текущий прогресс просмотра контента
         */
        fun initArgs(movieId: Long, provider: Long, startPlay: Boolean, progress: Long?, fromContinueWatching: Boolean) : Bundle {
            // Writes the same keys as the four-argument initArgs, plus the continue-watching flag,
            // which that overload never writes.
            val arguments = Bundle()
            arguments.putLong(ARGS_MOVIE_ID, movieId)
            arguments.putLong(ARGS_PROVIDER_ID, provider)
            if(progress != null) {
                arguments.putInt(ARGS_MOVIE_PROGRESS, progress.toInt())
            }
            arguments.putBoolean(ARGS_START_PLAY_CONTENT, startPlay)
            arguments.putBoolean(ARGS_FROM_CONTINUE_WATCHING, fromContinueWatching)
            return arguments
        }


        fun newInstance(menu: BaseFragment): BaseParentFragment {
            // No argument Bundle is set here, so the fields keep their 0 and false defaults and
            // only the supplied menu is stored, through menuFragment.
            val fragment = ParentMovies1Fragment()
            fragment.menuFragment = menu
            return fragment
        }

    }

}
