/*
 * Keeps the Android Context given to its constructor in a private field.
 */
package tv.caldalin.android.sdk;

import android.content.Context;

public class SDK {

    private Context context;

    public SDK(Context context){
        this.context = context;
    }

}
