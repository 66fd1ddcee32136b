/*
 * Holds a hook for checking a BasicResponse; its body is empty, so it returns normally for any
 * response.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;

public class BasicParser {
    public static final String TAG = "BasicParser";

    public void handleBasicResponse(BasicResponse response) throws SdpException {

    }

}
