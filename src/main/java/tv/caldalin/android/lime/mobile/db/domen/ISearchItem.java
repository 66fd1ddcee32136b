/*
 * Lets an item report whether it is an EPGS or a MOVIES result.
 */
package tv.caldalin.android.lime.mobile.db.domen;

public interface ISearchItem {
	enum SearchItem {
		EPGS, MOVIES
	}
	
	SearchItem getSearchItem();
}
