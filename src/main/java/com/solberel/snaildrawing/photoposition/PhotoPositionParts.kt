/*
 * Builds the photo position screens from small parts. A help icon opens a modal sheet, and its
 * visibility is kept in remembered state. The picked photo is shown above one result, and each
 * result is shown as address, coordinates and similarity. There is also a loading card, and a
 * preview that feeds the screen a two-entry JSON result. PhotoPositionInfoContent reuses
 * PhotoPositionItemContent, so the main result and any other result share one layout.
 */
package com.solberel.snaildrawing.photoposition

import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.solberel.snaildrawing.model.PhotoPositionResult

/**
 * The top bar's help action: an icon that opens a bottom sheet with the title and the content.
 */
@Composable
fun HelpBottomSheetAction(title: String, content: @Composable ColumnScope.() -> Unit) {
    // remember keeps the flag across recompositions and the sheet starts hidden. The flag is not
    // saved, so it resets when the composition is recreated, for example on rotation.
    var showSheet by remember { mutableStateOf(false) }
    // A tap only sets the flag; the sheet appears on the recomposition that follows.
    IconButton(onClick = { showSheet = true }) {
        // The title doubles as the icon's content description, so screen readers announce the help
        // action by the sheet's title.
        Icon(Icons.AutoMirrored.Outlined.HelpOutline, contentDescription = title)
    }
    // The sheet is composed only while the flag is true, so it is fully removed when hidden.
    if (showSheet) {
        // A swipe down or a tap outside the sheet clears the flag, which removes the sheet on the
        // next recomposition.
        ModalBottomSheet(onDismissRequest = { showSheet = false }) {
            // The 30dp bottom padding keeps the last content away from the sheet's lower edge.
            Column(Modifier.padding(start = 20.dp, end = 20.dp, bottom = 30.dp)) {
                Text(
                    title,
                    modifier = Modifier.padding(bottom = 10.dp),
                    style = MaterialTheme.typography.titleMedium
                )
                // Caller content runs in this Column's scope, so it is placed under the title and
                // can use ColumnScope modifiers.
                content()
            }
        }
    }
}

/**
 * The picked photo above the main result: its address, coordinates and similarity.
 */
@Composable
fun PhotoPositionInfoContent(uri: Uri, result: PhotoPositionResult) {
    // The photo and the result are stacked, with the result's own padding separating it from the
    // image.
    Column {
        // The photo fills the width and keeps its aspect ratio, and its height is capped at 300dp
        // so a tall photo cannot push the result off the screen.
        AsyncImage(
            model = uri,
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 300.dp),
            contentScale = ContentScale.FillWidth
        )
        // Using the list item layout here makes the main result look the same as the other
        // results.
        PhotoPositionItemContent(result)
    }
}

/**
 * One position: the address, then its coordinates and similarity score.
 */
@Composable
fun PhotoPositionItemContent(result: PhotoPositionResult) {
    // 15dp padding on all sides surrounds the three lines.
    Column(Modifier.padding(15.dp)) {
        Text(result.address, style = MaterialTheme.typography.bodyMedium)
        // The coordinates are joined in their stored order with a comma and a space, so
        // ["31.2304","121.4737"] is shown as 31.2304, 121.4737.
        Text(
            "经纬度：${result.coordinates.joinToString(", ")}",
            modifier = Modifier.padding(top = 5.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        // The score is shown as stored, with no rounding, so "0.92" is shown as 相似度：0.92.
        Text(
            "相似度：${result.similarity_score_1km}",
            color = MaterialTheme.colorScheme.tertiary,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * A card holding an indeterminate spinner and the text 加载中... with no progress value, meant as the
 * body of a loading dialog.
 */
@Composable
fun LoadingDialogContent() {
    // The Card gives the content its own surface and shape, so it stands out from whatever is
    // behind the dialog.
    Card {
        Row(Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
            // The spinner is indeterminate, so it keeps turning until the caller removes this
            // content.
            CircularProgressIndicator()
            // Start padding of 15dp separates the text from the spinner in the vertically centred
            // row.
            Text("加载中...", Modifier.padding(start = 15.dp))
        }
    }
}

/**
 * A sample result of two positions, shown with an empty photo.
 */
@Composable
fun PhotoPositionPredictScreenPreviewContent() {
    // The result is passed as a JSON array string with the coordinates, similarity_score_1km and
    // address fields that PhotoPositionItemContent reads. The photo is an empty Uri, and
    // navigating back does nothing.
    PhotoPositionPredictScreen(
        uri = Uri.EMPTY,
        result = """[{"coordinates":["31.2304","121.4737"],"similarity_score_1km":"0.92","address":"上海市黄浦区"},""" +
            """{"coordinates":["30.2741","120.1551"],"similarity_score_1km":"0.81","address":"杭州市西湖区"}]""",
        onNavBack = {}
    )
}
