/*
 * type is a list, so one package can grant both rights at once.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.util.List;

/**
 * Package of a channel that gives timeshift ("tstv") or pause-live ("pl") rights.
 */
public class TstvObject {
    public Long packageId;
    public List<String> type;
}
