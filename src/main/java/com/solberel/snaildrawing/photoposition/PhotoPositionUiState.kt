package com.solberel.snaildrawing.photoposition

import com.solberel.snaildrawing.model.PhotoPositionGoods
import com.solberel.snaildrawing.model.PhotoPositionResult

/**
 * Defaults: no photo or goods, prediction disabled and idle, result null rather than empty.
 */
data class PhotoPositionUiState(
    val photoUri: String? = null,
    val goods: PhotoPositionGoods? = null,
    val predictButtonText: String = "开始预测",
    val predictButtonEnabled : Boolean = false,
    val isPredicting : Boolean = false,
    val photoPositionResult : List<PhotoPositionResult>? = null
)
