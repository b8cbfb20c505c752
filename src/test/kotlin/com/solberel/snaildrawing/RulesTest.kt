package com.solberel.snaildrawing

import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.paging.PagingSource
import androidx.test.core.app.ApplicationProvider
import com.solberel.snaildrawing.api.RetrofitService
import com.solberel.snaildrawing.common.SelectedType
import com.solberel.snaildrawing.data.UserPreferences
import com.solberel.snaildrawing.data.UserPreferencesRepository
import com.solberel.snaildrawing.drawing.DrawingViewModel
import com.solberel.snaildrawing.mine.MineViewModel
import com.solberel.snaildrawing.mine.mydrawing.BillPagingSource
import com.solberel.snaildrawing.mine.mydrawing.convToDate
import com.solberel.snaildrawing.mine.rechargerecord.RechargeRecordPagingSource
import com.solberel.snaildrawing.mine.rechargerecord.getRechargeRecordStatusColor
import com.solberel.snaildrawing.mine.rechargerecord.getRechargeRecordStatusText
import com.solberel.snaildrawing.model.GlobalCustomer
import com.solberel.snaildrawing.ui.theme.SnailDrawingTheme
import com.solberel.snaildrawing.user.LoginViewModel
import com.solberel.snaildrawing.version.VersionDialogViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.TimeZone

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun lengthRules_promptFeedbackMobileAndCode() {
        val drawing = DrawingViewModel()
        // 500 characters are accepted. The 501st character is refused and the state keeps 500, but
        // the over-limit flag is set.
        drawing.setPrompt("画".repeat(500))
        drawing.setPrompt("画".repeat(501))
        assertEquals(500, drawing.drawingUiState.value.wordCount)
        assertTrue(drawing.drawingUiState.value.isPromptOverLimit)
        drawing.setPrompt("画")
        assertFalse(drawing.drawingUiState.value.isPromptOverLimit)
        // Choosing the second model raises the limit, so all 2000 characters are kept.
        drawing.setModelSelected(SelectedType.SECOND)
        drawing.setPrompt("画".repeat(2000))
        assertEquals(2000, drawing.drawingUiState.value.wordCount)

        val mine = MineViewModel()
        mine.onFeedbackValueChanged("反".repeat(500))
        mine.onFeedbackValueChanged("反".repeat(501))
        assertEquals(500, mine.feedbackUiState.value.feedbackValue.length)
        assertTrue(mine.feedbackUiState.value.isExceedWordCount)

        val login = LoginViewModel()
        login.getVerifyCode()
        assertEquals("请输入手机号", login.loginUiState.value.getVerifyCodeFailMessage)
        // A letter is accepted, but a twelfth character is refused. The field caps the length but
        // does not filter out non-digits.
        login.onMobileValueChanged("1380000000a")
        login.onMobileValueChanged("138000000001")
        assertEquals("1380000000a", login.mobileValue)
        login.getVerifyCode()
        assertEquals("请输入11位手机号", login.loginUiState.value.getVerifyCodeFailMessage)
        // A refused mobile starts no countdown, so countdownTime stays 0.
        assertEquals(0, login.loginUiState.value.countdownTime)
        login.onVerifyCodeValueChanged("1234")
        // A fifth code character is refused, which keeps the code at four.
        login.onVerifyCodeValueChanged("12345")
        assertEquals("1234", login.verifyCodeValue)
    }

    @Test
    fun validateGenerationParams_needsGoodsAndTenCharacters() {
        val customer = standInLogin()
        GlobalCustomer.init(customer.id.toInt(), customer.mobile, customer.balance.toInt(), customer.avatar, customer.token)
        val drawing = DrawingViewModel()
        drawing.setPrompt("一只在月光下画画的蜗牛")
        // No goods are loaded yet, so billCreate stops with a toast before it checks the prompt,
        // and no dialog opens.
        drawing.billCreate(context)
        assertEquals("商品信息错误，请重试！", ShadowToast.getTextOfLatestToast())
        assertFalse(drawing.drawingUiState.value.showGenerationDialog)

        drawing.getGoods()
        idleUntil { drawing.drawingUiState.value.goods != null }
        // This prompt has nine characters and is refused. The next one has exactly ten and passes.
        drawing.setPrompt("一只画画的蜗牛九个")
        drawing.billCreate(context)
        assertEquals("请填写超过10个字的提示语！", ShadowToast.getTextOfLatestToast())
        assertFalse(drawing.drawingUiState.value.showGenerationDialog)

        drawing.setPrompt("一只画画的蜗牛十个字")
        drawing.billCreate(context)
        // Passing validation opens the generation dialog, and isFinished is still false straight
        // after the call.
        assertTrue(drawing.drawingUiState.value.showGenerationDialog)
        assertFalse(drawing.drawingUiState.value.isFinished)
    }

    @Test
    fun pagingSources_keysUntilTheLastPage_and401() = runBlocking {
        val token = standInLogin().token
        // Creates 51 records. The requested load size of 20 does not decide the page: the first
        // load returns 50 and the second returns the remaining 1.
        repeat(51) { RetrofitService.api.rechargeCreate(token, 1, 1) }
        val records = RechargeRecordPagingSource(token)
        val first = records.load(PagingSource.LoadParams.Refresh(null, 20, false)) as PagingSource.LoadResult.Page
        assertEquals(50, first.data.size)
        // Keys are page numbers starting at 1, so the key after the first page is 2, and a null
        // nextKey marks the last page.
        assertEquals(2, first.nextKey)
        val last = records.load(PagingSource.LoadParams.Append(2, 20, false)) as PagingSource.LoadResult.Page
        assertEquals(1, last.data.size)
        assertNull(last.nextKey)

        // Loaded again from a later page, the list still reaches the pages before it; a page past the
        // last one ends it.
        val later = BillPagingSource(token, "", "").load(PagingSource.LoadParams.Refresh(2, 20, false)) as PagingSource.LoadResult.Page
        // Keys step one page in either direction, so loading from key 2 gives a previous key of 1.
        assertEquals(1, later.prevKey)
        assertNull(later.nextKey)

        val bills = BillPagingSource("not-issued", "", "").load(PagingSource.LoadParams.Refresh(null, 20, false))
        // An unissued token makes load return an Error instead of throwing, and the HTTP status is
        // the error's message.
        assertEquals("401", (bills as PagingSource.LoadResult.Error).throwable.message)
    }

    @Test
    fun rechargeRecordStatusTextAndColour() {
        // Any status other than 1, 0 or 2, here an empty string, falls back to 未知状态 and to the
        // secondary colour.
        val statuses = listOf("1", "0", "2", "")
        assertEquals(listOf("已支付", "未支付", "已取消", "未知状态"), statuses.map { getRechargeRecordStatusText(it) })
        var colours = emptyList<Color>()
        var expected = emptyList<Color>()
        // The colour helper reads MaterialTheme, so it must run inside the theme within a
        // composition. The results go into local vars that are compared once composition is idle.
        compose.setContent {
            SnailDrawingTheme {
                colours = statuses.map { getRechargeRecordStatusColor(it) }
                expected = MaterialTheme.colorScheme.run { listOf(primary, tertiary, error, secondary) }
            }
        }
        compose.waitForIdle()
        assertEquals(expected, colours)
    }

    @Test
    fun pickedDateIsTheUtcDay_whateverTheTimeZone() {
        val zone = TimeZone.getDefault()
        try {
            // Los Angeles is behind UTC, so the local day of that instant is the 14th, and the
            // helper must still give the 15th.
            TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"))
            // 2024-12-15T00:00:00Z, as the date picker gives the 15th.
            assertEquals("2024-12-15", 1734220800000L.convToDate())
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun versionCheck_onlyANewerVersionCodeOffersTheUpdate() {
        val same = VersionDialogViewModel()
        same.checkVersion(context)
        idleUntil { ShadowToast.getTextOfLatestToast() == "当前已是最新版本" }
        assertFalse(same.versionUiState.value.hasNewVersion)

        StandInRule.backend.versionCode = 2
        try {
            val newer = VersionDialogViewModel()
            newer.checkVersion(context, false)
            idleUntil { newer.versionUiState.value.hasNewVersion }
            assertEquals(2, newer.getVersion().versionCode)
        } finally {
            StandInRule.backend.versionCode = 1
        }
        // The earlier toast is cleared so that it cannot satisfy the wait below.
        ShadowToast.reset()
        val failed = VersionDialogViewModel()
        // With the backend down, the check ends with the same up-to-date toast and offers no
        // update.
        StandInRule.whileDown {
            failed.checkVersion(context)
            idleUntil { ShadowToast.getTextOfLatestToast() == "当前已是最新版本" }
        }
        assertFalse(failed.versionUiState.value.hasNewVersion)
    }

    @Test
    fun userPreferencesPartialUpdateKeepsWhatIsNullOrEmpty() = runBlocking {
        // The file is deleted at once because only a fresh path is needed, and the data store
        // creates the file itself.
        val file = File.createTempFile("user", ".preferences_pb").apply { delete() }
        val repository = UserPreferencesRepository(PreferenceDataStoreFactory.create { file })
        repository.update(UserPreferences("Authorization", "token-1", "7", "13800000000", "100", "a/7.png"))
        // Arguments here go in the order id, mobile, balance, avatar, token, which differs from
        // the constructor's order. Nulls and empty strings keep their fields, so only the balance
        // changes, to 42.
        repository.update(null, "", 42, null, "")
        assertEquals(UserPreferences("Authorization", "token-1", "7", "13800000000", "42", "a/7.png"),
            repository.userPreferencesFlow.first())
        // A null balance keeps 42. Numbers are stored as strings, so id 8 reads back as "8".
        repository.update(8, "13900000000", null, "a/8.png", "token-2")
        assertEquals(UserPreferences("Authorization", "token-2", "8", "13900000000", "42", "a/8.png"),
            repository.userPreferencesFlow.first())
    }
}
