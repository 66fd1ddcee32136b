/*
 * Getters for year, country, three ratings and a day count, all nullable.
 */
package tv.caldalin.android.lime.mobile.db.domen;

public interface IFilterable {
	String getYear();
	String getCountry();

	Float getRating();
	Float getImdbRating();
	Float getKinopoiskRating();
	
	Integer getNewDays(); 
}
