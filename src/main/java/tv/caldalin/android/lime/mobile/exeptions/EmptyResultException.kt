/*
 * Exception whose message is always the fixed text "EmptyResult"; it takes no arguments.
 */
package tv.caldalin.android.lime.mobile.exeptions

class EmptyResultException : Exception("EmptyResult")
