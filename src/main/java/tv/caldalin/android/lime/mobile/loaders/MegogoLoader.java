/*
 * Talks to a partner HTTP host taken from ConfigManager, either to authorize a phone number or to
 * fetch stream data for a video id and device id. Each request sends only its non-empty
 * parameters. The sign is an MD5 of the concatenated "name=value" pairs plus the private key, with
 * the public key appended after the hash. The request goes through the authorization DAO, the
 * response is read into one string, and it is handed to a parser. Network or SDK failures are
 * printed and produce a null model.
 */
package tv.caldalin.android.lime.mobile.loaders;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.managers.ConfigManager;
import tv.caldalin.android.lime.mobile.model.MegogoAuthorizeModel;
import tv.caldalin.android.lime.mobile.model.MegogoContentModel;
import tv.caldalin.android.lime.mobile.parsers.MegogoAuthorizeParser;
import tv.caldalin.android.lime.mobile.parsers.MegogoStreamParser;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.internal.utils.IOUtils;
import tv.caldalin.android.sdk.internal.utils.MD5;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.dao.BasicDAO;

public class MegogoLoader {

    String TAG = "MegogoLoader";
    /**
     * Configuration is fetched once per instance and read on every call for keys, salt and host.
     */
    ConfigManager config = ConfigManager.Companion.getInst();

    public MegogoAuthorizeModel authorize(String msisdn){
        String partnerKey = config.megogoPartnerKey();
        String privateKey = config.megogoPrivateKey();
        String publicKey  = config.megogoPublicKey();
        String salt = config.megogoSalt();

        String isdn = msisdn;
        // The token is the MD5 of isdn, partner key and salt joined with no separator, e.g.
        // "123"+"p"+"s" hashes "123ps".
        String token = createToken(isdn, partnerKey, salt);
        String sign = createSignForAuthorize(isdn, partnerKey, token, privateKey, publicKey);

        // The same empty checks as in createSignForAuthorize, so the query carries exactly the
        // fields that were signed.
        URIBuilder urlSuffix = new URIBuilder("auth/by_partners");
        if (!TextUtils.isEmpty(isdn)) {
            urlSuffix.addParameter("isdn", isdn);
        }
        if (!TextUtils.isEmpty(partnerKey)) {
            urlSuffix.addParameter("partner_key", partnerKey);
        }
        if (!TextUtils.isEmpty(token)) {
            urlSuffix.addParameter("token", token);
        }
        if (!TextUtils.isEmpty(sign)) {
            urlSuffix.addParameter("sign", sign);
        }

        // The host is prefixed verbatim, so it must end where the relative suffix can follow
        // directly.
        String url = config.megogoHost() + urlSuffix.toString();
        Log.d(TAG, "authorize: " + url);

        BasicDAO dao = (BasicDAO)MetaDataManager.Companion.getFactoryDAO().getAuthorizationDAO();
        InputStream is = null;
        MegogoAuthorizeModel model = null;

        // Any IOException or SdkException leaves model null. Callers must handle a null result
        // rather than an exception.
        try {
            is = dao.sendQuery(url);
            MegogoAuthorizeParser parser  = new MegogoAuthorizeParser();
            model = parser.parse(convertInputStreamToString(is));
        } catch (IOException | SdkException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
        }
        return model;
    }

    /**
     * channelId is sent as video_id, and both it and did are covered by the sign.
     */
    public MegogoContentModel getContent(String did, String channelId) {
        String privateKey = config.megogoPrivateKey();
        String publicKey  = config.megogoPublicKey();

        String sign = createSignForStream(channelId, did, privateKey, publicKey);

        URIBuilder urlSuffix = new URIBuilder("stream");

        if (!TextUtils.isEmpty(channelId)) {
            urlSuffix.addParameter("video_id", channelId);
        }
        if (!TextUtils.isEmpty(did)) {
            urlSuffix.addParameter("did", did);
        }
        if (!TextUtils.isEmpty(sign)) {
            urlSuffix.addParameter("sign", sign);
        }

        String url = config.megogoHost() + urlSuffix.toString();

        Log.d(TAG, "getContent: " + url);

        BasicDAO dao = (BasicDAO)MetaDataManager.Companion.getFactoryDAO().getAuthorizationDAO();
        InputStream is = null;
        MegogoContentModel model = null;

        try {
            is = dao.sendQuery(url);

            MegogoStreamParser parser  = new MegogoStreamParser();
            model = parser.parse(convertInputStreamToString(is));
        } catch (IOException | SdkException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
        }
        return model;
    }

    /**
     * Lines are joined without line breaks, so "a\nb" becomes "ab". A read error yields "" instead
     * of throwing, and the stream is closed here as well as by the caller.
     */
    private String convertInputStreamToString(InputStream ius) throws UnsupportedEncodingException{

        BufferedReader reader = new BufferedReader(
                new InputStreamReader(ius,"UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                ius.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();

    }

    /**
     * Returns "" when MD5 is unavailable, which drops the token from both the query and the sign.
     */
    private String createToken(String isdn, String partnerKey, String salt) {
        String rawData = isdn+partnerKey+salt;

        try {
            return MD5.calculateMD5(rawData);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return  "";

    }

    /**
     * For isdn "123", key "p" and token "t" the hashed text is "isdn=123partner_key=ptoken=t"
     * followed by the private key. The public key is appended to the hex hash, not hashed.
     */
    private String createSignForAuthorize(String isdn, String partnerKey, String token,
                                          String privateKey, String publicKey){
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(isdn)) {
            sb.append("isdn=").append(isdn);
        }
        if (!TextUtils.isEmpty(partnerKey)) {
            sb.append("partner_key=").append(partnerKey);
        }
        if (!TextUtils.isEmpty(token)) {
            sb.append("token=").append(token);
        }
        sb.append(privateKey);

        String sign = "";
        try {
            sign = MD5.calculateMD5(sb.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // An empty sign makes authorize omit the sign parameter entirely.
            return "";
        }

        return sign + publicKey;
    }

    /**
     * Same scheme as the authorize sign but over video_id and did, e.g. "video_id=7did=d" plus the
     * private key.
     */
    private String createSignForStream(String videoId, String did,
                                        String privateKey, String publicKey){
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(videoId)) {
            sb.append("video_id=").append(videoId);
        }
        if (!TextUtils.isEmpty(did)) {
            sb.append("did=").append(did);
        }
        sb.append(privateKey);

        String sign = "";
        try {
            sign = MD5.calculateMD5(sb.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }

        return sign + publicKey;
    }
}
