package com.solberel.snaildrawing.drawing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * 绘图界面复用的可组合 lambda 单例：[DrawingLambda1]、[DrawingLambda2]、[DrawingLambda3]、[DrawingLambda4]。
 */
@Suppress("unused")
object ComposableSingletonsDrawing {
    @JvmField
    val lambda1: @Composable RowScope.() -> Unit = DrawingLambda1

    /**
     * This one takes no RowScope receiver, unlike the others.
     */
    @JvmField
    val lambda2: @Composable () -> Unit = DrawingLambda2

    @JvmField
    val lambda3: @Composable RowScope.() -> Unit = DrawingLambda3

    @JvmField
    val lambda4: @Composable RowScope.() -> Unit = DrawingLambda4
}
