/*
 * Hides the bottom sheet, suspending until the hide completes, then passes the context and an
 * address to squareViewModel.saveImage. The address is Constants.OSS_ADDRESS followed by the
 * selected image's position.
 */
package com.solberel.snaildrawing.square

import android.content.Context
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.solberel.snaildrawing.common.Constants
import com.solberel.snaildrawing.model.SquareImage

@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun saveSquareImage(
    sheetState: SheetState,
    squareViewModel: SquareViewModel,
    context: Context,
    currentImage: MutableState<SquareImage>
) {
    sheetState.hide()
    squareViewModel.saveImage(
        context,
        Constants.OSS_ADDRESS + currentImage.value.position
    )
}
