package com.solberel.snaildrawing.drawing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * 生成按钮的标签。
 */
@Suppress("unused")
internal val GenerateButtonLabel: @Composable RowScope.() -> Unit = {
    Text("开始生成")
}
