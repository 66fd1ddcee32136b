/*
 * Builds PopupWindows that list devices and reports the tapped device to an
 * IDeviceItemClickListener. generatePopup shows a 350 dp wide list, taking its devices from
 * DeviceWorker according to the constructor flag. generateDevicesPopup shows a list the caller
 * supplies, full screen, and turns on the shared forRemote flag, which picks the row layouts and
 * the info text in DevicesAdapter. Both paths go through initView, whose click handler dismisses
 * the popup and drops the held views.
 */
package tv.caldalin.android.lime.mobile.ui.base.popups

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.content.DeviceWorker
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain
import tv.caldalin.android.lime.mobile.tasks.RemoveDeviceFromGroupAsyncTask
import tv.caldalin.android.sdk.sdp.objects.Device

class DevicesPopupBuilder(
    private val mContext: Context,
    private val mListener: IDeviceItemClickListener,
    private val isFilterOnlyPlayingDevices: Boolean
) {

    private var mListView: ListView? = null
    private var mView: ViewGroup? = null
    private var popupWindow: PopupWindow? = null

    /**
     * Set only by generateDevicesPopup and never cleared here. A later generatePopup call on the
     * same builder therefore still gets remote row layouts and uid info text.
     */
    private var forRemote: Boolean = false

    /**
     * True before any popup is built, when the list has no adapter, or when the adapter holds no
     * devices. It also becomes true after an item click, because initView's handler sets mListView
     * to null.
     */
    val isEmpty: Boolean
        get() = (if (null == mListView) {
            true
        } else {
            if (null == mListView!!.adapter) {
                true
            } else {
                mListView!!.adapter.isEmpty
            }
        })

    interface IDeviceItemClickListener {
        fun onDeviceItemClick(view: View, device: Device)
    }

    fun generatePopup(): PopupWindow {
        val inflater = LayoutInflater.from(mContext)
        mView = inflater.inflate(R.layout.popup_list_devices, null, false) as ViewGroup
        mListView = mView!!.findViewById<View>(android.R.id.list) as ListView
        // Either only the devices that are playing now, or every STB and smart TV device that
        // DeviceWorker returns.
        val deviceList: List<Device> = if (isFilterOnlyPlayingDevices) {
            DeviceWorker.getOnlyPlayingStbDevices()
        } else {
            DeviceWorker.getStbAndSmartTvDeviceList()
        }
        initView(deviceList)

        // The width is 350 dp converted to pixels, the height wraps the content, and the last
        // argument makes the popup focusable.
        popupWindow = PopupWindow(
            mView,
            convertDpToPixel(350f, mContext),
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )

        return popupWindow!!
    }

    fun generateDevicesPopup(stbDeviceList: List<Device>): PopupWindow {
        forRemote = true
        val inflater = LayoutInflater.from(mContext)
        mView = inflater.inflate(R.layout.popup_list_devices_for_remote, null, false) as ViewGroup
        mListView = mView!!.findViewById<View>(android.R.id.list) as ListView
        initView(stbDeviceList)

        popupWindow =
            PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        return popupWindow!!
    }

    private fun initView(data: List<Device>) {
        mListView?.adapter = DevicesAdapter(mContext, data)
        // The device is taken from the same list the adapter was given, so the clicked position
        // maps straight to it. The listener runs before the popup is dismissed and its references
        // are dropped.
        mListView?.setOnItemClickListener { adapterView, view, position, l ->
            mListener.onDeviceItemClick(view, data[position])
            if (popupWindow != null) {
                popupWindow!!.dismiss()
            }
            popupWindow = null
            mListView = null
            mView = null
        }
    }

    private fun convertDpToPixel(dp: Float, context: Context): Int {
        val resources = context.resources
        val metrics = resources.displayMetrics
        // densityDpi divided by 160 gives the scale factor. At 480 dpi, 350 dp becomes 350 × 3 =
        // 1050 px, and any fraction is truncated.
        return (dp * (metrics.densityDpi / 160f)).toInt()
    }

    private inner class DevicesAdapter(context: Context, data: List<Device>) :
        ArrayAdapter<Device>(context, R.layout.list_item_devices_topbar, data) {

        private val mInflater: LayoutInflater = LayoutInflater.from(context)

        /**
         * Rows are recycled. A row is inflated only when convertView is null, and its ViewHolder
         * is stored in the tag so that reused rows skip the findViewById lookups.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view: View
            val holder: ViewHolder
            if (convertView == null) {
                // inflate a new view and setup the view holder for future use
                view = if (forRemote) mInflater.inflate(
                    R.layout.list_item_devices_for_remote,
                    parent,
                    false
                ) else
                    mInflater.inflate(R.layout.list_item_devices_topbar, parent, false)
                holder = ViewHolder()
                holder.tvItem = view.findViewById<View>(R.id.tvDeviceName) as TextView
                holder.btnRemove = view.findViewById<View>(R.id.btnRemove) as ImageView
                holder.tvInfo = view.findViewById<View>(R.id.tvInfo) as TextView
                holder.ivDevice = view.findViewById<View>(R.id.ivDevice) as ImageView

                view.tag = holder

            } else {
                // view already defined, retrieve view holder
                view = convertView
                holder = view.tag as ViewHolder
            }

            val item = getItem(position)
            val deviceName = item!!.terminalName
            if (holder.tvItem != null) {
                holder.tvItem!!.text = deviceName
            }

            // Remote rows show the device uid. Other rows show what the device is playing, or a
            // no-content string when that text is null or empty.
            if (forRemote) {
                val mac = item.uid

                if (holder.tvInfo != null) {
                    holder.tvInfo!!.text = mac
                }
            } else {
                val nowPlayingTextDeivice = MediaPositionDomain.getNowPlayingText(context, item)

                if (TextUtils.isEmpty(nowPlayingTextDeivice)) {
                    if (null != holder.tvInfo) {
                        val noContent = context.getString(R.string.media_position_no_content_available)
                        holder.tvInfo!!.text = noContent
                    }
                } else {
                    if (null != holder.tvInfo) {
                        val nowPlaying = context.getString(R.string.now_playing)
                        // The now_playing resource is used as a format pattern, with the playing
                        // text as its argument.
                        val formattedNowPlayingText = String.format(nowPlaying, nowPlayingTextDeivice)
                        holder.tvInfo!!.text = formattedNowPlayingText
                    }
                }
            }
            holder.device = item
            holder.position = position

            if (holder.btnRemove != null) {
                // Dismisses the popup and starts RemoveDeviceFromGroupAsyncTask, which is built
                // only from the context and is not given this row's device.
                holder.btnRemove!!.setOnClickListener {
                    if (popupWindow != null) {
                        popupWindow!!.dismiss()
                    }
                    RemoveDeviceFromGroupAsyncTask(context).execute()
                }
            }

            val deviceType = item.deviceType

            // The icon is chosen by substring. Any type containing "STB" gets the TV icon,
            // "ANDROID" or "IPAD" gets the tablet icon, and all other types get the phone icon.
            if (deviceType.contains("STB") || deviceType.contains("OTTSTB")) {
                holder.ivDevice?.setBackgroundResource(R.drawable.ic_list_multiscreen_tv_1_normal)
            } else {
                if (deviceType.contains("ANDROID") || deviceType.contains("IPAD")) {
                    holder.ivDevice?.setBackgroundResource(R.drawable.ic_list_multiscreen_tablet_1_normal)
                } else {
                    holder.ivDevice?.setBackgroundResource(R.drawable.ic_list_multiscreen_phone_1_normal)
                }
            }

            return view
        }
    }

    /**
     * Holds one row's child views. device and position are rewritten on every bind, so on a
     * recycled row they describe the item shown now.
     */
    class ViewHolder {
        internal var tvItem: TextView? = null
        internal var btnRemove: ImageView? = null
        internal var tvInfo: TextView? = null
        internal var ivDevice: ImageView? = null

        var device: Device? = null
        var position: Int = 0
    }
}
