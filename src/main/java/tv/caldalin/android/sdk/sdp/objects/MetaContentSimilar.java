/*
 * Mutable holder for one related-content entry: id, content type, name, year, access level,
 * images, rank and weight. The accessors store and return values unchanged, and null means unset
 * for every field.
 */
package tv.caldalin.android.sdk.sdp.objects;

public class MetaContentSimilar {


    Long id;
    MetaContentType type;
    String name;
    /**
     * year is kept as a String, so nothing here checks that it is numeric, and any text the source
     * supplies is stored as is.
     */
    String year;
    Long accessLevel;
    MetaImage images;
    Long rank;
    Long weight;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public MetaContentType getType() {
        return type;
    }

    public void setType(MetaContentType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public Long getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(Long accessLevel) {
        this.accessLevel = accessLevel;
    }

    public MetaImage getImages() {
        return images;
    }

    public void setImages(MetaImage images) {
        this.images = images;
    }

    public Long getRank() {
        return rank;
    }

    public void setRank(Long rank) {
        this.rank = rank;
    }

    public Long getWeight() {
        return weight;
    }

    public void setWeight(Long weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        // Concatenates the fields in the order id, rank, weight, name, type, accessLevel, year,
        // images; type prints its enum constant name, and images is rendered through its own
        // toString or as null.
        return "MetaContent{" +
                "id=" + id +
                ", rank=" + rank +
                ", weight=" + weight +
                "', name='" + name + '\'' +
                ", type=" + type +
                ", accessLevel=" + accessLevel +
                ", year='" + year + '\'' +
                ", images=" + images +
                '}';
    }
}
