/*
 * Single-value parser that reads an input stream into one MetaContent.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.objects.MetaContent;

public interface ISingleMetaContentParser extends ISingleParser<MetaContent> {
}
