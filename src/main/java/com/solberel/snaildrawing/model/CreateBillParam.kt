/*
 * Bill-creation input with no defaults, where publishSquare is Boolean and style an Int.
 */
package com.solberel.snaildrawing.model

data class CreateBillParam(
    val prompt: String,
    val goodsId: Int,
    val publishSquare: Boolean,
    val style: Int,
)
