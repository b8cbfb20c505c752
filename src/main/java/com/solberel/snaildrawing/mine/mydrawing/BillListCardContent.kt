/*
 * Lays out one bill as a row: a 90dp picture at the start, then a column of prompt, creation time
 * and price. The picture is either a local default drawable or a network image loaded with Coil.
 * Gestures on the network image go to billListTapGestures, which gets the save and preview
 * callbacks.
 */
package com.solberel.snaildrawing.mine.mydrawing

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.solberel.snaildrawing.R
import com.solberel.snaildrawing.common.Constants
import com.solberel.snaildrawing.model.Bill

/**
 * The bill's image beside its prompt, time and price. Only a bill with a position has an image; a
 * tap on it opens the preview and a long press offers saving it.
 */
@Composable
internal fun BillListCardContent(
    bill: Bill,
    onSaveImageClick: (String?) -> Unit,
    toImagePreviewScreen: (String?, String?) -> Unit,
) {
    // A 10dp padding on all sides separates this content from the edge of the card that holds it.
    Row(modifier = Modifier.padding(10.dp)) {
        // Both branches share one size modifier, so a row with no image and a row with a loaded
        // image stay the same 90dp square.
        val imageModifier = Modifier.size(90.dp)
        // A null position and an empty position both take this branch, so no network request is
        // made and no gestures are attached.
        if (bill.position.isNullOrEmpty()) {
            Image(
                painter = painterResource(R.drawable.generating_default),
                contentDescription = null,
                modifier = imageModifier
            )
        } else {
            // The URL is Constants.OSS_ADDRESS with the position appended and no separator added.
            // image_loading is shown while loading, and Crop fills the square.
            AsyncImage(
                model = Constants.OSS_ADDRESS + bill.position,
                contentDescription = bill.position,
                modifier = imageModifier.pointerInput(bill) {
                    // pointerInput is keyed on bill, so the gesture handler restarts when the row
                    // shows a different bill and never reports the old bill's image.
                    billListTapGestures(bill, onSaveImageClick, toImagePreviewScreen)
                },
                placeholder = painterResource(R.drawable.image_loading),
                contentScale = ContentScale.Crop
            )
        }
        // spacedBy(5.dp) puts 5dp between each pair of the three lines, and no space before the
        // first line or after the last.
        Column(
            modifier = Modifier.padding(start = 10.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp)
        ) {
            BillPromptText(bill)
            // Creation time is shown exactly as the bill holds it, in the muted outline colour.
            Text(
                text = bill.createTime,
                color = MaterialTheme.colorScheme.outline,
                style = MaterialTheme.typography.bodySmall
            )
            // realPrice is followed by a space and 豆, so a price of 30 is shown as "30 豆".
            Text(
                text = "${bill.realPrice} 豆",
                color = MaterialTheme.colorScheme.tertiary,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
