/*
 * Maps stored service records between the content provider and the SDK Service object, keeping
 * most columns encrypted with the app's Encryptor. Reads go through the cursor constructor, which
 * decrypts each column through setValue and parses it into typed fields. toContentValues encrypts
 * the fields back into column values for save, which updates by id and inserts when no row
 * changed. Static loaders query ServiceContract and wrap each row, and the type filters compare
 * the stored column against an encrypted type ordinal. A Parcel constructor and CREATOR rebuild an
 * instance from a parcel in a fixed field order.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.ServiceContract;
import tv.caldalin.android.lime.mobile.utils.Encryptor;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.lime.mobile.utils.ParcelUtils;
import tv.caldalin.android.lime.mobile.utils.SecurePreferences;
import tv.caldalin.android.sdk.sdp.objects.Service;
import tv.caldalin.android.sdk.sdp.objects.ServiceType;
import tv.caldalin.android.sdk.sdp.objects.SubscribeOption;

public class ServiceDomain {


    /**
     * Stored and read as plain text in the dprice column, with no encryption; starts as an empty
     * string rather than null.
     */
    private String daySubscribePrice = "";
    public Service service;
    /**
     * Set only through the setter; null until then.
     */
    List<SubscribeOption> subscribeOptions;
    /**
     * fromAbonement and abonementId are written by toContentValues but not read back by the cursor
     * constructor, so loaded instances keep false and 0; hasParent and isDepend come only from
     * setters or a parcel.
     */
    private boolean fromAbonement;
    private boolean hasParent;
    private boolean isDepend;
    private long abonementId;

    public List<SubscribeOption> getSubscribeOptions() {
        return subscribeOptions;
    }

    public void setSubscribeOptions(List<SubscribeOption> subscribeOptions) {
        this.subscribeOptions = subscribeOptions;
    }

    /**
     * Returns null for an id of 0 or less, a null cursor or no matching row; only the first row is
     * used, and the finally block closes the cursor even when the constructor throws.
     */
    public static ServiceDomain load(final ContentResolver contentResolver, final long serviceId) {
        if (serviceId > 0) {
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(ServiceContract.buildUri(serviceId), ServiceContract.PROJECTION, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        return new ServiceDomain(cursor);
                    }
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * The caller owns the returned cursor, must close it, and must allow for a null result.
     */
    public static Cursor loadCursor(final ContentResolver contentResolver) {
        return contentResolver.query(ServiceContract.CONTENT_URI, ServiceContract.PROJECTION, null, null, null);
    }

    /**
     * Always returns a list, empty when the query yields nothing; rewinding to -1 makes the first
     * moveToNext land on row 0.
     */
    public static List<ServiceDomain> load(final ContentResolver contentResolver) {
        List<ServiceDomain> services = new ArrayList<ServiceDomain>();
        Cursor cursor = null;
        try {
            cursor = loadCursor(contentResolver);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        services.add(new ServiceDomain(cursor));
                    }
                }
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return services;
    }

    /**
     * Filters on the service_type column with the encrypted FRANCHISEPACKAGE ordinal, so a row
     * matches only when its stored text equals that encrypted string exactly; the getCount check
     * guards the do-while, which would otherwise build from an empty cursor.
     */
    private static List<ServiceDomain> loadFranchisePackageServies(final ContentResolver contentResolver) {
        List<ServiceDomain> services = new ArrayList<ServiceDomain>();
        Cursor cursor = null;
        try {
            String serviceType = String.valueOf(ServiceType.FRANCHISEPACKAGE.ordinal());
            String encryptedServiceType = BaseApp.getInstance().getEncryptor().encrypt(serviceType);
            String whereClause = "service_type = ? ";
            String[] selectionArgs = new String[]{encryptedServiceType};
            cursor = contentResolver.query(ServiceContract.CONTENT_URI, ServiceContract.PROJECTION, whereClause, selectionArgs, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        services.add(new ServiceDomain(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return services;
    }

    /**
     * True only when a franchise package service is active and its name equals the fixed name
     * string, ignoring case; stops at the first match.
     */
    public static boolean existsSettingsAccountServices(final ContentResolver contentResolver) {
        List<ServiceDomain> services = loadFranchisePackageServies(contentResolver);
        for (ServiceDomain serviceDomain : services) {
            if (serviceDomain.service != null) {
                if (serviceDomain.isAvailable()) {
                    if ("\u041b\u0438\u0447\u043d\u044b\u0439 \u043a\u0430\u0431\u0438\u043d\u0435\u0442".equalsIgnoreCase(serviceDomain.service.getName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public String getDaySubscribePrice() {
        return daySubscribePrice;
    }

    public void setDaySubscribePrice(String daySubscribePrice) {
        this.daySubscribePrice = daySubscribePrice;
    }



    /**
     * Column names carry the service_ prefix from the projection, and getColumnIndexOrThrow throws
     * IllegalArgumentException when one is absent.
     */
    public ServiceDomain(final Cursor cursor) {
        service = new Service();
        service.setId(cursor.getLong(cursor.getColumnIndexOrThrow("service__id")));

        Encryptor mCrypto = BaseApp.getInstance().getEncryptor();

        String type = setValue(mCrypto, cursor.getString(cursor.getColumnIndexOrThrow("service_service_type")));
        // The decrypted text is a ServiceType ordinal, for example "2" selects values()[2]; empty
        // text gives UNSUPPORTED, while non-numeric text throws NumberFormatException and an
        // out-of-range number throws ArrayIndexOutOfBoundsException.
        service.setType(!TextUtils.isEmpty(type) ? ServiceType.values()[Integer.valueOf(type)] : ServiceType.UNSUPPORTED);

        String encrypted = setValue(mCrypto, cursor.getString(cursor.getColumnIndexOrThrow("service_name")));
        service.setName(!TextUtils.isEmpty(encrypted) ? encrypted : "");

        // Read raw, matching toContentValues, which writes dprice unencrypted.
        setDaySubscribePrice(cursor.getString(cursor.getColumnIndexOrThrow("service_dprice")));

        encrypted = setValue(mCrypto, cursor.getString(cursor.getColumnIndexOrThrow("service_logo")));
        service.setLogo(!TextUtils.isEmpty(encrypted) ? encrypted : "");

        encrypted = setValue(mCrypto, cursor.getString(cursor.getColumnIndexOrThrow("service_description")));
        service.setDescription(!TextUtils.isEmpty(encrypted) ? encrypted : "");


        // Dates are stored as epoch-millisecond strings; toContentValues writes "0" for a null
        // date, so on reload that becomes new Date(0) rather than staying null.
        encrypted = setValue(mCrypto, cursor.getString(cursor.getColumnIndexOrThrow("service_start_date")));
        if (!TextUtils.isEmpty(encrypted)) {
            service.setStartDate(new Date(Long.valueOf(encrypted)));
        }

        encrypted = setValue(mCrypto, cursor.getString(cursor.getColumnIndexOrThrow("service_end_date")));
        if (!TextUtils.isEmpty(encrypted)) {
            service.setEndDate(new Date(Long.valueOf(encrypted)));
        }

        // Empty text leaves the price as Service holds it; non-numeric text throws
        // NumberFormatException.
        encrypted = setValue(mCrypto, cursor.getString(cursor.getColumnIndexOrThrow("service_price")));
        if (!TextUtils.isEmpty(encrypted)) {
            service.setPrice(Integer.valueOf(encrypted));
        }

        encrypted = setValue(mCrypto, cursor.getString(cursor.getColumnIndexOrThrow("service_service_state")));
        // Boolean.valueOf yields true only for "true" in any case, so any other text, and empty
        // text, gives false.
        service.setActive(!TextUtils.isEmpty(encrypted) ? Boolean.valueOf(encrypted) : false);


        encrypted = setValue(mCrypto, cursor.getString(cursor.getColumnIndexOrThrow("service_can_be_subscribe")));
        service.setCanBeSubscribed(!TextUtils.isEmpty(encrypted) ? Boolean.valueOf(encrypted) : false);


        encrypted = setValue(mCrypto, cursor.getString(cursor.getColumnIndexOrThrow("service_is_invisible")));
        // Only the exact text "1" counts as invisible, matching the 1 or 0 written by
        // toContentValues.
        service.setIsInvisible(!TextUtils.isEmpty(encrypted) ? encrypted.equals("1") : false);

        encrypted = setValue(mCrypto, cursor.getString(cursor.getColumnIndexOrThrow("service_is_access_by_lock")));
        // Stored as 1 or 0; empty text leaves the flag unset on the Service.
        if (!TextUtils.isEmpty(encrypted)) {
            service.setAccessByLock(Integer.valueOf(encrypted) == 1);
        }

        // External id, parents and content delivery rule are stored in plain text, without
        // decryption.
        service.setExternalId(cursor.getString(cursor.getColumnIndexOrThrow("service_external_id")));

        // Comma-separated ids as TextUtils.join writes them, for example "3,7" gives [3, 7]; a
        // space or an empty segment makes Long.parseLong throw, and null or empty text leaves
        // parents unset.
        String parentsStr = cursor.getString(cursor.getColumnIndexOrThrow("service_parents"));
        if (parentsStr != null && !parentsStr.isEmpty()) {
            String[] parents = parentsStr.split(",");
            List<Long> parentsList = new ArrayList<Long>();
            for (String parent : parents) {
                parentsList.add(Long.parseLong(parent));
            }
            service.setParents(parentsList);
        }

        String contentDeliveryRule = cursor.getString(cursor.getColumnIndexOrThrow("service_content_delivery_rule"));
        service.setContentDeliveryRule(contentDeliveryRule);
    }

    /**
     * Keeps the given reference, so changes through either side affect the same Service.
     */
    public ServiceDomain(final Service service) {
        this.service = service;
    }

    /**
     * Sets the price on the caller's Service object, not on a copy.
     */
    public ServiceDomain(Service service, int price, boolean isFromAbonement, long abonementId) {
        this.service = service;
        this.service.setPrice(price);
        this.fromAbonement = isFromAbonement;
        this.abonementId = abonementId;
    }

    /**
     * Fields are read in a fixed order (id, type ordinal, name, description, start, end, price,
     * three flags as 1 or 0, abonementId, access-by-lock), which must match the order the parcel
     * was written in; dates are always set, so 0 becomes new Date(0).
     */
    public ServiceDomain(Parcel in) {
        service = new Service();
        service.setId(in.readLong());
        service.setType(ServiceType.values()[in.readInt()]);
        service.setName(ParcelUtils.readString(in));
        service.setDescription(ParcelUtils.readString(in));
        service.setStartDate(new Date(in.readLong()));
        service.setEndDate(new Date(in.readLong()));
        service.setPrice(in.readInt());
        fromAbonement = in.readInt() == 1;
        isDepend = in.readInt() == 1;
        hasParent = in.readInt() == 1;
        abonementId = in.readLong();
        service.setAccessByLock(in.readInt() == 1);
    }

    /**
     * Returns the decrypted text, or an empty string for null or empty input or when decryption
     * throws SecurePreferencesException, which is logged; callers treat empty as absent, and other
     * exceptions propagate.
     */
    private String setValue(Encryptor mCrypto, String s) {
        try {
            if (!TextUtils.isEmpty(s))
                return mCrypto.decrypt(s);
        } catch (SecurePreferences.SecurePreferencesException e) {
            Log.e("ServiceDomain", "constructor: ", e);
        }
        return "";
    }

    public Uri buildUri() {
        return ServiceContract.buildUri(service.getId());
    }

    public static Uri buildUri(Long id) {
        return ServiceContract.buildUri(id);
    }

    /**
     * Writes bare column names, unlike the service_-prefixed names read through the projection,
     * and encrypts every value except dprice, external_id, parents and content_delivery_rule.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // An id of 0 is written as null rather than as the number 0.
        values.put("_id", service.getId() == 0 ? null : service.getId());
        Encryptor mCrypto = BaseApp.getInstance().getEncryptor();
        // The columns from type through abonement_id are written only when the type is set; null
        // name and description are replaced with "Description" on the Service itself, so this call
        // changes the object.
        if (service.getType() != null) {
            values.put("service_type", mCrypto.encrypt(String.valueOf(service.getType().ordinal())));
            if (service.getName() == null) {
                service.setName("Description");
            }
            values.put("name", mCrypto.encrypt(service.getName()));
            values.put("dprice", daySubscribePrice);
            if (service.getLogo() != null) {
                values.put("logo", mCrypto.encrypt(service.getLogo()));
            }
            if (service.getDescription() == null) {
                service.setDescription("Description");
            }
            String encryptedDescription = mCrypto.encrypt(service.getDescription());
            values.put("description", encryptedDescription);
            values.put("mandatory", encryptedDescription);
            values.put("start_date", mCrypto.encrypt(service.getStartDate() == null ? String.valueOf(0) : String.valueOf(service.getStartDate().getTime())));
            values.put("end_date", mCrypto.encrypt(service.getEndDate() == null ? String.valueOf(0) : String.valueOf(service.getEndDate().getTime())));
            values.put("price", mCrypto.encrypt(String.valueOf(service.getPrice())));
            values.put("service_state", mCrypto.encrypt(String.valueOf(service.getActive())));
            final String encryptedValue = mCrypto.encrypt(String.valueOf(service.getCanBeSubscribed()));
            values.put("can_be_subscribe", encryptedValue);
            values.put("android_id", encryptedValue);
            values.put("from_abonement", mCrypto.encrypt(String.valueOf(!fromAbonement ? 1 : 0)));
            // A null invisibility flag is stored as 0, so it reads back as visible.
            if (service.getIsInvisible() == null) {
                values.put("is_invisible", mCrypto.encrypt(String.valueOf(0)));
            } else {
                values.put("is_invisible", mCrypto.encrypt(String.valueOf(service.getIsInvisible() ? 1 : 0)));
            }
            values.put("abonement_id", mCrypto.encrypt(String.valueOf(abonementId)));
        }
        // Written whether or not the type is set; null is stored as 0.
        if (service.getAccessByLock() == null) {
            values.put("is_access_by_lock", mCrypto.encrypt(String.valueOf(0)));
        } else {
            values.put("is_access_by_lock", mCrypto.encrypt(String.valueOf(service.getAccessByLock() ? 1 : 0)));
        }
        values.put("external_id", service.getExternalId());

        // A null or empty parents list adds no parents key.
        if (service.getParents() != null && service.getParents().size() > 0) {
            values.put("parents", TextUtils.join(",", service.getParents()));
        }
        values.put("content_delivery_rule", service.getContentDeliveryRule());

        return values;
    }

    /**
     * Updates each service by its id and collects the values of every row that changed nothing,
     * then inserts them all in one bulkInsert into the service table; the elapsed milliseconds are
     * logged. Building the values first also fills default names and descriptions on each Service.
     */
    public static void save(final List<ServiceDomain> services, final ContentResolver contentResolver) {
        long currentTimeMillis = System.currentTimeMillis();
        final List<ContentValues> insertValuesArray = new ArrayList<>();
        for (final ServiceDomain service : services) {
            final ContentValues values = service.toContentValues();
            int updated_count = contentResolver.update(buildUri(service.service.getId()), values, null, null);
            // если не получилось обновить, то нужно вставить
            if (updated_count == 0) {
                insertValuesArray.add(values);
            }
        }
        if (!insertValuesArray.isEmpty()) {
            BaseDbProvider.bulkInsert("service", insertValuesArray);
        }

        Logger.i("TIMING service", "save to db(ms): " + (System.currentTimeMillis() - currentTimeMillis));
    }

    public void save(final ContentResolver contentResolver) {
        // Builds the values again for the insert, so every field is encrypted a second time.
        if (contentResolver.update(buildUri(), toContentValues(), null, null) == 0) {
            contentResolver.insert(ServiceContract.CONTENT_URI, toContentValues());
        }
    }

    /**
     * The cursor is closed inside getList, so nothing is left for the caller to close.
     */
    public static List<ServiceDomain> getAllServices(ContentResolver contentResolver) {
        return getList(loadCursor(contentResolver));
    }

    /**
     * Closes the cursor it is given, so the caller must not use it afterwards; a null cursor gives
     * an empty list.
     */
    public static List<ServiceDomain> getList(Cursor cursor) {
        List<ServiceDomain> result = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                result.add(new ServiceDomain(cursor));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Reports the Service's active flag, which the cursor constructor sets to false when the
     * column is empty.
     */
    public boolean isAvailable() {
        return service.getActive();
    }

    public boolean isInvisible() {
        return service.getIsInvisible();
    }

    public boolean isFromAbonement() {
        return fromAbonement;
    }

    public void setFromAbonement(boolean fromAbonement) {
        this.fromAbonement = fromAbonement;
    }

    public boolean isHasParent() {
        return hasParent;
    }

    public void setHasParent(boolean hasParent) {
        this.hasParent = hasParent;
    }

    public boolean isDepend() {
        return isDepend;
    }

    public void setDepend(boolean depend) {
        isDepend = depend;
    }


    public long getAbonementId() {
        return abonementId;
    }

    public void setAbonementId(long abonementId) {
        this.abonementId = abonementId;
    }


    /**
     * Null when the stored parents text was empty.
     */
    public List<Long> getParents() {
        return service.getParents();
    }

    /**
     * Returns active EXTERNALVODSERVICE services whose content delivery rule, lowercased, appears
     * in forPurchaseTypes, so entries must be lowercase: a rule of "SVOD" matches a list holding
     * "svod" but not "SVOD". A null or empty list returns an empty result without querying.
     */
    public static List<ServiceDomain> getActiveServicesByPurchaseTypes(final ContentResolver contentResolver, final List<String> forPurchaseTypes) {
        List<ServiceDomain> services = new ArrayList<>();
        if (forPurchaseTypes != null && !forPurchaseTypes.isEmpty()) {
            List<ServiceDomain> serviceDomains = getServicesByType(contentResolver, ServiceType.EXTERNALVODSERVICE);
            for (ServiceDomain serviceDomain : serviceDomains) {
                Service service = serviceDomain.service;
                String contentDeliveryRule = service.getContentDeliveryRule();
                if (contentDeliveryRule != null && forPurchaseTypes.contains(contentDeliveryRule.toLowerCase()) && service.getActive()) {
                    services.add(serviceDomain);
                }
            }
        }
        return services;
    }


    /**
     * Filters on service_service_type with the encrypted ordinal and sorts by id ascending; rows
     * match only when the stored text equals the encrypted string exactly.
     */
    public static List<ServiceDomain> getServicesByType(final ContentResolver contentResolver, ServiceType type) {
        String serviceType = String.valueOf(type.ordinal());
        String encryptedServiceType = BaseApp.getInstance().getEncryptor().encrypt(serviceType);
        String selection = "service_service_type = ? ";
        String[] selectionArgs = new String[]{encryptedServiceType};
        String orderBy = "service._id ASC";
        Cursor cursor = contentResolver.query(ServiceContract.CONTENT_URI, ServiceContract.PROJECTION, selection, selectionArgs, orderBy);
        List<ServiceDomain> result = new ArrayList<ServiceDomain>();
        if (cursor != null) {
            result = getList(cursor);
            cursor.close();
        }
        return result;
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array of nulls
     * of the given size.
     */
    public static final Parcelable.Creator<ServiceDomain> CREATOR = new Parcelable.Creator<ServiceDomain>() {
        public ServiceDomain createFromParcel(Parcel in) {
            return new ServiceDomain(in);
        }

        public ServiceDomain[] newArray(int size) {
            return new ServiceDomain[size];
        }
    };

}
