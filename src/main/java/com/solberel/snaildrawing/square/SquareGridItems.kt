/*
 * Adds one staggered-grid item for each slot the paging data reports, including unloaded
 * placeholders, and hands each index and the shared states to SquareGridItem.
 */
package com.solberel.snaildrawing.square

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope
import androidx.compose.runtime.MutableState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemKey
import com.solberel.snaildrawing.model.SquareImage

@OptIn(ExperimentalFoundationApi::class)
fun LazyStaggeredGridScope.squareItems(
    lazyPagingItems: LazyPagingItems<SquareImage>,
    currentImage: MutableState<SquareImage>,
    showImagePreview: MutableState<Boolean>
) {
    // The key is each image's position, which must be unique across the list; itemKey uses a
    // placeholder key based on the index for items not yet loaded.
    items(
        lazyPagingItems.itemCount,
        lazyPagingItems.itemKey { it.position }
    ) { index ->
        SquareGridItem(index, lazyPagingItems, currentImage, showImagePreview)
    }
}
