/*
 * Confirm action for a date picker that reports the selected date as epoch milliseconds together
 * with its text, formatted in the default locale.
 */
package com.solberel.snaildrawing.mine.mydrawing

import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerFormatter
import androidx.compose.material3.DatePickerState

import java.util.Locale

internal class DatePickerConfirmAction(
    private val datePickerState: DatePickerState,
    private val onConfirm: (Long?, String?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // With no date selected, the formatted text becomes an empty string and the millis become
        // 0L.
        val formattedDate = DatePickerDefaults.dateFormatter()
            .formatDate(datePickerState.selectedDateMillis, Locale.getDefault()) ?: ""
        onConfirm(
            datePickerState.selectedDateMillis ?: 0L,
            formattedDate
        )
    }
}
