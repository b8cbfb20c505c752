/*
 * Draws the account screen from two view models: MineViewModel supplies the customer and today's
 * consumption as observed state, and VersionDialogViewModel supplies the flags and progress for
 * the two version dialogs. On first composition the screen asks MineViewModel to load customer
 * info. The resulting state then flows into a header, a balance card with a recharge button, and a
 * card of list entries. The header shows the avatar and mobile number, or a login prompt when
 * there is no mobile. The screen never navigates by itself: each tap ends in one of the caller's
 * callbacks (toLoginScreen, onNavRecharge, onListItemClick) or in a version view model call.
 */
package com.solberel.snaildrawing.mine

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.solberel.snaildrawing.R
import com.solberel.snaildrawing.common.Constants
import com.solberel.snaildrawing.drawing.DrawingScreenRechargeClick
import com.solberel.snaildrawing.version.DownloadApkDialog
import com.solberel.snaildrawing.version.VersionDialogViewModel
import com.solberel.snaildrawing.version.VersionUpdateDialog

/**
 * Both view models default to viewModel(), so they are scoped to the nearest ViewModelStoreOwner;
 * a caller or test can pass its own instances instead. Only the top value of innerPadding is used
 * below.
 */
@Composable
fun MineScreen(
    innerPadding: PaddingValues,
    toLoginScreen: () -> Unit,
    onNavRecharge: () -> Unit,
    onListItemClick: (String) -> Unit,
    mineViewModel: MineViewModel = viewModel(),
    versionDialogViewModel: VersionDialogViewModel = viewModel()
) {
    // Taken once per composition and reused for the avatar image request, every click-handler
    // factory and the APK update call.
    val context = LocalContext.current
    // collectAsState turns each flow into Compose State, and a new emission recomposes whatever
    // reads its value.
    val todayConsume = mineViewModel.todayConsume.collectAsState()
    val customer = mineViewModel.customer.collectAsState()
    // These three reads happen in MineScreen's own body, so any change to customer recomposes the
    // whole screen, not just the header or card.
    val mobile = customer.value.mobile
    val avatar = customer.value.avatar
    val balance = customer.value.balance
    // The Unit key never changes, so the load starts when the screen enters composition and not on
    // later recompositions; it runs again only if the screen leaves composition and comes back.
    LaunchedEffect(Unit) {
        mineViewModel.customerInfo()
    }

    // The two flags are checked separately, so if both are true the update dialog and the download
    // dialog are composed together.
    val versionUiState = versionDialogViewModel.versionUiState.collectAsState()
    if (versionUiState.value.hasNewVersion) {
        // Dismissing calls closeMineVersionUpdateDialog, and confirming calls versionUpdate with
        // the current context.
        VersionUpdateDialog(
            version = versionDialogViewModel.getVersion(),
            onDismiss = versionDialogViewModel::closeMineVersionUpdateDialog,
            updateApk = { versionDialogViewModel.versionUpdate(context) }
        )
    }
    // Progress and tips are read again on each recomposition, so the dialog updates as the view
    // model publishes new download state.
    if (versionUiState.value.isVersionUpdate) {
        DownloadApkDialog(
            downloadProgress = versionUiState.value.downloadProgress,
            downloadTips = versionUiState.value.downloadTips,
            onDismiss = versionDialogViewModel::closeDownloadApkDialog
        )
    }

    // imePadding shrinks the Box while the soft keyboard is shown. The background colour fills any
    // area the banner image leaves uncovered.
    Box(
        Modifier
            .fillMaxSize()
            .imePadding()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // Box stacks its children in order, so this banner is drawn first and the Column below is
        // painted over it.
        Image(
            painter = painterResource(R.drawable.mine_background),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.Crop
        )
        // The top inset comes from innerPadding so the header clears the caller's top bar. The
        // side and bottom padding are fixed at 10.dp.
        Column(
            Modifier
                .fillMaxSize()
                .padding(
                    start = 10.dp,
                    top = innerPadding.calculateTopPadding(),
                    end = 10.dp,
                    bottom = 10.dp
                )
        ) {
            // The 28.dp horizontal padding indents the header relative to the cards, which only
            // add 5.dp on top of the Column's 10.dp.
            Row(
                modifier = Modifier.padding(horizontal = 28.dp, vertical = 20.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // A null or empty mobile counts as logged out. For example, mobile == "" takes the
                // else branch and shows the default avatar with the login prompt.
                if (!mobile.isNullOrEmpty()) {
                    // The URL is the Constants.OSS_ADDRESS prefix with avatar appended. Coil loads
                    // it off the main thread, then crops and clips the result to a 65.dp circle,
                    // the same size as the default avatar.
                    AsyncImage(
                        modifier = Modifier
                            .size(65.dp)
                            .clip(CircleShape),
                        model = ImageRequest.Builder(context)
                            .data(Constants.OSS_ADDRESS.plus(avatar))
                            .crossfade(200) // 添加淡入淡出动画
                            .build(),
                        contentDescription = null,
                        contentScale = ContentScale.Crop
                    )
                    // mobile is smart-cast to non-null here because the isNullOrEmpty check above
                    // succeeded.
                    Text(
                        text = mobile,
                        modifier = Modifier.padding(start = 12.dp, top = 12.dp),
                        style = MaterialTheme.typography.bodyLarge
                    )
                } else {
                    // Both the default avatar and the prompt text carry the same toLoginScreen
                    // handler, so a tap on either one opens login.
                    Image(
                        painter = painterResource(R.drawable.default_avatar),
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .size(65.dp)
                            .clip(CircleShape)
                            .clickable(onClick = toLoginScreen)
                    )
                    Text(
                        text = "点击登录",
                        modifier = Modifier
                            .padding(start = 12.dp, top = 12.dp)
                            .clickable(onClick = toLoginScreen),
                        color = MaterialTheme.colorScheme.tertiary,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
            }
            // The fixed 90.dp height holds both text rows and the button; larger font scaling
            // could clip them.
            ElevatedCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(90.dp)
                    .padding(horizontal = 5.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.primary
                ),
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 20.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // The left column stacks the balance row above the daily consumption line.
                    Column {
                        Row(
                            Modifier.padding(bottom = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                modifier = Modifier
                                    .padding(end = 10.dp)
                                    .size(15.dp),
                                painter = painterResource(R.drawable.balance_icon),
                                contentDescription = null,
                            )
                            // balance is put into the string exactly as read from customer, with
                            // no formatting or rounding.
                            Text(
                                text = "余额：${balance} 豆",
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                        // The 25.dp start padding equals the icon's 15.dp width plus its 10.dp end
                        // padding, so this line lines up with the balance text above.
                        Text(
                            text = "今日消耗：${todayConsume.value} 豆",
                            modifier = Modifier.padding(start = 25.dp),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // A new handler is made on every recomposition. It receives the customer State
                    // holder rather than a copy of its current value.
                    ElevatedButton(
                        onClick = DrawingScreenRechargeClick(context, toLoginScreen, onNavRecharge, customer),
                        modifier = Modifier.width(80.dp)
                    ) {
                        // The button's width is fixed at 80.dp, independent of the label's length.
                        Text(
                            text = "充值",
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
            // The entries card shares the balance card's 5.dp side inset and adds 15.dp above and
            // below.
            ElevatedCard(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 5.dp, vertical = 15.dp),
            ) {
                // The unnamed second argument is ListItem's modifier, so the whole row is
                // clickable. The handler comes from myDrawingClick, which receives the same
                // context, login callback, list callback and customer State as the recharge
                // button.
                ListItem(
                    headlineContent = {
                        Text(
                            text = "生成记录",
                            style = MaterialTheme.typography.bodyMedium
                        )
                    },
                    Modifier.clickable(onClick = myDrawingClick(context, toLoginScreen, onListItemClick, customer)),
                    leadingContent = {
                        Icon(
                            painter = painterResource(id = R.drawable.history_icon),
                            contentDescription = null,
                            modifier = Modifier.size(20.dp)
                        )
                    },
                    trailingContent = {
                        Icon(
                            imageVector = Icons.Default.ChevronRight,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp)
                        )
                    }
                )
                // A divider separates each pair of neighbouring entries, so there is none after
                // the last one.
                HorizontalDivider()
                // FeedbackTitle is passed directly as the headline slot, not built inline like the
                // other titles. Its click handler takes the same four arguments as the
                // drawing-history entry.
                ListItem(
                    headlineContent = FeedbackTitle,
                    Modifier.clickable(onClick = feedbackClick(context, toLoginScreen, onListItemClick, customer)),
                    leadingContent = {
                        Icon(
                            painter = painterResource(id = R.drawable.usage_icon),
                            contentDescription = null,
                            modifier = Modifier.size(20.dp)
                        )
                    },
                    trailingContent = {
                        Icon(
                            imageVector = Icons.Default.ChevronRight,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp)
                        )
                    }
                )
                HorizontalDivider()
                // rechargeRecordClick takes the same four arguments, including the customer State,
                // as the two entries above.
                ListItem(
                    headlineContent = {
                        Text(
                            text = "充值记录",
                            style = MaterialTheme.typography.bodyMedium
                        )
                    },
                    Modifier.clickable(onClick = rechargeRecordClick(context, toLoginScreen, onListItemClick, customer)),
                    leadingContent = {
                        Icon(
                            painter = painterResource(id = R.drawable.recharge_icon),
                            contentDescription = null,
                            modifier = Modifier.size(20.dp)
                        )
                    },
                    trailingContent = {
                        Icon(
                            imageVector = Icons.Default.ChevronRight,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp)
                        )
                    }
                )
                HorizontalDivider()
                // Unlike the three entries above, commonQuestionClick receives only
                // onListItemClick, with no context, login callback or customer state.
                ListItem(
                    headlineContent = {
                        Text(
                            text = "常见问题",
                            style = MaterialTheme.typography.bodyMedium
                        )
                    },
                    Modifier.clickable(onClick = commonQuestionClick(onListItemClick)),
                    leadingContent = {
                        Icon(
                            painter = painterResource(id = R.drawable.question),
                            contentDescription = null,
                            modifier = Modifier.size(20.dp)
                        )
                    },
                    trailingContent = {
                        Icon(
                            imageVector = Icons.Default.ChevronRight,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp)
                        )
                    }
                )
                HorizontalDivider()
                // versionClick acts on the same VersionDialogViewModel whose flags drive the two
                // dialogs at the top of the screen. The trailing slot comes from versionTrailing,
                // which gets the same view model and context, in place of the chevron the other
                // rows use.
                ListItem(
                    headlineContent = {
                        Text(
                            text = "版本检测",
                            style = MaterialTheme.typography.bodyMedium
                        )
                    },
                    Modifier.clickable(onClick = versionClick(versionDialogViewModel, context)),
                    leadingContent = {
                        Icon(
                            painter = painterResource(id = R.drawable.update),
                            contentDescription = null,
                            modifier = Modifier.size(20.dp)
                        )
                    },
                    trailingContent = versionTrailing(versionDialogViewModel, context)
                )
                HorizontalDivider()
                // MoreSettingsTitle fills the headline slot directly, as with the feedback entry,
                // and moreSettingClick receives only onListItemClick.
                ListItem(
                    headlineContent = MoreSettingsTitle,
                    Modifier.clickable(onClick = moreSettingClick(onListItemClick)),
                    leadingContent = {
                        Icon(
                            painter = painterResource(id = R.drawable.lock),
                            contentDescription = null,
                            modifier = Modifier.size(20.dp)
                        )
                    },
                    trailingContent = {
                        Icon(
                            imageVector = Icons.Default.ChevronRight,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp)
                        )
                    }
                )
            }
        }
    }
}
