/*
 * Shows one remote image full screen on a dark background, loaded from Constants.OSS_ADDRESS
 * joined with the position string, with its prompt as selectable text at the bottom.
 * ImagePreviewScreen wraps the content in TitleComponent and passes down the inner padding so the
 * prompt sits above the bottom inset. Inside ImagePreviewContent, offset and zoom are remembered
 * state shared by several pointerInput handlers and read by the offset and graphicsLayer
 * modifiers. A double tap resets both values, and a long press opens BottomSheetComponent, whose
 * save action launches mineViewModel.saveImage while isImageDownloading drives a progress
 * indicator.
 */
package com.solberel.snaildrawing.mine.mydrawing

import androidx.compose.animation.core.animateIntOffsetAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.solberel.snaildrawing.common.BottomSheetComponent
import com.solberel.snaildrawing.common.Constants
import com.solberel.snaildrawing.common.TitleComponent
import com.solberel.snaildrawing.mine.MineViewModel
import com.solberel.snaildrawing.ui.theme.SnailDrawingTheme
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * 图片预览界面
 *
 * @param position 图片位置名称
 * @param onNavBack 返回导航回调
 */
@Composable
fun ImagePreviewScreen(
    position: String,
    prompt: String,
    onNavBack: () -> Unit
) {
    // The second lambda parameter from TitleComponent is ignored, and only the bottom value of
    // innerPadding is used further down.
    TitleComponent(
        title = "图片预览",
        containerColor = MaterialTheme.colorScheme.background,
        titleContentColor = MaterialTheme.colorScheme.scrim,
        actionIconContentColor = MaterialTheme.colorScheme.background,
        onNavBack = onNavBack
    ) { innerPadding, _ ->
        ImagePreviewContent(
            position = position,
            prompt = prompt,
            innerPadding = innerPadding
        )
    }
}

/**
 * mineViewModel defaults to viewModel(), so it comes from the nearest ViewModelStoreOwner; both
 * the download flag and the save call go through it.
 */
@Composable
fun ImagePreviewContent(
    position: String,
    prompt: String,
    innerPadding: PaddingValues,
    mineViewModel: MineViewModel = viewModel()
) {
    // This scope is used only to launch the save from the bottom sheet.
    val coroutineScope = rememberCoroutineScope()
    // 滚动状态
    val scrollState = rememberScrollState()

    // sheetState is remembered here, outside the showBottomSheet branch, so it is kept while the
    // sheet is opened and closed again.
    val sheetState = rememberModalBottomSheetState()
    // Only a long press on the image sets this to true, and either dismissing the sheet or
    // pressing save sets it back to false.
    var showBottomSheet by remember { mutableStateOf(false) }

    // Collected as Compose state, so each change from the view model recomposes this content and
    // shows or hides the progress indicator.
    val isDownloading by mineViewModel.isImageDownloading.collectAsState()

    // Gives the long-press haptic pulse just before the sheet opens.
    val haptic = LocalHapticFeedback.current
    // 获取上下文
    val context = LocalContext.current
    // 偏移像素
    var offset by remember { mutableStateOf(Offset.Zero) }
    // 图片缩放比例
    var zoom by remember { mutableFloatStateOf(1f) }
    // 图片偏移像素平滑动画
    val animateOffset by animateIntOffsetAsState(
        targetValue = IntOffset(
            (offset.x * zoom).roundToInt(),
            (offset.y * zoom).roundToInt(),
        ),
        label = "offset"
    )
    // Double tapping the outer box clears offset and zoom, the same as the image's own double-tap
    // handler.
    val modifier = Modifier
        .fillMaxSize()
        .background(MaterialTheme.colorScheme.scrim)
        .pointerInput(Unit) {
            detectTapGestures(
                onDoubleTap = {
                    offset = Offset.Zero
                    zoom = 1f
                }
            )
        }
    Box(
        modifier = modifier,
        contentAlignment = Alignment.BottomStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Center,  // 垂直居中
            horizontalAlignment = Alignment.CenterHorizontally //水平居中
        ) {
            // The image offset is animateOffset, which is the raw pan scaled by zoom and rounded.
            // For example, a pan of (10, -4) px at zoom 2 gives a target of IntOffset(20, -8), and
            // animateIntOffsetAsState eases toward it. The offset modifier runs before
            // graphicsLayer, so the layer only scales the image.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data("${Constants.OSS_ADDRESS}$position")
                    .crossfade(500)
                    .build(),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .offset { animateOffset }
                    // The offset above moves the image; the layer only scales it.
                    .graphicsLayer(
                        scaleX = zoom,
                        scaleY = zoom,
                    )
                    // 图片手势按压监听
                    .pointerInput(Unit) {
                        // This handler and the transform handler below run in separate
                        // pointerInput blocks on the same image, so taps and pinches are detected
                        // independently.
                        detectTapGestures(
                            onDoubleTap = {
                                offset = Offset.Zero
                                zoom = 1f
                            },
                            onLongPress = {
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                showBottomSheet = true
                            }
                        )
                    }
                    // 图片拖动与缩放手势监听
                    .pointerInput(Unit) {
                        // pan and z are deltas for each event, so pan adds to offset and z
                        // multiplies zoom. Two pinch events of 1.1 give a zoom of 1.21. Zoom has
                        // no clamp, and the rotation and centroid values are discarded.
                        detectTransformGestures { _, pan, z, _ ->
                            offset += pan
                            zoom *= z
                        }
                    }
                    // 手指抬起事件监听
                    .pointerInput(Unit) {
                        // The check runs once at the start of each gesture, before waiting for the
                        // pointer to lift. A drag made while zoom is 1 therefore stays in place
                        // until the next gesture begins. The test is an exact float equality,
                        // which is true at first and after a double-tap reset.
                        awaitEachGesture {
                            // 未缩放时复位偏移
                            if (zoom == 1f) {
                                offset = Offset.Zero
                            }
                            waitForUpOrCancellation()
                        }
                    },
                contentScale = ContentScale.FillWidth,
            )
            // The indicator is placed below the image in the centred column and is shown only
            // while the view model reports a download in progress.
            if (isDownloading) {
                CircularProgressIndicator(
                    modifier = Modifier.width(64.dp),
                    color = MaterialTheme.colorScheme.primary,
                    trackColor = MaterialTheme.colorScheme.onPrimary,
                )
            }
        }
        // 文字可选择并且不触发点击事件
        SelectionContainer(
            modifier = Modifier.clickable(onClick = {})
        ) {
            // The bottom padding is the scaffold's bottom inset plus 15 dp, and the Box's
            // BottomStart alignment anchors the prompt to the lower left corner.
            Text(
                text = prompt,
                modifier = Modifier
                    .padding(
                        start = 10.dp,
                        end = 10.dp,
                        bottom = innerPadding.calculateBottomPadding() + 15.dp
                    ),
                color = MaterialTheme.colorScheme.onPrimary,
                overflow = TextOverflow.Visible,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // BottomSheet弹出框
        if (showBottomSheet) {
            // The sheet is composed only while showBottomSheet is true. Dismissing it just clears
            // the flag, while save clears the flag and then starts the download.
            BottomSheetComponent(
                sheetState = sheetState,
                onDismissRequest = {
                    showBottomSheet = false
                },
                saveButtonClick = {
                    showBottomSheet = false
                    coroutineScope.launch {
                        // Save uses the same URL the image was loaded from. The coroutine belongs
                        // to the scope from rememberCoroutineScope, which is cancelled when this
                        // content leaves composition.
                        mineViewModel.saveImage(
                            context,
                            "${Constants.OSS_ADDRESS}$position"
                        )
                    }
                }
            )
        }
    }
}
