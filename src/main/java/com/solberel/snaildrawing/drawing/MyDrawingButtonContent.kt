package com.solberel.snaildrawing.drawing

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.solberel.snaildrawing.R

/**
 * “我的作图”按钮内容：图标 + 文字。
 */
@Suppress("unused")
internal val MyDrawingButtonContent: @Composable RowScope.() -> Unit = {
    Image(
        painter = painterResource(R.drawable.my_drawing_icon),
        contentDescription = null,
        modifier = Modifier
            .size(size = 25.dp)
            .padding(end = 10.dp),
    )
    Text(text = "我的作图")
}
