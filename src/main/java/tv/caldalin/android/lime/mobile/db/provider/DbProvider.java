/*
 * Fills the inherited AUTHORITY from BaseBuildConfigConstants when this class initializes; the
 * contracts read it into their content URIs.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;

public class DbProvider extends BaseDbProvider {
	static {
		AUTHORITY = BaseBuildConfigConstants.AUTHORITY;
	}
}
