/*
 * Immutable snapshot of feedback text plus flags for word limit and submission outcome; every
 * field defaults to empty or false.
 */
package com.solberel.snaildrawing.mine.feedback

data class FeedbackUiState(
    val feedbackValue :String = "",
    val isExceedWordCount:Boolean = false,
    val isSubmit:Boolean = false,
    val isSubmitSuccess:Boolean = false,
    val isSubmitFail:Boolean = false
)
