/*
 * Collects the drawing screens' shared composable lambdas as fields of one object. @JvmField
 * exposes each as a plain field, and each refers to a top-level val, so every use gets the same
 * lambda instance.
 */
package com.solberel.snaildrawing.drawing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * 绘图界面复用的可组合 lambda 单例：[GenerateButtonLabel]、[PromptPlaceholder]、[CloseDialogButtonLabel]、[MyDrawingButtonContent]。
 */
@Suppress("unused")
object ComposableSingletons {
    @JvmField
    val generateButtonLabel: @Composable RowScope.() -> Unit = GenerateButtonLabel

    /**
     * This one takes no RowScope receiver, unlike the others.
     */
    @JvmField
    val promptPlaceholder: @Composable () -> Unit = PromptPlaceholder

    @JvmField
    val closeDialogButtonLabel: @Composable RowScope.() -> Unit = CloseDialogButtonLabel

    @JvmField
    val myDrawingButtonContent: @Composable RowScope.() -> Unit = MyDrawingButtonContent
}
