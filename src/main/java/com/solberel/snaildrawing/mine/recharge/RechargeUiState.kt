/*
 * Immutable snapshot of the recharge screen: offered goods, the selected one, pay method, and
 * button and payment outcome flags.
 */
package com.solberel.snaildrawing.mine.recharge

import com.solberel.snaildrawing.common.PayType
import com.solberel.snaildrawing.model.RechargeGoods

/**
 * Defaults: no goods, Alipay, pay button off, payment not done, result true.
 */
data class RechargeUiState(
    val rechargeGoodsList: List<RechargeGoods> = listOf(),
    val rechargeGoodsSelected: RechargeGoods = RechargeGoods(),
    val payType: PayType = PayType.Alipay,
    val payButtonStatus: Boolean = false,
    val payDoneStatus: Boolean = false,
    val payResult: Boolean = true,
    val payResultMsg: String = "",
)
