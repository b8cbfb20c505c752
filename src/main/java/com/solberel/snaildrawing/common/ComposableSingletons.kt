/*
 * Keeps two composable lambdas in nested objects, so every use shares one instance instead of
 * creating a new lambda. Both read their colors from MaterialTheme during composition, so they
 * follow whatever theme is current.
 */
package com.solberel.snaildrawing.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable

internal object ComposableSingletons {
    internal object TitleComponentSingletons {
        val backIcon: @Composable () -> Unit = {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back",
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

        /**
         * The container, the text and the dismiss action all take their colors from the theme's
         * tertiary container pair.
         */
        val snackbar: @Composable (SnackbarData) -> Unit = { data ->
            Snackbar(
                snackbarData = data,
                containerColor = MaterialTheme.colorScheme.tertiaryContainer,
                contentColor = MaterialTheme.colorScheme.onTertiaryContainer,
                dismissActionContentColor = MaterialTheme.colorScheme.onTertiaryContainer
            )
        }
    }
}
