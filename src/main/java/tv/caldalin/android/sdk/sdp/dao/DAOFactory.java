/*
 * Builds DAO objects for the SDK's backend services, with no caching: every getter returns a new
 * instance built from the same context and metadata provider given to the constructor. Callers
 * that need state kept across calls must hold on to the returned DAO themselves.
 */
package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;

import tv.caldalin.android.sdk.IMetadataProvider;

/**
 * 
 * DAO factory, creates a new DAO instance on each request
 */

public class DAOFactory {
	/**
	 * Public and non-final, so any holder of the factory can reassign it.
	 */
	public String REMOTE = "REMOTE";

	private Context context;
	/**
	 * Public and shared by reference with every DAO this factory creates, so replacing it affects
	 * only DAOs created afterwards.
	 */
	public IMetadataProvider metadataProvider;

	/**
	 * The provider comes first and the context second here, the reverse of the DAO constructors it
	 * feeds.
	 */
	public DAOFactory(final IMetadataProvider emsMetadataProvider, final Context context) {
		this.context = context;
		this.metadataProvider = emsMetadataProvider;
	}

	public IChannelDAO getChannelDAO() {
		return new ChannelDAO(context, metadataProvider);
	}

	public IDictionaryDAO getDictionaryDAO() {
		return new DictionaryDAO(context, metadataProvider);
	}

	public IMetaContentDAO getMetaContentDAO() {
		return new MetaContentDAO(context, metadataProvider);
	}

	public IAuthorizationDAO getAuthorizationDAO() {
		return new AuthorizationDAO(context, metadataProvider);
	}

	public IUserServicesDAO getUserServicesDAO() {
		return new UserServicesDAO(context, metadataProvider);
	}

	public IMultiRoomDAO getMultiRoomDAO() {
		return new MultiRoomDAO(context, metadataProvider);
	}

	/**
	 * Returns the concrete DeviceDAO type rather than an interface, so callers can reach
	 * checkMinimalVersion directly.
	 */
	public DeviceDAO getDeviceDAO() {
		return new DeviceDAO(context, metadataProvider);
	}

	public IMediaPositionsDAO getMediaPositionsDAO() {
		return new MediaPositionsDAO(context, metadataProvider);
	}

	public IFavoritesDAO getFavoritesDAO() {
		return new FavoritesDAO(context, metadataProvider);
	}

	public IAudioTracksDAO getAudioTracksDAO() {
		return new AudioTracksDAO(context, metadataProvider);
	}

	public IMetaDictionaryDAO getMetaDictionaryDAO() {
		return new MetaDictionaryDAO(context, metadataProvider);
	}

	public ISubtitlesDAO getSubtitlesDAO() {
		return new SubtitlesDAO(context, metadataProvider);
	}

	public INotificationsDAO getNotificationsDAO() {
		return new NotificationsDAO(context, metadataProvider);
	}

	public IStatisticsDAO getStatisticsDAO() {
		return new StatisticsDAO(context, metadataProvider);
	}

	public IRecommenderDAO getRecommenderDAO() {
		return new RecommenderDAO(context, metadataProvider);

	}

	public ISettingDAO getSettingDAO() {
		return new SettingDAO(context, metadataProvider);
	}

	public IDRMDAO getDRMDAO() {
		return new DRMDAO(context, metadataProvider);
	}

	public INPVRDAO getNPVRDAO() {
		return new NPVRDAO(context, metadataProvider);
	}

	public ICatchUpDAO getCatchUpDAO() {
		return new CatchUpDAO(context, metadataProvider);
	}
	
	public IUserFeedDAO getUserFeedDAO() {
		return new UserFeedDAO(context, metadataProvider);
	}

	/**
	 * Delegates to the provider each time, so the value tracks any change in the provider.
	 */
	public String getDeviceType() {
		return metadataProvider.getDeviceType();
	}

	public IMessageDAO getMessageDAO() {
		return new MessageDAO(context, metadataProvider);
	}

	public IBookmarkDAO getBookmarkDAO() {
		return new BookmarkDAO(context, metadataProvider);
	}
	/**
	 * Even the base DAO is created fresh on each call.
	 */
	public IBasicDAO getBasicDAO() {
		return new BasicDAO(context, metadataProvider);
	}
	
}
