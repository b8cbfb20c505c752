/*
 * Backs a recharge screen: it holds the signed-in customer and a UI state flow that the screen
 * observes, and it updates that state as the user picks a goods item and a payment method. Each
 * network call runs on Dispatchers.IO inside viewModelScope, and a 401 code from any of them calls
 * Common.logOut. createRecharge disables the pay button and sends the currently selected goods id
 * and pay type to the server. It passes the returned order string to the Alipay SDK, whose result
 * opens the done dialog; closePayDoneDialog later dismisses it.
 */
package com.solberel.snaildrawing.mine.recharge

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.solberel.snaildrawing.api.RetrofitService
import com.solberel.snaildrawing.common.Common
import com.solberel.snaildrawing.common.Constants
import com.solberel.snaildrawing.common.PayType
import com.solberel.snaildrawing.data.DataStoreService
import com.solberel.snaildrawing.model.Customer
import com.solberel.snaildrawing.model.GlobalCustomer
import com.solberel.snaildrawing.model.RechargeGoods
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import androidx.lifecycle.ViewModel

class RechargeScreenViewModel : ViewModel() {

    /**
     * Seeded from GlobalCustomer and never reassigned in this class; only its id and token are
     * read here.
     */
    private val _customer = MutableStateFlow(GlobalCustomer)
    val customer = _customer.asStateFlow()

    private val _rechargeUiState = MutableStateFlow(RechargeUiState())
    val rechargeUiState: StateFlow<RechargeUiState> =  _rechargeUiState.asStateFlow()

    // 选中充值项
    fun rechargeGoodsSelected(rechargeGoods: RechargeGoods) {
        // Picking an item also turns the pay button on, so a button disabled by createRecharge
        // becomes usable again after a new selection.
        _rechargeUiState.value = _rechargeUiState.value.copy(
            rechargeGoodsSelected = rechargeGoods,
            payButtonStatus = true
        )
    }

    // 选中支付方式
    fun payTypeSelected(newPayType: PayType) {
        _rechargeUiState.value = _rechargeUiState.value.copy(payType = newPayType)
    }

    // 支付完成，点击ok恢复再次可以下单充值
    fun closePayDoneDialog() {
        // Closes the payment cycle by re-enabling the pay button and clearing the flag that shows
        // the result dialog.
        _rechargeUiState.value = _rechargeUiState.value.copy(payButtonStatus = true, payDoneStatus = false)
    }

    // 查询余额
    fun customerInfo() {
        // Without a customer id no request is made, so guests never hit the info endpoint.
        if(_customer.value.id == null) return
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val response = RetrofitService.api.customerInfo(_customer.value.token)
                    if(response.isSuccessful) {
                        val result = response.body()
                        Log.d(Constants.RECHARGE_LOG, "调用customerInfo返回: ${result?.code}, _customer: ${_customer.value.id}")
                        if(result != null) {
                            if(result.code == 200 && result.data != null) {
                                val customer: Customer = result.data
                                if(customer.balance != null && customer.avatar != null) {
                                    // The local store is updated only when both balance and avatar
                                    // arrive non-null; otherwise the stored values are left as
                                    // they were.
                                    DataStoreService.repo.update(null, null, customer.balance, customer.avatar, customer.token)
                                }



                            } else if(result.code == 401) {
                                Common.logOut("${Constants.MINE_LOG} - customerInfo")
                            }
                        }
                    }

                } catch (e: Exception ) {
                    // Any failure, network or parsing, is only logged, and the UI state is left
                    // unchanged.
                    e.printStackTrace()
                    Log.e(Constants.RECHARGE_LOG, "customerInfo error ${e.stackTraceToString()}")
                }

            }
        }
    }


    // 充值列表
    fun queryRechargeGoodsList() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val response = RetrofitService.api.rechargeGoodsList(_customer.value.token)
                    if (response.isSuccessful) {
                        val result = response.body()
                        if(result != null) {
                            if(result.code == 200 && result.data != null) {
                                // The list is replaced only on code 200 with data; any other
                                // outcome keeps the previously shown list.
                                _rechargeUiState.value = _rechargeUiState.value.copy(
                                    rechargeGoodsList = result.data
                                )
                            }else if(result.code == 401) {
                                Common.logOut("${Constants.RECHARGE_LOG} - customerInfo")
                            }
                        }
                    }
                }catch (e: Exception ) {
                    e.printStackTrace()
                    Log.e(Constants.RECHARGE_LOG, "customerInfo error ${e.stackTraceToString()}")
                }
            }
        }
    }

    fun createRecharge(context: Context) {
        // The button is turned off before the coroutine starts, so repeated taps cannot create a
        // second order while this one is pending.
        _rechargeUiState.value = _rechargeUiState.value.copy(payButtonStatus = false)
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    // The goods id and pay type are read from the state when the request is sent,
                    // not when the user tapped them.
                    val response = RetrofitService.api.rechargeCreate(_customer.value.token,
                        rechargeUiState.value.rechargeGoodsSelected.id, rechargeUiState.value.payType.value)
                    if(response.isSuccessful) {
                        val result = response.body()
                        if(result != null) {
                            if(result.code == 200 && result.data != null) {
                                // 调起第三方支付
                                payExec(result.data, context as Activity)
                            }else if(result.code == 401) {
                                Common.logOut("${Constants.RECHARGE_LOG} - customerInfo")
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e(Constants.RECHARGE_LOG, "customerInfo error ${e.stackTraceToString()}")
                }
            }
        }
    }

    /**
     * Only PayType.Alipay has a handler, so for any other pay type the order is created but no
     * payment UI opens.
     */
    private fun payExec(orderInfo: String, activity: Activity) {
        if (rechargeUiState.value.payType == PayType.Alipay) {
            alipayExec(orderInfo, activity)
        }
    }

    private fun alipayExec(orderInfo: String, activity: Activity) {
        // payV2 blocks until the user finishes paying, so it has to run on the IO thread inherited
        // from createRecharge rather than on the main thread.
        val alipay = PayTask(activity)
        val result = alipay.payV2(orderInfo, true) // 【result是Map<String, String>】 返回示例data：
        Log.d(Constants.RECHARGE_LOG, "调用alipayExec返回: ${Gson().toJson(result)}")
        // A null result leaves payDoneStatus false, so no result dialog is shown.
        if(result != null) {
            // Only status "9000" counts as success, and it replaces the message with a fixed text.
            // For example, status "4000" gives payResult false and uses memo as the message, and a
            // missing memo leaves the message empty.
            var isSuccess: Boolean = result["resultStatus"] == "9000"
            var payMessage: String = result["memo"] ?: ""
                if(isSuccess) {
                    payMessage = "支付成功"
                }
            /*
                resultStatus=6001, result={success="false" &out_trade_no="ROF20241005181544f4e0412b8bd2f59106e1a833af24dc" &sign_type="RSA2" &sign="****************"}, memo=用户中途取消
                resultStatus=4000, result={}, memo=系统繁忙，请稍后再试
            * */
            _rechargeUiState.value = _rechargeUiState.value.copy(payDoneStatus = true, payResult = isSuccess, payResultMsg = payMessage)
        }
    }

}
