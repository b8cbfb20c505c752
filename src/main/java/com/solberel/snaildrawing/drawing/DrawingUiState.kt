package com.solberel.snaildrawing.drawing

import com.solberel.snaildrawing.common.SelectedType
import com.solberel.snaildrawing.model.Goods

/**
 * Immutable screen state whose defaults form the initial state. isPromptOverLimit is stored
 * separately, so nothing here keeps it consistent with wordCount and wordCountLimit. isFinished
 * enables the generate button, and message is the generation dialog's text.
 */
data class DrawingUiState(
    val prompt: String = "",
    val wordCount: Int = 0,
    val wordCountLimit: Int = 500,
    val isPromptOverLimit: Boolean = false,
    val isPublishSquare: Boolean = true,
    val modelSelected: SelectedType = SelectedType.FIRST,
    val qualitySelected: SelectedType = SelectedType.FIRST,
    val sizeSelected: SelectedType = SelectedType.FIRST,
    val styleSelect: SelectedType = SelectedType.FIRST,
    val publishDiscount: Int = 0,
    val goods: Goods? = null,
    val isFinished: Boolean = true,
    val showGenerationDialog: Boolean = false,
    val message: String = "",
    val billId: Int? = null,
    val imagePosition: String = ""
)
