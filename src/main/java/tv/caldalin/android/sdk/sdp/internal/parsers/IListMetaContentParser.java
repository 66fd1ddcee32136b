/*
 * MetaContent list parser that also reports a total count through getTotalCount.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.objects.MetaContent;

public interface IListMetaContentParser extends IListParser<MetaContent> {

    int getTotalCount();
}
