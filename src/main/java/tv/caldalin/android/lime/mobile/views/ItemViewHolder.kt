/*
 * Holds the child views of one main-page list item so an adapter can bind them without repeating
 * lookups. The init block always looks up the name, episode name, image, placeholder and progress
 * bar. It adds access-level, EPG, or rating and purchase views only for the categories that use
 * them, and the fields it skips stay null. setContentDescription then builds accessibility labels
 * from the name view.
 */
package tv.caldalin.android.lime.mobile.views

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ctrlplusz.anytextview.AnyTextView

import tv.caldalin.android.lime.mobile.R

class ItemViewHolder(itemView: View, val categoryId: Int) : RecyclerView.ViewHolder(itemView) {
    var dateEpg: TextView? = null
    var timeEpg: TextView? = null
    var liveIndicator: ImageView? = null
    var channelLogo: ImageView? = null
    var ivIndicatorPlay: ImageView? = null
    var ivIndicatorState: ImageView? = null
    var accessLevel: TextView? = null
    var accessLevelItem: FrameLayout? = null
    var name: TextView? = null
    var tvEpisodeName: TextView? = null
    var image: ImageView? = null
    var placeHolder: ImageView? = null
    var progressBar: ProgressBar? = null
    var imdbContainer: FrameLayout? = null
    var tvMovieRatImdb: AnyTextView? = null
    var purchaseTypeIcon: ImageView? = null

    init {
        if (categoryId == MainPageCategoryView.SERIES ||
                categoryId == MainPageCategoryView.MOVIE ||
                categoryId == MainPageCategoryView.SEASON ||
                categoryId == MainPageCategoryView.EPISODE ||
                categoryId == MainPageCategoryView.PROVIDER) {
            accessLevel = itemView.findViewById(R.id.accessLevel)

            accessLevelItem = itemView.findViewById(R.id.accessLevelContainer)
        } else if (categoryId == MainPageCategoryView.PROGRAM ||
                categoryId == MainPageCategoryView.TOP_PROGRAMS ||
                categoryId == MainPageCategoryView.RECORDED_PROGRAMS) {
            // Program-style items carry EPG date and time, live and play-state indicators and a
            // channel logo instead of an access-level badge.
            dateEpg = itemView.findViewById(R.id.dateEpg)
            timeEpg = itemView.findViewById(R.id.timeEpg)
            liveIndicator = itemView.findViewById(R.id.liveIndicator)
            channelLogo = itemView.findViewById(R.id.channelLogo)
            ivIndicatorPlay = itemView.findViewById(R.id.ivIndicatorPlay)
            ivIndicatorState = itemView.findViewById(R.id.ivIndicatorState)
        }

        // These views are looked up for every category; findViewById gives null when a layout
        // lacks the id, so callers must null-check.
        name = itemView.findViewById(R.id.tvMovieName)
        tvEpisodeName = itemView.findViewById(R.id.tvEpisodeName)
        image = itemView.findViewById(R.id.tvMovieScreen)
        placeHolder = itemView.findViewById(R.id.placeholder)
        progressBar = itemView.findViewById(R.id.progressBar)

        if (categoryId == MainPageCategoryView.SERIES ||
                categoryId == MainPageCategoryView.MOVIE) {
            // The non-null casts require series and movie layouts to hold these ids with these
            // view types; otherwise construction throws.
            imdbContainer = itemView.findViewById<View>(R.id.imdbContainer) as FrameLayout
            tvMovieRatImdb = itemView.findViewById<View>(R.id.tvMovieRatImdb) as AnyTextView
            purchaseTypeIcon = itemView.findViewById(R.id.purchaseTypeIcon)
        }
    }

    /**
     * Prefixes each label with the name view's full resource name and its current text, e.g.
     * "<package>:id/tvMovieName/Avatar" then "/name". Because it reads name.text at call time,
     * call it after the title is bound.
     */
    fun setContentDescription() {
        val view = (name?.let { itemView.resources.getResourceName(it.id) } + "/"
                + name?.text)

        name?.contentDescription = "$view/name"

        if (categoryId == MainPageCategoryView.SERIES ||
                categoryId == MainPageCategoryView.MOVIE) {
            accessLevel?.contentDescription = "$view/name"
        }

        image?.contentDescription = "$view/image"


    }
}
