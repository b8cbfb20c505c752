/*
 * Gives each payment method an integer code, which starts at 1, unlike the ordinal.
 */
package com.solberel.snaildrawing.common

enum class PayType(val value: Int){
    Alipay(1),
    WechatPay(2)
}
