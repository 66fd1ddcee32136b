/*
 * EPG action dialog: the factory stores a title and three on/off flags for optional next, fb and
 * replay buttons in the arguments, and attaches an EPG action listener to receive the choice.
 */
package tv.caldalin.android.lime.mobile.ui.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldalin.android.lime.mobile.R;

public class EpgActionDialogFragment extends ADialogFragment {

	/**
	 * Each boolean is passed unchanged to bundleEpgAction, which records whether that button is
	 * offered.
	 */
	public static ADialog newInstance(String title, boolean nextBtn, boolean fbBtn, boolean replayBtn, IBtnEpgActionListener listener) {
		EpgActionDialogFragment epgActionDialogFragment = new EpgActionDialogFragment();
		epgActionDialogFragment.setArguments(bundleEpgAction(title, nextBtn, fbBtn, replayBtn));
		epgActionDialogFragment.setBtnEpgActionListener(listener);
		return epgActionDialogFragment;
	}

	@Override
	protected View onCreateCustomView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.dialog_fragment_epg_action, container, false);
	}

}
