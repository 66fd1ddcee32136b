/*
 * Shows a settings screen listing messages held by BaseSettingsMessagesViewModel. onCreateView
 * inflates the layout and wires swipe-to-refresh and the delete-all button. onViewCreated gets the
 * view model, builds the adapter, observes the messages and loading LiveData, and then starts the
 * first load. A tap opens a loader dialog for the message id, while a long press or delete-all
 * first asks for confirmation in an OK/Cancel dialog before calling the view model. The listeners
 * set in onCreateView read the lateinit viewModel, which is only assigned later in onViewCreated.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ctrlplusz.anytextview.AnyButton
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.db.domen.MessageDomain
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment
import tv.caldalin.android.lime.mobile.ui.dialogs.MessageLoaderDialogFragment
import tv.caldalin.android.lime.mobile.views.DividerItemDecoration

/**
 * Inflates mResIdLayout, which is not set in this class, so whatever layout it names must contain
 * listMessages, swipeToRefresh and btnDeleteAll.
 */
open class NewBaseSettingsMessagesFragment(iFrame: IFrame) : BaseFragment(iFrame) {


    lateinit var rvMessages: RecyclerView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var btnDeleteAll: AnyButton

    lateinit var adapter: MessagesAdapter
    lateinit var viewModel: BaseSettingsMessagesViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title resource is set in onCreate, before any view exists.
        mResIdTitle = R.string.settings_act_messages
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(mResIdLayout, container, false)
        rvMessages = view.findViewById(R.id.listMessages)
        swipeRefreshLayout = view.findViewById(R.id.swipeToRefresh)
        // A pull-to-refresh calls loadMessages(false), while the first load in onViewCreated uses
        // the default argument.
        swipeRefreshLayout.setOnRefreshListener {
            viewModel.loadMessages(false)
        }
        btnDeleteAll = view.findViewById(R.id.btnDeleteAll)
        btnDeleteAll.setOnClickListener { onDeleteAllClicked() }


        return view
    }

    /**
     * ViewModelProviders.of(this) scopes the view model to this fragment, so every get for the
     * same class returns the same instance while the fragment lives.
     */
    private fun prepareViewModel(): BaseSettingsMessagesViewModel {
        return ViewModelProviders.of(this).get(
            BaseSettingsMessagesViewModel::class.java
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = prepareViewModel()
        adapter = MessagesAdapter()
        rvMessages.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvMessages.adapter = adapter
        rvMessages.addItemDecoration(
            DividerItemDecoration(
                mContext,
                RecyclerView.VERTICAL
            )
        )

        // Each emitted list replaces the adapter contents wholesale and stops the refresh spinner;
        // an empty list also shows the message block.
        viewModel.messagesLiveData.observe(viewLifecycleOwner, { list ->
            adapter.clear()
            adapter.addAll(list)
            swipeRefreshLayout.isRefreshing = false
            if (list.isEmpty()) showMessageBlock()
        })
        // When loading becomes false, the spinner is stopped here too, not only when a new list
        // arrives.
        viewModel.loadingLiveData.observe(viewLifecycleOwner, {
            if (it) {
                showLoadingBlock()
            } else {
                hideLoadingBlock()
                swipeRefreshLayout.isRefreshing = false
            }
        })
        // The load starts only after both observers are registered, so its results reach them.
        viewModel.loadMessages()
    }

    private fun onDeleteAllClicked() {
        // The value is null before the first list is posted; in that case, or with an empty list,
        // the click does nothing.
        val messages = viewModel.messagesLiveData.value
        if (messages?.isNotEmpty() == true) {
            val title = getString(R.string.dialog_title_alert)
            val txtCancel = getString(R.string.dialog_delete_messages)
            val dialog = AlertDialogFragment.newInstanceOkCancel(title, txtCancel,
                object : ADialog.ABtnListener() {
                    override fun doOkClick() {
                        viewModel.deleteAllMessages()
                    }
                })
            mContext.showDialog(dialog)
        }
    }

    private fun onClickListItem(position: Int, domain: MessageDomain) {
        mContext.showDialog(MessageLoaderDialogFragment.newInstance(domain.messageId))
    }

    /**
     * The dialog body shows the message text, and OK deletes that message by its messageId.
     */
    private fun onLongClickListItem(position: Int, domain: MessageDomain) {
        val title = getString(R.string.dialog_delete_message)
        val txtCancel = domain.text
        val dialog = AlertDialogFragment.newInstanceOkCancel(title, txtCancel,
            object : ADialog.ABtnListener() {
                override fun doOkClick() {
                    viewModel.messageDelete(domain.messageId)

                }
            })
        mContext.showDialog(dialog)
    }

    /**
     * Built with the activity context, 0 and an empty ArrayList; being inner, it can call the
     * fragment's click handlers.
     */
    inner class MessagesAdapter : BaseRecyclerArrayAdapter<MessageDomain, MessageViewHolder>(
        activity as Context?, 0, ArrayList()
    ) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_message, parent, false)
            return MessageViewHolder(view)
        }

        override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
            // getItem is asserted non-null, so position must lie within the current list.
            val item = getItem(position)!!
            holder.tvMessageDate.text = item.dateStr
            val text = item.text
            holder.tvMessageText.text = text
            // Listeners are set again on every bind, so a recycled holder acts on the item it now
            // shows.
            holder.itemView.setOnClickListener { onClickListItem(position, item) }
            holder.itemView.setOnLongClickListener {
                onLongClickListItem(position, item)
                true
            }
        }
    }

    inner class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var tvMessageDate: TextView
        lateinit var tvMessageText: TextView

        /**
         * Both TextViews are looked up once per holder rather than on every bind.
         */
        init {
            tvMessageDate = itemView.findViewById(R.id.tvMessageDate)
            tvMessageText = itemView.findViewById(R.id.tvMessageText)
        }
    }
}
