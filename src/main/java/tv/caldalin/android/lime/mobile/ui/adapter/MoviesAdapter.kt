/*
 * RecyclerView adapter that shows movie entries as cards with a name, poster, access-level label
 * and, depending on the app variant, an IMDb rating or a purchase icon. Lists arrive through the
 * constructor or setContent and pass through an AsyncListDiffer, whose currentList is the only
 * source read by getItem and getItemCount. Binding starts a coroutine per row to look up the
 * access-level name and keeps its Job on the holder, and onViewRecycled cancels that Job. Row
 * clicks are forwarded to the supplied callback with the bound item.
 */
package tv.caldalin.android.lime.mobile.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.ctrlplusz.anytextview.AnyTextView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.db.domen.AccessLevelDictionaryDomain
import tv.caldalin.android.lime.mobile.db.domen.MovieDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.managers.LocaleManager
import tv.caldalin.android.lime.mobile.ui.viewdatabinders.PurchaseIconDataBinder
import tv.caldalin.android.lime.mobile.utils.IconFetcher
import tv.caldalin.android.smartplayer.enums.EAppVariant

class MoviesAdapter(
    var context: Context,
    data: List<MetaContentDomain>?,
    private val mMovieScreenFetcher: IconFetcher,
    private val clickCallback: OnItemClickCallback,
    private val coroutineScope: CoroutineScope
) :
    RecyclerView.Adapter<MoviesAdapter.MovieHolder>() {
    /**
     * Items are matched by metaContent id, while areContentsTheSame always returns true, so an
     * entry whose id is unchanged counts as unchanged and gets no rebind from the diff.
     */
    val itemCallback = object : DiffUtil.ItemCallback<MetaContentDomain>() {
        override fun areItemsTheSame(
            oldItem: MetaContentDomain, newItem: MetaContentDomain
        ): Boolean {
            return oldItem.metaContent.id == newItem.metaContent.id
        }

        override fun areContentsTheSame(
            oldItem: MetaContentDomain, newItem: MetaContentDomain
        ): Boolean {
            return true
        }
    }
    /**
     * The differ posts its change notifications to this adapter. Its currentList reflects the last
     * list it has applied, which can lag behind the last one submitted, and the count and the
     * items read during binding both come from it.
     */
    private val asyncListDiffer = AsyncListDiffer(this, itemCallback)

    init {
        // A null initial list leaves the adapter empty until setContent is called.
        data?.let { asyncListDiffer.submitList(it) }
    }

    private val purchaseTypeIconDataBinder = PurchaseIconDataBinder(context)
    private val mRequestManager: RequestManager = Glide.with(context)

    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private val contentResolver = context.contentResolver
    private val bgColor = ContextCompat.getColor(context, R.color.bg_placeholder_program)
    private val localeManager: LocaleManager = BaseApp.getInstance().localeManager

    fun setContent(data: List<MetaContentDomain>) {
        asyncListDiffer.submitList(data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MovieHolder {
        val view = mInflater.inflate(R.layout.list_item_movie_for_recomended, parent, false)
        return MovieHolder(view)
    }

    override fun onBindViewHolder(holder: MovieHolder, position: Int) {
        val movieDomain = getItem(position)

        with(holder) {
            tvMovieName.text = movieDomain.metaContent.name

            // The dictionary lookup runs on Dispatchers.Default and the label is set back on the
            // scope's own dispatcher. If the item has no access level, or the lookup yields no
            // accessLevel, the label keeps whatever text it already held.
            accessLevelChecker = coroutineScope.launch {
                withContext(Dispatchers.Default) {
                    movieDomain.metaContent.accessLevel?.let {
                        AccessLevelDictionaryDomain.load(contentResolver, it)
                    }
                }?.accessLevel?.let {
                    accessLevel.text = it.name
                }
            }

            // A null logo clears any Glide request on the view, so a recycled row stops loading or
            // showing the poster of its previous item.
            var logo = movieDomain.logo
            if (logo != null) {
                mRequestManager.load(mMovieScreenFetcher.fullUrl(logo))
                    .downsample(DownsampleStrategy.CENTER_INSIDE)
                    .error(R.drawable.ic_placeholder_programm)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(tvMovieScreen)
            } else {
                mRequestManager.clear(tvMovieScreen)
            }
            tvMovieScreen.setBackgroundColor(bgColor)
            with(holder.itemView) {
                setOnClickListener {
                    clickCallback.onClick(movieDomain)
                }
            }
            // In the other variants the rating badge keeps the visibility set in the holder's
            // init.
            if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.LIME) {
                // The badge shows only for a non-null rating of at least 1E-6: a rating of 7.2 is
                // shown, while 0.0 hides the container.
                if (movieDomain.imdbRating != null && !((movieDomain.imdbRating?.toDouble()
                        ?: 0.0) < 1E-6)
                ) {
                    imdbContainer.visibility = View.VISIBLE
                    tvMovieRatImdb.text = movieDomain.imdbRating.toString()
                } else {
                    imdbContainer.visibility = View.GONE
                }
            }
            // The purchase-type icon is bound only in the BALTCOM variant.
            if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.BALTCOM) {
                purchaseTypeIconDataBinder.bind(
                    purchaseTypeIcon,
                    movieDomain
                )
            }
        }
    }

    override fun onViewRecycled(holder: MovieHolder) {
        super.onViewRecycled(holder)
        // Cancelling stops a lookup that is still running from writing its label into a row that
        // has since been bound to another item.
        holder.accessLevelChecker?.cancel()
    }

    /**
     * pos must be a valid index into the differ's current list.
     */
    private fun getItem(pos: Int): MetaContentDomain {
        return asyncListDiffer.currentList[pos]
    }

    override fun getItemCount(): Int {
        return asyncListDiffer.currentList.size
    }

    inner class MovieHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvMovieName: TextView
        /**
         * Holds the coroutine started in onBindViewHolder, so onViewRecycled can cancel it.
         */
        var accessLevelChecker: Job? = null
        var accessLevel: TextView
        var tvMovieScreen: ImageView
        var imdbContainer: FrameLayout
        var tvMovieRatImdb: AnyTextView
        var purchaseTypeIcon: ImageView

        init {
            // The holder is stored as the item view's tag, so code that holds only the view can
            // reach it.
            itemView.tag = this
            tvMovieName = itemView.findViewById(R.id.tvMovieName) as TextView
            accessLevel = itemView.findViewById(R.id.accessLevel) as TextView
            tvMovieScreen = itemView.findViewById(R.id.tvMovieScreen) as ImageView

            imdbContainer = itemView.findViewById(R.id.imdbContainer)
            tvMovieRatImdb = itemView.findViewById(R.id.tvMovieRatImdb)
            purchaseTypeIcon = itemView.findViewById(R.id.purchaseTypeIcon)

            // The MEDIANET variant hides the movie name and the whole access-level container for
            // every row.
            if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
                tvMovieName.visibility = View.GONE
                itemView.findViewById<ViewGroup>(R.id.accessLevelContainer).visibility = View.GONE
            }

            if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.LIME)
                imdbContainer.visibility = View.VISIBLE
            else {
                imdbContainer.visibility = View.GONE
            }
        }
    }

    /**
     * Receives the MetaContentDomain that was bound to the row that was clicked.
     */
    interface OnItemClickCallback {
        fun onClick(movieDomain: MetaContentDomain)
    }
}
