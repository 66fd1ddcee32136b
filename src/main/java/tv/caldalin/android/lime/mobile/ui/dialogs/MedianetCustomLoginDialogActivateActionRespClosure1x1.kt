/*
 * Wraps a voucher string as a suspending function of a coroutine scope that ignores the scope,
 * posts the voucher through the MedianetBackend instance and returns that call's string result.
 */
package tv.caldalin.android.lime.mobile.ui.dialogs

import kotlinx.coroutines.CoroutineScope

internal class MedianetCustomLoginDialogActivateActionRespClosure1x1(
    private val voucher: String
) : suspend (CoroutineScope) -> String {

    override suspend fun invoke(scope: CoroutineScope): String {
        return MedianetBackend.getInstance().postActivateVoucher(voucher)
    }
}
