/*
 * Builds all of its content in init, where one indeterminate ProgressBar with even padding is set
 * as the dialog's view.
 */
package tv.caldalin.android.lime.mobile.ui.dialogs

import android.content.Context
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog

/** A dialog that shows a spinning progress bar under its message while a request runs. */
class AlertProgressDialog(context: Context) : AlertDialog(context) {

    init {
        // 16 dp converted to pixels: at a density of 2.0 the padding is 32 px on each side.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val progressBar = ProgressBar(context)
        progressBar.isIndeterminate = true
        progressBar.setPadding(padding, padding, padding, padding)
        setView(progressBar)
    }
}
