/*
 * Applies the answer of the movie resume dialog to MovieItemPlayFragment. Each answer first writes
 * mMovieProgress and then restarts the movie loader. The progress arrives through a shared
 * AtomicReference, which the creator can fill after this listener is built.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies

import java.util.concurrent.atomic.AtomicReference

import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog

/**
 * Dialog listener for resuming a movie: OK resumes from the stored progress, cancel and close
 * restart from 0.
 */
class ResumeMovieDialogListener internal constructor(
        private val fragment: MovieItemPlayFragment,
        private val progress: AtomicReference<Long?>
) : ADialog.ABtnListener() {
    override fun doOkClick() {
        // Throws if the progress reference was never set; the Long is truncated to Int.
        fragment.mMovieProgress = progress.get()!!.toInt()
        fragment.restartMovieLoader()
    }

    override fun doCancelClick() {
        fragment.mMovieProgress = 0
        fragment.restartMovieLoader()
    }

    override fun doCloseClick() {
        fragment.mMovieProgress = 0
        fragment.restartMovieLoader()
    }
}
