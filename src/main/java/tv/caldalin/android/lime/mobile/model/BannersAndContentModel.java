/*
 * Holds two mutable lists for one content screen: typed RecomContent banners and recommendation
 * items of any class. Both start empty and are either changed in place through the add and remove
 * helpers or replaced wholesale by the setters.
 */
package tv.caldalin.android.lime.mobile.model;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.sdk.sdp.objects.RecomContent;

public class BannersAndContentModel {
	 
	private List<RecomContent> banners = new ArrayList<RecomContent>();
	private List<Object> recomContents = new ArrayList<Object>();
	
	public BannersAndContentModel() {
		
	}
	
	/**
	 * Copies only the list references, so the new model and the source share the same two lists,
	 * and a change made through either is visible in both.
	 */
	public BannersAndContentModel(BannersAndContentModel bannersAndContentModel) {
		this.banners = bannersAndContentModel.banners;
		this.recomContents = bannersAndContentModel.recomContents;
	}
	
	public List<RecomContent> getBanners() {
		return banners;
	}

	public void setBanners(List<RecomContent> banners) {
		this.banners = banners;
	}

	public List<Object> getRecomContents() {
		return recomContents;
	}

	public void setRecomContents(List<Object> recomContents) {
		this.recomContents = recomContents;
	}
	
	public void addBanner(RecomContent banner){
		banners.add(banner);
	}
	public void addRecomContent(Object object){
		recomContents.add(object);
	}
	
	public void removeBanner(RecomContent banner){
		banners.remove(banner);
	}
	public void removeRecomContent(Object object){
		recomContents.remove(object);
	}
}
