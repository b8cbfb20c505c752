/*
 * Backs the user's own-account screens: customer details and today's consumption, a date-filtered
 * bill list, recharge records, image saving, feedback submission and a common-question list. Every
 * customer-specific request and paging source reads the token from _customer at the moment it
 * runs. Network methods launch on viewModelScope and switch to Dispatchers.IO, then publish
 * results through private MutableStateFlows exposed as read-only StateFlows. The two Pager flows
 * are cached in viewModelScope and read their filters only when a new PagingSource is created, so
 * changed dates or tokens reach the list only after a refresh.
 */
package com.solberel.snaildrawing.mine

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.google.gson.Gson
import com.solberel.snaildrawing.api.RetrofitService
import com.solberel.snaildrawing.common.Common
import com.solberel.snaildrawing.common.Constants
import com.solberel.snaildrawing.data.DataStoreService
import com.solberel.snaildrawing.mine.feedback.FeedbackUiState
import com.solberel.snaildrawing.mine.mydrawing.BillPagingSource
import com.solberel.snaildrawing.mine.mydrawing.MyDrawingUiState
import com.solberel.snaildrawing.mine.rechargerecord.RechargeRecordPagingSource
import com.solberel.snaildrawing.model.Bill
import com.solberel.snaildrawing.model.CommonQuestion
import com.solberel.snaildrawing.model.GlobalCustomer
import com.solberel.snaildrawing.model.RechargeRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MineViewModel : ViewModel() {

    /**
     * Seeded with the GlobalCustomer object itself and never given a new value here, so id and
     * token reads always go to that one object's current properties.
     */
    private val _customer = MutableStateFlow(GlobalCustomer)
    val customer: StateFlow<GlobalCustomer> = _customer.asStateFlow()

    /**
     * Starts at 0 and changes only when customerInfo gets a 200 response with data.
     */
    private val _todayConsume = MutableStateFlow(0)
    val todayConsume: StateFlow<Int> = _todayConsume.asStateFlow()

    private var _myDrawingUiState = MutableStateFlow(MyDrawingUiState())
    val myDrawingUiState: StateFlow<MyDrawingUiState> = _myDrawingUiState.asStateFlow()

    private var _isMyDrawingLoading = MutableStateFlow(true)
    val isMyDrawingLoading: StateFlow<Boolean> = _isMyDrawingLoading.asStateFlow()

    /**
     * The factory runs for each new PagingSource, and a date is sent only when its millis are
     * above 0. For example, startDateMillis 0 sends "" even if startDate holds text, so an
     * unpicked date means no bound.
     */
    val billPageFlow: Flow<PagingData<Bill>> = Pager(
        // 设置分页配置
        config = PagingConfig(pageSize = 20),
        // 设置分页数据源
        pagingSourceFactory = {
            BillPagingSource(
                _customer.value.token,
                if (myDrawingUiState.value.startDateMillis > 0) myDrawingUiState.value.startDate else "",
                if (myDrawingUiState.value.endDateMillis > 0) myDrawingUiState.value.endDate else ""
            )
        },
    ).flow.cachedIn(viewModelScope)

    private var _isImageDownloading = MutableStateFlow(false)
    val isImageDownloading: StateFlow<Boolean> = _isImageDownloading.asStateFlow()

    private var _isRechargeRecordLoading = MutableStateFlow(true)
    val isRechargeRecordLoading: StateFlow<Boolean> = _isRechargeRecordLoading.asStateFlow()

    /**
     * Only the token is passed, so this list has no filters; it is rebuilt with a fresh token only
     * when the pager makes a new source.
     */
    val rechargeRecordPageFlow: Flow<PagingData<RechargeRecord>> = Pager(
        // 设置分页配置
        config = PagingConfig(pageSize = 20),
        // 设置分页数据源
        pagingSourceFactory = { RechargeRecordPagingSource(_customer.value.token) },
    ).flow.cachedIn(viewModelScope)

    private val _feedbackUiState = MutableStateFlow(FeedbackUiState())
    val feedbackUiState: StateFlow<FeedbackUiState> = _feedbackUiState.asStateFlow()

    private val _commonQuestList = MutableStateFlow(emptyList<CommonQuestion>())
    val commonQuestionList: StateFlow<List<CommonQuestion>> = _commonQuestList.asStateFlow()

    fun customerInfo() {
        // Without a customer id no request is made and todayConsume keeps its value.
        if (_customer.value.id == null) return
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val response = RetrofitService.api.customerInfo(_customer.value.token)

                    if (response.isSuccessful) {
                        val customerInfoResult = response.body()
                        Log.d(Constants.MINE_LOG, "调用customerInfo返回: ${Gson().toJson(customerInfoResult)}, _customer: ${_customer.value.id}")

                        customerInfoResult?.let {
                            if (customerInfoResult.code == 200 && customerInfoResult.data != null) {
                                val newCustomer = customerInfoResult.data!!
                                // Local storage is updated only when both balance and avatar came
                                // back, and the token is stored alongside them.
                                if (newCustomer.balance != null && newCustomer.avatar != null) {
                                    DataStoreService.repo.update(null, null, newCustomer.balance, newCustomer.avatar, newCustomer.token)
                                }

                                _todayConsume.value = newCustomer.todayConsume!!
                            } else if (customerInfoResult.code == 401) {
                                // A 401 logs the user out; any other non-200 code is ignored, and
                                // so is a failed HTTP response.
                                Common.logOut("${Constants.MINE_LOG} - customerInfo")
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Failures are only logged; no state flow changes, so the screen keeps its
                    // previous values.
                    e.printStackTrace()
                    Log.e(Constants.MINE_LOG, "customerInfo error ${e.stackTraceToString()}")
                }
            }
        }
    }

    /**
     * An empty string or 0 keeps the current date value, so a date cannot be cleared through this
     * method. The dialog flags are always overwritten, so a call that omits them closes both
     * dialogs. For example, updateMyDrawingUiState(openStartDateDialog = true) keeps both dates,
     * opens the start dialog and closes the end one.
     */
    fun updateMyDrawingUiState(
        startDate: String = "",
        endDate: String = "",
        startDateMillis: Long = 0L,
        endDateMillis: Long = 0L,
        openStartDateDialog: Boolean = false,
        openEndDateDialog: Boolean = false
    ) {
        // copy is called positionally, so the argument order must match MyDrawingUiState's
        // constructor order.
        _myDrawingUiState.value = _myDrawingUiState.value.copy(
            startDate.ifEmpty { _myDrawingUiState.value.startDate },
            endDate.ifEmpty { _myDrawingUiState.value.endDate },
            if (startDateMillis != 0L) startDateMillis else _myDrawingUiState.value.startDateMillis,
            if (endDateMillis != 0L) endDateMillis else _myDrawingUiState.value.endDateMillis,
            openStartDateDialog,
            openEndDateDialog
        )
    }

    /**
     * Set by the caller; nothing in this class reads the paging load state to change it.
     */
    fun updateMyDrawingLoading(isShow: Boolean) {
        _isMyDrawingLoading.value = isShow
    }

    /**
     * Runs in the caller's coroutine, so isImageDownloading is true for the whole download and
     * save.
     */
    suspend fun saveImage(context: Context, imageUrl: String) {
        _isImageDownloading.value = true
        Common.downloadAndSaveImage(context, imageUrl)
        _isImageDownloading.value = false
    }

    fun updateRechargeRecordLoading(isShow: Boolean) {
        _isRechargeRecordLoading.value = isShow
    }

    fun onFeedbackValueChanged(new: String) {
        // Text over 500 characters is rejected: the previous text stays and only isExceedWordCount is
        // set. Exactly 500 characters is accepted.
        if (new.length > 500) {
            _feedbackUiState.value = _feedbackUiState.value.copy(isExceedWordCount = true)
        } else {
            _feedbackUiState.value = _feedbackUiState.value.copy(feedbackValue = new, isExceedWordCount = false)
        }
    }

    /**
     * Clearing the text also makes the guard in feedbackSubmit block an empty resend;
     * isSubmitSuccess is not reset anywhere in this class.
     */
    private fun feedbackSubmitSuccess() {
        _feedbackUiState.value = _feedbackUiState.value.copy(feedbackValue = "", isSubmit = false, isSubmitSuccess = true)
    }

    private fun feedbackSubmitFail() {
        // The text stays, so the same feedback can be sent again.
        _feedbackUiState.value = _feedbackUiState.value.copy(isSubmit = false, isSubmitFail = true)
    }

    /**
     * Returns without any state change when there is no customer id or no text. Otherwise isSubmit
     * goes true and any earlier failure flag is cleared before the request starts. Every path,
     * whether success, a non-200 code, a null body, an HTTP error or an exception, ends in
     * feedbackSubmitSuccess or feedbackSubmitFail, so isSubmit always returns to false.
     */
    fun feedbackSubmit() {
        if (customer.value.id == null || _feedbackUiState.value.feedbackValue.isEmpty()) return
        _feedbackUiState.value = _feedbackUiState.value.copy(isSubmit = true, isSubmitFail = false)
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    // The text is read here inside the coroutine rather than captured before
                    // launch, so it is the value current when the request is built.
                    val response = RetrofitService.api.feedbackSubmit(_customer.value.token, _feedbackUiState.value.feedbackValue)

                    if (response.isSuccessful) {
                        val feedbackSubmitInfo = response.body()
                        Log.d(Constants.FEEDBACK_LOG, "调用feedbackSubmit返回: ${Gson().toJson(feedbackSubmitInfo)}")

                        // A null body makes code null, which is not 200, so it counts as a
                        // failure.
                        if (feedbackSubmitInfo?.code == 200) {
                            feedbackSubmitSuccess()
                        } else {
                            feedbackSubmitFail()
                        }
                    } else {
                        feedbackSubmitFail()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e(Constants.DRAWING_LOG, "getPublishDiscount error ${e.stackTraceToString()}")
                    feedbackSubmitFail()
                }
            }
        }
    }

    /**
     * Needs no token or customer id, so it works before login.
     */
    fun queryCommonQuestionList() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val response = RetrofitService.api.commonQuestionList()

                    if (response.isSuccessful) {
                        val commonQuestionListInfo = response.body()
                        Log.d(Constants.COMMON_QUESTION_LOG, "调用commonQuestionList返回: ${Gson().toJson(commonQuestionListInfo)}")

                        commonQuestionListInfo?.let {
                            if (commonQuestionListInfo.code == 200 && commonQuestionListInfo.data != null) {
                                // The list is replaced only on code 200 with non-null data.
                                // Otherwise, and on any exception, the previous list stays, which
                                // starts as empty.
                                _commonQuestList.value = commonQuestionListInfo.data!!
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e(Constants.MINE_LOG, "customerInfo error ${e.stackTraceToString()}")
                }
            }
        }
    }
}
