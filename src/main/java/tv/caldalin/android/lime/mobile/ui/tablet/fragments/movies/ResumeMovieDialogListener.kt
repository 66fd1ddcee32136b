/*
 * Answers the resume dialog of a movie. OK takes the position held in the shared AtomicReference,
 * and Cancel takes zero. Either button stores the position in the fragment's mMovieProgress and
 * then calls restartMovieLoader, so the reference is read at click time rather than when the
 * listener is built.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies

import java.util.concurrent.atomic.AtomicReference

import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog

class ResumeMovieDialogListener internal constructor(
        private val fragment: MovieItemPlayFragment,
        private val progress: AtomicReference<Long?>): ADialog.ABtnListener() {

    override fun doOkClick() {
        // Resumes from the saved position; assumes the reference was filled before the dialog was
        // shown, otherwise !! throws. The Long is truncated to Int.
        fragment.mMovieProgress = progress.get()!!.toInt()
        fragment.restartMovieLoader()
    }

    override fun doCancelClick() {
        // Cancel restarts the movie from the beginning.
        fragment.mMovieProgress = 0
        fragment.restartMovieLoader()
    }

}
