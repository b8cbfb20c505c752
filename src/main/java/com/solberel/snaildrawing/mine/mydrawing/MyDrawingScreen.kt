/*
 * Shows a paged list of Bill items that can be filtered by a start and an end date. Each date
 * bound has its own picker dialog, and a bottom sheet saves a row's image; spinner and empty-state
 * views cover loading and no results. MyDrawingContent collects MineViewModel's page flow and UI
 * state. Confirming a date writes its string and millis into that state, which refreshes the list
 * when the range is valid. The paging refresh state is copied back into the view model as a
 * loading flag, which drives the spinner and the empty image.
 */
package com.solberel.snaildrawing.mine.mydrawing

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey

import com.solberel.snaildrawing.R
import com.solberel.snaildrawing.common.BottomSheetComponent
import com.solberel.snaildrawing.common.TitleComponent
import com.solberel.snaildrawing.mine.MineViewModel
import com.solberel.snaildrawing.model.Bill

import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Wraps the content in TitleComponent, which supplies the inner padding and the snackbar host that
 * the content uses for its error messages.
 */
@Composable
fun MyDrawingScreen(onNavBack: () -> Unit, toImagePreviewScreen: (String?, String?) -> Unit) {

    TitleComponent(
        title = "我的作图",
        onNavBack = onNavBack
    ) { padding, snackBarHostState ->

        MyDrawingContent(
            modifier = Modifier.padding(padding),
            snackBarHostState = snackBarHostState,
            toImagePreviewScreen = toImagePreviewScreen,
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyDrawingContent(
    modifier: Modifier = Modifier,
    snackBarHostState: SnackbarHostState,
    toImagePreviewScreen: (String?, String?) -> Unit,
    mineViewModel: MineViewModel = viewModel()
) {
    // One picker state is shared by both dialogs, and the selectable years are limited to 2024
    // through 2030. A day picked in one dialog therefore stays selected when the other dialog
    // opens, unless a click handler overwrites it.
    val datePickerState = rememberDatePickerState(yearRange = 2024..2030)
    val lazyPagingItems = mineViewModel.billPageFlow.collectAsLazyPagingItems()

    // Runs on every recomposition and mirrors the paging refresh state into the view model's
    // loading flag. That flag is read back below to drive the spinner and to hide the empty-state
    // image.
    when (lazyPagingItems.loadState.refresh) {
        is LoadState.Loading -> mineViewModel.updateMyDrawingLoading(true)
        is LoadState.Error -> {
            // Reads refresh again and casts it to get the message. The message keys the effect
            // below, so a new error text shows the snackbar again, while the same message stays
            // quiet for as long as the error persists.
            val errorMsg = (lazyPagingItems.loadState.refresh as LoadState.Error).error.message
            mineViewModel.updateMyDrawingLoading(false)

            LaunchedEffect(errorMsg) {
                snackBarHostState.showSnackbar(
                    "加载失败，请重试！",
                    withDismissAction = true,
                )
            }
        }
        else -> mineViewModel.updateMyDrawingLoading(false)
    }
    // These values are collected from the view model, so setting the loading flag above and
    // confirming a date both come back here as new state.
    val isLoading = mineViewModel.isMyDrawingLoading.collectAsState()
    val uiState = mineViewModel.myDrawingUiState.collectAsState()

    // Once a date filter is set, reload the list whenever it changes, unless the range is inverted
    if (uiState.value.startDateMillis > 0 || uiState.value.endDateMillis > 0) {
        // When both bounds are set and the start is after the end, only the warning is shown and
        // the list is not refreshed. For example, a start of 2024-06-10 and an end of 2024-06-01
        // lands in this branch.
        if (uiState.value.startDateMillis > 0 && uiState.value.endDateMillis > 0 && uiState.value.startDateMillis > uiState.value.endDateMillis) {
            // Keyed by Unit, so the warning shows once each time this branch enters composition,
            // not on every recomposition while the range stays inverted.
            LaunchedEffect(Unit) {
                snackBarHostState.showSnackbar("开始时间不能大于结束时间！", withDismissAction = true)
            }
        }else {
            // Keyed by the date strings rather than the millis. When this branch first enters
            // composition, both effects start and each one calls refresh. After that, each effect
            // reruns only when its own date string changes.
            LaunchedEffect(uiState.value.startDate) {
                lazyPagingItems.refresh()
            }

            LaunchedEffect(uiState.value.endDate) {
                lazyPagingItems.refresh()
            }
        }
    }

    if (uiState.value.openStartDateDialog) {
        OpenDatePickerDialog(
            datePickerState,
            onDismiss = { mineViewModel.updateMyDrawingUiState(openStartDateDialog = false) },
            onConfirm = { millis, dateString ->
                mineViewModel.updateMyDrawingUiState(
                    startDate = dateString,
                    startDateMillis = millis,
                    openStartDateDialog = false
                )
            })
    }

    if (uiState.value.openEndDateDialog) {
        OpenDatePickerDialog(
            datePickerState,
            onDismiss = { mineViewModel.updateMyDrawingUiState(openEndDateDialog = false) },
            onConfirm = { millis, dateString ->
                mineViewModel.updateMyDrawingUiState(
                    endDate = dateString,
                    endDateMillis = millis,
                    openEndDateDialog = false
                )
            })
    }

    val coroutineScope = rememberCoroutineScope()
    val sheetState = rememberModalBottomSheetState()
    val showBottomSheet = remember { mutableStateOf(false) }
    val isImageDownloading = mineViewModel.isImageDownloading.collectAsState()
    // Holds the string passed by onSaveImageClick. The State object itself, not its value, is
    // handed to saveImageTask.
    var currentImagePosition = remember { mutableStateOf<String?>("") }
    val feedback = LocalHapticFeedback.current
    val context = LocalContext.current

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Each click opens its dialog, then preloads the shared picker with the saved bound if one
        // exists. If that bound was never set, the picker keeps whatever was selected last, which
        // may be the other bound.
        SearchConditionComponent(
            uiState.value.startDate,
            uiState.value.endDate,
            onStartDateClick = {
                mineViewModel.updateMyDrawingUiState(openStartDateDialog = true)
                if (uiState.value.startDateMillis > 0) {
                    datePickerState.selectedDateMillis = uiState.value.startDateMillis
                }
            },
            onEndDateClick = {
                mineViewModel.updateMyDrawingUiState(openEndDateDialog = true)
                if (uiState.value.endDateMillis > 0) {
                    datePickerState.selectedDateMillis = uiState.value.endDateMillis
                }
            }
        )

        // A save request from a row gives haptic feedback, opens the bottom sheet and stores the
        // row's string for the save button to use later.
        BillListComponent(
            lazyPagingItems,
            onSaveImageClick = {
                feedback.performHapticFeedback(HapticFeedbackType.LongPress)
                showBottomSheet.value = true
                currentImagePosition.value = it
            },
            toImagePreviewScreen = toImagePreviewScreen
        )

        // The empty-state image appears only when there are no items and no refresh is running.
        // During loading the spinner is shown instead.
        if (lazyPagingItems.itemCount == 0 && !isLoading.value) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Image(
                    painter = painterResource(id = R.drawable.no_data),
                    contentDescription = "",
                    modifier = Modifier.size(200.dp, 200.dp),
                    contentScale = ContentScale.Crop
                )
            }
        }
        if (showBottomSheet.value) {

            BottomSheetComponent(
                sheetState,
                onDismissRequest = { showBottomSheet.value = false },
                saveButtonClick = {
                    if (!currentImagePosition.value.isNullOrEmpty()) {
                        showBottomSheet.value = false
                        // The save runs in the composition's coroutine scope, so it is cancelled
                        // if this content leaves composition. The State holder itself is passed,
                        // so the task reads whatever string is current when it runs.
                        coroutineScope.launch {
                            saveImageTask(mineViewModel, context, currentImagePosition)
                        }
                    }
                })
        }
    }
    // Shown while either the list refresh or an image download is in progress.
    if (isLoading.value || isImageDownloading.value) {
        Box(modifier = Modifier.fillMaxSize(), Alignment.Center) {
            CircularProgressIndicator(
                modifier = Modifier.width(64.dp),
                color = MaterialTheme.colorScheme.secondary,
                trackColor = MaterialTheme.colorScheme.surfaceVariant,
            )
        }
    }
}

/**
 * Stateless row that shows the two date strings and forwards clicks. Opening the dialogs and
 * storing the picked dates happen in the caller.
 */
@Composable
fun SearchConditionComponent(
    startDate: String, endDate: String,
    onStartDateClick: () -> Unit,
    onEndDateClick: () -> Unit
) {

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.Top
    ) {
        // Both buttons use weight 1, so they split the row width equally. The end padding leaves a
        // 10 dp gap between them.
        OutlinedButton(
            modifier = Modifier
                .weight(1f)
                .padding(end = 10.dp),
            onClick = { onStartDateClick() }
        ) {
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = startDate,
                    modifier = Modifier.padding(end = 5.dp),
                    style = MaterialTheme.typography.labelMedium
                )
                Icon(imageVector = Icons.Outlined.CalendarMonth, contentDescription = "")
            }
        }
        OutlinedButton(
            modifier = Modifier.weight(1f),
            onClick = { onEndDateClick() }) {

            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = endDate, modifier = Modifier.padding(end = 5.dp),
                    style = MaterialTheme.typography.labelMedium
                )
                Icon(imageVector = Icons.Outlined.CalendarMonth, contentDescription = "")
            }
        }
    }
}

@Composable
fun BillListComponent(
    lazyPagingItems: LazyPagingItems<Bill>,
    onSaveImageClick: (String?) -> Unit,
    toImagePreviewScreen: (String?, String?) -> Unit
) {
    LazyColumn {

        // Items are keyed by bill id so each row keeps its state across page loads and refreshes.
        // LazyColumn requires keys to be unique, so a duplicate id throws.
        items(count = lazyPagingItems.itemCount, key = lazyPagingItems.itemKey(BillListIdSelector)) {
            // The card receives the whole paging list and the index rather than a single item, so
            // reading the row's Bill happens inside the card.
            BillListCardItem(lazyPagingItems, it, toImagePreviewScreen, onSaveImageClick)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OpenDatePickerDialog(
    datePickerState: DatePickerState,
    onDismiss: () -> Unit,
    onConfirm: (Long, String) -> Unit
) {
    // derivedStateOf only signals a change when the selection flips between null and non-null, not
    // when the user moves from one day to another.
    val state = remember {
        derivedStateOf { datePickerState.selectedDateMillis != null }
    }
    DatePickerDialog(
        onDismissRequest = { onDismiss() },
        confirmButton = {
            TextButton(
                enabled = state.value,
                onClick = {
                    if (datePickerState.selectedDateMillis != null) {
                        // The value was null-checked just before, and the same millis are passed
                        // both raw and formatted. Their callers store both values: the millis are
                        // used for the range check and to preload the picker, the string for
                        // display and as the refresh key.
                        onConfirm(
                            datePickerState.selectedDateMillis!!,
                            datePickerState.selectedDateMillis!!.convToDate()
                        )
                    }
                }) {
                ComposableSingletons.confirmButtonLabel(this)
            }
        },
        dismissButton = {
            TextButton(onClick = { onDismiss() }, content = ComposableSingletons.cancelButtonLabel)
        }
    ) { DatePicker(state = datePickerState, title = ComposableSingletons.datePickerTitle, showModeToggle = false) }
}

/**
 * The picker gives the chosen day as midnight UTC, so the day is formatted in UTC, as yyyy-MM-dd.
 */
fun Long.convToDate(): String {
    // Locale.US fixes the digit characters and the pattern output regardless of the device locale.
    val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    // Without UTC, midnight-UTC values can fall on the previous day. For example, 1717200000000 is
    // 2024-06-01 00:00 UTC and formats here as 2024-06-01, but in a UTC-5 zone it would read
    // 2024-05-31.
    format.timeZone = TimeZone.getTimeZone("UTC")
    return format.format(Date(this))
}
