package `in`.galvivex.earn.ui

import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.MeResponse

/**
 * Loads the signed-in user's account through [EarnApi.me].
 */
 internal class MeFetcher(private val api: EarnApi) {
     /**
      * Each call goes straight to api.me(); this class caches nothing between calls.
      */
     suspend operator fun invoke(): MeResponse = api.me()
 }
