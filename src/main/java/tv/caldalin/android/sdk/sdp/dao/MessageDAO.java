/*
 * Talks to the SDP service about user messages: listing them, fetching one by id, setting a
 * message status and registering a push registration id. The first three build a messages path
 * with URIBuilder, add the current language, send the query with sendQueryToSdp and hand the
 * stream to a parser from the base class. updateGcmRegId reads the JSON reply itself with
 * JsonReader. Every method closes the stream in finally.
 */
package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;
import android.util.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.internal.transport.TransportException;
import tv.caldalin.android.sdk.internal.utils.IOUtils;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.Message;

public class MessageDAO extends BasicDAO implements IMessageDAO {

    private static String lt = "&lt;";
    private static String gt = "&gt;";
    private static String quot = "&quot;";

    public MessageDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    @Override
    public List<Message> loadMessages() throws SdkException {
        URIBuilder uriBuilder = new URIBuilder("messages/list");
        uriBuilder.addParameter("lang", getLanguage());
        InputStream inputStream = null;
        try {
            inputStream = sendQueryToSdp(uriBuilder.toString());
            return getMessagesParser().parse(inputStream);
        } catch (Exception e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    @Override
    public Message loadMessage(int id) throws SdkException {
        URIBuilder uriBuilder = new URIBuilder("messages/get");
        uriBuilder.addParameter("lang", getLanguage());
        uriBuilder.addParameter("id", id);
        InputStream inputStream = null;
        try {
            inputStream = sendQueryToSdp(uriBuilder.toString());
            return getSingleMessageParser().parse(inputStream);
        } catch (Exception e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    @Override
    public void setStatus(int id, Integer status) throws SdpException {
        URIBuilder uriBuilder = new URIBuilder("messages/set_status");
        uriBuilder.addParameter("lang", getLanguage());
        uriBuilder.addParameter("id", id);
        uriBuilder.addParameter("status", status);
        InputStream inputStream = null;
        try {
            inputStream = sendQueryToSdp(uriBuilder.toString());
            // The parsed response is discarded. The call completes normally unless sending or
            // parsing throws, and any such exception becomes SdpException.
            getCommonResponseParser().parse(inputStream);
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    @Override
    public boolean updateGcmRegId(String regId) throws SdpException {
        // Unlike the other calls, this request carries no lang parameter.
        URIBuilder uriBuilder = new URIBuilder("messages/updateGcmRegId");
        uriBuilder.addParameter("regId", regId);
        InputStream inputStream = null;

        try {
            inputStream = sendQueryToSdp(uriBuilder.toString());

            // These defaults hold when the reply has no result block. An empty object {} leaves
            // result at -1, so the method returns true.
            int result =  -1;
            String resultMessage = "";
            JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
            reader.beginObject();
            // The reply is read strictly. A first name other than result leaves its value unread,
            // so endObject below throws. Inside the block, status must come before message.
            if (reader.hasNext() && reader.nextName().equals("result")) {
                reader.beginObject();
                if (reader.nextName().equals("status")) {
                    result = reader.nextInt();
                }
                if (reader.nextName().equals("message")) {
                    resultMessage = reader.nextString();
                }
                reader.endObject();
            }
            reader.endObject();

            // Only status 0 counts as failure. For {result:{status:0,message:x}}, the SdpException
            // thrown here is caught below and wrapped again.
            if (result == 0) {
                throw new SdpException(result, resultMessage);
            }

            return true;

        } catch (Exception e) {
            // Catches parse errors, encoding errors and the failure thrown above alike, rewrapping
            // each as SdpException.
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }
}
