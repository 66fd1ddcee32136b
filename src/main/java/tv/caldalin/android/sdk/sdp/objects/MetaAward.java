/*
 * Links an award entry to a year, a nomination type and a person, all by id except the year.
 */
package tv.caldalin.android.sdk.sdp.objects;

/**
 * Award of a meta content item: the award, its year, the nomination type and the person.
 */
public class MetaAward {
    Long id;
    /**
     * Year is a String, so it is stored without parsing or range check.
     */
    String year;
    Long nominationTypeId;
    /**
     * Person by id; a Long, so null when unset.
     */
    Long personId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public Long getNominationTypeId() {
        return nominationTypeId;
    }

    public void setNominationTypeId(Long nominationTypeId) {
        this.nominationTypeId = nominationTypeId;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }
}
