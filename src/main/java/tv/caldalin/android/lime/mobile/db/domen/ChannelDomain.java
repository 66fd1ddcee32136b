/*
 * Wraps an SDK Channel together with per-profile and current-program state, and converts it
 * between content-provider cursor rows, Parcels and ContentValues. Both cursor constructors read
 * flat columns prefixed with "channel_". toContentValues writes the same data under unprefixed
 * names, and writeToParcel must emit fields in exactly the order the Parcel constructor reads
 * them. The static loaders query ChannelContract and build instances, while the save methods
 * update rows first and insert on a miss, also writing channel-subject and service-channel link
 * rows. The nested UtilsAccess class recomputes the curProfileAccessory flag from a profile's
 * forbidden channel ids and can persist the result through saveList.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.ChannelAndChannelSubjectContract;
import tv.caldalin.android.lime.mobile.db.provider.ChannelContract;
import tv.caldalin.android.lime.mobile.db.provider.ContentResolverInserter;
import tv.caldalin.android.lime.mobile.db.provider.ServiceChannelContract;
import tv.caldalin.android.lime.mobile.utils.AccessLevelUtils;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.lime.mobile.utils.ParcelUtils;
import tv.caldalin.android.lime.mobile.utils.ProfileUtils;
import tv.caldalin.android.lime.mobile.utils.generics.ArrayUtils;
import tv.caldalin.android.lime.mobile.utils.generics.Converter;
import tv.caldalin.android.sdk.sdp.objects.Channel;
import tv.caldalin.android.sdk.sdp.objects.Profile;

public class ChannelDomain implements Parcelable {

    /**
     * These fields hold state that lives outside the wrapped channel and is read from extra
     * provider columns. The full cursor constructor also mirrors the three access flags onto the
     * channel, so toContentValues writes them back unchanged.
     */
    private long curProgramId;
    private String curProgramUrl;
    private String curProgramName;
    private long curProgramTime;
    private boolean accessByLock;
    private boolean accessPause;
    private boolean accessPrevious;
    private boolean accessRecord;
    /**
     * Set to true by UtilsAccess.updateAccess when this channel's id is in the profile's forbidden
     * list. It is stored in the cur_profile_accessory column as 1 or 0.
     */
    private boolean curProfileAccessory = false;
    private int duration;
    /**
     * Поле описывает значение, по которому возможно
     * выполнить сортировку для данного канала
     */
    private int sortFieldValue;
    /**
     * Never read from a cursor, written to ContentValues or parcelled, so it exists only in memory
     * on this instance.
     */
    private boolean isFavorite;

    /**
     * Public and holds most of the persisted data. It stays null only when the key-access
     * constructor is called with isAccessKey false.
     */
    public Channel channel;

    /**
     * Orders channels by ascending channel number. For example, nums 12, 3 and 7 sort as 3, 7, 12.
     */
    private static final Comparator<ChannelDomain> numComparator = new Comparator<ChannelDomain>() {
        @Override
        public int compare(ChannelDomain left, ChannelDomain right) {
            return left.channel.getNum() - right.channel.getNum();
        }
    };

    /**
     * Builds a full instance from the current cursor row without moving the cursor. Every column
     * looked up with getColumnIndexOrThrow must be in the projection, otherwise Android throws
     * IllegalArgumentException before any field is set.
     */
    public ChannelDomain(Cursor cursor) {
        final int iCName = cursor.getColumnIndexOrThrow(
                "channel_name");
        final int iCDescription = cursor.getColumnIndexOrThrow(
                "channel_description");
        final int iCLogo = cursor.getColumnIndexOrThrow(
                "channel_logo");
        cursor.getColumnIndexOrThrow(
                "channel_logo_2");
        final int iCDrmId = cursor.getColumnIndexOrThrow(
                "channel_drmId");
        final int iCDvrDrmId = cursor.getColumnIndexOrThrow(
                "channel_dvrDrmId");
        final int iCDvrDrmType = cursor.getColumnIndexOrThrow(
                "channel_dvrDrmType");
        final int iCDrmType = cursor.getColumnIndexOrThrow(
                "channel_drmType");
        final int iCudrlStr = cursor.getColumnIndexOrThrow(
                "channel_url");
        cursor.getColumnIndexOrThrow(
                "channel_play_list_url");
        final int iCDvrUrl = cursor.getColumnIndexOrThrow(
                "channel_ott_dvr");
        cursor.getColumnIndexOrThrow(
                "channel_promo_url");
        final int iPoster = cursor.getColumnIndexOrThrow(
                "channel_poster");
        final int iCnPVRChannelID = cursor.getColumnIndexOrThrow(
                "channel_nprv_id");
        final int iCActive = cursor.getColumnIndexOrThrow(
                "channel_active");
        final int iCNonSkipAdv = cursor.getColumnIndexOrThrow(
                "channel_non_skip_adv");
        cursor.getColumnIndexOrThrow(
                "channel_skip_adv_sec_timeout");
        final int iCTstvDuration = cursor.getColumnIndexOrThrow(
                "channel_tstvDuration");
        final int iCStartBanTime = cursor.getColumnIndexOrThrow(
                "channel_start_ban_time");
        final int iCEndBanTime = cursor.getColumnIndexOrThrow(
                "channel_end_ban_time");
        final int iCNpvrPackages = cursor.getColumnIndexOrThrow(
                "channel_npvr_packages");
        final int iCTstvPackages = cursor.getColumnIndexOrThrow(
                "channel_tstv_packages");
        final int iCPlPackages = cursor.getColumnIndexOrThrow(
                "channel_pl_packages");
        final int iCAllowCurrentNpvr = cursor.getColumnIndexOrThrow(
                "channel_allow_current_npvr");
        final int iCAllowPastNpvr = cursor.getColumnIndexOrThrow(
                "channel_allow_past_npvr");

        // Columns without a saved index, such as channel__id and channel_num, are looked up
        // inline. They are still required by getColumnIndexOrThrow.
        channel = new Channel();
        channel.setId(cursor.getLong(cursor.getColumnIndexOrThrow("channel__id")));
        channel.setName(cursor.isNull(iCName) ? null : cursor.getString(iCName));
        channel.setDescription(cursor.isNull(iCDescription) ? null : cursor.getString(iCDescription));
        channel.setLogo(cursor.isNull(iCLogo) ? null : cursor.getString(iCLogo));
        // A null DRM id stays a null Long rather than becoming 0, and writeToParcel later
        // preserves it with writeValue.
        channel.setDrmId(cursor.isNull(iCDrmId) ? null : cursor.getLong(iCDrmId));
        channel.setDvrDrmId(cursor.isNull(iCDvrDrmId) ? null : cursor.getLong(iCDvrDrmId));
        channel.setDvrDrmType(cursor.isNull(iCDvrDrmType) ? null : cursor.getString(iCDvrDrmType));
        channel.setDrmType(cursor.isNull(iCDrmType) ? null : cursor.getString(iCDrmType));
        channel.setAccessLevelId(cursor.getLong(cursor.getColumnIndexOrThrow("channel_access_level_id")));
        channel.setAccessLevelSortOrder(cursor.getInt(cursor.getColumnIndexOrThrow("channel_access_level_sort_order")));
        channel.setNum(cursor.getInt(cursor.getColumnIndexOrThrow("channel_num")));
        // Active is stored as text. Boolean.parseBoolean gives true only for "true" (ignoring
        // case), so null or any other text reads as false. This matches toContentValues, which
        // writes getActive().toString().
        channel.setActive(Boolean.parseBoolean(cursor.getString(iCActive)));
        channel.setUrl(cursor.isNull(iCudrlStr) ? null : cursor.getString(iCudrlStr));
        // A null DVR URL becomes an empty string rather than null. Either way isAccessPause
        // reports false when this column is empty.
        channel.setDvrUrl(cursor.isNull(iCDvrUrl) ? "" : cursor.getString(iCDvrUrl));
        channel.setPoster(cursor.isNull(iPoster) ? null : cursor.getString(iPoster));
        channel.setnPVRChannelID(cursor.isNull(iCnPVRChannelID) ? null : cursor.getString(iCnPVRChannelID));
        channel.setNonSkipAdv(Boolean.parseBoolean(cursor.getString(iCNonSkipAdv)));
        channel.setSkipAdvSecTimeout(cursor.getInt(cursor.getColumnIndexOrThrow("channel_skip_adv_sec_timeout")));
        // A null tstv duration becomes -1, while null ban times below become 0.
        channel.setTstvDuration(cursor.isNull(iCTstvDuration) ? -1 : cursor.getInt(iCTstvDuration));
        channel.setStartBanTime(cursor.isNull(iCStartBanTime) ? 0 : cursor.getLong(iCStartBanTime));
        channel.setEndBanTime(cursor.isNull(iCEndBanTime) ? 0 : cursor.getLong(iCEndBanTime));
        // The three package lists are kept as comma-separated strings. This reverses
        // listToStringSeparatedByComma in toContentValues.
        channel.setNpvrpackages(ArrayUtils.listFromStringSeparatedByComma(cursor.getString(iCNpvrPackages)));
        channel.setTstvpackages(ArrayUtils.listFromStringSeparatedByComma(cursor.getString(iCTstvPackages)));
        channel.setPauselivePackages(ArrayUtils.listFromStringSeparatedByComma(cursor.getString(iCPlPackages)));
        // The npvr allow flags are true for any non-zero value, but the access flags below require
        // exactly 1. A stored 2 therefore reads as allowed here but as no access for pause,
        // previous or records.
        channel.setAllowCurrentNpvr(cursor.getInt(iCAllowCurrentNpvr) != 0);
        channel.setAllowPastNpvr(cursor.getInt(iCAllowPastNpvr) != 0);
        channel.setNpvrDuration(cursor.getInt(cursor.getColumnIndexOrThrow("channel_npvr_duration")));
        curProgramId = cursor.getLong(cursor.getColumnIndexOrThrow("channel_cur_program_id"));
        curProgramUrl = cursor.getString(cursor.getColumnIndexOrThrow("channel_cur_program_url"));
        curProgramName = cursor.getString(cursor.getColumnIndexOrThrow("channel_cur_program_name"));
        curProgramTime = cursor.getLong(cursor.getColumnIndexOrThrow("channel_cur_program_time"));
        // The column name says block while the field says lock; they are the same value, written
        // back by toContentValues as access_by_block.
        accessByLock = cursor.getInt(cursor.getColumnIndexOrThrow("channel_access_by_block")) == 1;
        sortFieldValue = cursor.getInt(cursor.getColumnIndexOrThrow("channel_sort_field"));
        // Each access flag goes both to the domain field and to the channel. Because
        // toContentValues prefers the channel value when it is non-null, a load-then-save round
        // trip keeps the stored flag.
        accessPause =  cursor.getInt(cursor.getColumnIndexOrThrow("channel_access_pause")) == 1;
        channel.setPauseliveActive(accessPause);
        accessPrevious = cursor.getInt(cursor.getColumnIndexOrThrow("channel_access_previous")) == 1;
        channel.setTstvActive(accessPrevious);

        accessRecord = cursor.getInt(cursor.getColumnIndexOrThrow("channel_access_records")) == 1;
        channel.setNpvrActive(accessRecord);
        curProfileAccessory =  cursor.getInt(cursor.getColumnIndexOrThrow("channel_cur_profile_accessory")) == 1;

        duration = cursor.getInt(cursor.getColumnIndexOrThrow("channel_duration"));
    }
    // конструктор используется в Map для созданиня канала по переданному курсору
    public ChannelDomain(Cursor cursor, boolean isAccessKey) {
        // With isAccessKey false nothing is read: channel stays null and every field keeps its
        // default, so any method that touches channel would fail on such an instance.
        if (isAccessKey) {
            final int iCLogo = cursor.getColumnIndexOrThrow(
                    "channel_logo");
            final int iCName = cursor.getColumnIndexOrThrow(
                    "channel_name");

            // Only a subset of columns is read. URL, description, access level, packages,
            // current-program data and the access flags keep their defaults, for example
            // accessPause false.
            int curProgramDuration = cursor.getColumnIndexOrThrow("channel_duration");

            int curProfileAccessory =  cursor.getColumnIndexOrThrow("channel_cur_profile_accessory");

            cursor.getColumnIndexOrThrow("channel_ott_dvr");
            int iCDrmId = cursor.getColumnIndexOrThrow("channel_drmId");
            int iCDvrDrmId = cursor.getColumnIndexOrThrow("channel_dvrDrmId");
            int iCDvrDrmType = cursor.getColumnIndexOrThrow("channel_dvrDrmType");
            int iCDrmType = cursor.getColumnIndexOrThrow("channel_drmType");
            int iCActive = cursor.getColumnIndexOrThrow("channel_active");
            int iCNonSkipAdv = cursor.getColumnIndexOrThrow("channel_non_skip_adv");
            int iCSkipAdvSecTimeout = cursor.getColumnIndexOrThrow("channel_skip_adv_sec_timeout");
            int iCTstvDuration = cursor.getColumnIndexOrThrow("channel_tstvDuration");
            int iCStartBanTime = cursor.getColumnIndexOrThrow("channel_start_ban_time");
            int iCEndBanTime = cursor.getColumnIndexOrThrow("channel_end_ban_time");

            channel = new Channel();
            channel.setActive(Boolean.parseBoolean(cursor.getString(iCActive)));
            channel.setId(cursor.getLong(cursor.getColumnIndexOrThrow("channel__id")));
            channel.setLogo(cursor.isNull(iCLogo) ? null : cursor.getString(iCLogo));
            channel.setName(cursor.isNull(iCName) ? null : cursor.getString(iCName));
            channel.setNum(cursor.getInt(cursor.getColumnIndexOrThrow("channel_num")));
            // Unlike the full constructor, nulls here turn into defaults: duration and ban times
            // become 0, and skip timeout becomes 0.
            duration = cursor.isNull(curProgramDuration) ? 0 : cursor.getInt(curProgramDuration);

            channel.setDrmId(cursor.isNull(iCDrmId) ? null : cursor.getLong(iCDrmId));
            channel.setDvrDrmId(cursor.isNull(iCDvrDrmId) ? null : cursor.getLong(iCDvrDrmId));
            channel.setDvrDrmType(cursor.isNull(iCDvrDrmType) ? null : cursor.getString(iCDvrDrmType));
            channel.setDrmType(cursor.isNull(iCDrmType) ? null : cursor.getString(iCDrmType));

            channel.setNonSkipAdv(Boolean.parseBoolean(cursor.getString(iCNonSkipAdv)));
            channel.setSkipAdvSecTimeout(cursor.isNull(iCSkipAdvSecTimeout) ? 0 : cursor.getInt(iCSkipAdvSecTimeout));
            // A null tstv duration is stored as -1, as in the full constructor.
            channel.setTstvDuration(cursor.isNull(iCTstvDuration) ? -1 : cursor.getInt(iCTstvDuration));
            channel.setStartBanTime(cursor.isNull(iCStartBanTime) ? 0 : cursor.getLong(iCStartBanTime));
            channel.setEndBanTime(cursor.isNull(iCEndBanTime) ? 0 : cursor.getLong(iCEndBanTime));

            // The local int curProfileAccessory holds a column index and shadows the field, so the
            // explicit this is what stores the boolean in the field.
            this.curProfileAccessory = cursor.getInt(curProfileAccessory) == 1 ;
        }
    }

    /**
     * Wraps an SDK channel directly. With sortFieldValue 0, toContentValues writes the channel's
     * sort order or number into sort_field.
     */
    public ChannelDomain(tv.caldalin.android.sdk.sdp.objects.Channel channel) {
        this.channel = channel;
        sortFieldValue = 0;
    }

    // конструктор для преобразования parcelable
    public ChannelDomain(Parcel in) {
        // Reads must follow writeToParcel step for step in type and order. Adding, removing or
        // reordering one read shifts every value after it.
        channel = new Channel();

        channel.setId(in.readLong());
        channel.setName(ParcelUtils.readString(in));
        channel.setActive(Boolean.parseBoolean(ParcelUtils.readString(in)));
        channel.setDescription(ParcelUtils.readString(in));
        channel.setLogo(ParcelUtils.readString(in));
        // readValue with a Long class loader returns null for a null written by writeValue, so
        // absent DRM ids survive the round trip.
        channel.setDrmId((Long) in.readValue(Long.class.getClassLoader()));
        channel.setDvrDrmId((Long) in.readValue(Long.class.getClassLoader()));
        channel.setDrmType(ParcelUtils.readString(in));
        channel.setDvrDrmType(ParcelUtils.readString(in));
        channel.setAccessLevelId(in.readLong());
        channel.setAccessLevelSortOrder(in.readInt());
        channel.setNum(in.readInt());
        channel.setUrl(ParcelUtils.readString(in));
        channel.setDvrUrl(ParcelUtils.readString(in));
        channel.setPoster(ParcelUtils.readString(in));
        // The nPVR id is read with Parcel.readString, not ParcelUtils, to mirror the plain
        // writeString in writeToParcel.
        channel.setnPVRChannelID(in.readString());
        channel.setNonSkipAdv(Boolean.parseBoolean(ParcelUtils.readString(in)));
        channel.setSkipAdvSecTimeout(in.readInt());
        channel.setTstvDuration(in.readInt());

        curProgramId = in.readLong();
        curProgramUrl = in.readString();
        curProgramName = in.readString();
        curProgramTime = in.readLong();
        // Booleans travel as ints, where 1 means true and anything else means false.
        accessByLock = in.readInt() == 1 ? true : false;
        sortFieldValue = in.readInt();
        accessPause =  in.readInt() == 1 ? true : false;
        accessPrevious = in.readInt() == 1 ? true : false;
        accessRecord = in.readInt() == 1 ? true : false;
        curProfileAccessory = in.readInt() == 1 ? true : false;
        duration = in.readInt();
    }

    /**
     * Применяет блокировки каналов профиля к списку каналов
     */
    public static final class UtilsAccess {
        /**
         * Recomputes lock flags from the given profile object and, because a context is passed,
         * writes every channel of the list back through saveList.
         */
        public static void saveLockedChannelsByProfile (final Context context,
                                                        final List<ChannelDomain> channelDomains,
                                                        final Profile profile) {
            loadOrUpdateLockedChannelsByProfile(context, channelDomains, profile);
        }

        /**
         * Same as the Profile overload, but the forbidden ids come from ProfileUtils for the given
         * profile id.
         */
        public static void saveLockedChannelsByProfile (final Context context,
                                                        final List<ChannelDomain> channelDomains,
                                                        final long profileId) {
            loadOrUpdateLockedChannelsByProfile(context, channelDomains, profileId);
        }

        /**
         * Passes a null context, so flags are updated only on the in-memory objects and nothing is
         * written to the provider.
         */
        public static void loadLockedChannelsByProfile (final List<ChannelDomain> channelDomains,
                                                        final long profileId) {
            loadOrUpdateLockedChannelsByProfile(null, channelDomains, profileId);
        }

        /**
         * The profile must be non-null because getForbiddenChannels is called on it
         * unconditionally.
         */
        private static void loadOrUpdateLockedChannelsByProfile(final Context context,
                                                                List<ChannelDomain> channelDomains,
                                                                final Profile profile) {
            // Clearing every flag first makes the result depend only on the current forbidden
            // list, so a channel removed from that list reads false again.
            resetAccess(channelDomains);
            final List<Long> blockedChannels =
                    profile.getForbiddenChannels();
            // A null forbidden list leaves every channel unlocked after the reset above.
            if (blockedChannels != null) {
                updateAccess(Converter.listAsMap(channelDomains, new Converter.ListToMapConverter<Long, ChannelDomain>() {
                    @Override
                    public Long getKey(ChannelDomain item) {
                        return item.channel.getId();
                    }
                }), blockedChannels);
            }
            // Only when a context is given is the whole list, changed or not, saved through its
            // ContentResolver.
            if (context != null) {
                updateChannels(context.getContentResolver(), channelDomains);
            }
        }

        private static void loadOrUpdateLockedChannelsByProfile(final Context context,
                                                                final List<ChannelDomain> channelDomains,
                                                                final long profileId) {
            resetAccess(channelDomains);
            // The forbidden ids come from ProfileUtils instead of a Profile object; everything
            // else matches the Profile overload.
            final List<Long> blockedChannels = ProfileUtils.getLockedChannelsIdsByProfile(profileId);
            if (blockedChannels != null) {
                updateAccess(Converter.listAsMap(channelDomains, new Converter.ListToMapConverter<Long, ChannelDomain>() {
                    @Override
                    public Long getKey(ChannelDomain item) {
                        return item.channel.getId();
                    }
                }), blockedChannels);
            }
            if (context != null) {
                updateChannels(context.getContentResolver(), channelDomains);
            }
        }

        /**
         * Looks up each forbidden id in the id-keyed map and ignores ids with no matching channel.
         * For example, channels 1, 2 and 3 with forbidden ids [2, 7] mark only channel 2, and 7 is
         * skipped.
         */
        private static void updateAccess(
                Map<Long, ChannelDomain> channelDomains,
                List<Long> blockedChannels) {
            for(Long channelId : blockedChannels) {
                ChannelDomain channelDomain = channelDomains.get(channelId);
                if (channelDomain != null) {
                    channelDomain.setCurProfileAccessory(true);
                }
            }
        }

        private static void resetAccess(List<ChannelDomain> channelDomains) {
            for (ChannelDomain channelDomain : channelDomains) {
                channelDomain.setCurProfileAccessory(false);
            }
        }

        /**
         * A null or empty list writes nothing. saveList reads only its arguments and not the
         * receiver's fields, so calling it on the first element works for the whole list.
         */
        private static void updateChannels(final ContentResolver contentResolver,
                                           final List<ChannelDomain> channelDomains) {
            if (channelDomains != null && channelDomains.size() > 0) {
                ChannelDomain firstChannel = channelDomains.get(0);
                firstChannel.saveList(contentResolver, channelDomains);
            }
        }
    }

    /**
     * Required by Parcelable; it delegates to the Parcel constructor.
     */
    public static final Creator<ChannelDomain> CREATOR = new Creator<ChannelDomain>() {

        @Override
        public ChannelDomain createFromParcel(Parcel in) {
            return new ChannelDomain(in);
        }

        @Override
        public ChannelDomain[] newArray(int size) {
            return new ChannelDomain[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the channel with the given id, or null when the id is not positive, the query
     * returns no cursor, or no row matches. The cursor is always closed in finally.
     */
    public static ChannelDomain load(final ContentResolver contentResolver, long channelId) {
        ChannelDomain channelDomain = null;
        Cursor cursor = null;
        try {
            // Ids of 0 or below skip the query entirely, so load returns null for them.
            if (channelId > 0) {
                cursor = contentResolver.query(
                        ChannelContract.buildUri(channelId),
                        ChannelContract.PROJECTION,
                        null,
                        null,
                        null);
                // Only the first row is used, even if the URI were to match several.
                if (cursor != null && cursor.moveToFirst()) {
                    channelDomain = new ChannelDomain(cursor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return channelDomain;
    }

    /**
     * Returns the channels whose channel_service_id equals serviceId. A serviceId of 0 or below
     * gives an empty list without querying, and the result is never null.
     */
    public static List<ChannelDomain> loadChannels(final ContentResolver contentResolver, long serviceId) {
        Cursor cursor = null;
        List<ChannelDomain> channels = new ArrayList<>();
        try {
            if (serviceId > 0) {
                final String selection = "channel_service_id = ? ";
                final String[] args = new String[] {String.valueOf(serviceId)};
                cursor = contentResolver.query(
                        ChannelContract.CONTENT_URI,
                        ChannelContract.PROJECTION,
                        selection,
                        args,
                        null);
                if (cursor != null && cursor.getCount() > 0) {
                    // Rewinding to -1 lets the moveToNext loop start at the first row whatever
                    // position the cursor was returned at.
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        ChannelDomain channelDomain = new ChannelDomain(cursor);
                        channels.add(channelDomain);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return channels;
    }

    /**
     * Keys every channel from loadAllChannels by its id. The result is an empty map when no rows
     * exist.
     */
    public static Map<Long, ChannelDomain> loadChannels(final ContentResolver contentResolver) {
        Map<Long, ChannelDomain> channels = new HashMap<>();
        List<ChannelDomain> channelsList = loadAllChannels(contentResolver);
        if (channelsList != null) {
            for (ChannelDomain channel : channelsList) {
                // HashMap.put replaces an earlier entry, so if two rows share an id the later row
                // wins.
                channels.put(channel.channel.getId(), channel);
            }
        }
        return channels;
    }

    /**
     * Unfiltered query over every channel row. It returns an empty list, never null, when the
     * cursor is null or has no rows.
     */
    public static List<ChannelDomain> loadAllChannels(final ContentResolver contentResolver) {
        Cursor cursor = null;
        List<ChannelDomain> channels = new ArrayList<>();
        try {
            cursor = contentResolver.query(
                    ChannelContract.CONTENT_URI,
                    ChannelContract.PROJECTION,
                    null,
                    null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    ChannelDomain channelDomain = new ChannelDomain(cursor);
                    channels.add(channelDomain);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return channels;
    }

    public boolean getCurProfileAccessory() {
        return curProfileAccessory;
    }

    public void setCurProfileAccessory(boolean curProfileAccessory) {
        this.curProfileAccessory = curProfileAccessory;
    }

    /**
     * The per-channel URI built from the id; save and saveList use it to try an update before
     * falling back to insert.
     */
    public Uri buildUri() {
        return ChannelContract.buildUri(channel.getId());
    }

    /**
     * Builds the channel table row. The column names here have no "channel_" prefix, unlike the
     * names the cursor constructors read.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // The stored num comes from the sort order when the channel has one, falls back to num
        // otherwise, and is 0 when both are null. The same value is also written to sort_field, unless
        // the user's own order (sortFieldValue) is set.
        int sortOrder = channel.getSortOrder() != null ? channel.getSortOrder()
                : channel.getNum() == null ? 0 : channel.getNum();
        // An id of 0 is stored as null rather than 0.
        cv.put("_id",             (channel.getId() == 0 ? null : channel.getId()));
        cv.put("name",       channel.getName());
        // getActive() must be non-null here. Its "true" or "false" text is what the cursor
        // constructors parse back with parseBoolean.
        cv.put("active",     channel.getActive().toString());
        cv.put("description",channel.getDescription());
        cv.put("logo",       channel.getLogo());
        cv.put("drmId",     channel.getDrmId());
        cv.put("dvrDrmId", channel.getDvrDrmId());
        cv.put("dvrDrmType", channel.getDvrDrmType());
        cv.put("drmType",   channel.getDrmType());
        cv.put("access_level_id", channel.getAccessLevelId());
        // The stored access level sort order is recomputed from the access level id by
        // AccessLevelUtils; the channel's own accessLevelSortOrder value is not used.
        cv.put("access_level_sort_order", AccessLevelUtils.getSortOrder(channel.getAccessLevelId()));
        cv.put("num",        sortOrder);
        cv.put("url",        channel.getUrl());
        cv.put("ott_dvr",    channel.getDvrUrl());
        cv.put("poster",     channel.getPoster());
        cv.put("nprv_id",     channel.getnPVRChannelID());
        // A null non-skip flag is written as the text "false".
        cv.put("non_skip_adv", String.valueOf(channel.isNonSkipAdv()!=null? channel.isNonSkipAdv():false));
        cv.put("skip_adv_sec_timeout", channel.getSkipAdvSecTimeout());
        cv.put("tstvDuration", channel.getTstvDuration());
        cv.put("start_ban_time", channel.getStartBanTime());
        cv.put("end_ban_time", channel.getEndBanTime());
        cv.put("npvr_packages", ArrayUtils.listToStringSeparatedByComma(channel.getNpvrpackages()));
        cv.put("tstv_packages", ArrayUtils.listToStringSeparatedByComma(channel.getTstvpackages()));
        cv.put("pl_packages",   ArrayUtils.listToStringSeparatedByComma(channel.getPauselivePackages()));
        cv.put("allow_current_npvr",   channel.getAllowCurrentNpvr() ? 1 : 0);
        cv.put("allow_past_npvr",   channel.getAllowPastNpvr() ? 1 : 0);
        cv.put("npvr_duration", channel.getNpvrDuration());
        cv.put("cur_program_id", curProgramId);
        cv.put("cur_program_url", curProgramUrl);
        cv.put("cur_program_name", curProgramName);
        cv.put("cur_program_time", curProgramTime);
        cv.put("access_by_block", accessByLock ? 1 : 0);
        // Example: with sort order null and num 7, both num and sort_field get 7. If
        // sortFieldValue is 3, sort_field gets 3 while num stays 7.
        cv.put("sort_field", sortFieldValue != 0 ? sortFieldValue : sortOrder);
        // The channel's boxed flag wins when it is non-null; otherwise the domain field decides.
        // Either way the column gets 1 or 0.
        cv.put("access_pause", (channel.getPauseliveActive() != null ? channel.getPauseliveActive() : accessPause) ? 1 : 0);
        cv.put("access_previous", (channel.getTstvActive() != null ? channel.getTstvActive() : accessPrevious) ? 1 : 0);
        cv.put("access_records", (channel.getNpvrActive() != null ? channel.getNpvrActive() : accessRecord) ? 1 : 0);
        cv.put("cur_profile_accessory", curProfileAccessory ? 1 : 0);
        cv.put("duration", duration);
        return cv;
    }

    /**
     * Upserts this channel: it updates by id first and inserts only when no row was updated. It
     * then saves subject links and notifies observers.
     */
    public void save(final ContentResolver contentResolver) {
        Uri uri = buildUri();
        int rows = contentResolver.update(uri, toContentValues(), null, null);
        if (rows == 0) {
            // toContentValues is built again for the insert. The uri now points at the inserted
            // row, so the later notification targets that URI.
            uri = contentResolver.insert(ChannelContract.CONTENT_URI, toContentValues());
        }

        // Subject links are written only when the channel has at least one subject, each pairing
        // this channel id with one subject id.
        if (channel.getSubjects() != null && channel.getSubjects().size() > 0) {
            List<ChannelAndChannelSubjectDomain> caChannelSubjectList = new ArrayList<>();
            for (Long subject : channel.getSubjects()) {
                caChannelSubjectList.add(new ChannelAndChannelSubjectDomain(
                        channel.getId(),
                        subject.longValue()));
            }
            // As with channels, saveList is called on the first link object with the whole list.
            caChannelSubjectList.get(0).saveList(contentResolver, caChannelSubjectList);
        }

        contentResolver.notifyChange(uri, null);
    }

    /**
     * Updates each item by its own URI and collects the rows that matched nothing. Subject links
     * for all items, updated or new, are saved first, and the collected rows then go to
     * BaseDbProvider.bulkInsert for the channel table. A null or empty list does nothing.
     */
    public void saveList(final ContentResolver contentResolver, final List<ChannelDomain> channelDomainList) {
        if (channelDomainList != null && channelDomainList.size() > 0) {
            List<ContentValues> list = new ArrayList<>();
            List<ChannelAndChannelSubjectDomain> caChannelSubjectList = new ArrayList<>();

            for (ChannelDomain item : channelDomainList) {
                if (item.channel.getSubjects() != null && item.channel.getSubjects().size() > 0) {
                    for (Long subject : item.channel.getSubjects()) {
                        caChannelSubjectList.add(new ChannelAndChannelSubjectDomain(
                                item.channel.getId(),
                                subject.longValue()));
                    }
                }
                ContentValues cv = item.toContentValues();
                Uri uri = item.buildUri();
                // One update call per channel; a result of 0 rows means the channel is new, and
                // its values are queued for the bulk insert.
                int rows = contentResolver.update(uri, cv, null, null);
                if (rows == 0) {
                    list.add(cv);
                }
            }

            if (caChannelSubjectList.size() > 0) {
                caChannelSubjectList.get(0).saveList(contentResolver, caChannelSubjectList);
            }

            BaseDbProvider.bulkInsert("channel", list);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(channel.getId());
        ParcelUtils.writeString(dest, channel.getName());
        // getActive(), isNonSkipAdv() and getNum() are dereferenced or unboxed here, so they must
        // be non-null before parcelling.
        ParcelUtils.writeString(dest, channel.getActive().toString());
        ParcelUtils.writeString(dest, channel.getDescription());
        ParcelUtils.writeString(dest, channel.getLogo());
        dest.writeValue(channel.getDrmId());
        dest.writeValue(channel.getDvrDrmId());
        ParcelUtils.writeString(dest, channel.getDrmType());
        ParcelUtils.writeString(dest, channel.getDvrDrmType());
        dest.writeLong(channel.getAccessLevelId());
        dest.writeInt(channel.getAccessLevelSortOrder());
        dest.writeInt(channel.getNum());
        ParcelUtils.writeString(dest, channel.getUrl());
        ParcelUtils.writeString(dest, channel.getDvrUrl());
        ParcelUtils.writeString(dest, channel.getPoster());
        dest.writeString(channel.getnPVRChannelID());
        ParcelUtils.writeString(dest, channel.isNonSkipAdv().toString());
        dest.writeInt(channel.getSkipAdvSecTimeout());
        dest.writeInt(channel.getTstvDuration());

        dest.writeLong(curProgramId);
        dest.writeString(curProgramUrl);
        dest.writeString(curProgramName);
        dest.writeLong(curProgramTime);
        dest.writeInt(accessByLock ? 1 : 0);
        dest.writeInt(sortFieldValue);
        dest.writeInt(accessPause ? 1 : 0);
        dest.writeInt(accessPrevious ? 1 : 0);
        dest.writeInt(accessRecord ? 1 : 0);
        dest.writeInt(curProfileAccessory ? 1 : 0);
        dest.writeInt(duration);
    }

    /**
     * Sorts the list in place by channel number with numComparator. A null or empty list is left
     * as is.
     */
    public static void sortByNumId(List<ChannelDomain> channels) {

        if (channels != null && channels.size() > 0) {
            if (numComparator != null) {
                Collections.sort(channels, numComparator);
            }
        }
    }

    /**
     * Builds lightweight instances with the key-access constructor for every row and then closes
     * the cursor. The caller must pass a non-null cursor and must not use it afterwards.
     */
    public static List<ChannelDomain> getListForMap(final Cursor cursor) {
        List<ChannelDomain> proposeList = new ArrayList<>();
        cursor.moveToPosition(-1);
        while(cursor.moveToNext()) {
            proposeList.add(new ChannelDomain(cursor, true));
        }
        cursor.close();
        return proposeList;
    }

    /**
     * Builds full instances for every row. A null cursor or one with no rows gives an empty list.
     */
    public static List<ChannelDomain> getList(final Cursor cursor) {
        List<ChannelDomain> proposeList = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToPosition(-1);
            while(cursor.moveToNext()) {
                proposeList.add(new ChannelDomain(cursor));
            }
            // The cursor is closed only when it had rows; an empty cursor is returned to the
            // caller still open.
            cursor.close();
        }
        return proposeList;
    }

    /**
     * Sends every channel's values to ChannelContract.CONTENT_URI through a
     * ContentResolverInserter with batch size 1000. flushAll is called once after all rows are
     * queued. Subject and package links are not touched.
     */
    public static void update(final List<ChannelDomain> channelDomainList, final ContentResolver contentResolver) {
        ContentResolverInserter c = new ContentResolverInserter(contentResolver, 1000);

        for (ChannelDomain item : channelDomainList) {
            ContentValues cv = item.toContentValues();
            c.insert(ChannelContract.CONTENT_URI, cv);
        }
        c.flushAll();
    }

    /**
     * Deletes with no selection, so every row that ChannelContract.buildByUri addresses is
     * affected.
     */
    public static void delete(ContentResolver contentResolver) {
        contentResolver.delete(ChannelContract.buildByUri(), null, null);
    }

    /**
     * Bulk save of channels, subject links and service-channel links through three
     * ContentResolverInserter instances with batch size 3000. The elapsed time in milliseconds is
     * logged at the end.
     */
    public static void save(final List<ChannelDomain> channelDomainList, final ContentResolver contentResolver) {
        long start = System.currentTimeMillis();

        ContentResolverInserter cChannelInserter = new ContentResolverInserter(contentResolver, 3000);
        ContentResolverInserter cPackageInserter = new ContentResolverInserter(contentResolver, 3000);
        ContentResolverInserter cChannelAndChannelSubjectInserter = new ContentResolverInserter(contentResolver, 3000);

        for (ChannelDomain channelDomain : channelDomainList) {
            ContentValues cv = channelDomain.toContentValues();
            cChannelInserter.insert(ChannelContract.CONTENT_URI, cv);

            // getSubjects() and getPackages() are iterated without a null check, so both must be
            // non-null for every channel in the list.
            for(Long channelSubjectId : channelDomain.channel.getSubjects()) {
                //зацикливаем сохранение для Канал и Тематика.
                long channel_id_insert = channelDomain.channel.getId();
                long subject_id = channelSubjectId.longValue();
                String channelName = channelDomain.channel.getName();
                if(channelName!=null){
                    // The link row's number is the channel number plus the absolute hash of the
                    // name. For example, num 5 with a name hashing to 1000 gives 1005. A channel
                    // with a null name gets no subject links and only a debug log line.
                    int currentChannelNum = channelDomain.channel.getNum() + Math.abs(channelName.hashCode());
                    ContentValues cvChannelAndChannelSubject = ChannelAndChannelSubjectDomain.toContentValues(
                            channel_id_insert,
                            currentChannelNum,
                            subject_id);
                    cChannelAndChannelSubjectInserter.insert(ChannelAndChannelSubjectContract.CONTENT_URI, cvChannelAndChannelSubject);
                }else {
                    Log.d("CHANNEL", "save: name is null,  chanel not saved");
                }
            }

            for (Long packageId : channelDomain.channel.getPackages()) {
                ContentValues cvPackage = new ContentValues();
                cvPackage.put("CHANNELL", channelDomain.channel.getId());
                // The package row id is the sum of the channel id, the package id and the
                // channel's hashCode. For example, 10 + 4 + 100 gives 104.
                cvPackage.put("_id", channelDomain.channel.getId() + packageId + channelDomain.channel.hashCode());
                cvPackage.put("SERVICE",  packageId);
                cPackageInserter.insert(ServiceChannelContract.CONTENT_URI, cvPackage);
            }
        }

        // Channels are flushed first, then subject links, then package links, after every row has
        // been queued.
        cChannelInserter.flushAll();
        cChannelAndChannelSubjectInserter.flushAll();
        cPackageInserter.flushAll();

        Logger.i("TIMING channels", "save to db(ms): " + (System.currentTimeMillis() - start));
    }

    /**
     * Unboxes the channel's active flag, so it must be non-null.
     */
    public boolean isAvailable(){
        return  channel.getActive();
    }

    public void setAvailable(boolean available) {
        channel.setActive(available);
    }

    public long getCurProgramId() {
        return curProgramId;
    }

    public void setCurProgramId(long curProgramId) {
        this.curProgramId = curProgramId;
    }

    public String getCurProgramUrl() {
        return curProgramUrl;
    }

    public void setCurProgramUrl(String curProgramUrl) {
        this.curProgramUrl = curProgramUrl;
    }

    public String getCurProgramName() {
        return curProgramName;
    }

    public void setCurProgramName(String curProgramName) {
        this.curProgramName = curProgramName;
    }

    public long getCurProgramTime() {
        return curProgramTime;
    }

    public void setCurProgramTime(long curProgramTime) {
        this.curProgramTime = curProgramTime;
    }

    public boolean isAccessByLock() {
        return accessByLock;
    }

    public void setAccessByLock(boolean accessByLock) {
        this.accessByLock = accessByLock;
    }

    /**
     * Pause is reported only when the stored flag is set and the channel has a non-empty DVR URL.
     * A channel with access_pause 1 but no ott_dvr value returns false.
     */
    public boolean isAccessPause() {
        String url = channel.getDvrUrl();
        return this.accessPause && url != null && !url.isEmpty();
    }

    public boolean isAccessPrevious() {
        return this.accessPrevious;
    }

    public boolean isAccessRecord() {
        return this.accessRecord;
    }

    public boolean isCurProfileAccessory() {
        return this.curProfileAccessory;
    }

    public int getSortFieldValue() {
        return sortFieldValue;
    }

    public void setSortFieldValue(int sortFieldValue) {
        this.sortFieldValue = sortFieldValue;
    }

    public void setAccessPause(boolean accessPause) {
        this.accessPause = accessPause;
    }

    public void setAccessPrevious(boolean accessPrevious) {
        this.accessPrevious = accessPrevious;
    }

    public void setAccessRecord(boolean accessRecord) {
        this.accessRecord = accessRecord;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }
}
