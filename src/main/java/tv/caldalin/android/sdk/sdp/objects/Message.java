/*
 * Holds one user message: its id, name, status code, logo, text and a display window.
 */
package tv.caldalin.android.sdk.sdp.objects;

/**
 * Message to the user; start and end dates are kept as sent.
 */
public class Message {
    Integer id;
    String name;
    /**
     * Status is an Integer code; this class gives it no meaning and accepts any value, including
     * null.
     */
    Integer status;
    String logo;
    String text;
    /**
     * Both bounds are Long values, not Date; nothing here converts them or checks that start
     * precedes end.
     */
    Long startDate;
    Long endDate;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Long getStartDate() {
        return startDate;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }
}
