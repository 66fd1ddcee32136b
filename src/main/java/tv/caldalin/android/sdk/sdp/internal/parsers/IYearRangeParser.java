/*
 * List parser that reads an input stream into YearRange objects.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers;

import tv.caldalin.android.sdk.sdp.objects.YearRange;

public interface IYearRangeParser extends IListParser<YearRange> {
}
