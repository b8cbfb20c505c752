/*
 * Immutable customer snapshot whose fields default to null, except balance and todayConsume, which
 * default to zero.
 */
package com.solberel.snaildrawing.model

data class Customer(
    val id: Int? = null,
    val mobile: String? = null,
    val balance: Int? = 0,
    val avatar: String? = null,
    val token: String? = null,
    val todayConsume: Int? = 0
) {

}
