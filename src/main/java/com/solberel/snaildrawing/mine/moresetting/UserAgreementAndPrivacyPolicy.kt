/*
 * Shows one of two legal documents full screen, with a centered title bar and a back button, and
 * loads the matching address into an embedded WebView. The type argument picks both the title and
 * the address, and the back button simply calls the supplied callback.
 */
package com.solberel.snaildrawing.mine.moresetting

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.viewinterop.AndroidView
import com.solberel.snaildrawing.common.Constants

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserAgreementAndPrivacyPolicyScreen(
    type: String,
    onNavBack: () -> Unit,
) {
    // Only the exact string "1" selects the agreement. Any other value, including an empty string,
    // falls through to the privacy policy, so the title and the address always stay paired.
    val title = if (type == "1") "用户协议" else "隐私政策"
    val url = if (type == "1") {
        Constants.USER_AGREEMENT_URL
    } else {
        Constants.PRIVACY_POLICY_URL
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    Text(
                        text = title,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.titleMedium
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onNavBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        },
        content = { innerPadding ->
            // WebView must be hosted in an AndroidView
            WebViewComponent(url = url, modifier = Modifier.padding(innerPadding))
        }
    )
}

@Composable
fun WebViewComponent(url: String, modifier: Modifier) {
    AndroidView(
        factory = { context ->
            WebView(context).apply {
                // A plain WebViewClient keeps link navigation inside this WebView rather than
                // passing it to an external browser.
                webViewClient = WebViewClient()
                // The factory runs only when the view is created. A later change to url on
                // recomposition won't reload the page, because there is no update block.
                loadUrl(url)
            }
        },
        modifier = modifier
    )
}
