/*
 * Renders a preview for one SquareImage: the image across the full width, then a scrollable,
 * selectable block with the prompt, optional description and update time, then a row of bordered
 * tags for model, quality, size and style. It is an extension on ColumnScope, so it can only be
 * called inside a Column, yet it lays out its own Column and uses no ColumnScope members. All
 * content comes from the passed SquareImage, and the only state it keeps is the text block's
 * scroll position.
 */
package com.solberel.snaildrawing.square

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import com.solberel.snaildrawing.common.Constants
import com.solberel.snaildrawing.model.SquareImage

@Composable
internal fun ColumnScope.ImagePreviewColumnContent(squareImage: SquareImage) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The URL is the Constants.OSS_ADDRESS prefix concatenated directly with position, with no
        // separator inserted, so position must already be the part that follows that prefix.
        SubcomposeAsyncImage(
            model = Constants.OSS_ADDRESS + squareImage.position,
            contentDescription = null,
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.FillWidth,
        ) {
            // The content slot only draws the current painter through SubcomposeAsyncImageContent,
            // and no separate loading or error content is supplied here.
            SubcomposeAsyncImageContent()
        }
        // SelectionContainer lets the user select and copy the prompt, description and update
        // time.
        SelectionContainer(modifier = Modifier.clickable { }) {
            // The scroll state is remembered at this call site, so the text scroll position
            // survives recomposition while this content stays in the composition.
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The prompt is always shown, even when empty, in the larger titleMedium style.
                Text(
                    text = squareImage.prompt,
                    modifier = Modifier
                        .padding(horizontal = 10.dp, vertical = 10.dp)
                        .fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Start,
                    style = MaterialTheme.typography.titleMedium,
                )
                // When the description is empty, its Text is left out entirely, so no 10dp padded
                // gap remains for it.
                if (squareImage.description.isNotEmpty()) {
                    Text(
                        text = squareImage.description,
                        modifier = Modifier
                            .padding(horizontal = 10.dp, vertical = 10.dp)
                            .fillMaxWidth(),
                        color = MaterialTheme.colorScheme.onSurface,
                        textAlign = TextAlign.Start,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The update time is printed as the model holds it, followed by a fixed label
                    // and two trailing spaces, with no date formatting here.
                    Text(
                        text = "${squareImage.updateTime} 更新  ",
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 16.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Start,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        // Tags appear in the fixed order model, quality, size, style, and a skipped tag leaves no
        // gap because its spacing belongs to its own Text.
        Row(
            modifier = Modifier
                .padding(start = 8.dp, end = 8.dp, bottom = 8.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // model and size are checked with isNotEmpty, while quality and style use
            // isNullOrEmpty, so only those two may be null, and a null or empty value hides its
            // tag.
            if (squareImage.model.isNotEmpty()) {
                // Each tag is padded with one space on each side so the 1dp border does not touch
                // the letters, and end padding applied before the border puts a 10dp gap outside
                // it before the next tag.
                Text(
                    text = " ${squareImage.model} ",
                    modifier = Modifier
                        .padding(end = 10.dp)
                        .border(
                            width = 1.dp,
                            color = MaterialTheme.colorScheme.outlineVariant,
                            shape = MaterialTheme.shapes.extraSmall
                        ),
                    color = MaterialTheme.colorScheme.outline,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            if (!squareImage.quality.isNullOrEmpty()) {
                Text(
                    text = " ${squareImage.quality} ",
                    modifier = Modifier
                        .padding(end = 10.dp)
                        .border(
                            width = 1.dp,
                            color = MaterialTheme.colorScheme.outlineVariant,
                            shape = MaterialTheme.shapes.extraSmall
                        ),
                    color = MaterialTheme.colorScheme.outline,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            if (squareImage.size.isNotEmpty()) {
                Text(
                    text = " ${squareImage.size} ",
                    modifier = Modifier
                        .padding(end = 10.dp)
                        .border(
                            width = 1.dp,
                            color = MaterialTheme.colorScheme.outlineVariant,
                            shape = MaterialTheme.shapes.extraSmall
                        ),
                    color = MaterialTheme.colorScheme.outline,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            if (!squareImage.style.isNullOrEmpty()) {
                Text(
                    text = " ${squareImage.style} ",
                    modifier = Modifier
                        .padding(end = 10.dp)
                        .border(
                            width = 1.dp,
                            color = MaterialTheme.colorScheme.outlineVariant,
                            shape = MaterialTheme.shapes.extraSmall
                        ),
                    color = MaterialTheme.colorScheme.outline,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}
