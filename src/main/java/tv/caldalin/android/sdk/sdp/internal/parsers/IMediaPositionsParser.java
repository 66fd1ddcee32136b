package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.objects.MediaPosition;

/**
 * Interface for parsing {@link MediaPosition} object
 */
public interface IMediaPositionsParser extends IListParser<MediaPosition>{
}
