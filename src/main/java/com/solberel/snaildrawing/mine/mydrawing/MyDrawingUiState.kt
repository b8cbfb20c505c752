/*
 * Immutable state for choosing a date range: display labels, millisecond values, and flags for
 * which picker dialog is open.
 */
package com.solberel.snaildrawing.mine.mydrawing

data class MyDrawingUiState(
    val startDate: String = "选择开始时间",
    val endDate: String = "选择结束时间",
    val startDateMillis: Long = 0,
    val endDateMillis: Long = 0,
    val openStartDateDialog: Boolean =false,
    val openEndDateDialog: Boolean =false,
)
