package com.solberel.snaildrawing.drawing

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * 输入示例提示文字。
 */
@Suppress("unused")
internal val PromptPlaceholder: @Composable () -> Unit = {
    Text(
        "示例：在风和日丽的春日午后，他坐在校园的长椅上，手中把玩着一本已经泛黄的书。阳光洒在他的脸上，映出了淡淡的忧郁。",
        color = MaterialTheme.colorScheme.outline,
        style = MaterialTheme.typography.labelMedium,
    )
}
