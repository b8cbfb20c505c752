/*
 * Renders the prompt-to-image form and connects it to DrawingViewModel. UI state and customer are
 * collected from the view model into Compose state. Every user action goes out through handler
 * values built from the view model, the context and the navigation callbacks. When the view model
 * reports an image position, the screen encodes it with the prompt, opens the preview and calls
 * clearDrawing. Chip groups map labels to SelectedType by order.
 */
package com.solberel.snaildrawing.drawing

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.solberel.snaildrawing.R
import com.solberel.snaildrawing.common.SelectedType
import java.net.URLEncoder

/**
 * AI drawing from a prompt: the prompt with its word count, the model, quality, size and style
 * choices, publishing to the square, the price and balance, and the generate button. While a bill
 * is generated the dialog shows the view model's message; once the image position arrives, the
 * preview opens.
 */
@Composable
fun DrawingScreen(
    innerPadding: PaddingValues,
    toLoginScreen: () -> Unit,
    onNavMyDrawing: () -> Unit,
    onNavCommonQuestion: () -> Unit,
    onNavRecharge: () -> Unit,
    onNavImagePreview: (String, String) -> Unit,
    drawingViewModel: DrawingViewModel = viewModel()
) {
    val context = LocalContext.current
    val uiState by drawingViewModel.drawingUiState.collectAsState()
    // Kept as a State rather than unwrapped with by, so the click handlers below receive the State
    // object itself instead of a value fixed at composition.
    val customer = drawingViewModel.customer.collectAsState()

    // Keyed on Unit, so the three loads run once each time the screen enters composition,
    // including on every return to this tab.
    LaunchedEffect(Unit) {
        drawingViewModel.getPublishDiscount()
        drawingViewModel.getGoods()
        drawingViewModel.customerInfo()
    }
    // Position and prompt are encoded as BillListItemClick encodes them, each filling one path
    // segment of the preview route.
    if (uiState.imagePosition.isNotEmpty()) {
        // Runs again only when the position changes. Both values are URL-encoded first, so a
        // prompt such as cat & dog arrives as cat+%26+dog. Both are computed before clearDrawing
        // is called.
        LaunchedEffect(uiState.imagePosition) {
            onNavImagePreview(
                URLEncoder.encode(uiState.imagePosition, "UTF-8"),
                URLEncoder.encode(uiState.prompt, "UTF-8")
            )
            drawingViewModel.clearDrawing()
        }
    }
    // The dialog exists only while showGenerationDialog is true. Its close button goes through
    // closeGenerationDialog in the view model.
    if (uiState.showGenerationDialog) {
        GenerationDialog(
            message = uiState.message,
            onDismissRequest = GenerationDialogDismiss(drawingViewModel::closeGenerationDialog),
            onNavMyDrawing = GenerationDialogMyDrawings(onNavMyDrawing)
        )
    }

    // padding(innerPadding) comes before verticalScroll, so the bottom bar's space stays outside
    // the scrolled area. The 15 and 10 dp padding comes after it, so it sits inside and scrolls
    // with the content.
    Column(
        modifier = Modifier
            .padding(innerPadding)
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 15.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("提示语", Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
            // The colour follows isPromptOverLimit from the view model; the count is never
            // compared with the limit here.
            Text(
                "${uiState.wordCount}/${uiState.wordCountLimit}",
                color = if (uiState.isPromptOverLimit) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.outline,
                style = MaterialTheme.typography.labelMedium
            )
        }
        // When the prompt is within the limit, supportingText is null rather than an empty lambda,
        // which leaves out the supporting line.
        OutlinedTextField(
            value = uiState.prompt,
            onValueChange = DrawingScreenSetPrompt(drawingViewModel),
            modifier = Modifier
                .fillMaxWidth()
                .height(160.dp),
            textStyle = MaterialTheme.typography.bodyMedium,
            placeholder = ComposableSingletons.promptPlaceholder,
            supportingText = if (uiState.isPromptOverLimit) {
                { Text("超过${uiState.wordCountLimit}字数限制") }
            } else null,
            isError = uiState.isPromptOverLimit
        )
        // Labels map to SelectedType by position. For size, 1:1 is FIRST, 16:9 is SECOND and 9:16
        // is THIRD, while the two-label groups never produce THIRD.
        DrawingChoice("模型", listOf("标准模型", "长文模型"), uiState.modelSelected, DrawingScreenModelSelected(context, drawingViewModel))
        DrawingChoice("画质", listOf("标准", "高清"), uiState.qualitySelected, DrawingScreenQualitySelected(context, drawingViewModel))
        DrawingChoice("尺寸", listOf("1:1", "16:9", "9:16"), uiState.sizeSelected, DrawingScreenSizeSelected(context, drawingViewModel))
        DrawingChoice("风格", listOf("生动", "自然"), uiState.styleSelect, DrawingScreenStyleSelect(context, drawingViewModel))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("发布到广场", Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
            Switch(
                checked = uiState.isPublishSquare,
                onCheckedChange = DrawingScreenPublishSquare(context, drawingViewModel)
            )
        }
        // price stays null until getGoods has filled goods. With publishing on, a price of 10 and
        // a discount of 2 show 10, 2 and a payable 8.
        val price = uiState.goods?.price
        Text(
            text = when {
                price == null -> "价格：暂无"
                uiState.isPublishSquare -> "价格：$price 豆，发布到广场优惠 ${uiState.publishDiscount} 豆，实付 ${price - uiState.publishDiscount} 豆"
                else -> "价格：$price 豆"
            },
            style = MaterialTheme.typography.bodyMedium
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Reading customer.value here ties this text to the customer flow, so a new balance
            // recomposes it.
            Text("余额：${customer.value.balance} 豆", Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
            TextButton(onClick = DrawingScreenRechargeClick(context, toLoginScreen, onNavRecharge, customer)) {
                Text("充值")
            }
        }
        // Enabled only while isFinished holds, so the button can't be pressed again until the view
        // model sets it.
        ElevatedButton(
            onClick = DrawingScreenBillClick(context, toLoginScreen, drawingViewModel, customer),
            modifier = Modifier.fillMaxWidth(),
            enabled = uiState.isFinished,
            content = ComposableSingletons.generateButtonLabel
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Shares its content lambda with the dialog's My Drawing button, so both look the
            // same.
            TextButton(onClick = onNavMyDrawing, content = ComposableSingletons.myDrawingButtonContent)
            TextButton(onClick = onNavCommonQuestion) { Text("常见问题") }
        }
    }
}

/**
 * One chip per label, the labels taking SelectedType FIRST, SECOND and THIRD in order.
 */
@Composable
private fun DrawingChoice(
    title: String,
    labels: List<String>,
    selected: SelectedType,
    onSelected: (SelectedType) -> Unit
) {
    Column {
        Text(title, style = MaterialTheme.typography.titleSmall)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // zip stops at the shorter list, so a group shows at most as many chips as
            // SelectedType has entries. A chip is selected when its type equals selected.
            labels.zip(SelectedType.entries).forEach { (label, type) ->
                FilterChip(
                    selected = selected == type,
                    onClick = { onSelected(type) },
                    label = { Text(label) }
                )
            }
        }
    }
}

/**
 * Tapping outside does nothing, so the dialog stays until it is closed or generation ends.
 */
@Composable
private fun GenerationDialog(
    message: String,
    onDismissRequest: () -> Unit,
    onNavMyDrawing: () -> Unit
) {
    // AlertDialog never hides itself; it stays as long as the caller keeps composing it. Both
    // buttons act only through the callbacks passed in.
    AlertDialog(
        onDismissRequest = GenerationDialogNoOp,
        icon = {
            Image(
                painter = painterResource(R.drawable.generating_default),
                contentDescription = null,
                modifier = Modifier.size(60.dp)
            )
        },
        title = { Text(message, style = MaterialTheme.typography.bodyLarge) },
        text = { LinearProgressIndicator(Modifier.fillMaxWidth()) },
        confirmButton = { TextButton(onClick = onDismissRequest, content = ComposableSingletons.closeDialogButtonLabel) },
        dismissButton = { TextButton(onClick = onNavMyDrawing, content = ComposableSingletons.myDrawingButtonContent) }
    )
}
