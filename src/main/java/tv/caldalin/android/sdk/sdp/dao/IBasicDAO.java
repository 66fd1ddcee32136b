/*
 * Declares the low-level requests that return raw response streams from the SDP, spy and device
 * manager targets. The DAOs shown here close each returned stream in a finally block.
 */
package tv.caldalin.android.sdk.sdp.dao;

import java.io.InputStream;
import java.util.HashMap;

import tv.caldalin.android.sdk.SdkException;

/**
 * SDP primitive queries interface.
 *
 */

public interface IBasicDAO {

    /**
     * The only method here that takes a parameter map. sendQueryToSdp instead receives parameters
     * already in path, as the DAOs build it with URIBuilder.
     */
    public InputStream sendPostQueryToSdp(final String path, HashMap<String, String> parameters) throws SdkException;

    public InputStream sendQueryToSdp(final String path) throws SdkException;

    public InputStream sendQueryToSpy(final String path) throws SdkException;

    /**
     * Overload of sendQueryToSpy that also takes a map of headers.
     */
    public InputStream sendQueryToSpy(final String path, HashMap<String, String> headers) throws SdkException;

    public InputStream sendQueryToDeviceManager(final String path) throws SdkException;
}
