/*
 * Holds the button labels and title of a time-selection dialog as shared composable values for
 * this package.
 */
package com.solberel.snaildrawing.mine.mydrawing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Each lambda is held once as a value in this object, so the same instance is reused on every use.
 */
public object ComposableSingletons {
    /**
     * The RowScope receiver fits a button's content slot; the label reads 确定.
     */
    internal val confirmButtonLabel: @Composable RowScope.() -> Unit = {
        Text("确定")
    }

    /**
     * Same slot type as the confirm label, so either label can go in a dialog's confirm or dismiss
     * button.
     */
    internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text("取消")
    }

    /**
     * Extra start padding offsets this title from the edge.
     */
    internal val datePickerTitle: @Composable () -> Unit = {
        Text("时间选择", modifier = Modifier.padding(start = 24.dp, top = 16.dp, end = 12.dp))
    }
}
