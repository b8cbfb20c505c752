package com.solberel.snaildrawing

import androidx.compose.ui.test.junit4.ComposeTestRule
import com.solberel.snaildrawing.api.RetrofitService
import com.solberel.snaildrawing.data.DataStoreService
import com.solberel.snaildrawing.model.GlobalCustomer
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowLooper
import stubs.BackendStandIn

/**
 * Starts the backend stand-in once, on a free port of 127.0.0.1, and points the app's address
 * setting at it before the app first reads it. Each test starts logged out.
 */
class StandInRule : ExternalResource() {
    override fun before() {
        backend
        // The DataStore and GlobalCustomer outlive an activity, so an earlier test's login is cleared.
        runCatching { DataStoreService.repo }.getOrNull()?.let { runBlocking { it.clear() } }
        GlobalCustomer.clear()
    }

    companion object {
        val backend: BackendStandIn by lazy {
            BackendStandIn(0, versionCode = 1).also {
                it.start()
                System.setProperty("snail.api.address", it.address)
                System.setProperty("snail.oss.address", it.address)
            }
        }
        private var mobiles = 13800000000L

        fun newMobile(): String = (mobiles++).toString()
    }
}

/**
 * Logs a new customer in as the login screen does, through the app's API and its DataStore, and
 * waits for MainActivity to hand the stored customer to GlobalCustomer.
 */
fun ComposeTestRule.logIn(mobile: String = StandInRule.newMobile()): String {
    RetrofitService.api.getVerifyCode(mobile).execute()
    val code = StandInRule.backend.verifyCodeOf(mobile)!!
    val preferences = RetrofitService.api.login(mapOf("mobile" to mobile, "verifyCode" to code)).execute().body()!!.data!!
    runBlocking { DataStoreService.repo.update(preferences) }
    waitFor { GlobalCustomer.id != null }
    return mobile
}

/**
 * Waits for work that the app posts to the main looper outside Compose, such as the preferences
 * collector or a view model's coroutine, which the Compose clock alone does not run.
 */
fun ComposeTestRule.waitFor(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    waitUntil(timeoutMillis) {
        ShadowLooper.idleMainLooper()
        condition()
    }
}
