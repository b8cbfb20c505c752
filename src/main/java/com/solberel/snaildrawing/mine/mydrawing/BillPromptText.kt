/*
 * Shows a bill's prompt in the small body style, limited to three lines, with an ellipsis where
 * the text is cut off.
 */
package com.solberel.snaildrawing.mine.mydrawing

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

import com.solberel.snaildrawing.model.Bill

@Composable
internal fun BillPromptText(bill: Bill) {
    Text(
        text = bill.prompt,
        overflow = TextOverflow.Ellipsis,
        maxLines = 3,
        style = MaterialTheme.typography.bodySmall
    )
}
