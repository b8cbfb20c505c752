/*
 * Builds a shared screen frame: a Scaffold with a centered top app bar holding the title and a
 * back button, plus a snackbar host. The caller's body lambda receives the Scaffold's inner
 * padding and the same SnackbarHostState that the host displays, so content can sit clear of the
 * bar and show snackbars through this frame.
 */
package com.solberel.snaildrawing.common

import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow

/**
 * The colour defaults are read from the MaterialTheme in effect where this is called. onNavBack is
 * passed straight to the back button's onClick.
 */
@Composable
fun TitleComponent(
    title: String,
    containerColor: Color = MaterialTheme.colorScheme.surface,
    titleContentColor: Color = MaterialTheme.colorScheme. onPrimaryContainer,
    actionIconContentColor: Color = MaterialTheme.colorScheme.onPrimaryContainer,
    onNavBack: () -> Unit, // 返回导航回调
    content: @Composable (PaddingValues, SnackbarHostState) -> Unit // 内容，同时回传SnackbarHostState
) {
    // remember keeps one SnackbarHostState across recompositions; a fresh state on each pass would
    // detach snackbars queued by content from the host.
    val snackBarHostState = remember { SnackbarHostState() } // 声明SnackbarHostState
    // innerPadding includes the top bar's height, so content that ignores it draws underneath the
    // bar.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    Text(
                        text = title,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme. typography. titleMedium
                    )
                },
                navigationIcon = {
                    IconButton(
                        onClick = onNavBack,
                        content = ComposableSingletons.TitleComponentSingletons.backIcon
                    )
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = containerColor,
                    titleContentColor = titleContentColor,
                    actionIconContentColor = actionIconContentColor
                )
            )
        },
        snackbarHost = {
            SnackbarHost(hostState = snackBarHostState,
                modifier = Modifier.navigationBarsPadding().imePadding(), // 避开导航栏和输入法
                snackbar = { snackbarData -> Snackbar(snackbarData) })

        }

    ) { innerPadding ->

        // 将SnackbarHostState传给内容
        content(innerPadding, snackBarHostState)
    }
}
