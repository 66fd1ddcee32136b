/*
 * Links this device to an account through the multiroom endpoints using a login and password,
 * unlinks it, and lists devices. Each call builds a URI, sends it with sendQueryToSdp, parses the
 * reply, and closes the stream in finally. An IOException from any step is rethrown as
 * TransportException.
 */
package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.internal.transport.TransportException;
import tv.caldalin.android.sdk.internal.utils.DeviceUtils;
import tv.caldalin.android.sdk.internal.utils.IOUtils;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;
import tv.caldalin.android.sdk.sdp.objects.Device;

public class MultiRoomDAO extends BasicDAO implements IMultiRoomDAO {

    public MultiRoomDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    /**
     * The login, password and device name are URL-encoded here, because they can contain spaces and
     * other reserved characters.
     */
    @Override
    public BasicResponse linkToAccount(String login, String password)
            throws SdkException {

        URIBuilder uriBuilder = new URIBuilder("multiroom/link");
        InputStream stream = null;

        try {
            // URLEncoder.encode can throw UnsupportedEncodingException, which is an IOException,
            // so these calls sit inside the try and such a failure ends up as TransportException.
            uriBuilder.addParameter("login", URLEncoder.encode(login, "UTF-8"));
            uriBuilder.addParameter("password", URLEncoder.encode(password, "UTF-8"));
            // Device type and UID come from the metadataProvider given to the constructor and are
            // added without URL-encoding, unlike the three values around them.
            uriBuilder.addParameter("deviceType", metadataProvider.getDeviceType());
            uriBuilder.addParameter("uuid", metadataProvider.getUID());
            uriBuilder.addParameter("terminalName", URLEncoder.encode(DeviceUtils.getDeviceName(), "UTF-8"));

            stream = sendQueryToSdp(uriBuilder.toString());
            BasicResponse result = getSingleCommonResponseParser().parse(stream);

            return result;
        } catch (IOException e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    @Override
    public BasicResponse unlinkFromAccount()
            throws SdkException {

        // Sends no parameters of its own; only the endpoint path is set here.
        URIBuilder uriBuilder = new URIBuilder("multiroom/unlink");
        InputStream stream = null;

        try {
            stream = sendQueryToSdp(uriBuilder.toString());
            BasicResponse result = getSingleCommonResponseParser().parse(stream);

            return result;
        } catch (IOException e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    @Override
    public List<Device> getDeviceList()
            throws SdkException {

        URIBuilder uriBuilder = new URIBuilder("multiroom/deviceList");
        InputStream stream = null;

        try {
            stream = sendQueryToSdp(uriBuilder.toString());
            // The device list has its own parser; link and unlink share the common single-response
            // parser.
            List<Device> result = getDeviceParser().parse(stream);

            return result;
        } catch (IOException e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }
}
