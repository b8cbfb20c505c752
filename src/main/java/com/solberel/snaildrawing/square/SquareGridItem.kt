/*
 * Renders one paged grid cell as an elevated card holding the image and its prompt. Tapping the
 * card writes the image into currentImage and sets showImagePreview, the two states shared with
 * the caller.
 */
package com.solberel.snaildrawing.square

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.solberel.snaildrawing.model.SquareImage

@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
@Composable
internal fun LazyStaggeredGridItemScope.SquareGridItem(
    index: Int,
    lazyPagingItems: LazyPagingItems<SquareImage>,
    currentImage: MutableState<SquareImage>,
    showImagePreview: MutableState<Boolean>
) {
    // Indexing LazyPagingItems tells Paging which item is being read, which can trigger further
    // loads; null means an unloaded placeholder, and the cell then draws nothing.
    val image = lazyPagingItems[index] ?: return
    val elevation = CardDefaults.cardElevation(1.dp)
    // Animates the card when its place in the grid changes, which relies on the stable keys given
    // in squareItems.
    val modifier = Modifier.animateItemPlacement()
    // Selects the image and opens its preview
    val onClick = remember(currentImage, image, showImagePreview) {
        {
            currentImage.value = image
            showImagePreview.value = true
        }
    }
    ElevatedCard(
        onClick = onClick,
        modifier = modifier,
        elevation = elevation
    ) {
        SquareImageCardContent(image)
    }
}
