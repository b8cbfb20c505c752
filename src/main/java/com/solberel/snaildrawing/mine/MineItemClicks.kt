/*
 * Turns the Mine list rows into click handlers and builds the version row's trailing content. Each
 * handler is a lambda made once and then run on every tap. My drawing, feedback and recharge
 * record wrap a route-sending lambda in DrawingScreenRechargeClick, together with the context, the
 * login callback and the customer State. Common questions and more settings skip that wrapper and
 * pass their Route id straight to onListItemClick. The version row asks VersionDialogViewModel for
 * both the check on tap and the name shown at the row's end.
 */
package com.solberel.snaildrawing.mine

import android.content.Context
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solberel.snaildrawing.common.Route
import com.solberel.snaildrawing.drawing.DrawingScreenRechargeClick
import com.solberel.snaildrawing.model.GlobalCustomer
import com.solberel.snaildrawing.version.VersionDialogViewModel

/*
 * Handlers of the Mine list rows. The first three need a login: without a customer id they toast
 * and open the login screen, as the recharge button does, instead of their own screen.
 */
internal fun myDrawingClick(
    context: Context,
    toLoginScreen: () -> Unit,
    onListItemClick: (String) -> Unit,
    customer: State<GlobalCustomer>
): () -> Unit = DrawingScreenRechargeClick(context, toLoginScreen, { onListItemClick(Route.MY_DRAWING.id) }, customer)

/**
 * Wraps the route call the same way as myDrawingClick, so the feedback screen gets the same login
 * gate.
 */
internal fun feedbackClick(
    context: Context,
    toLoginScreen: () -> Unit,
    onListItemClick: (String) -> Unit,
    customer: State<GlobalCustomer>
): () -> Unit = DrawingScreenRechargeClick(context, toLoginScreen, { onListItemClick(Route.FEEDBACK.id) }, customer)

/**
 * The recharge record route is gated like the other two rows, through the same
 * DrawingScreenRechargeClick wrapper.
 */
internal fun rechargeRecordClick(
    context: Context,
    toLoginScreen: () -> Unit,
    onListItemClick: (String) -> Unit,
    customer: State<GlobalCustomer>
): () -> Unit = DrawingScreenRechargeClick(context, toLoginScreen, { onListItemClick(Route.RECHARGE_RECORD.id) }, customer)

/**
 * No customer is taken, so a tap always sends COMMON_QUESTION's id, whether or not anyone is
 * logged in.
 */
internal fun commonQuestionClick(onListItemClick: (String) -> Unit): () -> Unit =
    { onListItemClick(Route.COMMON_QUESTION.id) }

/**
 * The route id is MORES_SETTING, spelled as the Route constant is, and it is sent without any
 * login check.
 */
internal fun moreSettingClick(onListItemClick: (String) -> Unit): () -> Unit =
    { onListItemClick(Route.MORES_SETTING.id) }

/**
 * Asks for the latest version; when the app is current, the view model toasts so.
 */
internal fun versionClick(versionDialogViewModel: VersionDialogViewModel, context: Context): () -> Unit =
    { versionDialogViewModel.checkVersion(context) }

/**
 * Trailing slot for the version row: the current version name followed by a chevron.
 */
internal fun versionTrailing(
    versionDialogViewModel: VersionDialogViewModel,
    context: Context
): @Composable () -> Unit = {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The version name is fetched from the view model each time this lambda composes, rather
        // than being stored in the row.
        Text(
            text = versionDialogViewModel.getAppVersionName(context),
            style = MaterialTheme.typography.bodySmall
        )
        // The filled chevron is fixed at 20dp and has a null description, so it is decoration
        // only.
        Icon(
            imageVector = Icons.Default.ChevronRight,
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
    }
}
