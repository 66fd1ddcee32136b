package tv.caldalin.android.lime.mobile.app

class Constants {
  companion object {

    val PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnJBAveMXxkLDnK+Ei4UkDTrx94SYd80HSEgc7oFSAo5KjRFDU90fEYYCM9Ji1HbO7Fk8iJzHSiQ+udxsxqYwcLILio0pistfVwZUPOL41wainSDhPZsZQ5MzZQOdLVjjksLWMBnRxvjEyKfnC1v5u5HMHZrk0RQF5TRRh/XVbbHiYFvKZZt2Vp5Axwtryz39rtX2h1tFVH2msRuw6vwI1DzAZ8HNSjwNMsMjgy8aXk54N1XzHjjFdqcoefJ+IO43wO62AjTJUjc06BubcqP2jxFpMxtItuDu5SXYnk2p4exCXatzU4imRJQt4Ce+e0PbPUlXcsy/UjDwsvzEbhoGTwIDAQAB"

    val URL_IMAGE_TV_CHANNEL = "images/ipad3/channel/"
    val URL_IMAGE_MOVIES = "images/hd/vod/details/"
    val URL_IMAGE_EPG = "images/hd/tv/details/"

    /**
     * Minimum EPG events per channel to consider caching it
     */
    val MIN_EPG_IN_DAY_COUNT = 1

    // The buffer capacity.
    val BUFFER_SIZE_PER_URI_3000 = 3 * 1000

    // Minutes to update. Day period / MINUTES_TO_UPDATE = quantity updates per day for EPG
    val MINUTES_TO_UPDATE = 60

    // Check if desync > MAX_SECONDS_DESYNC for update epg
    val MAX_SECONDS_DESYNC = 1 * 5 * 60

    // Param : check Epg
    val CHECK_TIME = 1 * 60 * 1000

    val MOVIE_ROWS = 2
    val MOVIE_COLUMNS = 4
    /**
     * Declared var, so it can drift from MOVIE_ROWS * MOVIE_COLUMNS if reassigned; by default 2 *
     * 4 = 8.
     */
    var MOVIE_CONTENT_COUNT = MOVIE_ROWS * MOVIE_COLUMNS

    /**
     * Belarus month
     */
    val BELARUS_MONTH: MutableMap<Int, String> = HashMap()

    /**
     * Keys are month numbers 1 to 12; any other key gives null.
     */
    init {
      BELARUS_MONTH.clear()
      BELARUS_MONTH.put(1, "студзеня")
      BELARUS_MONTH.put(2, "лютага")
      BELARUS_MONTH.put(3, "сакавіка")
      BELARUS_MONTH.put(4, "красавіка")
      BELARUS_MONTH.put(5, "траўня")
      BELARUS_MONTH.put(6, "чэрвеня")
      BELARUS_MONTH.put(7, "ліпеня")
      BELARUS_MONTH.put(8, "жніўня")
      BELARUS_MONTH.put(9, "верасня")
      BELARUS_MONTH.put(10, "кастрычніка")
      BELARUS_MONTH.put(11, "лістапада")
      BELARUS_MONTH.put(12, "снежня")
    }
  }
}
