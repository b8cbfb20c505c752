/*
 * Shows a paged two-column grid of square images with pull-to-refresh, the app's version-update
 * dialogs, and a full-screen preview dialog where an image can be zoomed, panned and saved through
 * a long-press bottom sheet. Paging items come from squarePageFlow, and their refresh load state
 * is copied into the view model's loading flag, which then drives the spinner and the empty-list
 * picture. currentImage and showImagePreview are shared between the grid items and the preview. In
 * the preview, the offset and zoom state holders are shared by all gesture handlers, the animated
 * offset and the graphics layer.
 */
package com.solberel.snaildrawing.square

import android.widget.Toast
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateIntOffsetAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.Surface
import androidx.compose.material3.pulltorefresh.PullToRefreshContainer
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import com.solberel.snaildrawing.R
import com.solberel.snaildrawing.common.BottomSheetComponent
import com.solberel.snaildrawing.model.SquareImage
import com.solberel.snaildrawing.version.DownloadApkDialog
import com.solberel.snaildrawing.version.VersionDialogViewModel
import com.solberel.snaildrawing.version.VersionUpdateDialog
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

@Composable
fun SquareScreen(
    innerPadding: PaddingValues,
    squareViewModel: SquareViewModel = viewModel(),
    versionDialogViewModel: VersionDialogViewModel = viewModel()
) {
    // The same context is used for the error Toast, versionUpdate, checkVersion and
    // saveSquareImage.
    val context = LocalContext.current
    //观察版本更新界面状态
    val versionUiState by versionDialogViewModel.versionUiState.collectAsState()
    // 检查新版本（当有新版本且未打开新版本弹出框）
    if (versionUiState.hasNewVersion && !versionUiState.isNewVersionPop) {
        // The trailing lambda is the confirm action and hands the context to versionUpdate;
        // dismissing only closes this dialog.
        VersionUpdateDialog(
            version = versionDialogViewModel.getVersion(),
            onDismiss = { versionDialogViewModel.closeSquareVersionUpdateDialog() }
        ) { versionDialogViewModel.versionUpdate(context) }
    }
    // 检查新版本下载后，弹出下载安装窗口
    if (versionUiState.isVersionUpdate) {
        // Progress and tips come from the same collected versionUiState, so the dialog recomposes
        // as the download advances; the trailing lambda closes it.
        DownloadApkDialog(
            downloadProgress = versionUiState.downloadProgress,
            downloadTips = versionUiState.downloadTips,
        ) { versionDialogViewModel.closeDownloadApkDialog() }
    }
    // 界面状态加载
    val squarePage = squareViewModel.squarePageFlow.collectAsLazyPagingItems()
    // The save coroutine runs in this scope, so it is cancelled if SquareScreen leaves
    // composition.
    val scope = rememberCoroutineScope()
    // With skipPartiallyExpanded false the sheet may rest half-expanded; the same instance is
    // passed to ImagePreview and to saveSquareImage.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = false
    )
    //是否需要弹出底部弹窗
    var showBottomSheet by remember { mutableStateOf(false) }
    //振动反馈
    val hapticFeedback = LocalHapticFeedback.current
    //根据图片尺寸生成两列布局
    val lazyStaggeredGridState = rememberLazyStaggeredGridState()

    // 增强的状态处理
    val pagingStateHolder = squarePage.loadState.refresh
    // This runs on every recomposition and writes the loading flag each time; only the refresh
    // state is checked, so append load states never change the flag here.
    when (pagingStateHolder) {
        is LoadState.Loading -> {
            // 加载中显示指示器
            squareViewModel.updateSquareLoading(true)
        }

        is LoadState.NotLoading -> {
            // 加载完成隐藏指示器
            squareViewModel.updateSquareLoading(false)
        }

        is LoadState.Error -> {
            // The flag is cleared before the toast so the centered spinner does not stay up after
            // a failed load.
            squareViewModel.updateSquareLoading(false)
            // 错误状态显示错误提示
            val error = pagingStateHolder.error.message
            // 显示错误提示
            LaunchedEffect(error) {
                // Keyed on the message, the toast fires once when the Error branch enters
                // composition or the message changes, not on every recomposition.
                Toast.makeText(context, "加载失败，请重试！", Toast.LENGTH_SHORT).show()
            }
        }
    }

    //是否加载图片预览
    val showImagePreview = remember { mutableStateOf(false) }
    // A default SquareImage holds the place until a grid item is clicked.
    val currentImage = remember { mutableStateOf(SquareImage()) }
    // 观察加载状态
    val isSquareLoading by squareViewModel.isSquareLoading().collectAsState()
    // Passed to ImagePreview as downloading so a spinner covers the preview while a save is in
    // progress.
    val isImageDownloading by squareViewModel.isImageDownloading().collectAsState()

    // 图片预览
    if (showImagePreview.value) {
        // 预览图片的相关操作
        ImagePreview(
            squareImage = currentImage.value,
            showBottomSheet = showBottomSheet,
            sheetState = sheetState,
            // 关闭预览
            onDismissRequest = { showImagePreview.value = false },
            // 触发长按事件
            imageOnLongPress = {
                // 1. 振动反馈
                hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                // 2. 触发弹出底部弹窗
                showBottomSheet = true
            },
            // 触发保存图片的ui状态和下载
            imageOnSaveButtonClick = { // 3.退出底部弹窗
                scope.launch {
                    // saveSquareImage suspends; the completion handler below runs when it returns
                    // and also if the scope cancels it.
                    saveSquareImage(
                        sheetState,
                        squareViewModel,
                        context,
                        currentImage
                    )
                }.invokeOnCompletion {
                    // showBottomSheet is cleared only when the sheet has actually become hidden;
                    // if it is still visible the flag stays true and the sheet remains composed.
                    if (!sheetState.isVisible) {
                        //2.关闭底部弹窗
                        showBottomSheet = false
                    }
                }
            },
            // 关闭底部弹窗
            bottomSheetOnDismissRequest = { showBottomSheet = false },
            downloading = isImageDownloading
        )
    }
    // verticalOffset of this state is in pixels and follows the user's pull.
    val state = rememberPullToRefreshState()
    // Used to turn the pull offset into dp, e.g. a 150 px pull at density 3 moves the grid down by
    // 50.dp.
    val density = LocalDensity.current.density

    // 使用动画平滑过渡
    val animatedHeight by animateDpAsState(
        targetValue = (state.verticalOffset / density).dp,
        label = ""
    )
    // 初始化是刷新页面
    LaunchedEffect(Unit) {
        // startRefresh sets isRefreshing, so the block below reloads the list on first entry; the
        // version check also runs once per entry.
        state.startRefresh()
        versionDialogViewModel.checkVersion(context, false)
    }
    if (state.isRefreshing) {
        // squarePage.refresh only starts a reload and returns, so endRefresh hides the pull
        // indicator right away; progress is then shown by the isSquareLoading spinner.
        LaunchedEffect(state) {
            // 刷新内容
            squarePage.refresh()
            //关闭刷新状态
            state.endRefresh()
        }
    }
    // Fills the screen with the theme background behind the grid.
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background // 确保背景颜色一致
    ) {
        //广场列表
        Box(
            modifier = Modifier
                // 绑定滚动连接
                .nestedScroll(state.nestedScrollConnection)
                // 底部-导航栏高度
                .padding(bottom = innerPadding.calculateBottomPadding()),
            contentAlignment = Alignment.Center,
        ) {
            // The grid is drawn after this container, so the indicator shows only in the gap
            // opened when the grid is offset down by the pull.
            PullToRefreshContainer(
                state = state,
                modifier = Modifier.align(Alignment.TopCenter),
                indicator = { pullRefreshState ->
                    PullToRefreshDefaults.Indicator(state = pullRefreshState)
                },
                containerColor = MaterialTheme.colorScheme.surfaceContainer
            )
            // Two fixed columns; items keep their own heights and fill whichever column is
            // shorter.
            LazyVerticalStaggeredGrid(
                columns = StaggeredGridCells.Fixed(2),
                modifier = Modifier
                    .fillMaxSize()
                    //开启内容尺寸动画
                    .animateContentSize()
                    .padding(
                        start = 10.dp,
                        // 顶部padding，包含状态栏高度
                        top = innerPadding.calculateTopPadding(),
                        end = 10.dp,
                        bottom = 1.dp
                    )
                    .offset(0.dp, animatedHeight),
                state = lazyStaggeredGridState,
                verticalItemSpacing = 10.dp,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // A click on an image makes it currentImage and opens the preview.
                squareItems(squarePage, currentImage, showImagePreview)
            }

            // Checking the loading flag keeps the no-data picture from flashing during the first
            // load, when itemCount is still 0.
            if (squarePage.itemCount == 0 && !isSquareLoading) {
                Image(
                    painter = painterResource(R.drawable.no_data),
                    contentDescription = "",
                    modifier = Modifier.size(200.dp),
                    contentScale = ContentScale.Crop
                )
            }
            // Centered over the grid by the Box's contentAlignment.
            if (isSquareLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.width(64.dp),
                    color = MaterialTheme.colorScheme.secondary,
                    trackColor = MaterialTheme.colorScheme.surfaceVariant,
                )
            }
        }
    }
}

/**
 * Full-width dialog that shows one image in a card; gestures on the surrounding Box move and scale
 * the card, and a long press lets the caller open the save sheet.
 */
@Composable
fun ImagePreview(
    squareImage: SquareImage,
    showBottomSheet: Boolean,
    sheetState: SheetState,
    onDismissRequest: () -> Unit,
    imageOnLongPress: () -> Unit,
    imageOnSaveButtonClick: () -> Unit,
    bottomSheetOnDismissRequest: () -> Unit,
    downloading: Boolean = false
) {
    // Remembered inside ImagePreview, so pan and zoom return to their start values each time the
    // preview is reopened.
    val offset = remember { mutableStateOf(Offset.Zero) }
    val zoom = remember { mutableFloatStateOf(1f) }
    // The target is the pan offset multiplied by the zoom and rounded to pixels, e.g. offset (10,
    // -4) at zoom 2.5 gives (25, -10); changes are animated rather than applied at once.
    val animatedOffset = animateIntOffsetAsState(
        targetValue = IntOffset(
            x = (offset.value.x * zoom.floatValue).roundToInt(),
            y = (offset.value.y * zoom.floatValue).roundToInt()
        ),
        label = "offset"
    )
    // usePlatformDefaultWidth false lets the dialog span the whole screen width instead of the
    // platform's default dialog width.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // Both handlers are keyed on Unit, so recomposition does not restart them; they receive
        // the state holders themselves and so always work on the current values.
        Box(
            modifier = Modifier
                .pointerInput(Unit) {
                    detectImageTransform(offset, zoom)
                }
                .pointerInput(Unit) {
                    detectImageTaps(offset, zoom, imageOnLongPress, onDismissRequest)
                },
            contentAlignment = Alignment.Center
        ) {
            // The offset modifier comes before graphicsLayer, so the card is first moved by the
            // animated offset and then the layer transform from zoom is applied.
            ElevatedCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(PaddingValues(horizontal = 20.dp))
                    .offset(ImagePreviewOffset(animatedOffset))
                    .pointerInput(Unit) {
                        // Receives the same zoom and offset holders as the outer handlers, so
                        // anything it changes also changes the animated target above.
                        awaitImageZoomReset(zoom, offset)
                    }
                    .graphicsLayer(ImagePreviewGraphicsLayer(zoom)),
                elevation = CardDefaults.cardElevation(
                    defaultElevation = 1.dp
                ),
            ) {
                // The card content depends only on the image passed in.
                ImagePreviewColumnContent(squareImage)
            }
            // 弹出底部菜单
            if (showBottomSheet) {
                // The sheet is composed inside the dialog's Box, so it shows above the preview
                // instead of behind the dialog.
                BottomSheetComponent(
                    sheetState = sheetState,
                    onDismissRequest = bottomSheetOnDismissRequest,
                    saveButtonClick = imageOnSaveButtonClick
                )
            }
            // Drawn last, so the spinner sits centered on top of the card and the sheet.
            if (downloading) {
                // 加载动画：圆形进度条
                CircularProgressIndicator(
                    modifier = Modifier.width(64.dp),
                    color = MaterialTheme.colorScheme.primary,
                    trackColor = MaterialTheme.colorScheme.onPrimary,
                )
            }
        }
    }
}
