/*
 * Holds the state of a photo prediction screen and drives its two network calls. The screen reads
 * photoPositionUiState, and every change replaces the whole state through copy. getGoods loads the
 * product used for prediction. createBill sends the selected photo with that product's id and
 * stores the returned bills. createBill needs a selected photo, a logged-in customer and loaded
 * goods, so selectPhoto and getGoods must have run first.
 */
package com.solberel.snaildrawing.photoposition

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.compose.material3.SnackbarHostState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.solberel.snaildrawing.api.RetrofitService
import com.solberel.snaildrawing.common.Common
import com.solberel.snaildrawing.common.Constants
import com.solberel.snaildrawing.model.GlobalCustomer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhotoPositionViewModel: ViewModel() {
    /**
     * Wraps the shared GlobalCustomer object; nothing here assigns a new value, so reads of id and
     * token see its current fields.
     */
    private val _customer = MutableStateFlow(GlobalCustomer)
    val customer: StateFlow<GlobalCustomer> = _customer.asStateFlow()

    private val _photoPositionUiState = MutableStateFlow(PhotoPositionUiState())
    val photoPositionUiState: StateFlow<PhotoPositionUiState> = _photoPositionUiState.asStateFlow()
//    选择照片
    fun selectPhoto(selected: Uri){
        Log.d(Constants.PHOTO_POSITION_LOG, "selected = $selected")
        // The Uri is stored as a string and parsed back in createBill. Showing the button makes
        // prediction available once a photo is chosen.
        _photoPositionUiState.value = _photoPositionUiState.value.copy(
            photoUri = selected.toString(),
            showBtn = true
        )
    }

//    清除已选照片
    fun clear(){
        // Only the photo and result are cleared; goods and the button label stay as they were.
        _photoPositionUiState.value = _photoPositionUiState.value.copy(
            photoUri = null,
            bills = null
        )
    }

//    预测reset
    private fun reset(){
        // Returns the button to its idle label and visible state after a failed prediction;
        // earlier bills are kept.
        _photoPositionUiState.value = _photoPositionUiState.value.copy(
            btnText = "开始预测",
            showBtn = true,
            isLoading = false
        )
    }

//    拿商品limitSale
    fun getGoods(){
        // A failed request or a non-200 code is only logged, so goods stays null and createBill
        // later refuses to run.
        viewModelScope.launch {
            withContext(Dispatchers.IO){
                try {
                    val response = RetrofitService.api.photoPositionGoodsGet(_customer.value.token)
                    if (response.isSuccessful){
                        val commonRtn = response.body()
                        if (commonRtn?.code == 200 && commonRtn.data != null){
                            // For example, limitSale 0 stores the goods and swaps the label, while
                            // limitSale 3 only stores the goods; showBtn is not changed in either
                            // case.
                            if (commonRtn.data!!.limitSale <= 0){
                                _photoPositionUiState.value = _photoPositionUiState.value.copy(
                                    goods = commonRtn.data,
                                    btnText = "今日预测次数已用完"
                                )
                            }else{
                                _photoPositionUiState.value = _photoPositionUiState.value.copy(
                                    goods = commonRtn.data
                                )
                            }
                        }
                    }
                }catch (err: Exception){
                    err.printStackTrace()
                    Log.e(Constants.PHOTO_POSITION_LOG, "goodsGet error ${err.stackTraceToString()}")
                }
            }
        }
    }

//    创建订单
    fun createBill(context: Context, snackBarHostState: SnackbarHostState){
        // Runs on the main dispatcher, so the guard snackbars show before any switch to IO.
        viewModelScope.launch{
            if (_customer.value.id == null){
                snackBarHostState.showSnackbar("登录状态已过期，请重新登录", withDismissAction = true)
                return@launch
            }
            if (_photoPositionUiState.value.goods == null){
                snackBarHostState.showSnackbar("无法预测，请稍候重试", withDismissAction = true)
                return@launch
            }

//            预测按钮变为预测中
            _photoPositionUiState.value = _photoPositionUiState.value.copy(
                btnText = "预测中",
                showBtn = false,
                isLoading = true
            )
//          调用创建订单api
            withContext(Dispatchers.IO){
                try{
                    // The photo is re-read from its stored Uri and converted by
                    // Common.uriToBase64. Parse or conversion errors land in the catch below.
                    val createBillRes = RetrofitService.api.photoPositionBillCreate(
                        _customer.value.token, _photoPositionUiState.value.goods!!.id, Common.uriToBase64(context, Uri.parse(_photoPositionUiState.value.photoUri!!))
                    )
//                  返回结果
                    if (createBillRes.isSuccessful){
                        val commonRtn = createBillRes.body()
                        Log.d(Constants.PHOTO_POSITION_LOG, "调用createBill返回: ${Gson().toJson(commonRtn)}")
                        if (commonRtn?.code == 200 && commonRtn.data != null){
                            // On success showBtn is not restored, so the button stays hidden until
                            // selectPhoto runs again.
                            _photoPositionUiState.value = _photoPositionUiState.value.copy(
                                btnText = "开始预测",
                                isLoading = false,
                                bills = commonRtn.data
                            )
                        }else{
                            // The response succeeded, but the code is not 200 or data is missing.
                            reset()
                            snackBarHostState.showSnackbar("预测失败，请稍候重试", withDismissAction = true)
                        }
                    }else{
                        // A non-2xx HTTP status goes here.
                        reset()
                        snackBarHostState.showSnackbar("请求失败，请稍候重试", withDismissAction = true)
                    }
                } catch (err: Exception){
                    err.printStackTrace()
                    Log.e(Constants.PHOTO_POSITION_LOG, "createBill error ${err.stackTraceToString()}")
                    reset()
                    // Any exception, not only a timeout, ends here and shows the same message.
                    snackBarHostState.showSnackbar("请求超时，请稍候重试", withDismissAction = true)
                }
            }
        }
    }
}
