package tv.caldalin.android.sdk.sdp.objects;

/**
 * Series record of the legacy content model.
 */
public class Series extends Content {
}
