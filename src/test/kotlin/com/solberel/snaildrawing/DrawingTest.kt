package com.solberel.snaildrawing

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.solberel.snaildrawing.model.GlobalCustomer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Job 8: AI drawing from a prompt. */
@RunWith(RobolectricTestRunner::class)
class DrawingTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The scroll comes first because the button may lie below the visible part of the form, and a
     * click on a node that is off screen fails.
     */
    private fun generate() = rule.onNodeWithText("开始生成").performScrollTo().performClick()

    @Test
    fun generatesFromAPrompt_chargesTheBalance_andOpensThePreviewWithThePromptAsTyped() {
        rule.logIn()
        rule.onNodeWithText("AI作图").performClick()
        rule.waitForText("价格：10 豆，发布到广场优惠 2 豆，实付 8 豆")

        // Mixes scripts, spaces, symbols and slashes to check that the preview shows the prompt
        // exactly as typed. The counter shows prompt.length over 500.
        val prompt = "月光下 一只蜗牛 a+b=c 50% /画/"
        rule.onNode(hasSetTextAction()).performTextInput(prompt)
        rule.onNodeWithText("${prompt.length}/500").assertExists()
        generate()
        rule.waitForText("AI创作中...")
        rule.waitForText("图片预览")
        rule.onNodeWithText(prompt).assertExists()
        // The customer starts at 100 and pays 8 (10 less the 2 off for publishing), which leaves
        // 92. This shows the discounted price is what gets charged.
        rule.waitFor { GlobalCustomer.balance == 92 }
    }

    @Test
    fun eachTapOnAChoiceShowsThatChoicesPrice() {
        rule.logIn()
        rule.onNodeWithText("AI作图").performClick()
        rule.waitForText("价格：10 豆", substring = true)
        // Each pair is a chip and the price expected once it is tapped. The order matters, since
        // each price depends on the choices already made, and the last tap returns to the starting
        // 10.
        listOf("高清" to 15, "16:9" to 17, "标准" to 12, "长文模型" to 17, "1:1" to 15, "标准模型" to 10).forEach { (chip, price) ->
            rule.onNodeWithText(chip).performScrollTo().performClick()
            rule.waitForText("价格：$price 豆", substring = true)
        }
    }

    @Test
    fun withoutLoginGoesToLogin_aShortPromptIsRefused() {
        // With no one logged in, tapping generate opens the login screen instead of generating.
        rule.onNodeWithText("AI作图").performClick()
        generate()
        rule.waitForText("登录/注册")
        rule.pressBack()

        rule.logIn()
        rule.waitForText("价格：10 豆", substring = true)
        rule.onNode(hasSetTextAction()).performTextInput("太短的提示")
        generate()
        // The refusal appears as a toast rather than on screen, so the test polls ShadowToast.
        rule.waitFor { ShadowToast.getTextOfLatestToast() == "请填写超过10个字的提示语！" }
        assertEquals(100, GlobalCustomer.balance)
    }
}
