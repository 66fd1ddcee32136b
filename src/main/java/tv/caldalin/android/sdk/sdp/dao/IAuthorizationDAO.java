/*
 * Declares three ways to obtain a ServiceAccount: by login, by login with a reinicialize flag, or
 * by token.
 */
package tv.caldalin.android.sdk.sdp.dao;

import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.ServiceAccount;

/**
 * SDP authorization logic interface.
 *
 */
public interface IAuthorizationDAO {

    public ServiceAccount authorize(String login) throws SdkException;

    public ServiceAccount authorizeWithToken(String token) throws SdkException;

    /**
     * Overload of authorize(String) that adds the reinicialize flag.
     */
    public ServiceAccount authorize(String login, boolean reinicialize) throws SdkException;

}
