/*
 * Callback that hands a selected season's domain object to its listener.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials;

import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialSeasonDomain;

interface OnSeasonSelectedListener {
    void onSeasonSelected(SerialSeasonDomain serialSeasonDomain);
}
