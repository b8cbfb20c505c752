/*
 * Holds two composable lambdas for the square screen: a pull-to-refresh indicator that draws the
 * same spinner whatever state it is given, and image content that picks what to draw from the Coil
 * painter's load state.
 */
package com.solberel.snaildrawing.square

import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageContent
import coil.compose.SubcomposeAsyncImageScope

/**
 * Being vals of an object, each lambda is built once and the same instance is handed out on every
 * use.
 */
internal object ComposableSingletons {
    // Pull-to-refresh indicator: an indeterminate spinner
    internal val refreshIndicator: @Composable (PullToRefreshState) -> Unit = {
        CircularProgressIndicator(
            modifier = Modifier.width(64.dp),
            color = MaterialTheme.colorScheme.secondary,
            trackColor = MaterialTheme.colorScheme.surfaceVariant,
        )
    }

    // Shows a progress bar while the image loads or after it fails, otherwise the image itself
    internal val imageLoadingContent: @Composable SubcomposeAsyncImageScope.() -> Unit = {
        when (painter.state) {
            is AsyncImagePainter.State.Loading, is AsyncImagePainter.State.Error -> {
                // A failed load keeps showing this bar, since no separate error view exists.
                LinearProgressIndicator()
            }
            else -> {
                // Reached for the Success and Empty states, where the painter's current result is
                // drawn.
                SubcomposeAsyncImageContent()
            }
        }
    }
}
