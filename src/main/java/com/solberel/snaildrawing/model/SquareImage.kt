package com.solberel.snaildrawing.model

/**
 * Only quality, style and updateTime accept null; the rest default to empty or zero. An image that
 * has no description shows only its prompt in the preview.
 */
data class SquareImage(
    val id: Int = 0,
    val prompt: String = "",
    val position: String = "",
    val model: String = "",
    val quality: String? = "",
    val size: String = "",
    val style: String? = "",
    val customerId: Int = 0,
    val createTime: String = "",
    val updateTime: String? = "",
    val description: String = ""
)
