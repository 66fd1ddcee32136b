package tv.caldalin.android.lime.mobile.ui.overall;

import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;

public interface IRunnerLogic {

	/**
	 * Extra option telling whether the splash screen must be shown
	 */
	String EXTRA_SPLASH_SHOW = "extra_splash_show";

	/**
	 * Extra keys read by the notification launch path; they are only declared here, and the values
	 * are plain intent extra names.
	 */
	String EXTRA_NOTIFICATION_START_HOME_ACTIVITY_WITHOUT_SPLASH = "extra_notification_start_home_activity_without_splash";
	String EXTRA_NOTIFICATION_CHANNEL_ID = "extra_notification_channel_id";

	/**
	 * Start application UI logic
	 */
    void startUiLogic();

	/**
	 * Start remote UI logic
	 */
	void startRemoteUiLogic();

	BaseFragment getLoginFragment();

}
