/*
 * Immutable result whose coordinates default to a two-element array of empty strings.
 */
package com.solberel.snaildrawing.model

data class PhotoPositionResult(
    val coordinates: Array<String> = arrayOf("", ""),
    val similarity_score_1km: String,
    val address: String
)
