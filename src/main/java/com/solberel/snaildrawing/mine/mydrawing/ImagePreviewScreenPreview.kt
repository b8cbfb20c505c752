/*
 * Shows ImagePreviewScreen in the IDE preview, wrapped in the app theme and a full-size surface
 * with the theme's background colour, given an asset-style image path, a long text and an empty
 * trailing lambda.
 */
package com.solberel.snaildrawing.mine.mydrawing

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.solberel.snaildrawing.ui.theme.SnailDrawingTheme

@Preview(showBackground = true)
@Composable
public fun ImagePreviewScreenPreview(){
    SnailDrawingTheme {
        // A surface container using the 'background' color from the theme
        Surface(
            modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background
        ) {
            // The text is one passage repeated four times, so the preview shows the screen with
            // lengthy text.
            ImagePreviewScreen("square_test/bg15.png", "一位天使在跟一条金色的龙打斗，特效炫酷，其中天使是一位很美很漂亮的女人，金色的龙很温和、大气Test。一位天使在跟一条金色的龙打斗，特效炫酷，其中天使是一位很美很漂亮的女人，金色的龙很温和、大气Test。一位天使在跟一条金色的龙打斗，特效炫酷，其中天使是一位很美很漂亮的女人，金色的龙很温和、大气Test。一位天使在跟一条金色的龙打斗，特效炫酷，其中天使是一位很美很漂亮的女人，金色的龙很温和、大气Test") {
            }
        }
    }
}
