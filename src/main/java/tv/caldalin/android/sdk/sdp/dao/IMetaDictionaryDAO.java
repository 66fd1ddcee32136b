/*
 * Declares one dictionary filter call that takes string criteria, one Long value and a sort order,
 * and returns Long ids.
 */
package tv.caldalin.android.sdk.sdp.dao;

import java.util.List;

import tv.caldalin.android.sdk.SdkException;

public interface IMetaDictionaryDAO {
    List<Long> filter(String term, String type, String language, String dictionary, String key, Long value, String sortBy) throws SdkException;
}
