/*
 * Plain record pairing a question with its answer, id and creation time, all defaulted.
 */
package com.solberel.snaildrawing.model

data class CommonQuestion(
    val id: Int = 0,
    val question: String = "",
    val answer: String = "",
    val createTime: String = "",
)
