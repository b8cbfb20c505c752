/*
 * Shows a square image's prompt text with 8 dp padding in the theme's medium body style, cutting
 * overflow with an ellipsis.
 */
package com.solberel.snaildrawing.square

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.solberel.snaildrawing.model.SquareImage

@Composable
private fun ImagePreviewPrompt(squareImage: SquareImage) {
    // No maxLines is set, so the ellipsis shows only when the parent limits the text's height.
    Text(
        text = squareImage.prompt,
        modifier = Modifier.padding(8.dp),
        overflow = TextOverflow.Ellipsis,
        style = MaterialTheme.typography.bodyMedium,
    )
}
