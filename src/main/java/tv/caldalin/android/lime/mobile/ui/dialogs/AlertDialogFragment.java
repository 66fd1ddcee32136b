/*
 * Builds alert-style dialogs: text-and-buttons alerts, a two-button alert with its own button
 * labels, and pick-from-list dialogs with an optional delete callback. Each static factory packs
 * its settings into the fragment's argument bundle through base-class helpers, then attaches the
 * listener that receives the result. The factories that take a layout also store it under
 * LAYOUT_RESOURCE. The list factories always store the list layout. When the view is built,
 * onCreateCustomView inflates that stored layout, or a default alert layout if none was stored.
 */
package tv.caldalin.android.lime.mobile.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldalin.android.lime.mobile.R;

public class AlertDialogFragment extends ADialogFragment {

	/**
	 * Argument key for a layout resource id that replaces the default alert layout; it is read
	 * back in onCreateCustomView, and an absent or zero value means the default.
	 */
	public static final String LAYOUT_RESOURCE = "L_RES";

	/**
	 * Single-button alert. It is the only factory here that calls setCancelable(false), so the
	 * user has to press the button to leave it.
	 */
	public static ADialog newInstanceOk(String title, String text, IBtnListener listener) {
		AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
		alertDialogFragment.setArguments(bundleAlertOk(title, text));
		alertDialogFragment.setBtnListener(listener);
		alertDialogFragment.setCancelable(false);
		return alertDialogFragment;
	}

	public static ADialog newInstanceOkCancel(String title, String text, IBtnListener listener) {
		AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
		alertDialogFragment.setArguments(bundleAlertOkCancel(title, text));
		alertDialogFragment.setBtnListener(listener);
		return alertDialogFragment;
	}

    /**
     * The layout id is added after setArguments, into the same bundle the fragment now holds, so
     * the helper's title and text entries stay in place.
     */
    public static ADialogFragment newInstanceOk(int layoutResource, String title, String text, IBtnListener listener) {
		AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
		alertDialogFragment.setArguments(bundleAlertOk(title, text));
        alertDialogFragment.getArguments().putInt(LAYOUT_RESOURCE, layoutResource);
		alertDialogFragment.setBtnListener(listener);
		return alertDialogFragment;
	}

	public static ADialog newInstanceOkCancel(int layoutResource, String title, String text, IBtnListener listener) {
		AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
		alertDialogFragment.setArguments(bundleAlertOkCancel(title, text));
		alertDialogFragment.getArguments().putInt(LAYOUT_RESOURCE, layoutResource);
		alertDialogFragment.setBtnListener(listener);
		return alertDialogFragment;
	}

    /**
     * Same as the layout overload above, but the bundle comes from bundleAlertOkIcon and also
     * carries the given ok string.
     */
    public static ADialogFragment newInstanceOk(int layoutResource, String title, String text, String ok, IBtnListener listener) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setArguments(bundleAlertOkIcon(title, text, ok));
        alertDialogFragment.getArguments().putInt(LAYOUT_RESOURCE, layoutResource);
        alertDialogFragment.setBtnListener(listener);
        return alertDialogFragment;
    }

	/**
	 * Starts from the OK/Cancel bundle and adds custom positive and negative button labels. The
	 * bundle is completed before setArguments so the fragment gets it whole.
	 */
	public static ADialog newInstanceTwoButtons(String title, String text,	IBtnListener listener, String positiveText, String negativeText) {
		AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
		Bundle bundle = bundleAlertOkCancel(title, text);
		bundle.putString("args_positive_text", positiveText);
		bundle.putString("args_negative_text", negativeText);
		alertDialogFragment.setArguments(bundle);
		alertDialogFragment.setBtnListener(listener);
		return alertDialogFragment;
	}
	
	/**
	 * Builds its bundle by hand instead of with a base helper. It stores only the list layout, the
	 * items and the title, with no text, and reports the picked item through the single-choice
	 * listener rather than a button listener.
	 */
	public static ADialog newInstanceList(String title, String[] listedItems, OnSingleChoiceListItemClickListener listener) {
		AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(LAYOUT_RESOURCE, R.layout.dialog_list_items);
		bundle.putStringArray("args_string_list", listedItems);
		bundle.putString("args_title", title);
		alertDialogFragment.setArguments(bundle);
		alertDialogFragment.setOnSingleChoiceListItemClickListener(listener);
		return alertDialogFragment;
	}
	
	/**
	 * Same bundle as newInstanceList; the extra delete listener is what sets this variant apart.
	 */
	public static ADialog newInstanceListDeleteItem(String title, String[] listedItems, OnSingleChoiceListItemClickListener listener, OnDeleteListItemListener deleteListener) {
		AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(LAYOUT_RESOURCE, R.layout.dialog_list_items);
		bundle.putStringArray("args_string_list", listedItems);
		bundle.putString("args_title", title);
		alertDialogFragment.setArguments(bundle);
		alertDialogFragment.setOnSingleChoiceListItemClickListener(listener);
        alertDialogFragment.setOnDeleteListItemListener(deleteListener);
		return alertDialogFragment;
	}

	@Override
	protected View onCreateCustomView(LayoutInflater inflater, ViewGroup container) {
        // Reading with a default of 0 means arguments without LAYOUT_RESOURCE, as from
        // newInstanceOk(title, text, listener), fall through to the default alert layout below.
        int layoutResource = getArguments().getInt(LAYOUT_RESOURCE, 0);
        if (layoutResource != 0) {
            return inflater.inflate(layoutResource, container, false);
        }

		return inflater.inflate(R.layout.dialog_fragment_alert, container, false);
	}
}
