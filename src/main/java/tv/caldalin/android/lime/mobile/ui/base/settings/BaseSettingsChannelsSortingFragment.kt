/*
 * Lets the user reorder the channel list by dragging, and saves the resulting order. An
 * activity-scoped BaseSettingsChannelsSortingViewModel supplies the channel cursor, which
 * refreshChannels swaps into the drag-sort ChannelsAdapter, and holds the isSortChanged flag.
 * Every drop in the adapter sets that flag. Its observer then walks the adapter's cursor positions
 * in displayed order, gives each channel a sort value spaced by ChannelContract.SORTING_STEP and
 * hands the list to SaveChannelsSortingService. The adapter must exist before the observers fire,
 * and onActivityCreated runs before the lifecycle reaches the started state that LiveData waits
 * for.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.loader.content.Loader

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.mobeta.android.dslv.DragSortListView
import com.mobeta.android.dslv.ResourceDragSortCursorAdapter

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.provider.ChannelContract
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.services.SaveChannelsSortingService
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment
import tv.caldalin.android.lime.mobile.utils.IconFetcher
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils

abstract class BaseSettingsChannelsSortingFragment(iFrame: IFrame) :
        BaseListLoaderFragment<Cursor>(iFrame) {

    private lateinit var channelsAdapter: ChannelsAdapter
    private lateinit var channelIconFetcher: IconFetcher
    private lateinit var channelsViewModel: BaseSettingsChannelsSortingViewModel

    private val onChannelsRefresh = Observer<Cursor> {
        refreshChannels(it)
    }

    private val onChangeSortListener = Observer<Boolean> {
        changeSortListener(it)
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mResIdTitle = R.string.settings_act_sorting

        // The ViewModel comes from the activity, so other fragments of the same activity share its
        // cursor and flag. LiveData hands its last value to each new observer, so a later instance
        // of this fragment also receives a stored true and saves the current order again.
        channelsViewModel = ViewModelProviders.of(activity!!)
                .get(BaseSettingsChannelsSortingViewModel::class.java)

        // Both observers are bound to this fragment's lifecycle, not the activity's.
        channelsViewModel.isSortChanged.observe(this, onChangeSortListener)
        channelsViewModel.channels.observe(this, onChannelsRefresh)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View?{
        return inflater.inflate(mResIdLayout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initScreenParams()

        // The list view is cast to DragSortListView, so the layout given by mResIdLayout must
        // supply one.
        val dragSortListView = listView as DragSortListView
        dragSortListView.setDragEnabled(true)

        // Starts on mData from the base class; the channel cursor from the ViewModel arrives later
        // through refreshChannels.
        channelsAdapter = ChannelsAdapter(mContext, mData, true)
        listAdapter = channelsAdapter
    }

    private fun initScreenParams(){
        val resources = resources

        val itemWidth = resources.getDimensionPixelSize(R.dimen.channel_logo_width)
        val itemHeight = resources.getDimensionPixelSize(R.dimen.channel_logo_height)

        // The fetcher is sized to the channel logo dimensions in pixels, and every row uses it to
        // build the logo URL.
        channelIconFetcher = IconFetcher.buildItemResize(mContext, itemWidth, itemHeight)
    }

    private fun refreshChannels(cursor: Cursor){
        // Registers the cursor for change notifications on the channel content URI, so writes
        // there reach the adapter's content observer.
        cursor.setNotificationUri(mContext.contentResolver,
                ChannelContract.buildByUri())
        channelsAdapter.swapCursor(cursor)

        channelsAdapter.notifyDataSetChanged()
    }

    private fun changeSortListener(isChange: Boolean){
        if (isChange) {
            val cursor = channelsAdapter.cursor
            // cursorPositions lists, for each displayed row in its current order, that row's
            // position in the underlying cursor, so walking it reproduces what the user sees.
            val dragIndexOld = channelsAdapter.cursorPositions
            val domains = ArrayList<ChannelDomain>(dragIndexOld.size)

            for (dragIndex in dragIndexOld.indices) {
                val position = dragIndexOld[dragIndex]
                cursor.moveToPosition(position)

                val domain = ChannelDomain(cursor)
                // Sort values start at SORTING_STEP and rise by SORTING_STEP per displayed row.
                // With a step of S, rows 0, 1 and 2 get S, 2S and 3S.
                domain.setSortFieldValue(ChannelContract.SORTING_STEP
                        + dragIndex * ChannelContract.SORTING_STEP)

                domains.add(domain)
            }

            // The whole list is handed over on every change, not just the moved channels.
            mContext.startService(SaveChannelsSortingService
                    .newIntent(mContext, domains))
        }
    }

    override fun onCreateLoader(idLoader: Int, args: Bundle?):
            Loader<Cursor> {
        return Loader(activity!!)
    }

    inner class ChannelsAdapter(context: Context, cursor: Cursor,
                                autoRequery: Boolean) :
            ResourceDragSortCursorAdapter(context, R.layout.list_item_channel_sorting, cursor,
                    autoRequery) {


        /**
         * The base drop moves the row in the displayed order. Setting isSortChanged then triggers
         * changeSortListener, which saves the order at once.
         */
        override fun drop(from: Int, to: Int) {
            super.drop(from, to)

            channelsViewModel.isSortChanged.value = true

            // Records under this key that a drop has happened. Later drops find the flag already
            // set and skip the write.
            if (!PreferenceUtils.getBoolean(
                                    "key_default_channels_sorting_is_missing", false)) {
                PreferenceUtils.putBoolean(
                        "key_default_channels_sorting_is_missing", true)
            }
        }

        override fun newView(context: Context?, cursor: Cursor?, parent: ViewGroup): View {
            val view = super.newView(context, cursor, parent)
            // The ViewHolder stored in the tag lets bindView reuse the looked-up views instead of
            // searching the layout on each bind.
            view.tag = ViewHolder(view)
            return view
        }

        override fun bindView(view: View, context: Context, cursor: Cursor) {
            val viewHolder = view.tag as ViewHolder

            // Rows alternate their background by the parity of the cursor position: even positions
            // use normal_0 and odd positions use normal_1.
            view.setBackgroundColor(ContextCompat.getColor(context, if (cursor.position % 2 == 0)
                R.color.bg_list_item_sorting_normal_0
            else
                R.color.bg_list_item_sorting_normal_1))

            viewHolder.bind(ChannelDomain(cursor))
        }

        inner class ViewHolder internal constructor(view: View) {

            private val channelImage: ImageView = view.findViewById(R.id.ivChannelLogo)
            private val channelName: TextView = view.findViewById(R.id.tvChannelName)
            private val ivLock : ImageView = view.findViewById(R.id.ivLock)

            fun bind(channelDomain: ChannelDomain) {
                // The lock icon is hidden for channels whose curProfileAccessory is true and shown
                // for all others.
                ivLock.visibility = if (channelDomain.curProfileAccessory) View.GONE else View.VISIBLE

                channelName.text = channelDomain.channel.name
                // Glide loads the logo from the full URL built by the fetcher, falls back to the
                // channel placeholder on error, and caches both source and transformed data on
                // disk.
                Glide.with(activity!!)
                        .load(channelIconFetcher
                                .fullUrl(channelDomain.channel.logo))
                        .error(R.drawable.ic_placeholder_chanel)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(channelImage)
            }
        }
    }
}
