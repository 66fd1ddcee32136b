/*
 * A search screen that sends the typed text to RemoteControlsNotificationService, either from the
 * search button or from the Enter key in the text field. onCreateView inflates the layout and
 * binds the three lateinit views, and only after that does onActivityCreated attach the listeners.
 * That order matters, because the listeners read those fields. The clear button only empties the
 * field and starts no search.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.remote_controls

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.services.RemoteControlsNotificationService
import androidx.fragment.app.Fragment

// Hosted by MainRemoteControlsActivity, which is no ABaseActivity: a plain Fragment, as BaseFragment needs that host.
class SearchFragment : Fragment() {

    private lateinit var remoteControlsSearchBtn: ImageView
    private lateinit var remoteControlsClearBtn: ImageView
    private lateinit var remoteControlsSearchText: EditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_remote_controls_search, container, false)
        remoteControlsSearchBtn = rootView.findViewById(R.id.remoteControlsSearchBtn)
        remoteControlsClearBtn = rootView.findViewById(R.id.remoteControlsClearBtn)
        remoteControlsSearchText = rootView.findViewById(R.id.remoteControlsSearchText)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
    }

    /**
     * The text is passed as it is, so an empty field still starts the service with an empty
     * string.
     */
    private fun startSearch() {
        RemoteControlsNotificationService.startService(requireContext(),
                remoteControlsSearchText.text.toString())
    }

    private fun initViews() {
        remoteControlsClearBtn.setOnClickListener {
            remoteControlsSearchText.setText("")
        }
        remoteControlsSearchBtn.setOnClickListener {
            startSearch()
        }
        // Only the key-down of Enter starts a search, so one press runs it once rather than on
        // both down and up. Returning true consumes that key-down, so the field does not handle it
        // itself, while every other key falls through to false.
        remoteControlsSearchText.setOnKeyListener { _, keyCode, event ->
            if (event != null &&
                    event.action == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_ENTER) {
                startSearch()
                return@setOnKeyListener true
            }
            false
        }
    }
}
