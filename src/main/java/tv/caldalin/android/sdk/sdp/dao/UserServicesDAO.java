/*
 * Sends account requests for services, subscribe options, subscribe and unsubscribe, profiles and
 * reminders. Each request builds a URI, sends it with sendQueryToSdp and parses the stream with a
 * matching parser from BasicDAO. It wraps any exception in SdpException and closes the stream in
 * finally. The overloads without a language argument use getLanguage.
 */
package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.internal.utils.IOUtils;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;
import tv.caldalin.android.sdk.sdp.objects.Language;
import tv.caldalin.android.sdk.sdp.objects.Profile;
import tv.caldalin.android.sdk.sdp.objects.Service;
import tv.caldalin.android.sdk.sdp.objects.SubscribeOption;
import tv.caldalin.android.sdk.sdp.objects.SubscriptionResponse;

public class UserServicesDAO extends BasicDAO implements IUserServicesDAO {

    public UserServicesDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }
    @Override
    public List<Service> getServices() throws SdpException {
        // Uses the DAO's current language.
        return getServices(getLanguage());
    }

    //this servises must be HIDDEN
    @Override
    public List<Service> getInvisibleServices() throws SdpException {
        // Uses the DAO's current language for the invisible-services request.
        return getInvisibleServices(getLanguage());
    }

    public List<Service> getServices(Language lang) throws SdpException {
        URIBuilder uri = new URIBuilder("services/list");
        uri.addParameter("lang", lang);
        InputStream in = null;
        try {
            in = sendQueryToSdp(uri.toString());
            // The visible and invisible lists share this parser, so both return the same Service
            // shape.
            return getServiceAccountListServicesParser().parse(in);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    //this servises must be HIDDEN
    public List<Service> getInvisibleServices(Language lang) throws SdpException {
        URIBuilder uri = new URIBuilder("services/listInvisible");
        uri.addParameter("lang", lang);
        InputStream in = null;
        try {
            in = sendQueryToSdp(uri.toString());
            // Same parser as getServices; only the path differs.
            return getServiceAccountListServicesParser().parse(in);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    @Override
    public List<SubscribeOption> getServiceSubscribeOptions(Long serviceId) throws SdpException {
        // Uses the DAO's current language.
        return getServiceSubscribeOptions(serviceId, getLanguage());
    }

    @Override
    public List<SubscribeOption> getServiceSubscribeOptions(Long serviceId, Language lang) throws SdpException {
        URIBuilder uri = new URIBuilder("services/subscribeOptions/list");
        uri.addParameter("serviceId", serviceId);
        uri.addParameter("lang", lang);

        InputStream in = null;
        try {
            // Request time and parse time are measured separately: start1 is reset after the
            // request. A 120 ms fetch followed by a 15 ms parse logs two lines under the tag
            // "ContentByServicesLoader".
            long start1 = System.currentTimeMillis();
            in = sendQueryToSdp(uri.toString());
            Log.i("ContentByServicesLoader", "load ServiceSubscribeOptions "+serviceId+" = " +(System.currentTimeMillis() - start1)+" ms");
            start1 = System.currentTimeMillis();
            List<SubscribeOption> res = getListSubscribeOptionParser().parse(in);

            Log.i("ContentByServicesLoader", "parse ServiceSubscribeOptions = " +(System.currentTimeMillis() - start1)+" ms");
            return res;
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    @Override
    public SubscriptionResponse subscribe(Integer serviceId, Integer subscribeOptionId, Boolean temsAccepted) throws SdpException {
        URIBuilder uri = new URIBuilder("services/subscribe");
        // subscribe and unsubscribe send the same three parameters, "temsAccepted" spelled as the
        // query key, and differ only in path.
        uri.addParameter("serviceId", serviceId);
        uri.addParameter("subscribeOptionId", subscribeOptionId);
        uri.addParameter("temsAccepted", temsAccepted);

        InputStream in = null;
        try {
            in = sendQueryToSdp(uri.toString());
            // The reply is parsed into a SubscriptionResponse rather than a BasicResponse.
            return getSubscriptionResponseParser().parse(in);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    @Override
    public SubscriptionResponse unsubscribe(Integer serviceId, Integer subscribeOptionId, Boolean temsAccepted) throws SdpException {
        URIBuilder uri = new URIBuilder("services/unsubscribe");
        uri.addParameter("serviceId", serviceId);
        uri.addParameter("subscribeOptionId", subscribeOptionId);
        uri.addParameter("temsAccepted", temsAccepted);

        InputStream in = null;
        try {
            in = sendQueryToSdp(uri.toString());
            // Same parser as subscribe, so both calls return the same response shape.
            return getSubscriptionResponseParser().parse(in);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    @Override
    public List<Profile> getProfiles() throws SdpException {
        // Uses the DAO's current language.
        return getProfiles(getLanguage());
    }

    public List<Profile> getProfiles(Language lang) throws SdpException {
        URIBuilder uri = new URIBuilder("profiles/list");
        uri.addParameter("lang", lang);
        InputStream in = null;
        try {
            in = sendQueryToSdp(uri.toString());
            // The reply is parsed into the full Profile list.
            return getProfileParser().parse(in);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public List<Long> getReminders(long profileId) throws SdpException {
        // Uses the DAO's current language.
        return getReminders(profileId, getLanguage());
    }

    public List<Long> getReminders(long profileId, Language lang) throws SdpException {
        URIBuilder uri = new URIBuilder("profile/reminders/list");
        // The profile is sent under the key "id" here, not "profileId".
        uri.addParameter("id", profileId);
        uri.addParameter("lang", lang);
        InputStream in = null;
        try {
            in = sendQueryToSdp(uri.toString());
            // The reply is parsed as a plain list of Long values.
            return getListLongParser().parse(in);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    @Override
    public BasicResponse createReminder(long profileId, long programId) throws SdpException {
        // A single program id is wrapped in a one-element list, so the request is the same as the
        // list form with one id.
        return createReminder(profileId, Arrays.asList(programId));
    }

    @Override
    public BasicResponse createReminder(long profileId, List<Long> programIds) throws SdpException {
        URIBuilder uri = new URIBuilder("profile/reminders/create");
        uri.addParameter("id", profileId);
        // Ids are joined with commas, so [5, 7, 9] is sent as "5,7,9", and an empty list gives an
        // empty string.
        uri.addParameter("programId", TextUtils.join(",", programIds));
        InputStream in = null;
        try {
            in = sendQueryToSdp(uri.toString());
            // Reminder calls use the single-response parser, while profile updates use
            // getCommonResponseParser.
            return getSingleCommonResponseParser().parse(in);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    @Override
    public BasicResponse deleteReminder(long profileId, long programId) throws SdpException {
        // A single program id is wrapped in a one-element list, as in createReminder.
        return deleteReminder(profileId, Arrays.asList(programId));
    }

    @Override
    public BasicResponse deleteReminder(long profileId, List<Long> programIds) throws SdpException {
        URIBuilder uri = new URIBuilder("profile/reminders/delete");
        uri.addParameter("id", profileId);
        // Ids are joined with commas, as in createReminder.
        uri.addParameter("programId", TextUtils.join(",", programIds));
        InputStream in = null;
        try {
            in = sendQueryToSdp(uri.toString());
            return getSingleCommonResponseParser().parse(in);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }
    /**
     * createProfile sends five profile fields and no id. The reply is parsed as a single Long by
     * getSingleLongParser.
     */
    @Override
    public Long createProfile(Profile profile) throws SdpException {
        URIBuilder uri = new URIBuilder("profiles/create");
        // The URI is built before the try block, so an exception from a Profile getter here is
        // thrown as is and not wrapped in SdpException.
        uri.addParameter("name", profile.getName());
        uri.addParameter("maxAccessLevelId", profile.getMaxAccessLevelId());
        uri.addParameter("pin", profile.getPin());
        uri.addParameter("pinEnabled", profile.getPinEnable());
        uri.addParameter("currentAccessLevelId", profile.getCurrentAccessLevelId());
        InputStream in = null;
        try {
            in = sendQueryToSdp(uri.toString());
            return getSingleLongParser().parse(in);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    @Override
    public BasicResponse updateProfile(Profile profile) throws SdpException {
        InputStream in = null;
        try {
            // The URI is built inside the try block, so unlike createProfile, a failure while
            // reading the profile is wrapped in SdpException too.
            URIBuilder uri = new URIBuilder("profiles/update");
            // Besides the five fields sent by createProfile, the update also sends the id, the
            // save flag, the purchase rights, the master flag and forbiddenChannels.
            uri.addParameter("id", profile.getId());
            uri.addParameter("name", profile.getName());
            uri.addParameter("maxAccessLevelId", profile.getMaxAccessLevelId());
            uri.addParameter("pin", profile.getPin());
            uri.addParameter("pinEnabled", profile.getPinEnable());
            uri.addParameter("currentAccessLevelId", profile.getCurrentAccessLevelId());
            uri.addParameter("saveCurrentAccessLevel", profile.getSaveCurrentAccessLevel());
            uri.addParameter("vodPurchaseRights", profile.getVodPurchaseRights());
            uri.addParameter("servicesPurchaseRights", profile.getServicesPurchaseRights());
            uri.addParameter("isMaster", profile.isMaster());
            uri.addParameter("forbiddenChannels", profile.getForbiddenChannels());
            in = sendQueryToSdp(uri.toString());
            return getCommonResponseParser().parse(in);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    @Override
    public BasicResponse deleteProfile(Long id) throws SdpException {
        URIBuilder uri = new URIBuilder("profiles/delete");
        // Only the profile id is sent, under the key "id".
        uri.addParameter("id", id);
        InputStream in = null;
        try {
            in = sendQueryToSdp(uri.toString());
            return getCommonResponseParser().parse(in);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    @Override
    public BasicResponse setCurrentProfile(Long profileId) throws SdpException {
        URIBuilder uri = new URIBuilder("profiles/setcurrent");
        // The profile id is sent under the key "id", as in deleteProfile, and the reply goes
        // through the same common parser.
        uri.addParameter("id", profileId);
        InputStream in = null;
        try {
            in = sendQueryToSdp(uri.toString());
            return getCommonResponseParser().parse(in);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }
}
