package com.solberel.snaildrawing

import android.content.Intent
import android.os.Environment
import android.provider.Settings
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.solberel.snaildrawing.model.GlobalCustomer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/** Jobs 5, 9, 10, 11, 14, 15 and 16: the Mine tab and the screens it opens. */
@RunWith(RobolectricTestRunner::class)
class MineTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun openMine() {
        rule.onNodeWithText("我的").performClick()
        // 版本检测 is the row waited on because it appears whether or not anyone is logged in.
        rule.waitForText("版本检测")
    }

    @Test
    fun loggedInShowsMobileBalanceAndConsumption_rowsOpenTheirScreens() {
        openMine()
        rule.onNodeWithText("生成记录").performClick()
        rule.waitForText("登录/注册")
        // A guest who taps a row needing login is sent to login with a toast, and pressBack
        // returns to Mine.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        rule.pressBack()

        val mobile = rule.logIn()
        // Adds a bill that costs 8 for this customer. Going to 广场 and back makes Mine load again,
        // so it shows 100 - 8 = 92 and today's use of 8.
        createBill(GlobalCustomer.token, "今天的一张作图，消耗八个豆")
        rule.onNodeWithText("广场").performClick()
        openMine()
        rule.waitForText(mobile)
        rule.waitForText("余额：92 豆")
        rule.onNodeWithText("今日消耗：8 豆").assertExists()
        // Pairs each row with a text found only on the screen it opens. pressBack plus the wait
        // for 版本检测 returns to Mine before the next row is tried.
        for ((row, title) in listOf("生成记录" to "选择开始时间", "投诉举报" to "提交", "充值记录" to "充值记录",
            "常见问题" to "作图失败会扣豆吗？", "更多设置" to "权限管理", "充值" to "请选择支付方式：")) {
            // The click condition picks the row itself rather than any text that cannot be clicked
            // but reads the same.
            rule.onNode(hasText(row) and hasClickAction()).performClick()
            rule.waitForText(title)
            rule.pressBack()
            rule.waitForText("版本检测")
        }
    }

    @Test
    fun versionCheck_currentToasts_newerOffersTheUpdateAndInstallsTheApk() {
        openMine()
        rule.onNodeWithText("版本检测").performClick()
        rule.waitFor { ShadowToast.getTextOfLatestToast() == "当前已是最新版本" }

        // As on a device, the public Download folder exists inside the external storage.
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        downloads.mkdirs()
        // Points Robolectric's external storage root at the folder that holds Download, so the
        // download path the app builds lands in a folder that exists.
        ShadowEnvironment.setExternalStorageDirectory(downloads.parentFile!!.toPath())
        // A higher versionCode is what makes the app offer the update, and the name appears in the
        // dialog title.
        StandInRule.backend.versionCode = 2
        StandInRule.backend.versionName = "2.0"
        try {
            rule.onNodeWithText("版本检测").performClick()
            rule.waitForText("发现新版本 2.0")
            rule.onNodeWithText("立即更新").performClick()
            var install: Intent? = null
            // The install intent starts only once the download finishes, so it is polled.
            // nextStartedActivity also takes it off the shadow's queue.
            rule.waitFor {
                install = shadowOf(rule.activity.application).nextStartedActivity
                install != null
            }
            // The intent is a VIEW of the APK MIME type, which is how an APK is handed to the
            // installer.
            assertEquals(Intent.ACTION_VIEW, install!!.action)
            assertEquals("application/vnd.android.package-archive", install!!.type)

            // A download that fails says so instead of downloading for ever.
            rule.onNodeWithText("版本检测").performClick()
            rule.waitForText("发现新版本 2.0")
            // whileDown takes the backend down only for this block, so the download fails and the
            // failure text appears instead of a download that never ends.
            StandInRule.whileDown {
                rule.onNodeWithText("立即更新").performClick()
                rule.waitForText("下载失败，请稍后重试")
            }
        } finally {
            StandInRule.backend.versionCode = 1
            StandInRule.backend.versionName = "1.0"
        }
    }

    @Test
    fun recharge_choosingGoodsEnablesPay_theOrderGoesToAlipayWhichAnswersUnpaid_andIsRecorded() {
        rule.logIn()
        openMine()
        rule.onNodeWithText("充值记录").performClick()
        rule.waitFor { rule.onAllNodes(hasContentDescription("")).fetchSemanticsNodes().isNotEmpty() }
        rule.pressBack()

        rule.onNode(hasText("充值") and hasClickAction()).performClick()
        rule.waitForText("60豆【6元】")
        // With no goods chosen, the pay button reads 0 yuan and is disabled.
        rule.onNodeWithText("支付0元").assertIsNotEnabled()
        rule.onNodeWithText("60豆【6元】").performClick()
        // Choosing the 6-yuan goods enables the button and changes its amount.
        rule.onNodeWithText("支付6元").assertIsEnabled().performClick()
        rule.waitForText("取消")
        rule.onNodeWithText("确认").assertDoesNotExist()
        rule.onNodeWithText("取消").performClick()
        // Waits until the dialog has closed before leaving the screen.
        rule.waitFor { rule.onAllNodes(hasText("取消")).fetchSemanticsNodes().isEmpty() }

        rule.pressBack()
        rule.onNodeWithText("充值记录").performClick()
        // The order stays recorded as 未支付, with its amount in yuan and its beans.
        rule.waitForText("未支付")
        rule.onNodeWithText("充值金额：6 元").assertExists()
        rule.onNodeWithText("60 豆").assertExists()
    }

    @Test
    fun commonQuestionsList_feedbackChecksAndSubmits() {
        openMine()
        rule.onNodeWithText("常见问题").performClick()
        rule.waitForText("发布到广场的作图可享受价格优惠，并展示给所有用户。")
        rule.pressBack()

        rule.logIn()
        rule.onNodeWithText("投诉举报").performClick()
        rule.waitForText("提交")
        rule.onNode(hasText("提交") and hasClickAction()).performClick()
        // Submitting an empty form shows the empty-content message instead of sending anything.
        rule.waitForText("内容不可为空")
        rule.onNode(hasSetTextAction()).performTextInput("长".repeat(501))
        // One character past 500 brings up the limit warning.
        rule.waitForText("超过500字数限制")
        rule.onNode(hasSetTextAction()).performTextInput("作图一直生成失败")
        rule.onNode(hasText("提交") and hasClickAction()).performClick()
        rule.waitForText("提交成功")
        assertTrue(StandInRule.backend.feedbacks.any { it == GlobalCustomer.id to "作图一直生成失败" })

        // A submit that fails says so, and the form can be sent again.
        rule.onNode(hasSetTextAction()).performTextInput("再提一条")
        // With the backend down, the submit fails with a message, and the button must stay enabled
        // so the form can be sent again.
        StandInRule.whileDown {
            rule.onNode(hasText("提交") and hasClickAction()).performClick()
            rule.waitForText("提交失败，请稍后重试")
        }
        rule.onNode(hasText("提交") and hasClickAction()).assertIsEnabled()
    }

    @Test
    fun settings_permissionIntent_logOutAndCancelAccountClearTheCustomer() {
        rule.logIn()
        openMine()
        rule.onNodeWithText("更多设置").performClick()
        rule.onNodeWithText("权限管理").performClick()
        // Robolectric does not open the settings screen, so the intent that was started is read
        // from the activity's shadow.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(rule.activity).nextStartedActivity.action)

        rule.onNodeWithText("退出登录").performClick()
        // 退出 confirms the logout in the dialog that follows.
        rule.onNodeWithText("退出").performClick()
        rule.waitForText("点击登录")
        assertEquals(null, GlobalCustomer.id)

        rule.logIn()
        rule.onNodeWithText("更多设置").performClick()
        rule.onNodeWithText("注销账号").performClick()
        rule.waitForText("注销提示")
        // The cancel-account dialog also confirms with 退出, and it too leaves the customer cleared.
        rule.onNodeWithText("退出").performClick()
        rule.waitForText("点击登录")
        assertEquals(null, GlobalCustomer.id)
    }
}
