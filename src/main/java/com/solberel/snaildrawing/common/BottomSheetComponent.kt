/*
 * Shows a modal bottom sheet holding one full-width button, with a download icon and a Chinese
 * label that reads "save image". The caller owns the sheet state and both callbacks. A tap passes
 * straight to saveButtonClick and does not hide the sheet, so closing it after saving is left to
 * that callback or to onDismissRequest.
 */
package com.solberel.snaildrawing.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun BottomSheetComponent(
    sheetState: SheetState,
    onDismissRequest: () -> Unit,
    saveButtonClick: () -> Unit
) {
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        sheetState = sheetState
    ) {
        // The row fills the width and centres its content, and the bottom padding keeps the button
        // off the sheet's lower edge.
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 10.dp)
        ) {
            TextButton(
                onClick = saveButtonClick,
                modifier = Modifier.fillMaxWidth()
            ) {
                Icon(
                    Icons.Outlined.FileDownload,
                    contentDescription = "",
                )
                Text("保存图片")
            }
        }
    }
}
