/*
 * Returns the API's payout schedule info; errors reach the caller unhandled.
 */
package `in`.galvivex.earn.ui.screens

import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.PayoutScheduleInfo

suspend fun fetchPayoutSchedule(api: EarnApi): PayoutScheduleInfo = api.payoutSchedule()
