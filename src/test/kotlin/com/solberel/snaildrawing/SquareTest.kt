/*
 * Robolectric Compose tests that drive MainActivity against the in-memory backend which
 * StandInRule starts, covering the square feed, the image preview and saving. The first test
 * creates two bills through the API, one published and one not, and pulls the feed to refresh. It
 * then opens the preview, saves the image by long press, checks how drag, pinch and double tap
 * move and size the card, and closes the preview. The second test stops the backend to see the
 * load-failure messages, then refreshes against the fresh, empty backend.
 */
package com.solberel.snaildrawing

import android.os.Environment
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.swipeDown
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Jobs 2, 3 and 4 from the square: the feed, the preview and saving an image. */
@RunWith(RobolectricTestRunner::class)
class SquareTest {
    /**
     * Order 0 wraps the Compose rule, so the backend runs and its address properties are set
     * before MainActivity launches.
     */
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun pullToRefreshLoadsPublishedImages_tapPreviews_longPressSaves() {
        // The backend can outlive a test, so the nanoTime suffix keeps this prompt from matching a
        // card left by an earlier one.
        val prompt = "广场上的一只蜗牛在月光下画画 ${System.nanoTime()}"
        val position = createBill(standInLogin().token, prompt)
        createBill(standInLogin().token, "不发布到广场的作图 ${System.nanoTime()}", publishSquare = false)

        // Swiping down on the scrollable feed is the pull to refresh that loads the square.
        rule.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        rule.waitForText(prompt)
        rule.onNodeWithText("不发布到广场的作图", substring = true).assertDoesNotExist()

        rule.onNodeWithText(prompt).performClick()
        // The labels carry padding spaces, so the update line is matched as a substring.
        rule.waitForText(" 更新  ", substring = true)
        rule.onNodeWithText(" 标准模型 ").assertExists()
        rule.onNodeWithText(" 生动 ").assertExists()
        // Two nodes show the prompt while the preview is open: the feed card and the preview.
        assertEquals(2, rule.onAllNodesWithText(prompt).fetchSemanticsNodes().size)

        rule.onNodeWithText(" 标准模型 ").performTouchInput { longClick() }
        rule.waitForText("保存图片")
        rule.onNodeWithText("保存图片").performClick()
        // The saved file is expected to take the last path segment of the position, in the public
        // Pictures directory.
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File(position).name)
        rule.waitFor { saved.exists() }
        rule.waitFor { ShadowToast.getTextOfLatestToast() == "图片已保存" }
        assertTrue(saved.readBytes().contentEquals(File("stubs/data/placeholder.png").readBytes()))

        // A drag moves the card by the drag, and a double tap undoes a pinch that had no pan.
        val bounds = { rule.onNodeWithText(" 标准模型 ").fetchSemanticsNode().boundsInRoot }
        // The preview is taken as the last root, the newest window.
        val preview = rule.onAllNodes(isRoot()).onLast()
        val before = bounds()
        // The pointer stays down so the offset is checked mid-drag: 50 px right should move the
        // left edge by 50, within 0.5.
        preview.performTouchInput { down(center); moveBy(Offset(50f, 0f)) }
        rule.waitForIdle()
        assertEquals(50f, bounds().left - before.left, 0.5f)
        preview.performTouchInput { up() }
        preview.performTouchInput {
            // The fingers start 100 px apart and end 200 px apart about the same centre, so the
            // card grows without a pan.
            pinch(center - Offset(50f, 0f), center - Offset(100f, 0f), center + Offset(50f, 0f), center + Offset(100f, 0f))
        }
        rule.waitForIdle()
        assertTrue(bounds().width > before.width)
        preview.performTouchInput { doubleClick() }
        rule.waitForIdle()
        // The comparison is with the bounds taken before the drag, so the double tap must also
        // clear the drag's 50 px offset.
        assertEquals(before, bounds())

        // A single tap closes the preview.
        rule.onNodeWithText(" 标准模型 ").performClick()
        // Once the preview closes, only the feed card still shows the prompt.
        rule.waitFor { rule.onAllNodesWithText(prompt).fetchSemanticsNodes().size == 1 }
        rule.onAllNodesWithText(prompt).onLast().assertExists()
    }

    @Test
    fun failedLoadsShowTheirMessage_anEmptyFeedShowsNoData() {
        rule.logIn()
        StandInRule.whileDown {
            rule.onNode(hasScrollAction()).performTouchInput { swipeDown() }
            rule.waitFor { ShadowToast.getTextOfLatestToast() == "加载失败，请重试！" }
            rule.onNodeWithText("我的").performClick()
            rule.onNodeWithText("充值记录").performClick()
            rule.waitForText("加载失败，请重试！")
        }
        rule.pressBack()
        // The customer logged in above is unknown to the restarted backend.
        rule.onNodeWithText("广场").performClick()
        // whileDown left a new, empty backend, so this refresh gets an empty square.
        rule.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        rule.waitFor { rule.onAllNodes(hasContentDescription("")).fetchSemanticsNodes().isNotEmpty() }
    }
}
