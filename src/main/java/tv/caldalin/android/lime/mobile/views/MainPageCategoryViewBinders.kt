/*
 * Bind functions fill a recycled ItemViewHolder for each kind of main-page item, and two factory
 * functions build the IconFetcher whose width and height those binders copy into the image layout
 * params. A binder unwraps its item, sizes the image, sets text and labels, and loads pictures
 * through Glide with full disk caching. It then sets the content description and click handler.
 * The category id and BaseBuildConfigConstants.APP_VARIANT decide which access labels, ratings,
 * episode codes, live badges and purchase icons are touched, and none of the functions keep state
 * between calls.
 */
package tv.caldalin.android.lime.mobile.views

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.text.SimpleDateFormat
import org.joda.time.DateTime
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.db.domen.AccessLevelDictionaryDomain
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaSerialContentDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialSeasonDomain
import tv.caldalin.android.lime.mobile.managers.EpgImageManager
import tv.caldalin.android.lime.mobile.model.ContentWithProgress
import tv.caldalin.android.lime.mobile.ui.viewdatabinders.PurchaseIconDataBinder
import tv.caldalin.android.lime.mobile.utils.IconFetcher
import tv.caldalin.android.smartplayer.enums.EAppVariant

/**
 * Handles [RecyclerView.ViewHolder.onBindViewHolder] for channels.
 */
internal fun channelOnBindViewHolder(
    holder: ItemViewHolder,
    itemD: ChannelDomain,
    mMovieScreenFetcher: IconFetcher,
    mRequestManager: RequestManager,
    onItemClicked: (ChannelDomain) -> Unit,
) {
    // Image and overlay share one LayoutParams instance, so both take the fetcher's width and
    // height; the params are rebuilt on every bind rather than cached.
    val params = RelativeLayout.LayoutParams(
        mMovieScreenFetcher.imageWidth,
        mMovieScreenFetcher.imageHeight
    )

    holder.image?.layoutParams = params
    holder.placeHolder?.layoutParams = params

    holder.name?.text = itemD.channel.name
    // The name is set for accessibility text but hidden, since the logo alone identifies the
    // channel.
    holder.name?.visibility = View.GONE

    val logoUrl = itemD.channel.logo
    holder.image?.let {
        // fullUrl builds the address from the stored logo value; if Glide's load fails, the
        // channel placeholder drawable is shown instead.
        mRequestManager.load(mMovieScreenFetcher.fullUrl(logoUrl))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .error(R.drawable.ic_placeholder_chanel)
            .into(it)
    }

    // Unavailable channels get an overlay image; available ones clear it so a recycled holder does
    // not keep a stale overlay.
    if (!itemD.isAvailable) {
        holder.placeHolder?.setImageResource(R.drawable.unsigned_channel)
    } else {
        holder.placeHolder?.setImageBitmap(null)
    }

    holder.setContentDescription()

    // The click listener is replaced on every bind, so a recycled holder always reports the item
    // it currently shows.
    holder.itemView.setOnClickListener { onItemClicked(itemD) }
}

/**
 * Handles [RecyclerView.ViewHolder.onBindViewHolder] for serial seasons.
 */
internal fun seasonOnBindViewHolder(
    holder: ItemViewHolder,
    itemD: SerialSeasonDomain,
    mMovieScreenFetcher: IconFetcher,
    mRequestManager: RequestManager,
    categoryId: Int,
    onItemClicked: (SerialSeasonDomain) -> Unit,
) {
    val params = RelativeLayout.LayoutParams(
        mMovieScreenFetcher.imageWidth,
        mMovieScreenFetcher.imageHeight
    )

    holder.image?.layoutParams = params

    var name = itemD.bundle.name
    // Fallback title is the localized prefix followed by the season number, e.g. prefix plus 3.
    if (TextUtils.isEmpty(name)) {
        name = holder.itemView.resources.getString(R.string.season_name_standard) + itemD.seasonNumber
    }

    holder.name?.text = name

    // The label needs a dictionary lookup through the content resolver on every bind, keyed by the
    // access level id converted to a Long.
    if (itemD.metaContent.accessLevel != null) {
        val accessLevelDomain = AccessLevelDictionaryDomain.load(
            holder.itemView.context.contentResolver,
            itemD.metaContent.accessLevel!!.toLong()
        )

        // When the dictionary has no entry, visibility is left untouched, so a recycled holder may
        // keep the previous item's label.
        if (accessLevelDomain != null && accessLevelDomain.accessLevel != null) {
            val stringAccessLevelName = accessLevelDomain.accessLevel.name
            // An entry with an empty name hides the label, the same as having no access level.
            if (!TextUtils.isEmpty(stringAccessLevelName)) {
                holder.accessLevelItem?.visibility = View.VISIBLE
                holder.accessLevel?.text = stringAccessLevelName
            } else {
                holder.accessLevelItem?.visibility = View.GONE
            }
        }
    } else {
        holder.accessLevelItem?.visibility = View.GONE
    }

    val logoUrl = itemD.bundle.logo
    // A null logo starts no Glide request and leaves the image view as it was.
    logoUrl?.let { logo ->
        holder.image?.let {
            mRequestManager.load(mMovieScreenFetcher.fullUrl(logo))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(it)
        }

    }

    holder.setContentDescription()

    holder.itemView.setOnClickListener { onItemClicked(itemD) }
}

/**
 * Handles [RecyclerView.ViewHolder.onBindViewHolder] for cases with posters,
 * optionally wrapped with a watching progress.
 */
internal fun movieOnBindViewHolder(
    holder: ItemViewHolder,
    contentObject: Any,
    mMovieScreenFetcher: IconFetcher,
    mRequestManager: RequestManager,
    purchaseIconDataBinder: PurchaseIconDataBinder,
    categoryId: Int,
    onItemClicked: (Any) -> Unit,
) {
    val params = RelativeLayout.LayoutParams(
        mMovieScreenFetcher.imageWidth,
        mMovieScreenFetcher.imageHeight
    )

    holder.image?.layoutParams = params

    val itemView = holder.itemView

    // -1 stands for no progress; only the ContentWithProgress branch overwrites it, so a bare
    // MetaContentDomain always hides the bar.
    var progress = -1f

    // contentObject is either a ContentWithProgress wrapping a MetaContentDomain or a bare
    // MetaContentDomain; any other type throws ClassCastException.
    val contentDomain = when (contentObject) {
        is ContentWithProgress -> {
            progress = contentObject.progress
            (contentObject.content as MetaContentDomain)
        }
        else -> {
            (contentObject as MetaContentDomain)
        }
    }

    var serialCode: CharSequence? = null

    // The name is shown as is; the episode code goes to its own view rather than into the name.
    val itemName = contentDomain.metaContent.name

    // The episode code is written only for EPISODE and MOVIE. Season 2, episode 5 gives S2E5 with
    // no padding, and a null or zero episode hides it. Other categories leave tvEpisodeName
    // untouched.
    if (categoryId == MainPageCategoryView.EPISODE || categoryId == MainPageCategoryView.MOVIE) {
        if (contentDomain.metaContent.episodeNumber != null && contentDomain.metaContent.episodeNumber!! > 0) {
            serialCode = "S${contentDomain.metaContent.seasonNumber}E${contentDomain.metaContent.episodeNumber}"

            holder.tvEpisodeName?.text = serialCode

            holder.tvEpisodeName?.visibility = View.VISIBLE
        } else {
            holder.tvEpisodeName?.visibility = View.GONE
        }
    }

    holder.name?.text = itemName

    if (holder.progressBar != null && progress >= 0) {
        // progress is a fraction scaled to percent, e.g. 0.42 becomes 42; -1 means no progress was
        // supplied, so the bar is hidden.
        holder.progressBar!!.progress = (progress * 100).toInt()
        holder.progressBar!!.visibility = View.VISIBLE
    } else {
        holder.progressBar?.visibility = View.GONE
    }

    // The access label and rating below are touched only for MOVIE and EPISODE; other categories
    // keep whatever those views last showed.
    if (categoryId == MainPageCategoryView.MOVIE || categoryId == MainPageCategoryView.EPISODE) {

        // A missing accessLevel hides the label, as in the season binder.
        val accessLevelDomain = contentDomain.metaContent.accessLevel?.let {
            AccessLevelDictionaryDomain.load(
                itemView.context.contentResolver,
                it.toLong()
            )
        }
        if (accessLevelDomain != null && accessLevelDomain.accessLevel != null) {
            val stringAccessLevelName = accessLevelDomain.accessLevel.name
            if (!TextUtils.isEmpty(stringAccessLevelName)) {
                holder.accessLevelItem?.visibility = View.VISIBLE
                holder.accessLevel?.text = stringAccessLevelName
            } else {
                holder.accessLevelItem?.visibility = View.GONE
            }
        } else {
            holder.accessLevelItem?.visibility = View.GONE
        }

        // The access level is computed first and then hidden for this variant, so the order of
        // these two steps matters.
        if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET)
            holder.accessLevelItem?.visibility = View.GONE

        // Ratings are handled only for LIME; other variants leave imdbContainer untouched.
        if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.LIME) {
            // Ratings below 0.000001, including zero, are treated as absent and hide the rating
            // block.
            if (contentDomain.imdbRating == null || contentDomain.imdbRating!! < 0.000001) {
                holder.imdbContainer?.visibility = View.GONE
            } else {
                holder.imdbContainer?.visibility = View.VISIBLE
                // The rating is shown through its own toString, with no rounding.
                holder.tvMovieRatImdb?.text = contentDomain.imdbRating.toString()
            }
        }
    }

    val logoUrl = contentDomain.logo
    logoUrl?.let { logo ->
        holder.image?.let {
            mRequestManager.load(mMovieScreenFetcher.fullUrl(logo))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(it)
        }
    }
    holder.setContentDescription()

    // Clicks hand back contentObject as received, so listeners see the ContentWithProgress wrapper
    // when one was passed.
    itemView.setOnClickListener { onItemClicked(contentObject) }

    // Purchase icons are bound only for this variant, and purchaseTypeIcon must then exist in the
    // layout.
    if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.BALTCOM) {
        purchaseIconDataBinder.bind(holder.purchaseTypeIcon!!, contentDomain)
    }
}

/**
 * Handles [RecyclerView.ViewHolder.onBindViewHolder] for program cases with backgrounds,
 * optionally wrapped with a watching progress.
 */
internal fun programOnBindViewHolder(
    holder: ItemViewHolder,
    contentObject: Any,
    mMovieScreenFetcher: IconFetcher,
    mChannelScreenFetcher: IconFetcher?,
    mRequestManager: RequestManager,
    epgImageManager: EpgImageManager,
    dateFormat: SimpleDateFormat,
    timeFormat: SimpleDateFormat,
    onItemClicked: (Any) -> Unit,
) {
    // Same -1 sentinel as the poster binder, so a bare EPGDomain never shows the bar; this binder
    // takes no category id at all.
    var progress = -1f
    // Accepts an EPGDomain or a ContentWithProgress wrapping one; other types throw
    // ClassCastException.
    val epgDomain = when (contentObject) {
        is ContentWithProgress -> {
            progress = contentObject.progress
            contentObject.content as EPGDomain
        }
        else -> {
            contentObject as EPGDomain
        }
    }

    if (holder.progressBar != null && progress >= 0) {
        // Same scaling as the poster binder: 0.75 becomes 75; a negative value hides the bar.
        holder.progressBar!!.progress = (progress * 100).toInt()
        holder.progressBar!!.visibility = View.VISIBLE
    } else {
        holder.progressBar?.visibility = View.GONE
    }

    // ConstraintLayout parameters here, unlike the other binders, which use RelativeLayout
    // parameters.
    val params = ConstraintLayout.LayoutParams(
        mMovieScreenFetcher.imageWidth,
        mMovieScreenFetcher.imageHeight
    )

    // Image and placeholder share one instance, as in the channel binder.
    holder.image?.layoutParams = params
    holder.placeHolder?.layoutParams = params

    holder.name?.text = epgDomain.epg.name

    // The manager receives both image views and the fetcher and reports back through two
    // callbacks; those callbacks change only the channel logo and the live indicator.
    epgImageManager.setImageForView(holder.itemView.context,
        epgDomain,
        mMovieScreenFetcher,
        mRequestManager,
        holder.image,
        holder.placeHolder,
        object : EpgImageManager.ImageManagerCallback {
            // A channel image is used as the main picture, so the separate channel logo and live
            // indicator would be redundant.
            override fun onSetChannelImage() {
                holder.channelLogo?.visibility = View.GONE
                holder.liveIndicator?.visibility = View.GONE
            }

            // With no channel fetcher this callback changes nothing, so both overlays keep the
            // visibility a recycled holder last had.
            override fun onSetEpgImage() {
                // The channel logo overlay appears only when a channel fetcher is given.
                if (mChannelScreenFetcher != null) {
                    epgImageManager.setChannelLogoForView(
                        holder.itemView.context,
                        epgDomain,
                        mChannelScreenFetcher,
                        mRequestManager,
                        holder.channelLogo
                    )
                    holder.channelLogo?.visibility = View.VISIBLE
                    holder.liveIndicator?.visibility = View.VISIBLE
                }
            }
        })

    holder.setContentDescription()

    // As in the poster binder, the click reports contentObject with any wrapper.
    holder.itemView.setOnClickListener { onItemClicked(contentObject) }

    // Date, time and state badges appear only when a channel fetcher is given.
    mChannelScreenFetcher?.run {
        holder.dateEpg?.visibility = View.VISIBLE
        holder.timeEpg?.visibility = View.VISIBLE
        holder.ivIndicatorPlay?.visibility = View.VISIBLE

        // Now is read once, so the live, upcoming and past checks all compare against the same
        // instant.
        val currentDateTime = DateTime.now()

        // Both views show the start instant, one through dateFormat and one through timeFormat.
        holder.dateEpg?.text = dateFormat.format(epgDomain.epg.startDate.getTime())
        holder.timeEpg?.text = timeFormat.format(epgDomain.epg.startDate.getTime())

        // Both bounds are strict, so at the exact start or end instant none of the live, upcoming
        // or past branches match and the play indicator keeps whatever image the recycled holder
        // last had.
        if (currentDateTime.isAfter(epgDomain.epg.startDate.getTime()) &&
            currentDateTime.isBefore(epgDomain.epg.endDate.getTime())
        ) {
            // Example: a 20:00 to 21:00 program bound at 20:30 takes this branch. ivIndicatorState
            // is written only here, so upcoming and past programs leave it as it was.
            holder.ivIndicatorState?.setImageResource(R.drawable.badge_live)
            holder.ivIndicatorPlay?.setImageResource(R.drawable.badge_03)
            // For a live or finished program a recording replaces the play badge; this must run
            // after the badge is set or the recording badge would be overwritten.
            holder.toggleRecord(epgDomain)
        } else if (currentDateTime.isBefore(epgDomain.epg.startDate.getTime())) {
            // Bound at 19:30, the same program is upcoming: only the play badge changes, and
            // recordings are not checked.
            holder.ivIndicatorPlay?.setImageResource(R.drawable.badge_01)
        } else if (currentDateTime.isAfter(epgDomain.epg.endDate.getTime())) {
            // Bound at 21:30 it is past: badge_02 is set, then toggleRecord may replace it with
            // the recording badge.
            holder.ivIndicatorPlay?.setImageResource(R.drawable.badge_02)
            holder.toggleRecord(epgDomain)
        }
    }
}

/**
 * Only overrides the play indicator when a recording exists; otherwise the badge chosen by the
 * caller stays.
 */
private fun ItemViewHolder.toggleRecord(domain: EPGDomain) {
    if (domain.recordedProgram != null) {
        this.ivIndicatorPlay?.setImageResource(R.drawable.badge_04)
    }
}

/**
 * Handles [RecyclerView.ViewHolder.onBindViewHolder] for series.
 * They are like [movieOnBindViewHolder] but have a different data set.
 */
internal fun seriesOnBindViewHolder(
    holder: ItemViewHolder,
    itemD: MetaSerialContentDomain,
    mMovieScreenFetcher: IconFetcher,
    mRequestManager: RequestManager,
    purchaseIconDataBinder: PurchaseIconDataBinder,
    categoryId: Int,
    onItemClicked: (MetaSerialContentDomain) -> Unit,
) {
    val params = RelativeLayout.LayoutParams(
        mMovieScreenFetcher.imageWidth,
        mMovieScreenFetcher.imageHeight
    )

    holder.image?.layoutParams = params

    val context = holder.itemView.context
    holder.name?.text = itemD.metaContent.name

    // Access level and rating are handled only for the SERIES category; other categories leave
    // those views untouched.
    if (categoryId == MainPageCategoryView.SERIES) {
        // A missing accessLevel hides the label for the series category.
        val accessLevelDomain = itemD.metaContent.accessLevel?.let {
            AccessLevelDictionaryDomain.load(
                context.contentResolver,
                it.toLong()
            )
        }
        if (accessLevelDomain != null && accessLevelDomain.accessLevel != null) {
            val stringAccessLevelName = accessLevelDomain.accessLevel.name
            if (!TextUtils.isEmpty(stringAccessLevelName)) {
                holder.accessLevelItem?.visibility = View.VISIBLE
                holder.accessLevel?.text = stringAccessLevelName
            } else {
                holder.accessLevelItem?.visibility = View.GONE
            }
        } else {
            holder.accessLevelItem?.visibility = View.GONE
        }

        // For MEDIANET the label is hidden after the lookup, whatever the lookup found.
        if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET)
            holder.accessLevelItem?.visibility = View.GONE

        // As for movies, ratings are handled only for the LIME variant.
        if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.LIME) {
            // A rating of zero or less counts as absent and hides the rating block.
            if (itemD.imdbRating == null || itemD.imdbRating!! <= 0.0f) {
                holder.imdbContainer?.visibility = View.GONE
            } else {
                holder.imdbContainer?.visibility = View.VISIBLE
                // The rating goes to the view through its toString, with no rounding or
                // formatting.
                holder.tvMovieRatImdb?.text = itemD.imdbRating.toString()
            }
        }
    }

    val logoUrl = itemD.logo
    logoUrl?.let { logo ->
        holder.image?.let {
            mRequestManager.load(mMovieScreenFetcher.fullUrl(logo))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(it)
        }
    }

    holder.setContentDescription()

    holder.itemView.setOnClickListener { onItemClicked(itemD) }

    // Only this variant binds purchase icons; purchaseTypeIcon is required to be present.
    if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.BALTCOM) {
        purchaseIconDataBinder.bind(holder.purchaseTypeIcon!!, itemD)
    }
}

/**
 * Determine dimension for channel categories.
 */
internal fun channelsInitScreenParams(context: Context, categoryId: Int): IconFetcher {
    val resources = context.resources

    // The CHANNEL category uses the channel image dimensions; every other id gets the search logo
    // dimensions.
    val chW = resources.getDimensionPixelSize(
        if (categoryId == MainPageCategoryView.CHANNEL) R.dimen.content_image_size_channel_width
        else R.dimen.search_channel_logo_width
    )

    // The height follows the same category rule as the width.
    val chH = resources.getDimensionPixelSize(
        if (categoryId == MainPageCategoryView.CHANNEL) R.dimen.content_image_size_channel_height
        else R.dimen.search_channel_logo_height
    )

    // The context must be a FragmentActivity, otherwise the cast throws.
    return IconFetcher.buildItemCrop(
        context as FragmentActivity,
        chW,
        chH
    )
}

/**
 * Determine dimension for content categories; providers and programs get a width
 * derived from the height by a coefficient.
 */
internal fun contentInitScreenParams(context: Context, categoryId: Int): IconFetcher {
    val chW: Int
    val chH: Int

    val resources = context.resources
    // Width comes from height times a coefficient, e.g. height 300 px with coefficient 1.5 gives
    // width 450 px; the fraction is truncated.
    if (categoryId == MainPageCategoryView.PROVIDER || categoryId == MainPageCategoryView.PROGRAM) {
        chH = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_height)

        val outValue = TypedValue()
        // resolveRefs true follows resource references, and .float reads the stored value as a
        // plain float rather than a scaled dimension.
        resources.getValue(R.dimen.main_content_height_coefficient, outValue, true)
        chW = (chH * outValue.float).toInt()
    } else {
        // All other categories take both sizes straight from the movie dimensions; the coefficient
        // is not read.
        chW = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_width)
        chH = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_height)
    }

    // The context must be a FragmentActivity, otherwise the cast throws.
    return IconFetcher.buildItemCrop(
        context as FragmentActivity,
        chW,
        chH
    )
}
