/*
 * Immutable recharge record in which legalTender, beforeBalance, afterBalance, payTime and
 * cancelTime have no defaults and must be passed, and payTime and cancelTime may be null.
 */
package com.solberel.snaildrawing.model

data class RechargeRecord(
    val id: Int = 0,
    val rechargeNo: String = "",
    val legalTender: Int,
    val amount: Int = 0,
    val beforeBalance: Int,
    val afterBalance: Int,
    val payOrderNo: String = "",
    val payTime: String?,
    val cancelTime: String?,
    val status: String = "",
    val createTime: String = ""
)
