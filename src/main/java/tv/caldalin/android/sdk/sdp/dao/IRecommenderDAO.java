/*
 * Declares recommendation lookups returning RecomContent banners and items, each with an overload
 * that narrows by category id, plus a list of ChannelInfo.
 */
package tv.caldalin.android.sdk.sdp.dao;

import java.util.List;

import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.ChannelInfo;
import tv.caldalin.android.sdk.sdp.objects.RecomContent;

public interface IRecommenderDAO {
    List<RecomContent> getBanners(Long categoryId) throws SdkException;
    List<RecomContent> getBanners() throws SdkException;
    List<RecomContent> getItems(Long categoryId) throws SdkException;
    List<RecomContent> getItems() throws SdkException;
    List<ChannelInfo> getChannels() throws SdkException;
}
