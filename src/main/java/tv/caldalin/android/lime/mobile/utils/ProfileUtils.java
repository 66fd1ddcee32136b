/*
 * Copies a Profile's fields into app preferences through PreferenceUtils. It also keeps each
 * profile's locked channel ids under two keys, a committed one and a temporary one. Reads prefer
 * the temporary list, and saveLockedChannelsId promotes it to the committed key and then drops it,
 * so changes can be staged and kept later. Profile names are also checked, and a toast is shown
 * when a name is rejected.
 */
package tv.caldalin.android.lime.mobile.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.db.domen.AccessLevelDictionaryDomain;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.sdk.sdp.objects.Profile;

public final class ProfileUtils
{
	public static final String KEY_TEMP = "_temp_";

	private static final String LOCKED_IDS = "cur_p_l_ch";

	/**
	 * For profile 7 the lists live under cur_p_l_ch7 (committed) and cur_p_l_ch_temp_7 (staged).
	 */
	private static final String LOCKED_IDS_TEMP = "cur_p_l_ch" + KEY_TEMP;

	public static void readProfileParams(Context context, Profile profile)
	{
		// Profile fields are written to preferences first, and then the locked channels are
		// recomputed from the full channel list for this profile.
		updateProfileParams(profile);
		updateLockedChannelByProfile(context, profile);
	}

	/**
	 * Every reader always writes its key, using a fixed default when the profile value is null or
	 * empty, so each call rewrites all of these keys.
	 */
	public static void updateProfileParams(Profile profile)
	{
		readCurProfileId(profile);
		readProfileName(profile);
		readPin(profile);
		readAccessLevelPersistent(profile);
		readLastAccessLevelId(profile);
		readMaxAccessLevelId(profile);
		readCurrentAccessLevelId(profile);
		readPinEnabled(profile);
		readPurchaseVodAllow(profile);
	}

	public static void updateLockedChannelByProfile(Context context, Profile profile)
	{
		ChannelDomain.UtilsAccess.saveLockedChannelsByProfile(context, ChannelWorker.getChannels(context), profile);
	}

	private static void readPurchaseVodAllow(Profile profile)
	{
		// VOD purchase is always allowed
		Integer result = 1;

		if (result != null)
		{
			PreferenceUtils.putInt("key_purchaise_vod_enable", result);
		}
		else
		{
			PreferenceUtils.putInt("key_purchaise_vod_enable", 0);
		}
	}

	private static void readPinEnabled(Profile profile)
	{
		Boolean result = profile.getPinEnable();

		// A null pin flag is stored as true.
		if (result != null)
		{
			PreferenceUtils.putBoolean("key_pin_enable", result);
		}
		else
		{
			PreferenceUtils.putBoolean("key_pin_enable", true);
		}
	}

	private static void readMaxAccessLevelId(Profile profile)
	{
		Long result = profile.getMaxAccessLevelId();

		// A null id is stored as INVALID_ACCESS_LEVEL_ID rather than leaving the old value in
		// place; readCurrentAccessLevelId follows the same rule.
		if (result != null)
		{
			PreferenceUtils.putLong("key_max_level_id", result);
		}
		else
		{
			PreferenceUtils.putLong("key_max_level_id", AccessLevelDictionaryDomain.INVALID_ACCESS_LEVEL_ID);
		}
	}

	private static void readCurrentAccessLevelId(Profile profile)
	{
		Long result = profile.getCurrentAccessLevelId();

		if (result != null)
		{
			PreferenceUtils.putLong("key_current_level_id", result);
		}
		else
		{
			PreferenceUtils.putLong("key_current_level_id", AccessLevelDictionaryDomain.INVALID_ACCESS_LEVEL_ID);
		}
	}

	private static void readLastAccessLevelId(Profile profile)
	{
		// The value comes from getMaxAccessLevelId, the same source readMaxAccessLevelId uses, and
		// is stored under key_access_level_id.
		Long result = profile.getMaxAccessLevelId();

		if (result != null)
		{
			PreferenceUtils.putLong("key_access_level_id", result);
		}
		else
		{
			PreferenceUtils.putLong("key_access_level_id", AccessLevelDictionaryDomain.INVALID_ACCESS_LEVEL_ID);
		}
	}

	private static void readAccessLevelPersistent(Profile profile)
	{
		// Access level is always persistent
		Boolean result = true;

		if (result != null)
		{
			PreferenceUtils.putBoolean("key_access_level_persistent", result);
		}
		else
		{
			PreferenceUtils.putBoolean("key_access_level_persistent", false);
		}
	}

	private static void readPin(Profile profile)
	{
		String newStringValue = profile.getPin();
		// TextUtils.isEmpty covers both null and "", so a missing pin is saved as an empty string;
		// readProfileName treats the name the same way.
		if (TextUtils.isEmpty(newStringValue))
		{
			PreferenceUtils.putPin("");
		}
		else
		{
			PreferenceUtils.putPin(newStringValue);
		}
	}

	private static void readCurProfileId(Profile profile)
	{
		PreferenceUtils.putLong("cur_p", profile.getId());
	}

	private static void readProfileName(Profile profile)
	{
		String newStringValue = profile.getName();
		if (TextUtils.isEmpty(newStringValue))
		{
			PreferenceUtils.putString("key_name", "");
		}
		else
		{
			PreferenceUtils.putString("key_name", newStringValue);
		}
	}

	/**
	 * A non-empty staged list is copied to the committed key. A null or empty one removes the
	 * committed key, so staging an empty list clears all locks for the profile. The staged key is
	 * removed in every case.
	 */
	public static void saveLockedChannelsId(Long profileId)
	{
		List<Long> lockedIds = PreferenceUtils.getLongList(LOCKED_IDS_TEMP + profileId);
		if (lockedIds != null && lockedIds.size() > 0)
		{
			saveLockedChannelsIds(lockedIds, LOCKED_IDS + profileId);
		}
		else
		{
			PreferenceUtils.remove(LOCKED_IDS + profileId);
		}
		PreferenceUtils.remove(LOCKED_IDS_TEMP + profileId);
	}

	public static void saveLockedChannelsIdsTemp(List<Long> ids, Long profileId)
	{
		saveLockedChannelsIds(ids, LOCKED_IDS_TEMP + profileId);
	}

	public static void saveLockedChannelsIds(List<Long> ids, Long profileId)
	{
		saveLockedChannelsIds(ids, LOCKED_IDS + profileId);
	}

	/**
	 * The String parameter is the complete preference key built by the public overloads.
	 */
	private static void saveLockedChannelsIds(List<Long> ids, String profileId)
	{
		PreferenceUtils.putLongList(profileId, ids);
	}

	public static void removeLockedChannelIds(Long profileId)
	{
		PreferenceUtils.remove(LOCKED_IDS + profileId);
		PreferenceUtils.remove(LOCKED_IDS_TEMP + profileId);
	}

	/**
	 * The staged list wins over the committed one: after saveLockedChannelsIdsTemp([3, 5], 7),
	 * this returns [3, 5] for profile 7 even if [1] was committed. With neither key present, a new
	 * empty list is returned, not null.
	 */
	public static List<Long> getLockedChannelsIdsByProfile(Long profileId)
	{
		String tempKey = LOCKED_IDS_TEMP + profileId;
		String key = LOCKED_IDS + profileId;

		if (PreferenceUtils.contains(tempKey))
		{
			return PreferenceUtils.getLongList(tempKey);
		}
		else if (PreferenceUtils.contains(key))
		{
			return PreferenceUtils.getLongList(key);
		}
		else
		{
			return new ArrayList<>(0);
		}
	}

	public static boolean checkProfileName(Context context, String profileName, List<Profile> profiles)
	{
		// Returns true when the name is rejected; the || stops at the first failing check, so at
		// most one toast is shown.
		return checkProfileNameSpace(context, profileName) || checkProfileNameExists(context, profileName, profiles);
	}

	private static boolean checkProfileNameSpace(Context context, String profileName)
	{
		// Only plain spaces are stripped, so "   " is rejected while a name made of tabs passes
		// this check.
		if (TextUtils.isEmpty(profileName.replace(" ", "")))
		{
			ToastUtils.show(context, R.string.message_profile_name_space);
			return true;
		}
		return false;
	}

	private static boolean checkProfileNameExists(Context context, String profileName, List<Profile> profiles)
	{
		for (Profile profile : profiles)
		{
			// The comparison is exact and case-sensitive, and the first matching profile ends the
			// loop.
			if (profileName.equals(profile.getName()))
			{
				ToastUtils.show(context, R.string.message_profile_name_exists);
				return true;
			}
		}
		return false;
	}

	public static boolean checkProfilePinEnableAndAuth(Profile profile)
	{
		// True when the profile has pin enabled and the cur_p_a preference is not true; an absent
		// preference counts as false.
		return (profile.getPinEnable()) && !(PreferenceUtils.getBoolean("cur_p_a", false));
	}

	public static List<Profile> sortProfiles(List<Profile> profiles)
	{
		return profiles;
	}
}
