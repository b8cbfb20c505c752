/*
 * Lets the user pick an image, shows their balance and the price, and asks PhotoPositionViewModel
 * to create a bill, then opens the result route once a bill arrives. PhotoPositionScreen builds
 * the scaffold (back button, help action and a snackbar host) and hands the snackbar host state to
 * PhotoPositionContent. PhotoPositionContent reads the view model's customer and
 * photoPositionUiState flows and sends picks to selectPhoto and button taps to createBill. While
 * isLoading is true it shows PredictingDialog; once bills turns non-null it calls clear() and
 * navigates with the photo URI and the bills serialised as JSON.
 */
package com.solberel.snaildrawing.photoposition

import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.AddPhotoAlternate
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.rememberAsyncImagePainter
import com.google.gson.Gson
import com.solberel.snaildrawing.common.Constants
import com.solberel.snaildrawing.common.Route
import com.solberel.snaildrawing.ui.theme.SnailDrawingTheme
import java.net.URLEncoder

/**
 * Only the top bar and snackbar host live here; onNavBack is wired solely to the back icon, and
 * navigateTo is passed straight through to the content.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PhotoPositionScreen(onNavBack: () -> Unit, navigateTo: (route: String) -> Unit) {
    // remember keeps one SnackbarHostState across recompositions, so the host shown here and the
    // one createBill receives are the same instance.
    val snackBarHostState = remember { SnackbarHostState() }
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("照片位置预测") },
                navigationIcon = {
                    IconButton(onClick = onNavBack, content = {
                        Icon(
                            Icons.AutoMirrored.Outlined.ArrowBack,
                            "照片位置结果预览"
                        )
                    })
                },
                actions = { HelpBottomSheetAction(title = "照片位置算法介绍") {
                    Text("算法作者：小明")
                    Spacer(modifier = Modifier.height(10.dp))
                    Text("作者简介：\u2026\u2026")
                }
                }
            )
        },
        snackbarHost = {
            SnackbarHost(
                snackBarHostState,
                modifier = Modifier
                    .navigationBarsPadding()
                    .imePadding()
            ) {
                // Each snackbar is drawn on tertiaryContainer, and the host's navigation-bar and
                // IME padding keep it above the system bar and the keyboard.
                Snackbar(
                    snackbarData = it,
                    containerColor = MaterialTheme.colorScheme.tertiaryContainer
                )
            }
        }) { innerPadding ->
        PhotoPositionContent(innerPadding, snackBarHostState, navigateTo)
    }
}

/**
 * viewModel() as the default gives the instance scoped to the nearest ViewModelStoreOwner, so it
 * survives recomposition and configuration changes; the Scaffold's innerPadding is applied to the
 * outer column so content clears the top bar.
 */
@Composable
fun PhotoPositionContent(
    innerPadding: PaddingValues,
    snackBarHostState: SnackbarHostState,
    navigateTo: (route: String) -> Unit,
    photoPositionViewModel: PhotoPositionViewModel = viewModel(),
) {
    val context = LocalContext.current
    // collectAsState turns each emission of the view model's flows into a recomposition of this
    // function.
    val customer by photoPositionViewModel.customer.collectAsState()
    val photoPositionUiState by photoPositionViewModel.photoPositionUiState.collectAsState()
    // The PickVisualMedia contract returns null when the user backs out of the picker, so only a
    // real selection reaches selectPhoto.
    val photoPicker =
        rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) {
            if (it != null) {
                photoPositionViewModel.selectPhoto(it)
            }
        }

    // Keyed on Unit, this fetches the goods once when the content enters composition; later
    // recompositions do not repeat the call.
    LaunchedEffect(Unit) { photoPositionViewModel.getGoods() }

    // The dialog is composed only while isLoading holds and vanishes on the next recomposition
    // after it turns false.
    if (photoPositionUiState.isLoading) {
        PredictingDialog()
    }
    if (photoPositionUiState.bills != null) {
        // Keying the effect on bills makes the navigation run once per new bills value rather than
        // on every recomposition while bills stays non-null.
        LaunchedEffect(photoPositionUiState.bills) {
            photoPositionViewModel.clear()
            // A missing photo URI is sent as an empty string, so the route always has both path
            // segments.
            val encodedUri = photoPositionUiState.photoUri ?: ""
            val encodedPhotoPositionResult = photoPositionUiState.bills
            // Both values are URL-encoded because a content URI and the JSON result contain
            // characters such as "/" and ":" that would otherwise split or break the route's path
            // segments. URLEncoder uses form encoding, so spaces become "+"; Uri.encode keeps that
            // text through Navigation, which decodes path arguments once.
            navigateTo(
                Route.PHOTO_POSITION_PREDICT.id + "/${Uri.encode(URLEncoder.encode(encodedUri, "UTF-8"))}/${
                    Uri.encode(URLEncoder.encode(
                        Gson().toJson(encodedPhotoPositionResult) ?: "",
                        "UTF-8"
                    ))
                }"
            )
        }
    }
    // This runs on every recomposition and serialises the whole UI state with Gson each time.
    Log.d(Constants.PHOTO_POSITION_LOG, "photoPositionUiState = ${Gson().toJson(photoPositionUiState)}")

    Column(
        Modifier
            .padding(innerPadding)
            .fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = "选择照片，使用AI进行照片位置预测",
            style = MaterialTheme.typography.labelMedium
        )
        // The fixed 500dp bordered area is the tap target for choosing a photo and also the frame
        // for the chosen image.
        Row(
            Modifier
                .fillMaxWidth()
                .height(500.dp)
                .padding(horizontal = 15.dp, vertical = 15.dp)
                .border(1.dp, MaterialTheme.colorScheme.primaryContainer)
                .clickable {
                    // Launch the photo picker and let the user choose only images.
                    photoPicker.launch(
                        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                    )
                },
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // If there's a selected photo URI, display the selected photo
            if (photoPositionUiState.photoUri == null) {
                // Before any photo is chosen, the area shows an add-photo icon and a prompt; the
                // icon has an empty content description.
                Icon(Icons.Outlined.AddPhotoAlternate, "")
                Text("选择照片", style = MaterialTheme.typography.bodyMedium)
            } else {
                // Coil loads the URI asynchronously, and FillWidth scales the image to the row's
                // width, cropping or letterboxing vertically.
                val painter = rememberAsyncImagePainter(photoPositionUiState.photoUri)
                Image(
                    painter = painter,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillWidth
                )
            }
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null customer id is treated as not logged in: the balance figure is replaced by a
            // primary-coloured login prompt, while the rest of the sentence stays the same.
            Text(text = buildAnnotatedString {
                if (customer.id != null) {
                    append("余额 ${customer.balance} 豆，本次花费 ")
                } else {
                    append("余额 ")
                    withStyle(SpanStyle(color = MaterialTheme.colorScheme.primary)) {
                        append("登录后显示")
                    }
                    append(" 豆，本次花费 ")
                }
                val goods = photoPositionUiState.goods
                // With goods present, the list price is struck through and the discounted price
                // follows; for example, price 10 and discount 3 render a struck-through "10豆"
                // followed by "7豆". The difference is not clamped, so a discount larger than the
                // price shows a negative amount.
                if (goods != null) {
                    withStyle(
                        style = SpanStyle(
                            color = MaterialTheme.colorScheme.outline,
                            textDecoration = TextDecoration.LineThrough
                        )
                    ) {
                        append(" ${goods.price}豆 ")
                    }
                    withStyle(style = SpanStyle(color = MaterialTheme.colorScheme.tertiary)) {
                        append(" ${goods.price - goods.discount}豆")
                    }
                } else {
                    // Until getGoods fills in the goods, a no-price label stands in place of both
                    // amounts.
                    append(" 暂无价格 ")
                }
            }, style = MaterialTheme.typography.labelMedium)
            // A 55×25dp tertiary chip; tapping it navigates to the recharge route.
            Column(
                Modifier
                    .padding(start = 10.dp)
                    .size(55.dp, 25.dp)
                    .background(MaterialTheme.colorScheme.tertiary, MaterialTheme.shapes.small)
                    .clickable { navigateTo(Route.RECHARGE.id) },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    "充值",
                    modifier = Modifier,
                    color = MaterialTheme.colorScheme.onTertiary,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
        // Whether the button is enabled, and what it says, both come from the UI state. createBill
        // receives the context and the shared snackbar host so it can report its outcome on this
        // screen.
        ElevatedButton(
            onClick = { photoPositionViewModel.createBill(context, snackBarHostState) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp, vertical = 10.dp),
            enabled = photoPositionUiState.showBtn,
            colors = ButtonDefaults.buttonColors(MaterialTheme.colorScheme.primary),
        ) {
            Text(photoPositionUiState.btnText)
        }
    }
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun PredictingDialog() {
    // The empty dismiss callback keeps back presses and outside taps from closing the dialog. It
    // disappears only when isLoading turns false.
    Dialog(onDismissRequest = {}) {
        // Width fills the dialog minus 15dp on each side, so the card spans nearly the full
        // window.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp),
        ) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(20.dp)
            ) {
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Without a progress value this indicator is indeterminate, animating
                    // continuously until the dialog is removed.
                    LinearProgressIndicator(
                        color = MaterialTheme.colorScheme.primary,
                        trackColor = MaterialTheme.colorScheme.secondaryContainer
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    Text(text = "预测中，请稍后 ...")
                }

            }
        }
    }

}

/**
 * The theme wrapper has an empty body, so the preview renders only the background.
 */
@Preview(showBackground = true, name = "PhotoPositionScreenPreview")
@Composable
fun PhotoPositionScreenPreview() {
    SnailDrawingTheme {

    }
}
