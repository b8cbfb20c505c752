/*
 * Builds the settings screen: a top bar with a back arrow wraps a card of four rows and, for a
 * customer with a non-null id, a log-out button. Rows either open the system details page for this
 * app or pass a route string to navigateTo, and the caller turns that string into navigation.
 * Logged-in state comes from the customer flow of MineViewModel, and each dialog is composed only
 * while its remembered flag is true. Confirming either dialog launches Common.logOut in the view
 * model's scope and then calls onNavBack, so the back callback runs only after the log-out call
 * returns.
 */
package com.solberel.snaildrawing.mine.moresetting

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.ExitToApp
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.Cancel
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.solberel.snaildrawing.R
import com.solberel.snaildrawing.common.Common
import com.solberel.snaildrawing.common.Constants
import com.solberel.snaildrawing.common.Route
import com.solberel.snaildrawing.mine.MineViewModel
import com.solberel.snaildrawing.model.GlobalCustomer
import com.solberel.snaildrawing.ui.theme.SnailDrawingTheme
import kotlinx.coroutines.launch

/**
 * Holds only the scaffold and top bar; the back arrow calls onNavBack directly, and the same two
 * callbacks go down to the content, which also uses onNavBack after logging out.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MoreSettingScreen(onNavBack: () -> Unit, navigateTo: (String) -> Unit) {
    // The scaffold hands its inner padding to the content so the rows start below the top bar
    // instead of under it.
    Scaffold(topBar = {
        CenterAlignedTopAppBar(title = {
            Text(
                text = stringResource(R.string.title_settings),
                style = MaterialTheme.typography.titleMedium
            )
        }, navigationIcon = {
            IconButton(onClick = onNavBack) {
                Icon(
                    Icons.AutoMirrored.Rounded.ArrowBack,
                    contentDescription = stringResource(R.string.navBack)
                )
            }
        })
    },
    ) { innerPadding ->
        MoreSettingContent(
            innerPadding = innerPadding,
            onNavBack = onNavBack,
            navigateTo = navigateTo
        )
    }
}

/**
 * The default viewModel() gives the MineViewModel scoped to the nearest ViewModelStoreOwner and
 * creates it on first use; a caller can pass its own instance instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MoreSettingContent(
    innerPadding: PaddingValues,
    onNavBack: () -> Unit,
    navigateTo: (String) -> Unit,
    mineViewModel: MineViewModel = viewModel()
) {
    val context: Context = LocalContext.current
    // collectAsState recomposes this function on each emission, and the click handler reads value
    // at click time, so both the id check in the cancel row and the log-out button follow the
    // latest customer.
    val customer: State<GlobalCustomer> = mineViewModel.customer.collectAsState()
    // remember keeps these flags across recompositions but not across a configuration change,
    // after which all three start again as false.
    val logOutDialogShow = remember { mutableStateOf(false) }    //退出对话框显示控制
    val logOuting = remember { mutableStateOf(false) }  //是否正在退出
    val cancelAccountDialogShow = remember { mutableStateOf(false) }    //注销账号对话框显示控制

    //退出提示框
    if (logOutDialogShow.value) LogOutDialog(onDismissRequest = {
        logOutDialogShow.value = false
    }, onConfirmation = {
        logOutDialogShow.value = false
        logOuting.value = true
        // The screen goes back once the customer is logged out, so the screen behind shows it. The
        // view model's scope runs on the main thread and is not cancelled by leaving the screen.
        mineViewModel.viewModelScope.launch {
            // The flag is cleared only after this call returns, so the progress overlay stays up
            // for the whole log-out.
            Common.logOut(Constants.MORE_SETTING_LOG)
            logOuting.value = false
            // Runs after the flag is cleared, so the back navigation happens with the overlay
            // already hidden.
            onNavBack()
        }
    })

    //注销账户提示框
    if (cancelAccountDialogShow.value) CancelAccountDialog(onDismissRequest = {
        cancelAccountDialogShow.value = false
    }, onConfirmation = {
        mineViewModel.viewModelScope.launch {
            // Uses the same log-out call and the same log tag as the log-out dialog, then goes
            // back; this path leaves both cancelAccountDialogShow and logOuting unchanged.
            Common.logOut(Constants.MORE_SETTING_LOG)
            onNavBack()
        }
    })

    // A Box draws its later children on top, so the progress column added last overlays the
    // settings column.
    Box(
        modifier = Modifier
            .padding(innerPadding)
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // imePadding shrinks the column by the keyboard height. fillMaxSize together with the
        // weighted spacer below pins the footer text to the bottom edge.
        Column(
            modifier = Modifier
                .padding(horizontal = 15.dp)
                .imePadding()
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            ElevatedCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 15.dp)
            ) {
                // The row opens the system app-details page, where the user can change this app's
                // permissions.
                ListItem(
                    headlineContent = { Text(stringResource(R.string.title_runPermission)) },
                    modifier = Modifier.clickable { navigateToAppSettings(context) },
                    leadingContent = {
                        Icon(
                            painter = painterResource(R.drawable.ic_run_permission),
                            contentDescription = stringResource(R.string.title_runPermission),
                        )
                    },
                    trailingContent = {
                        Icon(
                            Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.outline
                        )
                    }
                )
                HorizontalDivider()
                ListItem(
                    headlineContent = { Text(stringResource(R.string.cancel_account)) },
                    modifier = Modifier.clickable {
                        // Account cancellation is offered only to a logged-in customer, meaning
                        // one with a non-null id. Anyone else gets a short toast asking them to
                        // log in first, and the login screen.
                        if (customer.value.id != null) {
                            // This only raises the flag; the dialog appears on the next
                            // recomposition, through the check near the top of this function.
                            cancelAccountDialogShow.value = true
                        } else {
                            Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show()
                            // Route.LOGIN.id is passed unchanged, and the toast is shown before
                            // navigating in the same click.
                            navigateTo(Route.LOGIN.id)
                        }
                    },
                    leadingContent = {
                        Icon(
                            painter = painterResource(R.drawable.ic_cancel_account),
                            contentDescription = stringResource(R.string.cancel_account),
                        )
                    },
                    trailingContent = {
                        Icon(
                            Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.outline
                        )
                    }
                )
                HorizontalDivider()
                // The suffix after the slash picks the document on the shared route: "/1" for this
                // row and "/2" for the privacy row below.
                ListItem(
                    headlineContent = { Text(stringResource(R.string.user_agreement)) },
                    modifier = Modifier.clickable { navigateTo(Route.USER_AGREEMENT_AND_PRIVACY_POLICY.id + "/1") },
                    leadingContent = {
                        Icon(
                            painter = painterResource(R.drawable.ic_user_agreement),
                            contentDescription = stringResource(R.string.user_agreement),
                        )
                    },
                    trailingContent = {
                        Icon(
                            Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.outline
                        )
                    }
                )
                HorizontalDivider()
                ListItem(
                    headlineContent = { Text(stringResource(R.string.privacy_policy)) },
                    modifier = Modifier.clickable { navigateTo(Route.USER_AGREEMENT_AND_PRIVACY_POLICY.id + "/2") },
                    leadingContent = {
                        Icon(
                            painter = painterResource(R.drawable.ic_privacy),
                            contentDescription = stringResource(R.string.privacy_policy),
                        )
                    },
                    trailingContent = {
                        Icon(
                            Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.outline
                        )
                    }
                )
            }
            // The button is composed only for a non-null id, so a customer without an id never
            // reaches the log-out dialog.
            customer.value.id?.let {
                // Pressing the button only opens the confirmation dialog; the log-out itself
                // starts from that dialog's confirm button.
                ElevatedButton(
                    onClick = {
                        logOutDialogShow.value = true
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 20.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                ) {
                    Text(
                        stringResource(R.string.settled_apply)
                    )
                }
            }
            // weight(1f) takes all the height left in the column, which pushes the text after it
            // to the bottom.
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = "苏ICP备2023003949号-2A",
                modifier = Modifier.padding(vertical = 15.dp),
                style = MaterialTheme.typography.bodySmall
            )
        }
        // The overlay is drawn only between confirming log-out and the end of Common.logOut. The
        // 100 dp bottom padding keeps the spinner clear of the footer text.
        if (logOuting.value) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(bottom = 100.dp),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator(
                    color = MaterialTheme.colorScheme.tertiary
                )
                Text(
                    "正在退出...",
                    modifier = Modifier.padding(top = 5.dp),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}

/**
 * 导航至当前app的设置界面
 */
fun navigateToAppSettings(context: Context) {
    // Uri.fromParts("package", packageName, null) builds a package URI, the data form this
    // settings action expects for naming the app to show.
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
        data = Uri.fromParts("package", context.packageName, null)
    }
    // The context comes from LocalContext, and the settings page opens on top of this app, so back
    // returns to this screen.
    context.startActivity(intent)
}

/**
 * 退出登录提示对话框
 */
@Composable
fun LogOutDialog(
    onDismissRequest: () -> Unit,
    onConfirmation: () -> Unit,
) {
    // Tapping outside the dialog, pressing back and pressing the cancel button all call
    // onDismissRequest, so the caller closes the dialog in one place. The dialog has a title but
    // no body text.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            TextButton(onClick = onConfirmation) {
                Text("退出")
            }
        },
        dismissButton = {
            OutlinedButton(onClick = onDismissRequest) {
                Text("取消")
            }
        },
        icon = { Icon(Icons.AutoMirrored.Rounded.ExitToApp, null) },
        title = { Text("退出提示") },
    )
}

/**
 * 注销个人账号提示对话框
 */
@Composable
fun CancelAccountDialog(
    onDismissRequest: () -> Unit,
    onConfirmation: () -> Unit,
) {
    // Same layout as the log-out dialog, but the confirm text is drawn in the theme's error color
    // and a body line is shown under the title.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            TextButton(onClick = onConfirmation) {
                Text("退出", color = MaterialTheme.colorScheme.error)
            }
        },
        dismissButton = {
            OutlinedButton(onClick = onDismissRequest) {
                Text("取消")
            }
        },
        icon = { Icon(Icons.Rounded.Cancel, null) },
        title = { Text("注销提示") },
        text = {
            Text(
                text = "注销账户后，以下信息将被清空且无法恢复：",
                style = MaterialTheme.typography.labelLarge
            )
        }
    )
}

/**
 * Previews the screen with no-op callbacks, so the back arrow and the rows do nothing here.
 */
@Preview(showBackground = true)
@Composable
fun MoreSettingScreenPreview() {
    SnailDrawingTheme {
        MoreSettingScreen({}, {})
    }
}
