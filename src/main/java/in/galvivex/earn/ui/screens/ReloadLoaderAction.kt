package `in`.galvivex.earn.ui.screens

import `in`.galvivex.earn.ui.Loader

/**
 * Wraps the reload call as a plain no-argument callback.
 * Lets loader.reload() be passed wherever a no-argument function is expected.
 */
internal class ReloadLoaderAction(
    private val receiver: Loader<*>,
) : () -> Unit {
    override fun invoke() {
        receiver.reload()
    }
}
