/*
 * Holds the state of an AI drawing screen and runs its order flow against the backend. The UI
 * edits one DrawingUiState through setters, and any change of model, quality or size refetches the
 * matching goods. billCreate checks the prompt and goods, opens the generation dialog and posts a
 * bill. On success it refreshes customer info, stores the bill id and starts a coroutine that
 * calls billGet every three seconds until an image position arrives or the job is cancelled. The
 * polling Job is shared by the timer, billGet, closeGenerationDialog and onCleared.
 */
package com.solberel.snaildrawing.drawing

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.solberel.snaildrawing.api.RetrofitService
import com.solberel.snaildrawing.common.Common
import com.solberel.snaildrawing.common.Constants
import com.solberel.snaildrawing.common.SelectedType
import com.solberel.snaildrawing.data.DataStoreService
import com.solberel.snaildrawing.model.CreateBillParam
import com.solberel.snaildrawing.model.GlobalCustomer
import com.solberel.snaildrawing.model.Goods
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DrawingViewModel : ViewModel() {
    /**
     * _customer starts from GlobalCustomer and is never reassigned in this class, so the id and
     * token checks read whatever that object holds when they run.
     */
    private val _customer = MutableStateFlow(GlobalCustomer)
    val customer: StateFlow<GlobalCustomer> = _customer.asStateFlow()
    /**
     * Every write replaces the whole state with a copy of the current value, so fields not named
     * in a copy keep their values.
     */
    private val _drawingUiState = MutableStateFlow(DrawingUiState())
    val drawingUiState: StateFlow<DrawingUiState> = _drawingUiState.asStateFlow()
    /**
     * Holds the polling coroutine from startBillGetTimer; closeGenerationDialog, billGet on a
     * failed status and onCleared cancel it.
     */
    private var job: Job? = null


    //UI调用函数
    fun setPrompt(new: String) {
        // Input longer than the limit is dropped rather than truncated: prompt and wordCount keep
        // their previous values and only the over-limit flag is raised, until text within the
        // limit clears it. With a limit of 500, a 501-character paste leaves the old prompt in place.
        if (new.length > _drawingUiState.value.wordCountLimit) {
            _drawingUiState.value = drawingUiState.value.copy(isPromptOverLimit = true)
        } else {
            _drawingUiState.value = drawingUiState.value.copy(
                prompt = new,
                wordCount = new.length,
                isPromptOverLimit = false
            )
        }
    }
    fun setIsPublishSquare(publishSquare: Boolean) {
        _drawingUiState.value = drawingUiState.value.copy(isPublishSquare = publishSquare)
    }
    fun setModelSelected(type: SelectedType) {
        // Goods are refetched only when the selection actually changes, so reselecting the current
        // model sends no request. The new choice is stored first, because getGoods reads it.
        val changed = _drawingUiState.value.modelSelected != type
        // The SECOND model raises the limit to 2000 and every other model uses 500. The current
        // prompt is not checked again, so a 1500-character prompt kept under SECOND stays in place
        // after switching back to 500.
        if (type == SelectedType.SECOND) {
            _drawingUiState.value = drawingUiState.value.copy(
                wordCountLimit = 2000,
                modelSelected = type
            )
        } else {
            _drawingUiState.value = drawingUiState.value.copy(
                wordCountLimit = 500,
                modelSelected = type
            )
        }
        if (changed) {
            getGoods()
        }
    }
    fun setQualitySelected(type: SelectedType) {
        // As in setModelSelected, goods are fetched only on a real change, and the new value is
        // stored before getGoods reads it.
        val changed = _drawingUiState.value.qualitySelected != type
        _drawingUiState.value = drawingUiState.value.copy(qualitySelected = type)
        if (changed) {
            getGoods()
        }
    }
    fun setSizeSelected(type: SelectedType) {
        val changed = _drawingUiState.value.sizeSelected != type
        _drawingUiState.value = drawingUiState.value.copy(sizeSelected = type)
        if (changed) {
            getGoods()
        }
    }
    fun setStyleSelect(type: SelectedType) {
        // Style does not affect goods, so nothing is refetched; it is only sent with the bill.
        _drawingUiState.value = drawingUiState.value.copy(styleSelect = type)
    }
    //函数内数据使用
    private fun setPublishDiscount(publishDiscount: Int) {
        _drawingUiState.value = drawingUiState.value.copy(publishDiscount = publishDiscount)
    }
    private fun setGoods(goods: Goods) {
        _drawingUiState.value = drawingUiState.value.copy(goods = goods)
    }
    fun closeGenerationDialog() {
        // Cancelling first stops further billGet calls from writing message or imagePosition after
        // the dialog is hidden; isFinished marks the flow as ended for the UI.
        job?.cancel()
        _drawingUiState.value = drawingUiState.value.copy(
            showGenerationDialog = false, isFinished = true
        )
    }
    private fun openGenerationDialog() {
        // Resets isFinished to false and sets the progress message shown while the bill is being
        // created.
        _drawingUiState.value = drawingUiState.value.copy(
            showGenerationDialog = true, message = "正在生成订单...", isFinished = false
        )
    }
    private fun billCreateSuccess(generateBillId: Int) {
        // Refreshes the balance after the order in a separate coroutine that is not awaited.
        customerInfo()
        _drawingUiState.value = drawingUiState.value.copy(
            message = "AI创作中...", billId = generateBillId
        )
        // The bill id must be stored before the timer starts, because billGet returns at once
        // while billId is null.
        startBillGetTimer()
    }
    private fun generateSuccess(position: String) {
        // A non-empty imagePosition ends the loop in startBillGetTimer once the current iteration
        // finishes.
        _drawingUiState.value = drawingUiState.value.copy(
            message = "创作成功，正在跳转...", isFinished = true, showGenerationDialog = false,
            imagePosition = position
        )
    }
    fun clearDrawing() {
        // An empty imagePosition is the state that billGet and the polling loop treat as no image
        // yet.
        _drawingUiState.value = drawingUiState.value.copy(imagePosition = "")
    }

    //>>>>>> 调用后台 <<<<<<
    fun getPublishDiscount() {
        viewModelScope.launch {
            // The request runs on the IO dispatcher. MutableStateFlow accepts value writes from
            // any thread, so the setters can be called from here.
            withContext(Dispatchers.IO) {
                try {
                    val res = RetrofitService.api.publishDiscount()
                    if (res.isSuccessful) {
                        res.body()?.let { resVo ->
                            if (resVo.code == 200 && resVo.data != null) {
                                setPublishDiscount(resVo.data)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e(Constants.DRAWING_LOG, "getPublishDiscount error ${e.stackTraceToString()}")
                }
            }
        }
    }
    fun getGoods() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    // The query sends each SelectedType's int value under model, quality and size.
                    // The values are read when the coroutine runs, and if several requests
                    // overlap, the last response to arrive sets goods.
                    val map = HashMap<String, Int>()
                    map.put("model", drawingUiState.value.modelSelected.value)
                    map.put("quality", drawingUiState.value.qualitySelected.value)
                    map.put("size", drawingUiState.value.sizeSelected.value)
                    val res = RetrofitService.api.getGoods(map)
                    if (res.isSuccessful) {
                        res.body()?.let { resVo ->
                            if (resVo.code == 200 && resVo.data != null) {
                                setGoods(resVo.data)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e(Constants.DRAWING_LOG, "goodsGet error ${e.stackTraceToString()}")
                }
            }
        }
    }
    fun customerInfo() {
        // Without a customer id no request is made.
        if (_customer.value.id == null) {
            return
        }
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val res = RetrofitService.api.customerInfo(_customer.value.token)
                    if (res.isSuccessful) {
                        val resVo = res.body()
                        // the response carries the customer's token, so only the code is logged
                        Log.d(Constants.DRAWING_LOG, "调用customerInfo返回: ${resVo?.code}, _customer: ${_customer.value.id}")
                        if (resVo != null) {
                            if (resVo.code == 200 && resVo.data != null) {
                                // The cache is updated only when both balance and avatar are
                                // present, and the first two update arguments are passed as null.
                                if (resVo.data.balance != null && resVo.data.avatar != null) {
                                    DataStoreService.repo.update(
                                        null,
                                        null,
                                        resVo.data.balance,
                                        resVo.data.avatar,
                                        resVo.data.token
                                    )
                                }
                            } else if (resVo.code == 401) {
                                // A 401 response logs the user out.
                                Common.logOut("${Constants.DRAWING_LOG} - customerInfo")
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e(Constants.DRAWING_LOG, "customerInfo error ${e.stackTraceToString()}")
                }
            }
        }
    }
    fun billCreate(context: Context) {
        // These checks run before the dialog opens, so a failed check only shows a toast and
        // leaves the dialog closed.
        if (_customer.value.id == null || !validateGenerationParams(context)) {
            return
        }
        openGenerationDialog()
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    // The non-null assertion on goods.id relies on validateGenerationParams having
                    // found an id.
                    val createParam = CreateBillParam(
                        drawingUiState.value.prompt,
                        drawingUiState.value.goods?.id!!,
                        drawingUiState.value.isPublishSquare,
                        drawingUiState.value.styleSelect.value
                    )
                    val res = RetrofitService.api.billCreate(customer.value.token, createParam)
                    if (res.isSuccessful) {
                        val resVo = res.body()
                        Log.d(Constants.DRAWING_LOG, "调用billCreate返回: ${Gson().toJson(resVo)}, ${drawingUiState.value}")
                        if (resVo != null) {
                            if (resVo.code == 200 && resVo.data != null) {
                                billCreateSuccess(resVo.data)
                            } else if (resVo.code == 401) {
                                Common.logOut("${Constants.DRAWING_LOG} - customerInfo")
                            } else if (resVo.code == 500) {
                                // A 500 response keeps the dialog open with the server's message
                                // and isFinished still false; other codes leave the creating
                                // message shown.
                                _drawingUiState.value = drawingUiState.value.copy(
                                    message = resVo.message
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e(Constants.DRAWING_LOG, "goodsGet error ${e.stackTraceToString()}")
                }
            }
        }
    }

    //>>>>>>  后台获取结果  <<<<<<
    private suspend fun billGet() {
        // Returns without a request when there is no bill or an image has already arrived, so an
        // extra loop iteration does nothing.
        if (_drawingUiState.value.billId == null || _drawingUiState.value.imagePosition.isNotEmpty()) {
            return
        }
        withContext(Dispatchers.IO) {
            try {
                val res = RetrofitService.api.billGet(customer.value.token, drawingUiState.value.billId!!)
                if (res.isSuccessful) {
                    val resVo = res.body()
                    Log.d(Constants.DRAWING_LOG, "调用billGet返回: ${Gson().toJson(resVo)}, ${drawingUiState.value}")
                    if (resVo != null) {
                        if (resVo.code == 200 && resVo.data != null) {
                            // A non-empty position counts as success whatever the status; only
                            // status "3" with no position is handled as failure.
                            if (!resVo.data.position.isNullOrEmpty()) {
                                generateSuccess(resVo.data.position)
                            } else if (resVo.data.status == "3") {
                                _drawingUiState.value = drawingUiState.value.copy(
                                    message = "生成失败，请检查填写的内容"
                                )
                                // Cancels the polling job so the loop stops while the dialog keeps
                                // showing the failure message. If job is null, the elvis branch
                                // returns from withContext instead.
                                job?.cancel() ?: return@withContext
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(Constants.DRAWING_LOG, "goodsGet error ${e.stackTraceToString()}")
            }
        }
    }

    //内部方法
    private fun validateGenerationParams(context: Context): Boolean {
        // Fails while goods have not loaded yet or carry no id.
        if (_drawingUiState.value.goods == null || _drawingUiState.value.goods?.id == null) {
            Toast.makeText(context, "商品信息错误，请重试！", Toast.LENGTH_SHORT).show()
            return false
        }
        // The length check rejects a prompt of 9 characters and accepts one of 10.
        if (_drawingUiState.value.prompt.isEmpty() ||  _drawingUiState.value.prompt.length < 10) {
            Toast.makeText(context, "请填写超过10个字的提示语！", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    private fun startBillGetTimer() {
        // The loop waits 3 s before each billGet, so the first check comes 3 s after the bill is
        // created. It ends when imagePosition becomes non-empty or the job is cancelled.
        job = viewModelScope.launch {
            while (_drawingUiState.value.imagePosition.isEmpty()) {
                delay(3000)
                billGet()
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels the polling job when the ViewModel is destroyed.
        job?.cancel()
    }
}
