/*
 * Mutable holder for one user profile: id, name, access-level ids, PIN settings, master and
 * current flags, purchase-rights codes and a list of forbidden channel ids. Identity rests on id
 * alone, because equals and hashCode compare and hash only that field, so a profile can be found
 * in sets or maps by id while its other fields change.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.util.List;

public class Profile {

    /**
     * Three int codes, 0, 1 and 2, kept as public constants; nothing in this class compares the
     * purchase-rights fields against them or enforces that range.
     */
    public static final int PURCHASE_ALLOWED_AFTER_PIN = 1;
    public static final int PURCHASE_NOT_ALLOWED = 0;
    public static final int PURCHASE_ALLOWED = 2;
    Long id;
    String name;
    Long maxAccessLevelId;
    Long currentAccessLevelId;
    String pin;
    Boolean pinEnable;
    Boolean saveCurrentAccessLevel;
    Boolean master;
    Boolean current;
    Integer vodPurchaseRights;
    Integer servicesPurchaseRights;
    List<Long> forbiddenChannels;

    public Long getId() {
        return id;
    }

    /**
     * String.valueOf selects its Object overload for a Long, so id 42 gives "42" and a null id
     * gives the text "null" instead of throwing.
     */
    public String getIdString() {
        return String.valueOf(id);
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getMaxAccessLevelId() {
        return maxAccessLevelId;
    }

    public void setMaxAccessLevelId(Long maxAccessLevelId) {
        this.maxAccessLevelId = maxAccessLevelId;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public Boolean getPinEnable() {
        return pinEnable;
    }

    public void setPinEnable(Boolean pinEnable) {
        this.pinEnable = pinEnable;
    }

    public Long getCurrentAccessLevelId() {
        return currentAccessLevelId;
    }

    public void setCurrentAccessLevelId(Long currentAccessLevelId) {
        this.currentAccessLevelId = currentAccessLevelId;
    }

    public Boolean getSaveCurrentAccessLevel() {
        return saveCurrentAccessLevel;
    }

    public void setSaveCurrentAccessLevel(Boolean saveCurrentAccessLevel) {
        this.saveCurrentAccessLevel = saveCurrentAccessLevel;
    }

    /**
     * Returns the stored boxed Boolean; a caller that unboxes it, as in if (p.isMaster()), throws
     * NullPointerException when master was never set, and isCurrent behaves the same way.
     */
    public Boolean isMaster() {
        return master;
    }

    public void setMaster(Boolean master) {
        this.master = master;
    }

    public Boolean isCurrent() {
        return current;
    }

    public void setCurrent(Boolean current) {
        this.current = current;
    }

    public Integer getVodPurchaseRights() {
        return vodPurchaseRights;
    }

    public void setVodPurchaseRights(Integer vodPurchaseRights) {
        this.vodPurchaseRights = vodPurchaseRights;
    }

    public Integer getServicesPurchaseRights() {
        return servicesPurchaseRights;
    }

    public void setServicesPurchaseRights(Integer servicesPurchaseRights) {
        this.servicesPurchaseRights = servicesPurchaseRights;
    }

    public List<Long> getForbiddenChannels() {
        return forbiddenChannels;
    }

    public void setForbiddenChannels(List<Long> forbiddenChannels) {
        this.forbiddenChannels = forbiddenChannels;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a subclass instance never equals a Profile, even when it has
        // the same id.
        if (o == null || getClass() != o.getClass()) return false;

        Profile profile = (Profile) o;

        // The id comparison is null-safe: two profiles with id 7 are equal whatever their names,
        // and two profiles with null ids are also equal.
        return id != null ? id.equals(profile.id) : profile.id == null;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only id, with 0 for a null id; changing id after a profile is
        // placed in a HashSet or HashMap leaves it filed under the old hash.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Profile{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", maxAccessLevelId=" + maxAccessLevelId +
                ", currentAccessLevelId=" + currentAccessLevelId +
                ", pin='" + pin + '\'' +
                ", pinEnable=" + pinEnable +
                ", saveCurrentAccessLevel=" + saveCurrentAccessLevel +
                ", master=" + master +
                ", current=" + current +
                ", vodPurchaseRights=" + vodPurchaseRights +
                ", servicesPurchaseRights=" + servicesPurchaseRights +
                ", forbiddenChannels=" + forbiddenChannels +
                '}';
    }
}
