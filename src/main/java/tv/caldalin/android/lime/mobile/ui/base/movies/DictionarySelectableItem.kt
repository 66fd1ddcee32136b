/*
 * Holds a dictionary entry together with whether it is currently selected.
 */
package tv.caldalin.android.lime.mobile.ui.base.movies

import tv.caldalin.android.sdk.sdp.objects.Dictionary

class DictionarySelectableItem(var dictionary:Dictionary,var isSelected:Boolean=false)
