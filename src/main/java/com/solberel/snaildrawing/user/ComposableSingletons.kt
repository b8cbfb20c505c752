/*
 * Keeps composable lambdas for a title, a back icon, a snackbar, text-field tips and icons, and a
 * login label, each as a var of one object. The entries share no state and do not depend on each
 * other. Each one reads its strings, icons and colours from resources and MaterialTheme only when
 * it is composed, so a change of theme or locale shows up without the lambda being rebuilt. The
 * tip and icon entries come in pairs, one pair for the mobile field and one for the verify code
 * field.
 */
package com.solberel.snaildrawing.user

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextOverflow
import com.solberel.snaildrawing.R

/**
 * Each entry is built once and held here, so every caller shares the same lambda instance.
 */
internal object ComposableSingletons {
    /**
     * Title stays on one line; a longer app name is cut with an ellipsis.
     */
    internal var appTitle: @Composable () -> Unit = { Text(stringResource(id = R.string.app_name), overflow = TextOverflow.Ellipsis, maxLines = 1) }

    /**
     * The content description "Back" is fixed English text rather than a string resource, and it
     * is what semantics matchers and screen readers find. The tint is white whatever the theme.
     */
    internal var backIcon: @Composable () -> Unit = { Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White) }

    /**
     * The dismiss action takes the same colour as the message, so both match on the tertiary
     * container.
     */
    internal var snackbar: @Composable (SnackbarData) -> Unit = { data -> Snackbar(snackbarData = data, containerColor = MaterialTheme.colorScheme.tertiaryContainer, contentColor = MaterialTheme.colorScheme.onTertiaryContainer, dismissActionContentColor = MaterialTheme.colorScheme.onTertiaryContainer) }

    /**
     * This is the tip for the mobile field, in the theme's labelMedium style, and it pairs with
     * mobileIcon below.
     */
    internal var mobileTip: @Composable () -> Unit = { Text(stringResource(id = R.string.mobile_tip), style = MaterialTheme.typography.labelMedium) }

    /**
     * TextFieldIcon is given an ImageVector and a description; here the built-in account icon
     * stands for the mobile field.
     */
    internal var mobileIcon: @Composable () -> Unit = { TextFieldIcon(Icons.Filled.AccountCircle, "mobile") }

    /**
     * This is the tip for the verify code field, styled like mobileTip so the two fields look
     * alike.
     */
    internal var verifyCodeTip: @Composable () -> Unit = { Text(stringResource(id = R.string.verify_code_tip), style = MaterialTheme.typography.labelMedium) }

    /**
     * Unlike mobileIcon, this icon comes from a vector drawable resource, which vectorResource
     * loads during composition.
     */
    internal var verifyCodeIcon: @Composable () -> Unit = { TextFieldIcon(ImageVector.vectorResource(id = R.drawable.baseline_verified_24), "verify code") }

    /**
     * The RowScope receiver lets this fill slots that lay their content out in a row.
     */
    internal var loginOrRegisterLabel: @Composable RowScope.() -> Unit = { Text(stringResource(id = R.string.login_or_register)) }
}
