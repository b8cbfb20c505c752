/*
 * Holds the feedback screen's body, the input hint and the submit button's label as composable
 * values stored at top level. Callers can pass these same instances into Scaffold-style and
 * text-field slots instead of writing new lambdas.
 */
package com.solberel.snaildrawing.mine.feedback

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Inner padding becomes a modifier so content stays clear of reserved areas; snackbar state passes
 * through unchanged.
 */
internal val feedbackContent: @Composable (PaddingValues, SnackbarHostState) -> Unit =
    { innerPadding: PaddingValues, snackBarHostState: SnackbarHostState ->
        FeedBackContent(modifier = Modifier.padding(paddingValues = innerPadding), snackBarHostState = snackBarHostState)
    }

/**
 * Outline colour keeps this hint visibly muted beside typed text.
 */
internal val feedbackPlaceholder: @Composable () -> Unit =
    {
        Text(text = "请在此输入你的投诉或举报内容", color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.labelMedium)
    }

/**
 * The RowScope receiver matches a Material button's content slot, so this label can be passed
 * directly as a button's content.
 */
internal val submitButtonLabel: @Composable RowScope.() -> Unit =
    {
        Text(text = "提交")
    }
