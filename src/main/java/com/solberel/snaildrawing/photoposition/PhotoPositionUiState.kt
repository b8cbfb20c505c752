/*
 * Holds UI state for a photo position view: photo URI, goods, button label and visibility, loading
 * flag and result bills.
 */
package com.solberel.snaildrawing.photoposition

import com.solberel.snaildrawing.model.PhotoPositionGoods
import com.solberel.snaildrawing.model.PhotoPositionResult

/**
 * The button starts hidden, the label reads 开始预测, and photoUri, goods and bills stay null until
 * set.
 */
data class PhotoPositionUiState(
    val photoUri: String? = null,
    val goods: PhotoPositionGoods? = null,
    val btnText: String = "开始预测",
    val showBtn : Boolean = false,
    val isLoading : Boolean = false,
    val bills : List<PhotoPositionResult>? = null
)
