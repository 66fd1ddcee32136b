/*
 * Event carrying what a movie selection needs: id, name, URLs, genres, purchase state, logo,
 * progress, and whether it came from recommendations or continue-watching. The two constructors
 * assign the same fields, and only the second also sets isSerial.
 */
package tv.caldalin.android.lime.mobile.event;

public class SelectedMovieEvent {

    public long movieId;
    public String movieName;
    public String movieUrl;
    public String movieUrlTr;
    public String movieGenres;
    /**
     * This is a boxed Boolean, so it can be null as well as true or false, and a null must be
     * handled before unboxing.
     */
    public Boolean moviePurchased;
    /**
     * Both constructors overwrite the false defaults on this field and fromContinueWatching.
     */
    public boolean fromRecommended = false;
    public String movieLogo;
    public int movieProgress;
    public boolean fromContinueWatching = false;
    public boolean isSerial;

    /**
     * isSerial stays false with this constructor, so serial content needs the overload that takes
     * isSerial.
     */
    public SelectedMovieEvent(long movieId, String movieName, String movieUrl, String movieUrlTr, String movieGenres,
                              Boolean moviePurchased, String movieLogo, boolean fromRecommended, int movieProgress,
                              boolean fromContinueWatching){

        this.movieId= movieId;
        this.movieName = movieName;
        this.movieUrl = movieUrl;
        this.movieUrlTr = movieUrlTr;
        this.movieGenres = movieGenres;
        this.movieProgress = movieProgress;
        this.moviePurchased = moviePurchased;
        this.movieLogo = movieLogo;
        this.fromRecommended = fromRecommended;
        this.fromContinueWatching = fromContinueWatching;
    }

    public SelectedMovieEvent(long movieId, boolean isSerial, String movieName, String movieUrl, String movieUrlTr, String movieGenres,
                              Boolean moviePurchased, String movieLogo, boolean fromRecommended, int movieProgress,
                              boolean fromContinueWatching){

        this.movieId= movieId;
        this.isSerial = isSerial;
        this.movieName = movieName;
        this.movieUrl = movieUrl;
        this.movieUrlTr = movieUrlTr;
        this.movieGenres = movieGenres;
        this.movieProgress = movieProgress;
        this.moviePurchased = moviePurchased;
        this.movieLogo = movieLogo;
        this.fromRecommended = fromRecommended;
        this.fromContinueWatching = fromContinueWatching;
    }
}
