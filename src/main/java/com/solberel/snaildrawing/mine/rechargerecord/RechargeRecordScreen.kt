/*
 * Renders a titled screen that lists a user's recharge records page by page, with a spinner while
 * the first page loads and an image when nothing came back. RechargeRecordContent collects the
 * paged flow from MineViewModel and copies the refresh load state into the view model's loading
 * flag. It then reads that flag back to decide whether the spinner or the empty image is drawn
 * over the list. Each loaded record becomes a card, and two helpers map the record's status code
 * string to a label and a theme color.
 */
package com.solberel.snaildrawing.mine.rechargerecord

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey
import com.solberel.snaildrawing.R
import com.solberel.snaildrawing.common.TitleComponent
import com.solberel.snaildrawing.mine.MineViewModel
import com.solberel.snaildrawing.model.RechargeRecord

@Composable
fun RechargeRecordScreen(onNavBack: () -> Unit) {
    // The title and back callback go to TitleComponent, which hosts the record list as its body.
    TitleComponent(title = "充值记录", onNavBack = onNavBack, content = ComposableSingletons.rechargeRecordContent)
}


@Composable
fun RechargeRecordContent(
    modifier: Modifier = Modifier,
    snackBarHostState: SnackbarHostState,
    model: MineViewModel = viewModel()
) {
    val rechargeRecordPage = model.rechargeRecordPageFlow.collectAsLazyPagingItems()

    // Only the refresh state is examined, so loading further pages while scrolling never turns the
    // spinner on. This runs on every recomposition and writes the view model's loading flag each
    // time.
    when (rechargeRecordPage.loadState.refresh) {
        is LoadState.NotLoading -> model.updateRechargeRecordLoading(false)
        is LoadState.Loading -> model.updateRechargeRecordLoading(true)
        is LoadState.Error -> {
            model.updateRechargeRecordLoading(false)
            val errorMessage =
                (rechargeRecordPage.loadState.refresh as LoadState.Error).error.message
            // Keyed on the error message, so the snackbar shows once per distinct message while
            // the Error state stays. A new message, or re-entering composition, launches it again.
            LaunchedEffect(errorMessage) {
                snackBarHostState.showSnackbar(
                    message = "加载失败，请重试！",
                    withDismissAction = true
                )
            }
        }
    }

    // The flag set above is read back as Compose state, so the spinner and empty image redraw
    // whenever the view model changes it.
    val rechargeRecordLoading = model.isRechargeRecordLoading.collectAsState()

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .animateContentSize()
                .padding(horizontal = 10.dp)
        ) {
            // Rows are keyed by record id so they keep their identity as pages arrive. Lazy lists
            // reject duplicate keys, so ids must be unique across all loaded pages.
            items(
                count = rechargeRecordPage.itemCount,
                key = rechargeRecordPage.itemKey { it.id }
            ) { index ->
                val rechargeRecord = rechargeRecordPage[index]
                // A null entry is a slot whose page is not loaded yet. Reading it by index lets
                // Paging fetch that page, and the slot stays blank until then.
                if (rechargeRecord != null) {
                    RechargeRecordCardComponent(rechargeRecord)
                }
            }
        }
        // The empty image appears only when no items exist and the flag is false. For example, if
        // refresh finishes with zero records, or fails before any were loaded, the count is 0 and
        // the flag is false, so the image shows.
        if (rechargeRecordPage.itemCount == 0 && !rechargeRecordLoading.value) {
            Image(
                painter = painterResource(id = R.drawable.no_data),
                contentDescription = "",
                modifier = Modifier.size(200.dp, 200.dp),
                contentScale = ContentScale.Crop
            )
        }
        // Drawn last in the Box, the spinner sits centered on top of the list and the empty image.
        if (rechargeRecordLoading.value) {
            CircularProgressIndicator(
                modifier = Modifier.width(64.dp),
                color = MaterialTheme.colorScheme.secondary,
                trackColor = MaterialTheme.colorScheme.surfaceVariant,
            )
        }
    }

}


@Composable
fun RechargeRecordCardComponent(rechargeRecord: RechargeRecord) {
    ElevatedCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp),
    ) {
        Column(
            modifier = Modifier.padding(vertical = 15.dp),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 15.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    VerticalDivider(
                        modifier = Modifier
                            .height(15.dp)
                            .padding(end = 10.dp),
                        color = MaterialTheme.colorScheme.primary,
                        thickness = 3.5.dp,
                    )
                    // The card header puts the order number on the left, after a thin
                    // primary-colored bar, and the status label on the right.
                    Text(
                        text = "单号：${rechargeRecord.rechargeNo}",
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                Text(
                    text = getRechargeRecordStatusText(rechargeRecord.status),
                    color = getRechargeRecordStatusColor(rechargeRecord.status),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 15.dp),
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 15.dp, end = 15.dp, bottom = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Both money figures are printed exactly as the record holds them, with only a
                // unit suffix added.
                Text(
                    text = "充值金额：${rechargeRecord.legalTender} 元",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
                Text(
                    text = "${rechargeRecord.amount} 豆",
                    color = MaterialTheme.colorScheme.secondary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Column(
                modifier = Modifier
                    .padding(horizontal = 15.dp)
            ) {
                Text(
                    text = "创建时间：${rechargeRecord.createTime}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
                // Pay time wins when present, and cancel time is shown only if there is no pay
                // time. If both are null or empty, only the creation time appears.
                if (!rechargeRecord.payTime.isNullOrEmpty())
                    Text(
                        text = "支付时间：${rechargeRecord.payTime}",
                        modifier = Modifier.padding(top = 10.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                else if (!rechargeRecord.cancelTime.isNullOrEmpty())
                    Text(
                        text = "取消时间：${rechargeRecord.cancelTime}",
                        modifier = Modifier.padding(top = 10.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
            }
        }
    }
}

/**
 * Only the codes "1", "0" and "2" have labels. Any other string, including an empty one, falls
 * through to the unknown-status text.
 */
fun getRechargeRecordStatusText(status: String): String {
    when (status) {
        "1" -> return "已支付"
        "0" -> return "未支付"
        "2" -> return "已取消"
    }
    return "未知状态"
}

/**
 * Uses the same three codes as the label helper, and unknown codes get the secondary color. It is
 * composable because it reads MaterialTheme colors, so it can only be called during composition.
 */
@Composable
fun getRechargeRecordStatusColor(status: String): Color {
    when (status) {
        "1" -> return MaterialTheme.colorScheme.primary
        "0" -> return MaterialTheme.colorScheme.tertiary
        "2" -> return MaterialTheme.colorScheme.error
    }
    return MaterialTheme.colorScheme.secondary
}
