/*
 * Builds a Compose recharge screen. RechargeScreen puts RechargeContent inside a titled scaffold.
 * On its first composition, RechargeContent asks the view model for the customer and the goods
 * list, then redraws whenever either of two state flows emits: customer or rechargeUiState. Taps
 * on goods chips and the pay-type radio go back to the model, and the new selection returns
 * through rechargeUiState, which drives the hint text and the pay button. Pressing pay calls
 * createRecharge with the Android context, and while the state flags payment as done, a dialog
 * shows the result until closePayDoneDialog is called.
 */
package com.solberel.snaildrawing.mine.recharge

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Done
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.solberel.snaildrawing.R
import com.solberel.snaildrawing.common.PayType
import com.solberel.snaildrawing.common.TitleComponent
import com.solberel.snaildrawing.model.RechargeGoods
import com.solberel.snaildrawing.ui.theme.SnailDrawingTheme
import androidx.compose.runtime.LaunchedEffect

@Composable
fun RechargeScreen(
    onNavBack: () -> Unit,
) {
    // The lambda receives the scaffold's inner padding and a second argument that is ignored here;
    // passing the padding on keeps the grid from sitting under the title bar.
    TitleComponent(title = "充值", onNavBack = onNavBack) { innerPadding, _ ->

        // Recharge
        RechargeContent(Modifier.padding(innerPadding))

    } // TitleComponent
}

// ==============================
// RechargeContent
// ==============================
@Composable
fun RechargeContent(
    modifier: Modifier = Modifier,
    model: RechargeScreenViewModel = viewModel()
) {
    // Init customerInfo
    LaunchedEffect(Unit) {

        // Init customerInfo
        model.customerInfo()

        // Load rechargeGoods data
        model.queryRechargeGoodsList()
    }

    // The context is read during composition because the button's onClick runs outside
    // composition, where LocalContext cannot be read; it is handed to createRecharge.
    val context = LocalContext.current

    // collectAsState recomposes this function whenever the customer flow emits; only the balance
    // is used, in the after-recharge hint.
    val customer by model.customer.collectAsState()

    // RechargeUiState using to manager ui state
    val rechargeUiState by model.rechargeUiState.collectAsState()

    // Both values come from the same state snapshot, so the grid, hint and button always agree on
    // one selection.
    val rechargeGoodsList = rechargeUiState.rechargeGoodsList

    // The selection is passed to a non-null RechargeGoods parameter below, so there is always some
    // goods object to show, even before the list has loaded.
    val rechargeGoodsSelected = rechargeUiState.rechargeGoodsSelected

    // Show PayDone AlertDialog
    if (rechargeUiState.payDoneStatus) {
        // The dialog is composed only while payDoneStatus is true; closing it goes through the
        // model, so visibility lives in shared state rather than local composition state.
        PayDoneAlertDialog(rechargeUiState = rechargeUiState) { model.closePayDoneDialog() }
    }

    // Content
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // LazyVerticalGrid
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = modifier
                .fillMaxWidth()
                .animateContentSize()
                .padding(horizontal = 15.dp, vertical = 15.dp),
            verticalArrangement = Arrangement.spacedBy(15.dp),
            horizontalArrangement = Arrangement.spacedBy(15.dp)
        ) {
            // Items are keyed by goods id
            items(count = rechargeGoodsList.size, key = { rechargeGoodsList[it].id }) {
                // Each chip compares its own id with the selected goods, and a tap forwards that
                // goods object to the model, which updates rechargeUiState and so recomposes every
                // chip.
                RechargeGoodsComponent(
                    rechargeGoods = rechargeGoodsList[it],
                    selectedGoods = rechargeUiState.rechargeGoodsSelected
                ) { goods ->
                    model.rechargeGoodsSelected(goods)
                }
            }
        }

        // rechargeHint
        Text(
            text = buildAnnotatedString {
                // The hint is assembled piece by piece so that the numbers can be styled
                // separately; with legalTender 6, amount 60 and balance 100, it reads "本次花费 6 元，充值
                // 60 豆，充值后余额：160 豆".
                append("本次花费 ")
                withStyle(
                    style = SpanStyle(
                        color = MaterialTheme.colorScheme.tertiary,
                        fontWeight = FontWeight.Bold
                    )
                ) {
                    append("${rechargeGoodsSelected.legalTender}")
                }
                append(" 元，充值 ")
                withStyle(
                    style = SpanStyle(
                        color = MaterialTheme.colorScheme.tertiary
                    )
                ) {
                    append("${rechargeGoodsSelected.amount}")
                }
                append(" 豆，充值后余额：")
                withStyle(
                    style = SpanStyle(
                        color = MaterialTheme.colorScheme.tertiary
                    )
                ) {
                    // The projected balance is computed here, on the client, as the current
                    // balance plus the selected amount, for example 100 + 60 = 160; it is not read
                    // back from the model.
                    append("${customer.balance + rechargeGoodsSelected.amount}")
                }
                append(" 豆")
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp, vertical = 15.dp),
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center
        )

        // payment method
        Text(
            text = "请选择支付方式：",
            modifier = Modifier
                .padding(vertical = 15.dp)
                .padding(horizontal = 15.dp),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge,
        )

        // payment type
        HorizontalDivider()

        // Only Alipay is offered; its radio button is checked when payType equals PayType.Alipay,
        // and clicking it tells the model to select that type.
        ListItem(
            leadingContent = {
                Icon(
                    painter = painterResource(R.drawable.ic_alipay),
                    contentDescription = "alipay"
                )
            },
            headlineContent = {
                Text(text = "支付宝")
            },
            supportingContent = {
                Text(
                    text = "推荐安装了支付宝的用户使用",
                    style = MaterialTheme.typography.bodySmall
                )
            },
            trailingContent = {
                RadioButton(
                    selected = rechargeUiState.payType == PayType.Alipay,
                    onClick = { model.payTypeSelected(PayType.Alipay) }
                )
            }
        )

        HorizontalDivider()

        // The button can be pressed only while payButtonStatus is true, so the model controls when
        // a recharge may start.
        ElevatedButton(
            onClick = {
                model.createRecharge(context)
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp, vertical = 30.dp),
            enabled = rechargeUiState.payButtonStatus,
            colors = ButtonDefaults.buttonColors(MaterialTheme.colorScheme.primary)
        ) {
            // The label follows the selected goods' price, for example "支付6元" for a legalTender of
            // 6.
            Text(
                text = "支付" + "${rechargeGoodsSelected.legalTender}" + "元"
            )
        }
    }
}


/**
 * Draws one goods option as a fixed-size filter chip that shows amount, price and a reminder line,
 * and reports clicks through onGoodsClick.
 */
@Composable
fun RechargeGoodsComponent(
    rechargeGoods: RechargeGoods,
    selectedGoods: RechargeGoods,
    onGoodsClick: (RechargeGoods) -> Unit
) {
    // Selection is decided by id, not by object identity, so a different instance with the same id
    // still shows as selected.
    val isSelected = rechargeGoods.id == selectedGoods.id

    // The chip is 160 by 70 dp, and its colours switch to the tertiary container when selected;
    // the border is built with selected = false, so it uses the unselected border in the onPrimary
    // colour in both states.
    FilterChip(
        selected = isSelected,
        onClick = {
            onGoodsClick(rechargeGoods)
        },
        label = {

            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "${rechargeGoods.amount}" + "豆【" + "${rechargeGoods.legalTender}" + "元】",
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier
                        .padding(bottom = 5.dp),
                    textAlign = TextAlign.Center
                )
                // The remind text is shown in the error colour, italic and thin, under the amount
                // and price line.
                Text(
                    text = rechargeGoods.remind,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                    fontStyle = FontStyle.Italic,
                    fontWeight = FontWeight.Thin,
                    textAlign = TextAlign.Center
                )
            }
        },
        modifier = Modifier
            .size(width = 160.dp, height = 70.dp),
        colors = FilterChipDefaults.filterChipColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
            labelColor = MaterialTheme.colorScheme.onSurface,
            selectedContainerColor = MaterialTheme.colorScheme.tertiaryContainer,
            selectedLabelColor = MaterialTheme.colorScheme.onTertiaryContainer
        ),
        border = FilterChipDefaults.filterChipBorder(
            enabled = true,
            selected = false,
            borderColor = MaterialTheme.colorScheme.onPrimary
        )
    )
}

/**
 * Shows the outcome of a payment from rechargeUiState, with payResult choosing the icon and the
 * confirm label and payResultMsg as the title.
 */
@Composable
fun PayDoneAlertDialog(rechargeUiState: RechargeUiState, onDismissRequest: () -> Unit) {
    // An empty onDismissRequest is passed, so tapping outside or pressing back leaves the dialog
    // open; only the two buttons call the caller's close callback.
    AlertDialog(
        icon = {
            if (rechargeUiState.payResult) {
                // payResult true shows a done icon and false shows a warning icon; both have empty
                // content descriptions.
                Icon(Icons.Outlined.Done, contentDescription = "")
            } else {
                Icon(Icons.Outlined.Warning, contentDescription = "")
            }
        },
        title = {
            Text(
                text = rechargeUiState.payResultMsg,
                style = MaterialTheme.typography.bodyLarge
            )
        },
        onDismissRequest = { },
        confirmButton = {
            TextButton(
                onClick = { onDismissRequest() }
            ) {
                // The confirm button is always present, but it gets its "确认" label only on
                // success; on failure it has no text, although it still closes the dialog.
                if (rechargeUiState.payResult) {
                    Text("确认")
                }
            }
        },
        dismissButton = {
            TextButton(
                onClick = { onDismissRequest() }
            ) {
                // Cancel closes the dialog the same way as confirm, through the same callback.
                Text("取消")
            }
        }
    )
}

/**
 * The preview renders RechargeContent inside the app theme with its default viewModel(), so the
 * same view model code path runs in the preview.
 */
@Preview(showSystemUi = true, showBackground = true)
@Composable
fun RechargeScreenPreview() {
    SnailDrawingTheme {
        RechargeContent()
    }
}
