/*
 * One program in the user feed top list: id, name, type text, rank and access level id. All are
 * boxed, so absent values stay null.
 */
package tv.caldalin.android.sdk.sdp.objects;

/**
 * Program entry of the user feed top list.
 */
public class TopProgram {
    Long id;
    String name;
    String type;
    /**
     * Kept as received; nothing in this class sorts by it or checks its range.
     */
    Integer rank;
    Long contentAccessLevelId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public void setContentAccessLevelId(Long contentAccessLevelId) {
        this.contentAccessLevelId = contentAccessLevelId;
    }
}
