/*
 * Shows a three-row server chooser (two fixed entries and one user-editable custom address) and
 * switches the app's backend when a row is confirmed. initViews builds the row list from
 * preferences, marks the row that matches the stored server address as selected, and installs a
 * ServerSettingsAdapter and a divider decoration on the list. Each bound row sends its clicks to
 * onItemClicked, which opens a confirm dialog for fixed rows or a text-input dialog for the custom
 * row. Confirmed choices go to saveNewServerSettingsAndRestart, which writes preferences, resets
 * metadata state and posts a reload event.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.event.BusProvider
import tv.caldalin.android.lime.mobile.event.ReloadAppEvent
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment
import tv.caldalin.android.lime.mobile.ui.dialogs.EditTextDialogFragment
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils
import tv.caldalin.android.lime.mobile.views.DividerItemDecoration

/**
 * Subclasses pass the frame and set mResIdLayout, which onCreateView inflates as the whole screen.
 */
abstract class BaseSettingsServerFragment(iFrame: IFrame) : BaseListFragment<Int>(iFrame) {
    private var mAdapter: ServerSettingsAdapter? = null

    /**
     * Index of the row whose address equals the stored server address; it stays -1 when none
     * matches, so no row is highlighted.
     */
    private var mSelectedPos = -1

    /**
     * Row indices into the list built by initViews, so their order must match that list's order.
     */
    val US_POS = 0
    val EU_POS = 1
    val CUSTOM_POS = 2

    private var headersDecoration: StickyRecyclerHeadersDecoration? = null
    private var dividerItemDecoration: DividerItemDecoration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mResIdTitle = R.string.server_settings_title
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(mResIdLayout, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initViews()
    }

    override fun onPause() {
        super.onPause()
        getRecyclerAdapter() as ServerSettingsAdapter
    }

    /**
     * Requires that initViews ran for this view, since mAdapter is asserted non-null. Clearing the
     * adapter and removing decorations lets the next initViews start with a fresh adapter and no
     * leftover dividers.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mAdapter!!.clear()
        mAdapter = null

        headersDecoration?.let { recyclerView.removeItemDecoration(it) }
        dividerItemDecoration?.let { recyclerView.removeItemDecoration(it) }

        setRecyclerAdapter(null)
    }

    private fun initViews() {
        val list = arrayOf("", "",
            PreferenceUtils.getString("key_backend_custom_url", "")
        ).toMutableList()

        // The stored address is compared with each row in order. An empty current address never
        // selects the custom row, because of the isNotEmpty check.
        val currentBackend = PreferenceUtils.getString("key_server_url", "")

        if (list[US_POS] == currentBackend) {
            mSelectedPos = US_POS
        } else if (list[EU_POS] == currentBackend) {
            mSelectedPos = EU_POS
        } else if (list[CUSTOM_POS] == currentBackend) {
            if (currentBackend.isNotEmpty())
                mSelectedPos = CUSTOM_POS
        }

        mAdapter = ServerSettingsAdapter(
            requireContext(), list
        )

        setRecyclerAdapter(mAdapter)

        // Removing earlier decorations before adding a new one keeps repeated calls from stacking
        // dividers.
        headersDecoration?.let { recyclerView.removeItemDecoration(it) }
        dividerItemDecoration?.let { recyclerView.removeItemDecoration(it) }

        dividerItemDecoration = DividerItemDecoration(context, 1)
        recyclerView.addItemDecoration(dividerItemDecoration!!)
    }

    private fun onItemClicked(position: Int) {
        // A click on the already-selected fixed row does nothing. The custom row always reopens
        // its editor, so its address can be changed while it is active.
        if (mSelectedPos == position && position != CUSTOM_POS) {
            return
        } else {
            val item = mAdapter!!.getItem(position)
            if (position == US_POS || position == EU_POS) {
                // For fixed rows, only the OK button of the confirmation saves the address and
                // restarts.
                val dialog = AlertDialogFragment.newInstanceOk(getString(R.string.dialog_title_changing_backend),
                    getString(R.string.dialog_alert_changing_backend),
                        object : ADialog.ABtnListener() {
                            override fun doOkClick() {
                                saveNewServerSettingsAndRestart(item)
                            }
                        })
                mContext.showDialog(dialog)

            } else if (position == CUSTOM_POS) {
                val dialog = EditTextDialogFragment.newInstance(
                    getString(R.string.dialog_text_input_backend),
                    PreferenceUtils.getString("key_backend_custom_url", ""),
                    object : ADialog.ABtnListener() {
                        override fun doOkClick(result: String) {
                            var newUrl = result.trim()
                            if (!newUrl.startsWith("https://") && !newUrl.startsWith("http://")) {
                                newUrl = "https://$newUrl"
                            }
                            if (!Patterns.WEB_URL.matcher(newUrl).matches()) {
                                Toast.makeText(mContext, getString(R.string.error_url_invalid),
                                    Toast.LENGTH_SHORT).show()
                                return
                            }
                            PreferenceUtils.putString("key_backend_custom_url", newUrl)
                            saveNewServerSettingsAndRestart(newUrl)
                        }
                    })
                mContext.showDialog(dialog)
            }
        }
    }

    private fun saveNewServerSettingsAndRestart(newServerUrl: String) {
        // save new setting
        PreferenceUtils.putString(
            "key_server_url",
            if (newServerUrl.startsWith("https://") || newServerUrl.startsWith("http://")) newServerUrl else "https://$newServerUrl")
        PreferenceUtils.putBoolean("key_data_base_reload", true)

        MetaDataManager.setPassEntered(false)
        MetaDataManager.resetDataManager()
        PreferenceUtils.putBoolean("key_first_update", false)

        BusProvider.getInstanceBus().post(ReloadAppEvent(activity))
    }

    protected inner class ServerSettingsAdapter(context: Context, objects: List<String>) :
        BaseRecyclerArrayAdapter<String, ServerSettingsVH>(context, -1, objects) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServerSettingsVH {
            val view = mInflater.inflate(R.layout.list_item, parent, false)
            return ServerSettingsVH(view)
        }

        /**
         * The span ends at the first slash. Example: for "US / host" the slash is at index 3, so
         * "US " is bolded and enlarged. Text without a slash is returned unstyled.
         */
        fun spannableText(text: String) : SpannableString {
            val ss = SpannableString(text)

            // bold the part before the slash
            var curPos = text.indexOf("/")
            if (curPos == -1) return ss
            ss.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                curPos,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // scale up the part before the slash by 20%
            ss.setSpan(
                RelativeSizeSpan(1.2f),
                0,
                curPos,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            return ss
        }

        override fun onBindViewHolder(holder: ServerSettingsVH, position: Int) {
            val item = getItem(position)

            // Each label is built as "type / address" so that spannableText emphasises the type
            // part. The custom row shows a hint in place of an empty address.
            val displayItem = if (position == US_POS)
                getString(R.string.backend_type_us) + " / " + item
            else if (position == EU_POS)
                getString(R.string.backend_type_eu) + " / " + item
            else if (position == CUSTOM_POS)
                getString(R.string.backend_type_custom) + " / " + if (item.isEmpty()) getString(R.string.backend_hint_type_here) else item
            else
                item

            holder.itemName.text = spannableText(displayItem)

            // Both branches set the background and contentDescription, because recycled holders
            // would otherwise keep the highlight of the row they last showed.
            if (position == mSelectedPos) {
                holder.itemView.contentDescription = "1"
                holder.itemView.setBackgroundResource(R.color.bg_list_item_selected)
            } else {
                holder.itemView.contentDescription = ""
                holder.itemView.setBackgroundResource(android.R.color.transparent)
            }
            // The listener passes the position this holder was bound to.
            holder.itemView.setOnClickListener {
                onItemClicked(position)
            }
        }

        /**
         * Moves the selection and rebinds every row so that the highlight follows.
         */
        fun setSelectPos(position: Int) {
            mSelectedPos = position
            notifyDataSetChanged()
        }
    }

    inner class ServerSettingsVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var itemName = itemView.findViewById<View>(R.id.itemName) as TextView
        /**
         * The image view is hidden, so rows show only their text.
         */
        var itemImage = (itemView.findViewById<View>(R.id.itemImage) as ImageView).apply {
            visibility = View.GONE
        }
    }
}
