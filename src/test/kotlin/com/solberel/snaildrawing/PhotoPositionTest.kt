/*
 * Tests photo position prediction by putting the app's own nav host on the activity, starting at
 * the PHOTO_POSITION route. The photo picker gets its result through Robolectric's shadow, and the
 * result points to a temporary copy of a stub image. The test then starts the prediction and waits
 * for the result with its similar positions. Finally it reads the customer's balance back from the
 * API to check the charge.
 */
package com.solberel.snaildrawing

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import com.solberel.snaildrawing.api.RetrofitService
import com.solberel.snaildrawing.common.Route
import com.solberel.snaildrawing.model.GlobalCustomer
import com.solberel.snaildrawing.ui.theme.SnailDrawingTheme
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Job 17: photo position prediction, on its route of the app's nav graph. */
@RunWith(RobolectricTestRunner::class)
class PhotoPositionTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun picksAPhoto_showsBalanceAndPrice_predictsAndOpensTheResult() {
        rule.logIn()
        // No screen links to the route, so the app's graph is started on it.
        rule.activityRule.scenario.onActivity { activity ->
            activity.setContent {
                SnailDrawingTheme {
                    val navController = rememberNavController()
                    // Empty PaddingValues adds no insets, since no scaffold surrounds this host.
                    MainNavHost(navController, Route.PHOTO_POSITION.id, PaddingValues(),
                        { navController.navigate(Route.LOGIN.id) }, { navController.popBackStack() })
                }
            }
        }
        // The balance is 100, the list price is 10 and the paid price is 8. The two spaces are
        // part of the text as shown.
        rule.waitForText("余额 100 豆，本次花费  10豆  8豆")

        rule.onNodeWithText("选择照片").performClick()
        // The stub image is copied to a temporary file so the app gets a file Uri to a real image.
        // The stub path is relative to the working directory.
        val photo = File.createTempFile("photo", ".png").apply { writeBytes(File("stubs/data/placeholder.png").readBytes()) }
        rule.activityRule.scenario.onActivity {
            // Tapping 选择照片 started an activity for result, and its intent is needed to route the
            // result back to the matching request.
            val picker = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        rule.onNode(hasText("开始预测") and hasClickAction()).performClick()
        rule.waitForText("预测结果")
        rule.onNodeWithText("相似位置：").assertExists()
        // The main result and the two similar positions.
        rule.waitFor { rule.onAllNodesWithText("北纬", substring = true).fetchSemanticsNodes().size == 3 }
        assertEquals(92, runBlocking { RetrofitService.api.customerInfo(GlobalCustomer.token) }.body()!!.data!!.balance)
    }
}
