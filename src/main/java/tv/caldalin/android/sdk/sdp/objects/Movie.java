/*
 * Movie adds no state of its own to Content; it only overrides toString to print the inherited
 * fields, which it reads directly rather than through getters.
 */
package tv.caldalin.android.sdk.sdp.objects;

public class Movie extends Content {

    @Override
    public String toString() {
        // Builds one long debug line from the inherited fields; string fields such as name,
        // description and the five logo fields are quoted, while numbers, dates, lists and ratings
        // print through their own toString or as null. A field added to Content appears here only
        // if it is also appended to this chain.
        return "Movie{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", year='" + year + '\'' +
                ", actors='" + actors + '\'' +
                ", director='" + director + '\'' +
                ", producer='" + producer + '\'' +
                ", ageLevel=" + ageLevel +
                ", newDays=" + newDays +
                ", description='" + description + '\'' +
                ", country='" + country + '\'' +
                ", logo='" + logo + '\'' +
                ", logo2='" + logo2 + '\'' +
                ", logo3='" + logo3 + '\'' +
                ", logo4='" + logo4 + '\'' +
                ", logo5='" + logo5 + '\'' +
                ", accessLevelId=" + accessLevelId +
                ", recommended=" + recommended +
                ", contentUsageRuleId=" + contentUsageRuleId +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", rating=" + rating +
                ", imdbRating=" + imdbRating +
                ", kinopoiskRating=" + kinopoiskRating +
                ", packages=" + packages +
                ", genres=" + genres +
                ", bundles=" + bundles +
                ", locations=" + locations +
                ", previewAssets=" + previewAssets +
                ", contentAssets=" + contentAssets +
                ", androidId='" + androidId + '\'' +
                ", audioPIDs=" + audioPIDs +
                '}';
    }

}
