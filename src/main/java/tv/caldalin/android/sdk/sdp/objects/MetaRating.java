/*
 * Holds two optional numeric ratings, imdb and kinopoisk, as boxed Doubles, so null can mean a
 * rating is absent rather than zero.
 */
package tv.caldalin.android.sdk.sdp.objects;

public class MetaRating {

    Double imdb;
    Double kinopoisk;

    public Double getImdb() {
        return imdb;
    }

    public void setImdb(Double imdb) {
        this.imdb = imdb;
    }

    public Double getKinopoisk() {
        return kinopoisk;
    }

    public void setKinopoisk(Double kinopoisk) {
        this.kinopoisk = kinopoisk;
    }

    @Override
    public String toString() {
        return "MetaRating{" +
                "imdb=" + imdb +
                ", kinopoisk=" + kinopoisk +
                '}';
    }
}
