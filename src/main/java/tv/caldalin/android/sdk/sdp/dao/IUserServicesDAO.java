/*
 * Declares account service operations: listing visible and invisible services, subscribing and
 * unsubscribing a profile to a package, and reading subscribe options. It also manages profiles
 * and EPG reminders.
 */
package tv.caldalin.android.sdk.sdp.dao;

import java.util.List;

import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;
import tv.caldalin.android.sdk.sdp.objects.Language;
import tv.caldalin.android.sdk.sdp.objects.Profile;
import tv.caldalin.android.sdk.sdp.objects.Service;
import tv.caldalin.android.sdk.sdp.objects.SubscribeOption;
import tv.caldalin.android.sdk.sdp.objects.SubscriptionResponse;

public interface IUserServicesDAO {
    List<Service> getServices() throws SdpException;
    List<Service> getInvisibleServices() throws SdpException;
    /**
     * Subscription calls take Integer profile and package ids, unlike the Long ids used elsewhere
     * in this interface, so values must be converted.
     */
    SubscriptionResponse subscribe(Integer profileId, Integer packageId, Boolean replaceExisting) throws SdpException;
    SubscriptionResponse unsubscribe(Integer profileId, Integer packageId, Boolean restoreContinuable) throws SdpException;
    List<SubscribeOption> getServiceSubscribeOptions(Long serviceId, Language language) throws SdpException;
    List<SubscribeOption> getServiceSubscribeOptions(Long serviceId) throws SdpException;

    // Profiles
    List<Profile> getProfiles() throws SdpException;
    BasicResponse setCurrentProfile(Long profileId) throws SdpException;
    /**
     * Creating a profile returns a Long rather than a BasicResponse.
     */
    Long createProfile(Profile profile) throws SdpException;
    BasicResponse deleteProfile(Long profileId) throws SdpException;
    BasicResponse updateProfile(Profile profile) throws SdpException;

    // Reminder
    BasicResponse createReminder(long profileId, List<Long> epgIds) throws SdpException;
    BasicResponse deleteReminder(long profileId, List<Long> epgIds) throws SdpException;
    BasicResponse createReminder(long profileId, long epgId) throws SdpException;
    BasicResponse deleteReminder(long profileId, long epgId) throws SdpException;
}
