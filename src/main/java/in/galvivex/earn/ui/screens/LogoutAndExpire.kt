/*
 * Logs out through the api, then calls ctx.onExpired.
 */
package `in`.galvivex.earn.ui.screens

import `in`.galvivex.earn.data.apiCall
import `in`.galvivex.earn.ui.AppCtx

suspend fun logoutAndExpire(ctx: AppCtx) { apiCall { ctx.api.logout() }; ctx.onExpired() }
