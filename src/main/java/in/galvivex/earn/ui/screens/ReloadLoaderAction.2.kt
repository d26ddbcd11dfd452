package `in`.galvivex.earn.ui.screens

import `in`.galvivex.earn.ui.Loader

/**
 * Lets loader.reload() be passed wherever a no-argument function is expected.
 */
internal class ReloadLoaderAction(private val loader: Loader) : () -> Unit {
    override fun invoke() {
        loader.reload()
    }
}
