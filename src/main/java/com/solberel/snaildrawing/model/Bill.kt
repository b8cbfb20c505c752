/*
 * Describes one bill record. Every field has a default, so a Bill can be built with no arguments.
 * The only fields that default to null, and the only nullable ones, are quality, style, position
 * and both generate times.
 */
package com.solberel.snaildrawing.model

data class Bill(
    val id: Int = 0,
    val billNo: String = "",
    val customerId: Int = 0,
    val goodsId: Int = 0,
    val prompt: String = "",
    val model: String = "",
    val quality: String? = null,
    val size: String = "",
    val style: String? = null,
    val price: Int = 0,
    val discount: Int = 0,
    val realPrice: Int = 0,
    val publishSquare: String = "",
    val position: String? = null,
    val status: String = "",
    val createTime: String = "",
    val generateStartTime: String? = null,
    val generateEndTime: String? = null,
)
