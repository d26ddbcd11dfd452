/*
 * Exposes a loader's reload as a no-argument callback bound to that loader.
 */
package `in`.galvivex.earn.ui.screens

import `in`.galvivex.earn.data.NotificationsResponse
import `in`.galvivex.earn.ui.Loader

fun reloadAction(loader: Loader<NotificationsResponse>): () -> Unit = loader::reload
