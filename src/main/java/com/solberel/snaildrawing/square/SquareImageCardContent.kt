/*
 * Lays out a card body: a thumbnail loaded with Coil from Constants.OSS_ADDRESS, the image
 * position and a resize query, followed by the prompt cut to two lines.
 */
package com.solberel.snaildrawing.square

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.solberel.snaildrawing.common.Constants
import com.solberel.snaildrawing.model.SquareImage

@Composable
internal fun ColumnScope.SquareImageCardContent(image: SquareImage) {
    // The inner Column stacks image and text from the top-left, whatever arrangement the receiving
    // ColumnScope uses.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // ImageRequest.Builder needs a Context, so it is read from the composition here.
        val context = LocalContext.current
        // The request is rebuilt on each recomposition, and crossfade fades the image in over 500
        // ms. Full width with a 150 dp minimum height keeps the cell from collapsing before the
        // bitmap arrives.
        AsyncImage(
            // Server-side resized thumbnail of the image
            model = ImageRequest.Builder(context)
                .data(
                    Constants.OSS_ADDRESS + image.position +
                        "?x-oss-process=image/resize,w_300,m_lfit"
                )
                .crossfade(500)
                .build(),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .heightIn(min = 150.dp),
            contentScale = ContentScale.FillWidth
        )
        // A prompt longer than two lines ends in an ellipsis, so the text adds at most two lines
        // of height to the cell.
        Text(
            text = image.prompt,
            modifier = Modifier.padding(8.dp),
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
