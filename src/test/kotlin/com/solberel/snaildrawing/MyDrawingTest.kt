package com.solberel.snaildrawing

import android.os.Environment
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.solberel.snaildrawing.model.GlobalCustomer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Jobs 12 and 13: my drawings with their date filter, and the image preview. */
@RunWith(RobolectricTestRunner::class)
class MyDrawingTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Matches the text of the picker's day cells. For example, 2024-12-15 gives "December 15,
     * 2024", which is looked for as a substring because the cell's text holds more.
     */
    private val day = DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US)

    private fun pickDate(button: String, previousMonth: Boolean, date: LocalDate) {
        rule.onNodeWithText(button).performClick()
        rule.waitForText("时间选择")
        if (previousMonth) rule.onNodeWithContentDescription("Change to previous month").performClick()
        rule.onNodeWithText(date.format(day), substring = true).performClick()
        rule.onNodeWithText("确定").performClick()
        // The picker dialog has its own root, so a single root left means it has closed.
        rule.waitFor { rule.onAllNodes(isRoot()).fetchSemanticsNodes().size == 1 }
    }

    private fun saveAndWait(saved: File) {
        // The file is deleted first, so the wait below can end only on a new save.
        saved.delete()
        rule.waitForText("保存图片")
        rule.onNodeWithText("保存图片").performClick()
        rule.waitFor { saved.exists() }
    }

    @Test
    fun listsBills_filtersByDate_tapPreviewsWithThePromptAsTyped_longPressSaves() {
        rule.logIn()
        val prompt = "我的作图 蜗牛 1+1=2 100% /月光/"
        val position = createBill(GlobalCustomer.token, prompt)
        // The save goes to the public Pictures folder under the image's own file name, taken from
        // the bill's image path.
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File(position).name)
        rule.onNodeWithText("我的").performClick()
        rule.onNodeWithText("生成记录").performClick()
        rule.waitForText(prompt)

        val today = LocalDate.now()
        pickDate("选择开始时间", previousMonth = false, today)
        // The chosen start date appears on screen in ISO form, for example 2024-12-15.
        rule.waitForText(today.toString())
        rule.waitForText(prompt)
        // The first day of last month lies before the start date of today. The end is refused with
        // a message, and the list keeps the bill.
        pickDate("选择结束时间", previousMonth = true, today.minusMonths(1).withDayOfMonth(1))
        rule.waitForText("开始时间不能大于结束时间！")
        rule.onNodeWithText(prompt).assertExists()

        // The bill's image sits at the start of its card.
        rule.onNodeWithContentDescription(position).performTouchInput { longClick(Offset(60f, centerY)) }
        // The long press on the bill's image offers 保存图片 right on the list.
        saveAndWait(saved)

        // A plain tap on the same image opens the preview instead.
        rule.onNodeWithContentDescription(position).performClick()
        rule.waitForText("图片预览")
        rule.onNodeWithText(prompt).assertExists()
        // Index 0 is the activity's root, and a long press anywhere on the preview offers 保存图片
        // again.
        rule.onAllNodes(isRoot())[0].performTouchInput { longClick() }
        saveAndWait(saved)
    }
}
