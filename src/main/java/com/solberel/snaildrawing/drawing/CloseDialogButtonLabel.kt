package com.solberel.snaildrawing.drawing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * 关闭对话框按钮的标签。
 */
@Suppress("unused")
internal val CloseDialogButtonLabel: @Composable RowScope.() -> Unit = {
    Text("关闭对话框")
}
