/*
 * Shows the outcome of a photo-position prediction for a given photo uri. The screen puts the
 * content under a titled bar with a back action. The content parses the result string as a JSON
 * array of PhotoPositionResult. It shows the first element with the photo in a card, then lists
 * every other element under a heading for similar positions. A loading dialog that does not
 * dismiss itself and a light-theme preview are also defined.
 */
package com.solberel.snaildrawing.photoposition

import android.net.Uri
import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.unit.dp
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solberel.snaildrawing.common.Constants
import com.solberel.snaildrawing.common.TitleComponent
import com.solberel.snaildrawing.model.PhotoPositionResult
import com.solberel.snaildrawing.ui.theme.SnailDrawingTheme

@Composable
fun PhotoPositionPredictScreen(uri: Uri, result: String, onNavBack: () -> Unit) {
    // The inner padding is passed down so the content starts below the title bar, and the lambda's
    // second parameter is ignored.
    TitleComponent(title = "预测结果", onNavBack = onNavBack) { innerPadding, _ ->
        PhotoPositionPredictContent(uri, result, Modifier.padding(innerPadding))
    }
}


@Composable
fun PhotoPositionPredictContent(uri: Uri, result: String, modifier: Modifier) {
    Log.d(Constants.PHOTO_POSITION_PREDICT_LOG, "uri = $uri, result = ${Gson().toJson(result)}")
    // The anonymous TypeToken keeps the List element type, which Gson could not recover from a
    // plain List class.
    val typeToken = object : TypeToken<List<PhotoPositionResult>>() {}.type
    val photoPositionResultList = Gson().fromJson<List<PhotoPositionResult>>(result, typeToken).toMutableList()
    // The result must hold at least one element, or index 0 throws.
    val mainPhotoPositionResult = photoPositionResultList[0]
    // Removing by equality drops the first matching item, which is index 0, so the list now holds
    // only the similar positions.
    photoPositionResultList.remove(mainPhotoPositionResult)
    Surface(modifier = modifier) {
        // The scroll state is remembered, so the scroll position survives recomposition.
        val scrollState = rememberScrollState()
        Column(modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 15.dp, vertical = 0.dp)
            .verticalScroll(scrollState)) {
            // 提示信息
            Text(
                text = "说明：平台不保存照片及位置信息，如有需要，请自行保存",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )

            ElevatedCard(modifier = Modifier.padding(vertical = 10.dp)) {
                PhotoPositionInfoContent(uri, mainPhotoPositionResult)
            }
            Text(text = "相似位置：", style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 10.dp, bottom = 5.dp))
            photoPositionResultList.forEach {
                ElevatedCard(modifier = Modifier.padding(vertical = 5.dp).fillMaxWidth()) {
                    PhotoPositionItemContent(it)
                }
            }
        }
    }
}

/*
* 加载对话框
* */
@Composable
fun LoadingDialog() {
    // The empty dismiss handler means back presses and outside taps do not close it, so the caller
    // must stop composing it.
    Dialog(onDismissRequest = {}) {
        LoadingDialogContent()
    }
}

@Preview(name = "亮色主题")
@Composable
fun PhotoPositionPredictScreenPreview() {
    SnailDrawingTheme {
        PhotoPositionPredictScreenPreviewContent()
    }
}
