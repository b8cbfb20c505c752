/*
 * Provides two dialogs for an app update. One offers a version that was found, and the other shows
 * an APK download in progress. Both hold no state of their own: the caller owns the version, the
 * progress and the tips, and decides what each callback does, including hiding the dialog.
 */
package com.solberel.snaildrawing.version

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solberel.snaildrawing.model.Version

/**
 * Offers the new version with its name and content. Dismissing, by the button or outside the
 * dialog, goes to onDismiss; 立即更新 starts the download.
 */
@Composable
fun VersionUpdateDialog(
    version: Version,
    onDismiss: () -> Unit,
    updateApk: () -> Unit
) {
    // The value built from onDismiss serves both as the outside-tap handler and as the 以后再说
    // button's action, so both ways of closing run the same code.
    val dismiss = VersionUpdateDismiss(onDismiss)
    AlertDialog(
        onDismissRequest = dismiss,
        title = { Text("发现新版本 ${version.versionName}") },
        text = { Text(version.versionContent, style = MaterialTheme.typography.bodyMedium) },
        confirmButton = { TextButton(onClick = updateApk) { Text("立即更新") } },
        dismissButton = { TextButton(onClick = dismiss) { Text("以后再说") } }
    )
}

/**
 * Shows the download's tips and its progress, given in percent.
 */
@Composable
fun DownloadApkDialog(
    downloadProgress: Float,
    downloadTips: String,
    onDismiss: () -> Unit
) {
    // Tapping outside the dialog and pressing 后台下载 both call onDismiss, and nothing here touches
    // the download itself.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(downloadTips, style = MaterialTheme.typography.bodyLarge) },
        text = {
            Column {
                // downloadProgress runs from 0 to 100, while the indicator takes 0 to 1, so a
                // progress of 45f fills 0.45 of the bar.
                LinearProgressIndicator(
                    progress = { downloadProgress / 100f },
                    modifier = Modifier.fillMaxWidth()
                )
                // toInt truncates, so a progress of 99.9 shows as 99%.
                Text("${downloadProgress.toInt()}%", Modifier.padding(top = 8.dp))
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("后台下载") } }
    )
}
