/*
 * Renders one paged bill as a full-width elevated card with bottom spacing. Tapping the card opens
 * the image preview through BillListItemClick. The inner content receives both the save and
 * preview callbacks.
 */
package com.solberel.snaildrawing.mine.mydrawing

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems

import com.solberel.snaildrawing.model.Bill

@Composable
internal fun BillListCardItem(
    items: LazyPagingItems<Bill>,
    index: Int,
    toImagePreviewScreen: (String?, String?) -> Unit,
    onSaveImageClick: (String?) -> Unit,
) {
    // Draws nothing when the paging item at index is null, as happens for a placeholder that has
    // not loaded yet.
    val bill = items[index] ?: return

    ElevatedCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .clickable(
                onClick = BillListItemClick(bill, toImagePreviewScreen),
            )
    ) {
        BillListCardContent(bill, onSaveImageClick, toImagePreviewScreen)
    }
}
