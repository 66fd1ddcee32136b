/*
 * Keeps the account's profiles and the currently selected profile in one lazily created
 * process-wide instance. The profile list is set from outside and searched by master flag, by id
 * or by the name "master". initCurProfile picks the current profile from this list, and the update
 * methods replace the list entry whose id matches.
 */
package tv.caldalin.android.lime.mobile.content;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import tv.caldalin.android.sdk.sdp.objects.Profile;

public class DataCache {

	private static DataCache mInstance;
	public static DataCache getInst(){
		if(mInstance == null)
			mInstance = new DataCache();
		return mInstance;
	}

	private List<Profile> mAccountProfiles = new ArrayList<>();
	private Profile mCurProfile;
	
	/**
	 * Returns the master profile whenever one exists, ignoring the given id; the id lookup applies
	 * only when there is no master.
	 */
	public Profile getCurProfileIfExistsOrMaster(long profileIdOffline) {
		Profile masterProfile = getMasterProfile();

		if (masterProfile != null) {
			return masterProfile;
		}
		// No master profile: look the profile up by id
		return getProfileById(profileIdOffline);
	}

	public Profile getMasterProfile () {
		if (!mAccountProfiles.isEmpty()) {
			for (Profile profile : mAccountProfiles) {
				if (profile.isMaster()) {
					return profile;
				}
			}
		}
		return null;
	}

	/**
	 * Falls back in order: an exact id match, then a profile named "master", then the first
	 * profile; returns null only for an empty list.
	 */
	public Profile getProfileById (long profileIdOffline) {
		if (!mAccountProfiles.isEmpty()) {
			for (Profile profile : mAccountProfiles) {
				if (profileIdOffline == profile.getId()) {
					return profile;
				}
			}
			for (Profile profile : mAccountProfiles) {
				if (profile.getName().equals("master")) {
					return profile;
				}
			}

			return mAccountProfiles.get(0);
		}

		return null;
	}

	/**
	 * Обновляет профиль mCurProfile в списке mAccountProfiles
	 * @param prof mCurProfile c обновленными данными
	 */
	public void updateProfile(Profile prof) {
		if( ! mAccountProfiles.isEmpty() ){
			Profile curP = null;
			// The loop has no break, so with duplicate ids the last matching entry is the one
			// replaced.
			for (Profile profile: mAccountProfiles) {
				if(Objects.equals(prof.getId(), profile.getId())){
					curP = profile;
				}
			}
			
			if(curP != null){
				// The new profile inherits the old entry's forbidden channels, then takes its
				// place at the end of the list.
				prof.setForbiddenChannels(curP.getForbiddenChannels());
				mAccountProfiles.remove(curP);
				mAccountProfiles.add(prof);
			}
		}
	}

	/**
	 * Обновляет профиль mCurProfile в списке mAccountProfiles (только значения запрещенных каналов)
	 * @param prof mCurProfile c обновленными данными
	 */
	public void updateForbiddenChannelsProfile(Profile prof) {
		if( ! mAccountProfiles.isEmpty() ){
			Profile curP = null;
			for (Profile profile: mAccountProfiles) {
				if(Objects.equals(prof.getId(), profile.getId())){
					curP = profile;
				}
			}

			if(curP != null){
				// The existing object is kept and moved to the end of the list, with only its
				// forbidden channels overwritten.
				mAccountProfiles.remove(curP);
				curP.setForbiddenChannels(prof.getForbiddenChannels());
				mAccountProfiles.add(curP);
			}
		}
	}
	
	/**
	 * Returns the index of the current profile in the list, or 0 when no current profile is set,
	 * the list is empty or no id matches.
	 */
	public int getCurProfilePosition(){
		int pos = 0;

		if (mCurProfile != null && !mAccountProfiles.isEmpty()) {
			for (int i = 0; i < mAccountProfiles.size(); i++) {
				if(mCurProfile.getId().equals(mAccountProfiles.get(i).getId())){
					pos = i;
					break;
				}
			}
		}

		return pos;
	}

	public void initCurProfile(long profileIdOffline) {
		mCurProfile = getCurProfileIfExistsOrMaster(profileIdOffline);
	}

	/**
	 * @param profiles the mAccountProfiles
	 */
	public void setAccountProfiles(List<Profile> profiles) {
		this.mAccountProfiles = profiles;
	}

	/**
	 * @return the mAccountProfiles
	 */
	public List<Profile> getAccountProfiles() {
		return mAccountProfiles;
	}


	/**
	 * @param mCurProfile the mCurProfile
	 */
	public void setCurProfile(Profile mCurProfile) {
		this.mCurProfile = mCurProfile;
	}

	/**
	 * @return the mCurProfile
	 */
	public Profile getCurProfile() {
		return mCurProfile;
	}
}
