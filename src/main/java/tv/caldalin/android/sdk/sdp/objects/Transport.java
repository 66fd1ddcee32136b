package tv.caldalin.android.sdk.sdp.objects;

/**
 * Transport of an asset.
 */
public class Transport {
}
