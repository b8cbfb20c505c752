/*
 * Covers the bottom bar's tabs and the session that survives restarts. The first test moves
 * between the tabs and the FAB, then confirms the bar is gone once a pushed screen opens. The
 * second test logs in and clears only the in-memory GlobalCustomer, then recreates the activity so
 * the stored login is loaded again. Finally it stores a token the backend never issued, to see a
 * 401 clear both memory and storage.
 */
package com.solberel.snaildrawing

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.solberel.snaildrawing.data.DataStoreService
import com.solberel.snaildrawing.model.GlobalCustomer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 1 and 18: the start, the tabs and the session. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The FAB is matched by its Button role, and onNode needs it to be the only node with that
     * role on the start screen.
     */
    private val fab = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)

    @Test
    fun startShowsSquareWithBarAndFab_tabsAndFabOpenTheirScreens_barHidesElsewhere() {
        rule.onNodeWithText("广场").assertIsDisplayed()
        rule.onNodeWithText("AI作图").assertIsDisplayed()
        rule.onNodeWithText("我的").performClick()
        rule.onNodeWithText("点击登录").assertIsDisplayed()
        rule.onNodeWithText("AI作图").performClick()
        rule.onNodeWithText("开始生成").performScrollTo().assertIsDisplayed()
        rule.onNodeWithText("广场").performClick()
        rule.onNode(fab).performClick()
        rule.onNodeWithText("开始生成").assertExists()
        // 常见问题 is reached from the drawing screen that the FAB opened. Once it opens, the 广场 tab
        // label is absent, which means the bar is hidden.
        rule.onNodeWithText("常见问题").performScrollTo().performClick()
        rule.waitForIdle()
        rule.onNodeWithText("广场").assertDoesNotExist()
    }

    @Test
    fun storedLoginBecomesGlobalCustomerAtStart_and401LogsOut() {
        val mobile = rule.logIn()
        // Only memory is cleared and the stored preferences stay, so the id that returns after
        // recreate can only come from storage.
        GlobalCustomer.clear()
        rule.activityRule.scenario.recreate()
        rule.waitFor { GlobalCustomer.id != null }
        assertEquals(mobile, GlobalCustomer.mobile)

        // A token the backend never issued answers 401, which logs the customer out.
        runBlocking { DataStoreService.repo.updateToken("Authorization", "not-issued") }
        // Waiting until GlobalCustomer holds the token ensures the next request carries it.
        rule.waitFor { GlobalCustomer.token == "not-issued" }
        // Opening the Mine tab sends a request with the bad token, and its 401 leads to the logout
        // that the waits below check.
        rule.onNodeWithText("我的").performClick()
        rule.waitFor { GlobalCustomer.id == null }
        // After logout the stored id reads as an empty string.
        assertEquals("", runBlocking { DataStoreService.userPreferences.first().id })
        assertNull(GlobalCustomer.mobile)
    }
}
