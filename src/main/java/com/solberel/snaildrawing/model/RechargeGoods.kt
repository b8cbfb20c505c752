/*
 * Immutable recharge offer with a default for every property, so a no-argument instance can be
 * built.
 */
package com.solberel.snaildrawing.model

data class RechargeGoods(
    val id: Int = 0,
    val legalTender: Int = 0,
    val amount: Int = 0,
    val remind: String = ""
)
