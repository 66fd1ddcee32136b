/*
 * Hosts the splash flow: each resume places the subclass's splash fragment into the container at
 * most once, while the login path swaps in a splash fragment built from credentials. Subclasses
 * supply both fragments. The activity stays registered on the shared bus for its whole lifetime,
 * stops the channel program-info update service on creation, and ends the whole process on back.
 */
package tv.caldalin.android.lime.mobile.ui.overall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.services.UpdateCurrentProgramInfoOfChannelsService;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.overall.fragments.SplashOverallFragment;

public abstract class SplashOverallActivity extends ABaseActivity {
	/**
	 * Set once the splash fragment has been placed, so later resumes do not replace it again.
	 */
	boolean createFragment = false;

	/**
	 * Build intent to launch activity with the splash screen
	 *
	 * @param clazz   activity/ui logic for activity
	 */
	public static Intent buildIntent(Context context, Class<?> clazz) {
		Intent intent = new Intent(context, clazz);
		// This extra lets onCreate keep the activity even when it is not the task root.
		intent.putExtra(IRunnerLogic.EXTRA_SPLASH_SHOW, true);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "activity: create " + new Date().getTime());
		// Registered before the early finish below; onDestroy still runs after finish, so the
		// unregister there stays balanced.
		BusProvider.getInstanceBus().register(this);
		// Started inside an existing task without the extra from buildIntent, the activity closes
		// at once and sets no layout.
		if (!isTaskRoot() && !getIntent().hasExtra(IRunnerLogic.EXTRA_SPLASH_SHOW)) {
			finish();
			return;
		}

		setContentView(mIdResXmlActivity);
		stopService(new Intent(SplashOverallActivity.this, UpdateCurrentProgramInfoOfChannelsService.class));
	}

	@Override
	public void setVisibilityMainProgress(int visibility) {
		//do nothing
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "activity: splashInit " + new Date().getTime());
		initSplash();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BusProvider.getInstanceBus().unregister(this);
	}

	@Override
	public void onBackPressed() {
		System.exit(0);
	}

	/**
	 * An empty login or password does nothing; otherwise the container's content is replaced by
	 * the credential-built splash fragment.
	 */
	protected void checkFormFields(String login, String password) {
		if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) return;

		initSplashByLogin(login, password);
	}

	/**
	 * Shows the splash fragment once, if the back stack is empty
	 */
	private void initSplash() {
		if (getCountFragmentsInBackStack() == 0 && !createFragment) {
			createFragment = true;
			replaceFrame(R.id.containerFrame, getSplashFragment());
		}
	}

	private void initSplashByLogin(String login, String password) {
		replaceFrame(R.id.containerFrame, getSplashFragmentByLogin(login, password));
	}

	public abstract SplashOverallFragment getSplashFragment();

	public abstract SplashOverallFragment getSplashFragmentByLogin(String login, String password);
}
