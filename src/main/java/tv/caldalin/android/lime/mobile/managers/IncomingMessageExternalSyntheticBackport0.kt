package tv.caldalin.android.lime.mobile.managers
