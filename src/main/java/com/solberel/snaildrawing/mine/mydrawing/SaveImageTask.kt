/*
 * Builds an image address by appending the current image position to Constants.OSS_ADDRESS, then
 * asks MineViewModel to save that image.
 */
package com.solberel.snaildrawing.mine.mydrawing

import android.content.Context

import androidx.compose.runtime.MutableState

import com.solberel.snaildrawing.common.Constants
import com.solberel.snaildrawing.mine.MineViewModel

internal suspend fun saveImageTask(
    model: MineViewModel,
    context: Context,
    currentImagePosition: MutableState<String?>,
) {
    val uri = Constants.OSS_ADDRESS + currentImagePosition.value
    model.saveImage(context, uri)
}
