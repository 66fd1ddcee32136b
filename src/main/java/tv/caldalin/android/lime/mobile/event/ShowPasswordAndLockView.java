/*
 * Event carrying a Profile that is read through getProfile; the field is package-private and not
 * final.
 */
package tv.caldalin.android.lime.mobile.event;

import tv.caldalin.android.sdk.sdp.objects.Profile;

public class ShowPasswordAndLockView {
    Profile profile;

    public Profile getProfile() {
        return profile;
    }

    public ShowPasswordAndLockView(Profile profile) {
        this.profile = profile;
    }
}
