package com.solberel.snaildrawing

import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.ext.junit.rules.ActivityScenarioRule
import androidx.compose.ui.test.onAllNodesWithText
import com.solberel.snaildrawing.api.RetrofitService
import com.solberel.snaildrawing.data.DataStoreService
import com.solberel.snaildrawing.data.UserPreferences
import com.solberel.snaildrawing.model.CreateBillParam
import com.solberel.snaildrawing.model.GlobalCustomer
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import stubs.BackendStandIn

/**
 * Starts the backend stand-in once, on a free port of 127.0.0.1, and points the app's address
 * setting at it before the app first reads it. Each test starts logged out.
 */
class StandInRule : ExternalResource() {
    override fun before() {
        // Reading the getter starts the backend on the first test; later tests reuse the same one.
        backend
        // The DataStore and GlobalCustomer outlive an activity, so an earlier test's login is cleared.
        runCatching { DataStoreService.repo }.getOrNull()?.let { runBlocking { it.clear() } }
        GlobalCustomer.clear()
    }

    companion object {
        /**
         * Stays null until the first read of backend; whileDown replaces it.
         */
        private var started: BackendStandIn? = null

        val backend: BackendStandIn
            get() = started ?: BackendStandIn(0).also {
                it.start()
                started = it
                // The properties are set only after start, so they hold the port actually bound.
                System.setProperty("snail.api.address", it.address)
                System.setProperty("snail.oss.address", it.address)
            }

        /**
         * Runs the block while the backend is down, then starts a new, empty one at the same
         * address. Customers logged in before are unknown to it.
         */
        fun whileDown(block: () -> Unit) {
            val port = backend.address.substringAfterLast(':').trimEnd('/').toInt()
            backend.stop()
            try {
                block()
            } finally {
                // The restart sits in finally, so a failing block still leaves a server at the
                // same port, and the address properties stay valid.
                started = BackendStandIn(port).also { it.start() }
            }
        }
        /**
         * Each call yields the next 11-digit number, so every login in the process gets a mobile
         * no one has used.
         */
        private var mobiles = 13800000000L

        fun newMobile(): String = (mobiles++).toString()
    }
}

/**
 * Logs a new customer in as the login screen does, through the app's API and its DataStore, and
 * waits for MainActivity to hand the stored customer to GlobalCustomer.
 */
fun ComposeTestRule.logIn(mobile: String = StandInRule.newMobile()): String {
    val preferences = standInLogin(mobile)
    // Writing the DataStore is what the login screen does; MainActivity reaches GlobalCustomer
    // only later, hence the wait.
    runBlocking { DataStoreService.repo.update(preferences) }
    waitFor { GlobalCustomer.id != null }
    return mobile
}

/**
 * Waits for work that the app posts to the main looper outside Compose, such as the preferences
 * collector or a view model's coroutine and its delays, which the Compose clock alone does not
 * run: each round moves the looper's clock on by 100 ms.
 */
fun ComposeTestRule.waitFor(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    waitUntil(timeoutMillis) {
        // Every poll advances the looper's clock by 100 ms, so delayed posts become due.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        condition()
    }
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitFor { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Logs a customer in through the API only, with the code the backend printed. */
fun standInLogin(mobile: String = StandInRule.newMobile()): UserPreferences {
    RetrofitService.api.getVerifyCode(mobile).execute()
    // The !! fails the test when no code was issued, as with a mobile that is not 11 digits.
    val code = StandInRule.backend.verifyCodeOf(mobile)!!
    return RetrofitService.api.login(mapOf("mobile" to mobile, "verifyCode" to code)).execute().body()!!.data!!
}

/** Makes and generates a bill of the first goods with this prompt; returns its position. */
fun createBill(token: String, prompt: String, publishSquare: Boolean = true): String = runBlocking {
    // Picks the goods with model, quality and size type 0.
    val goods = RetrofitService.api.getGoods(mapOf("model" to 0, "quality" to 0, "size" to 0)).body()!!.data!!
    val id = RetrofitService.api.billCreate(token, CreateBillParam(prompt, goods.id!!, publishSquare, 0)).body()!!.data!!
    // The position comes from this single get; a null fails the test through !!.
    RetrofitService.api.billGet(token, id).body()!!.data!!.position!!
}

/** Outside Compose: runs the main looper, 100 ms of its clock a round, until the condition holds. */
fun idleUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        // Once the real clock passes the deadline, check throws IllegalStateException with this
        // message.
        check(System.currentTimeMillis() < end) { "condition still not satisfied after $timeoutMillis ms" }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        // A short real sleep lets other threads, such as HTTP calls, make progress between rounds.
        Thread.sleep(10)
    }
}

/** The system back action, as the device's back gesture gives it. */
fun AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>.pressBack() {
    // Going through the dispatcher lets any registered back callbacks handle the press first.
    activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
}
