package com.solberel.snaildrawing

import android.webkit.WebView
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.solberel.snaildrawing.common.Constants
import com.solberel.snaildrawing.model.GlobalCustomer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 6 and 7: login by SMS code, and the agreement pages. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Requiring a click action picks out the button from any text reading 登录 that cannot be
     * clicked.
     */
    private val loginButton get() = rule.onNode(hasText("登录") and hasClickAction())

    /**
     * Fields are found by position in layout order: 0 is the mobile field and 1 is the code field.
     */
    private fun field(index: Int) = rule.onAllNodes(hasSetTextAction())[index]

    private fun assertMessage(message: String) {
        // Messages appear only after asynchronous work finishes, so this polls until the text
        // exists instead of asserting once.
        rule.waitFor { rule.onAllNodesWithText(message).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun logsInWithTheSentCode_andRefusesBadInput() {
        rule.onNodeWithText("我的").performClick()
        rule.onNodeWithText("点击登录").performClick()

        rule.onNodeWithText("获取验证码").performClick()
        assertMessage("请输入手机号")
        // Seven digits pass the empty check and reach the length check.
        field(0).performTextInput("1380000")
        rule.onNodeWithText("获取验证码").performClick()
        assertMessage("请输入11位手机号")

        loginButton.performClick()
        assertMessage("手机号或验证码不可为空")

        val mobile = StandInRule.newMobile()
        // Text input appends. After the 1380000 already typed, this adds the mobile's last four
        // characters. The later check that GlobalCustomer.mobile equals mobile therefore holds
        // only when the mobile begins with 1380000.
        field(0).performTextInput(mobile.drop(7))
        rule.onNodeWithText("获取验证码").performClick()
        rule.onNodeWithText("60秒后重新获取").assertIsDisplayed()
        rule.waitFor { StandInRule.backend.verifyCodeOf(mobile) != null }
        val code = StandInRule.backend.verifyCodeOf(mobile)!!

        // Builds a code that is sure to differ: add one, wrap at 10000, and pad to four digits.
        // For example, 9999 becomes 0000.
        field(1).performTextInput(((code.toInt() + 1) % 10000).toString().padStart(4, '0'))
        loginButton.performClick()
        assertMessage("请阅读并同意《用户协议》和《隐私条款》")
        // onNode fails unless exactly one node matches, so the agreement tick must be the only
        // node with the RadioButton role on this screen.
        rule.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton)).performClick()
        loginButton.performClick()
        assertMessage("验证码错误")

        // The field is cleared first because input appends to the wrong code already there.
        field(1).performTextClearance()
        field(1).performTextInput(code)
        loginButton.performClick()
        // A successful login fills GlobalCustomer, so its id is polled.
        rule.waitFor { GlobalCustomer.id != null }
        assertEquals(mobile, GlobalCustomer.mobile)
        // Back on Mine, which shows the customer's mobile.
        rule.waitFor { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText(mobile).assertIsDisplayed()
    }

    @Test
    fun agreementPagesOpenInAWebViewWithABackArrow() {
        rule.onNodeWithText("我的").performClick()
        rule.onNodeWithText("更多设置").performClick()
        rule.onNodeWithText("用户协议").performClick()
        rule.onNodeWithContentDescription("Back").assertIsDisplayed()
        // This lets composition create the WebView and load the page before its URL is read.
        rule.waitForIdle()
        assertEquals(Constants.USER_AGREEMENT_URL, shadowOf(webView(rule.activity.window.decorView)).lastLoadedUrl)
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("隐私政策").performClick()
        rule.waitForIdle()
        assertEquals(Constants.PRIVACY_POLICY_URL, shadowOf(webView(rule.activity.window.decorView)).lastLoadedUrl)
    }

    /**
     * Searches the view tree depth-first and returns the first WebView found, or null when there
     * is none.
     */
    private fun webView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }
}
