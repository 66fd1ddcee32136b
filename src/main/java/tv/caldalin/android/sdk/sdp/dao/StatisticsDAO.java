/*
 * Builds statistics event requests as query-string URIs and sends them with sendQueryToSpy,
 * ignoring any delivery failure. It also reports a content action with sendQueryToSdp and reads a
 * status flag from the JSON reply. The short sendEvent, sendAuthEvent and sendPlayerStatus
 * overloads fill in the service account number, the device id and type, or the player fields. They
 * all end in the fifteen-argument sendEvent, which adds each optional field only when it is
 * non-null. The Gson instance is shared by calls to sendMetaContentAction.
 */
package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.internal.utils.IOUtils;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.objects.ServiceAccount;

public class StatisticsDAO extends BasicDAO implements IStatisticsDAO {
    /**
     * Default Gson, used only by sendMetaContentAction to read replies into untyped maps.
     */
    private Gson gson = new GsonBuilder().create();

    public StatisticsDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    @Override
    public void sendEvent(String csi, String eventText, String eventValues) throws SdkException {
        // Sends only csi, event text and values; state, account, user, device and location are all
        // passed as null, so none of them appear in the query.
        sendEvent(csi, eventText, null, null, null, null, eventValues, null, null, null, null, null);
    }

    @Override
    public void sendAuthEvent(String csi, String eventText, String eventValues, String eventVersion) throws SdkException {
        // getServiceAccount is called once, so the account number, device type id and location id
        // all come from the same account object.
        ServiceAccount account = getServiceAccount();
        Long locationId = account.locationId;
        sendEvent(csi, eventText, null, account.getServiceAccountNumber(), null, null, eventValues, eventVersion, null, null, account.getDeviceTypeId(), locationId);
    }

    @Override
    public void sendPlayerStatus(String csi, String eventText, String eventValues, Long date, String direction, Integer diff)
            throws SdkException {
        // Only the service account number and the three player fields date, direction and diff are
        // added to csi, text and values.
        sendEvent(
                csi, eventText, null,
                getServiceAccount().getServiceAccountNumber(),
                null, null, eventValues, null, null, null, null, null,
                date, direction, diff);
    }

    @Override
    public void sendEvent(String csi, String eventText, String state, Long userId, Long profileId, String csiVersion)
            throws SdkException {
        // Device id and type come from the metadata provider rather than from the caller, and
        // eventValues is passed as null, so no "values" parameter is sent.
        String deviceId = metadataProvider.getUID();
        String deviceType = metadataProvider.getDeviceType();
        sendEvent(csi, eventText, state, getServiceAccount().getServiceAccountNumber(), userId, profileId, null, csiVersion, deviceId, deviceType, null, null);
    }

    @Override
    public void sendEvent(String csi, String eventText, String state, String appLogin, Long userId, Long profileId,
                          String eventValues, String csiVersion, String deviceId, String deviceType, Integer deviceTypeId, Long locationId)
            throws SdkException {
        // Passes null for date, direction and diff, so the player-status parameters never appear
        // in ordinary events.
        sendEvent(csi, eventText, state, appLogin, userId, profileId, eventValues, csiVersion, deviceId, deviceType, deviceTypeId, locationId, null, null, null);
    }

    @Override
    public void sendEvent(String csi, String eventText, String state, String appLogin, Long userId, Long profileId,
                          String eventValues, String csiVersion, String deviceId, String deviceType, Integer deviceTypeId, Long locationId,
                          Long date, String direction, Integer diff)
            throws SdkException {
        // csi and e are added without a null check; every later parameter is added only when its
        // argument is non-null, so the query carries just the fields the caller supplied.
        URIBuilder uri = new URIBuilder("/smartcare/care");
        uri.addParameter("csi", csi);
        uri.addParameter("e", eventText);

        if (state != null) {
            uri.addParameter("ste", state);
        }

        if (appLogin != null) {
            uri.addParameter("san", appLogin);
        }

        if (userId != null) {
            uri.addParameter("idc", userId);
        }

        if (profileId != null) {
            uri.addParameter("idp", profileId);
        }

        if (csiVersion != null) {
            // Every space is stripped from the version, so "2.1 build 7" is sent as "2.1build7".
            uri.addParameter("ver", csiVersion.replaceAll(" ", ""));
        }

        if (deviceId != null) {
            uri.addParameter("rid", deviceId);
        }

        if (deviceType != null) {
            uri.addParameter("dt", deviceType);
        }

        if (deviceTypeId != null) {
            uri.addParameter("dtId", deviceTypeId);
        }
        if (locationId != null) {
            uri.addParameter("locationId", locationId);
        }
        if (eventValues != null) {
            uri.addParameter("values", eventValues);
        }

        if (date != null) {
            uri.addParameter("date", date);
        }
        if (direction != null) {
            uri.addParameter("direction", direction);
        }
        if (diff != null) {
            uri.addParameter("diff", diff);
        }
        HashMap<String, String> header = new HashMap<>();
        // The header always carries the provider's UID, independent of the deviceId argument, so
        // it is present even when "rid" is omitted.
        header.put("X_caldalin_mac_address", metadataProvider.getUID());
        InputStream is = null;
        // The response body is never read; the stream is opened only to be closed in the finally
        // block.
        try {
            is = sendQueryToSpy(uri.toString(), header);
        } catch (Exception e) {
            // statistics delivery failures are ignored
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    @Override
    public boolean sendMetaContentAction(long profileId, String actionType, int assetId){
        URIBuilder uri = new URIBuilder("metacontent/action");
        uri.addParameter("profileId", profileId);
        uri.addParameter("actionType", actionType);
        uri.addParameter("assetId", assetId);
        uri.addParameter("lang", getLanguage());
        InputStream in = null;
        try {
            in = sendQueryToSdp(uri.toString());
            Reader reader = new InputStreamReader(in, "UTF-8");
            // With an untyped Map target, Gson turns JSON numbers into Double, which is why status
            // is later cast to Double.
            Map map = gson.fromJson(reader, Map.class);
            Object result = map.get("result");
            if (result == null) {
                return false;
            }
            // A "result" that is not a JSON object, such as a string or number, counts as failure.
            if (result instanceof Map) {
                Map resultMap = (Map) result;
                // A missing status stays at 0 and gives false. For {"result":{"status":1}} the
                // value 1.0 becomes 1 and the method returns true. A non-numeric status throws
                // ClassCastException, which the catch below turns into false.
                Double dStatus = (Double)resultMap.get("status");
                int status = 0;
                if(dStatus != null) {
                    status = dStatus.intValue();
                }
                if(status == 1) {
                    return true;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            // Every exception, including I/O, parsing and cast errors, is printed and reported as
            // false instead of being thrown to the caller.
            e.printStackTrace();
            return false;
        } finally {
            IOUtils.closeQuietly(in);
        }
        // Reached when "result" is an object but its status is not 1.
        return false;
    }
}
