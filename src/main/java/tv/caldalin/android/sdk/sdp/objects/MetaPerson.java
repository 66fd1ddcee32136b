/*
 * Mutable holder that links a person id and a profession id with an optional role name; all three
 * start as null and are set only through the setters or by direct package access.
 */
package tv.caldalin.android.sdk.sdp.objects;

public class MetaPerson {

    Long personId;
    Long professionId;
    String roleName;

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getProfessionId() {
        return professionId;
    }

    public void setProfessionId(Long professionId) {
        this.professionId = professionId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    @Override
    public String toString() {
        // Debug string in which roleName is quoted and null ids print as null.
        return "MetaPerson{" +
                "personId=" + personId +
                ", professionId=" + professionId +
                ", roleName='" + roleName + '\'' +
                '}';
    }
}
