/*
 * Applies the app's colours by wrapping content in a MaterialTheme whose colour scheme follows the
 * darkTheme flag. The flag defaults to the system setting, but a caller such as a preview can pass
 * it explicitly.
 */
package com.solberel.snaildrawing.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * The app's Material 3 theme: the default light or dark colour scheme, following the system.
 */
@Composable
fun SnailDrawingTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // Only the colour scheme is set; typography and shapes keep the Material 3 defaults that the
    // app's labels read from MaterialTheme.
    MaterialTheme(
        colorScheme = if (darkTheme) darkColorScheme() else lightColorScheme(),
        content = content
    )
}
