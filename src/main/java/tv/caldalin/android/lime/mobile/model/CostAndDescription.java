/*
 * Holds the pricing and purchase details of one offer as plain properties and decides from them
 * whether the content counts as purchased. Numeric fields default to 0 and object fields to null
 * until their setters run. The PurchaseAvailable record has a setter but no getter and is read
 * only by isPurchased.
 */
package tv.caldalin.android.lime.mobile.model;

import java.util.Date;

import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.sdk.sdp.objects.PurchaseAvailable;

public class CostAndDescription {
	private String description;
	private long ruleId;
	private int cost;
	private String type;
	private long serviceId;
	private long purchaseOfferId;
	private boolean isActive;
	private int subscribeOptionsId;
	private PurchaseAvailable purchaseAvailable;
	private MetaContentDomain metaContentDomain;
	/**
	 * Boxed so it can stay null when no duration is known; it is set through setPurchaseDuration,
	 * whose name differs from the field.
	 */
	private Long purchaseOfferDurationSec;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getRuleId() {
		return ruleId;
	}

	public void setRuleId(long ruleId) {
		this.ruleId = ruleId;
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getServiceId() {
		return serviceId;
	}

	public void setServiceId(long serviceId) {
		this.serviceId = serviceId;
	}

	public long getPurchaseOfferId() {
		return purchaseOfferId;
	}

	public void setPurchaseOfferId(long purchaseOfferId) {
		this.purchaseOfferId = purchaseOfferId;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public int getSubscribeOptionsId() {
		return subscribeOptionsId;
	}

	public void setSubscribeOptionsId(int subscribeOptionsId) {
		this.subscribeOptionsId = subscribeOptionsId;
	}

	public void setPurchaseAvailable(PurchaseAvailable purchaseAvailable) {
		this.purchaseAvailable = purchaseAvailable;
	}

	/**
	 * Returns true whenever the active flag is set. Otherwise it falls back to the
	 * PurchaseAvailable record: a missing end time counts as an open-ended purchase, and a present
	 * end time counts only while the current clock is strictly before it. Example: inactive with
	 * an end time one hour ahead gives true, with one a second in the past gives false, and with
	 * no record at all gives false.
	 */
	public boolean isPurchased() {
		if (isActive)
			return true;
		else if (purchaseAvailable != null) {
			Date today = new Date();
			long timeInMills = today.getTime();
			Date expiredDate = this.purchaseAvailable.getEndTime();
			if (expiredDate != null) {
				return timeInMills < expiredDate.getTime() ? true : false;
			}
			return true;
		}
		return false;
	}

	public void setMetaContentDomain(MetaContentDomain metaContentDomain) {
		this.metaContentDomain = metaContentDomain;
	}

	public MetaContentDomain getMetaContentDomain() {
		return metaContentDomain;
	}

	public void setPurchaseDuration(Long duration) {
		this.purchaseOfferDurationSec = duration;
	}

	public Long getPurchaseOfferDurationSec() {
		return purchaseOfferDurationSec;
	}

}
