/*
 * Wraps content so getContentIfNotHandled returns it only once, then null; peekContent ignores
 * that flag.
 */
package tv.caldalin.android.lime.mobile.event

open class LiveEvent<out T>(private val content: T) {

    var hasBeenHandled = false
        private set // Allow external read but not write

    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }

    fun peekContent(): T = content
}
