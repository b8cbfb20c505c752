/*
 * Renders a feedback form inside a title bar, with all its state read from
 * MineViewModel.feedbackUiState. Typed text goes to the model through onFeedbackValueChanged, and
 * the submit button calls feedbackSubmit. The model's flags then drive snackbars and a loading
 * indicator on recomposition. The form only reads these flags and never clears them, so resetting
 * them is up to the model.
 */
package com.solberel.snaildrawing.mine.feedback

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.solberel.snaildrawing.common.TitleComponent
import com.solberel.snaildrawing.mine.MineViewModel
import kotlinx.coroutines.launch

/**
 * 用户反馈页面
 */
@Composable
fun FeedbackScreen(onNavBack: () -> Unit) {
    TitleComponent("投诉举报", onNavBack = onNavBack, content = feedbackContent) //1.标题栏
}


/**
 * The caller supplies the snackbar host, so messages appear in its scaffold. The model defaults to
 * viewModel(), which returns the MineViewModel scoped to the current owner.
 */
@Composable
fun FeedBackContent(
    modifier: Modifier = Modifier,
    snackBarHostState: SnackbarHostState,
    model: MineViewModel = viewModel()
) {
    // This scope belongs to the composition and is used only in the click handler, where
    // LaunchedEffect cannot be called.
    val coroutineScope = rememberCoroutineScope()
    // Each new emission recomposes this function, and the flag checks below are evaluated again.
    val state = model.feedbackUiState.collectAsState()
    if (state.value.isExceedWordCount) {
        // Keyed on Unit, the effect starts once when the flag becomes true and is cancelled when
        // it turns false. It does not replay while the flag stays true across recompositions.
        LaunchedEffect(Unit) {
            snackBarHostState.showSnackbar("超过500字数限制", withDismissAction = true)
        }
    }
    // Same pattern as above: the success message shows once each time isSubmitSuccess goes from
    // false to true.
    if (state.value.isSubmitSuccess) {
        LaunchedEffect(Unit) {
            snackBarHostState.showSnackbar("提交成功", withDismissAction = true)
        }
    }
    if (state.value.isSubmitFail) {
        // Reset by the next submit, so each failure is announced.
        LaunchedEffect(Unit) {
            snackBarHostState.showSnackbar("提交失败，请稍后重试", withDismissAction = true)
        }
    }
    // imePadding comes before verticalScroll, so the scrollable area shrinks above the keyboard
    // and the field can be scrolled into view.
    Column(
        modifier = modifier
            .fillMaxSize()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 15.dp, vertical = 15.dp),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "客服电话：10000000000（周一至周五 9:00~17:00）",
            modifier = Modifier.padding(bottom = 15.dp),
            style = MaterialTheme.typography.labelMedium
        )
        // The field shows the model's stored text rather than the raw keystroke, so whatever
        // onFeedbackValueChanged keeps is what is displayed.
        OutlinedTextField(
            value = state.value.feedbackValue,
            onValueChange = { text ->
                model.onFeedbackValueChanged(text)
            }, //监听输入框文字的变化
            modifier = Modifier.height(220.dp)
                .fillMaxWidth()
                .background(
                    color = MaterialTheme.colorScheme.surfaceContainer,
                    shape = MaterialTheme.shapes.medium
                ),
            readOnly = false,
            textStyle = MaterialTheme.typography.bodyMedium,
            placeholder = {
                Text(
                    text = "请输入反馈内容，最多500字……",
                    style = MaterialTheme.typography.bodySmall,
                )
            },
            isError = false, //是否处于错误状态
            singleLine = false, //文本框是否只允许输入一行
            shape = MaterialTheme.shapes.medium
        )
        // The button is disabled while isSubmit is true, so a further click cannot start a second
        // submit during one in progress.
        ElevatedButton(
            onClick = {
                if (state.value.feedbackValue.isEmpty()){
                    // onClick is not composable, so the snackbar is launched in the remembered
                    // scope instead of a LaunchedEffect.
                    coroutineScope.launch {
                        snackBarHostState.showSnackbar("内容不可为空", withDismissAction = true)
                    }
                    // This returns only from the click lambda, which skips feedbackSubmit. isEmpty
                    // blocks only zero-length text, so whitespace-only input still reaches the
                    // model.
                    return@ElevatedButton
                }
                model.feedbackSubmit()
            },
            modifier = Modifier
                .fillMaxWidth()
                .width(50.dp)
                .padding(vertical = 15.dp),
            enabled = !state.value.isSubmit,
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
            content = { Text("提交") }
        )
    }
    // This is emitted after the form and only while isSubmit is true, so it disappears once the
    // model clears that flag.
    if (state.value.isSubmit){
        Box(
            modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center
        ){
            // No progress value is passed, so the indicator spins indefinitely rather than showing
            // a fraction.
            CircularProgressIndicator(
                modifier = Modifier.width(64.dp),
                color = MaterialTheme.colorScheme.secondary,
                trackColor = MaterialTheme.colorScheme.surfaceVariant
            )
        }
    }
}
