/*
 * Mutable bean for one subscription option, with package-private fields. Only id is read back
 * through a getter.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.util.Date;

/**
 * Option of subscribing to a service (name, price, end date).
 */
public class SubscribeOption {
    Long id;
    String name;
    String description;
    String type;
    Integer price;
    /**
     * The setter keeps the caller's Date instance rather than a copy, so changing that Date later
     * also moves this option's end date.
     */
    Date stopDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public void setStopDate(Date stopDate) {
        this.stopDate = stopDate;
    }
}
