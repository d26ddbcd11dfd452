/*
 * Builds a fresh lambda that triggers the given loader's reload each time it is invoked.
 */
package `in`.galvivex.earn.ui.screens

import `in`.galvivex.earn.ui.Loader

internal fun reloadCallback(loader: Loader<*>): () -> Unit = { loader.reload() }
