/*
 * Exception whose message is always the fixed text "NotImplemented"; it takes no arguments.
 */
package tv.caldalin.android.lime.mobile.exeptions

class NotImplementedException : Exception("NotImplemented")
