/*
 * Holds three composable lambdas as object properties so each is created once; the preview reuses
 * the screen lambda inside a full-size Surface painted with the theme background.
 */
package com.solberel.snaildrawing.mine.commonquestion

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object ComposableSingletons {
    /**
     * Discards the SnackbarHostState argument and passes only the given padding down as a
     * Modifier.
     */
    val commonQuestionContent: (@Composable (PaddingValues, SnackbarHostState) -> Unit) =
        @Composable { innerPadding, _ -> CommonQuestionContent(modifier = Modifier.padding(innerPadding)) }
    /**
     * The empty onNavBack turns back requests from this screen into no-ops.
     */
    val commonQuestionScreen: (@Composable () -> Unit) =
        @Composable { CommonQuestionScreen(onNavBack = {}) }
    val commonQuestionPreview: (@Composable () -> Unit) =
        @Composable {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background
        ) {
            commonQuestionScreen()
        }
    }
}
