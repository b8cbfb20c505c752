/*
 * Drives the app-update dialogs through a single VersionUiState flow, where every change copies
 * the current value and alters only the flags it needs. checkVersion fetches the latest Version,
 * keeps it in a field and raises hasNewVersion when its code is above the installed one.
 * versionUpdate then reads that field to name and download the apk on the IO dispatcher. saveFile
 * streams the body into the public Downloads folder while publishing progress, and installApk
 * hands the finished file to the package installer through a FileProvider uri. checkVersion has to
 * run before versionUpdate, because the file name comes from the stored version.
 */
package com.solberel.snaildrawing.version

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solberel.snaildrawing.api.RetrofitService
import com.solberel.snaildrawing.common.Common
import com.solberel.snaildrawing.common.Constants
import com.solberel.snaildrawing.mine.VersionUiState
import com.solberel.snaildrawing.model.Version
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream

class VersionDialogViewModel : ViewModel() {

    private val _versionUiState = MutableStateFlow(VersionUiState())
    val versionUiState: StateFlow<VersionUiState> = _versionUiState.asStateFlow()

    /**
     * Holds whatever Version() defaults to until checkVersion replaces it with the fetched latest
     * version.
     */
    private var version: Version = Version()

    fun getVersion(): Version {
        return version
    }

    fun closeMineVersionUpdateDialog() {
        _versionUiState.value =
            _versionUiState.value.copy(hasNewVersion = false)
    }

    /**
     * Unlike closeMineVersionUpdateDialog, this also sets isNewVersionPop to true.
     */
    fun closeSquareVersionUpdateDialog() {
        _versionUiState.value = _versionUiState.value.copy(
            hasNewVersion = false,
            isNewVersionPop = true
        )
    }

    fun closeDownloadApkDialog() {
        _versionUiState.value =
            _versionUiState.value.copy(isVersionUpdate = false)
    }

    /**
     * With showToast false, the check stays silent when no update exists, so it can run without
     * user action.
     */
    fun checkVersion(context: Context, showToast: Boolean = true) {
        viewModelScope.launch {
            version = Common.getLatestVersion()
            // A remote code of 0 counts as "no update" whatever the installed code is; for
            // example, remote 12 against installed 11 raises the dialog, while remote 11 against
            // installed 11 does not.
            if (version.versionCode != 0 && version.versionCode > getAppVersionCode(context)) {
                _versionUiState.value = _versionUiState.value.copy(hasNewVersion = true)
            } else {
                if (showToast) {
                    Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * The state changes before the download starts, so the new-version dialog closes and the
     * download dialog opens at once. Failures only rewrite downloadTips and leave isVersionUpdate
     * true, so the download dialog stays open showing the error.
     */
    fun versionUpdate(context: Context) {
        _versionUiState.value = _versionUiState.value.copy(
            hasNewVersion = false,
            isVersionUpdate = true,
            downloadTips = "正在下载新版本，请稍候..."
        )
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val versionNameStr = version.versionName
                    // For example, versionName 2.1.0 gives snaildrawing-2.1.0.apk, fetched from
                    // OSS_ADDRESS followed by version/snaildrawing-2.1.0.apk.
                    val fileName = "snaildrawing-${versionNameStr}.apk"
                    val downloadUrl = "${Constants.OSS_ADDRESS}version/${fileName}"
                    Log.d(Constants.MINE_LOG, "开始下载, downloadUrl = $downloadUrl")
                    val response = RetrofitService.imageApi.downloadApp(downloadUrl)
                    Log.d(
                        Constants.MINE_LOG,
                        "下载结束, ${response.isSuccessful}, ${response.code()}, ${response.message()}.............."
                    )
                    if (response.isSuccessful) {
                        Log.d(Constants.MINE_LOG, "下载成功..............")
                        val responseBody = response.body()
                        // A successful response with a null body saves nothing and leaves the tip
                        // at the downloading message.
                        responseBody?.let { data ->
                            saveFile(context, fileName, data)
                        }
                    } else {
                        _versionUiState.value = _versionUiState.value.copy(downloadTips = "下载失败，请稍后重试")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e(Constants.MINE_LOG, "downloadApk error ${e.stackTraceToString()}")
                    _versionUiState.value = _versionUiState.value.copy(downloadTips = "下载失败，请稍后重试")
                }
            }
        }
    }

    private fun saveFile(context: Context, fileName: String, responseBody: ResponseBody) {
        Log.d(Constants.MINE_LOG, "开始保存文件，fileName = $fileName")
        //创建一个文件来保存下载的资源
        val apkFile = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            fileName.replace(".apk", "_${Random.nextInt(100, 1000)}.apk")
        )

        //获取输入流
        val inputStream = responseBody.byteStream()
        //创建输出流
        val outputStream = FileOutputStream(apkFile)

        // The 4096-byte buffer means progress is published once per chunk read, not once per byte.
        val buffer = ByteArray(4096)
        var bytesRead: Int
        var totalBytesRead = 0L
        val fileSize = responseBody.contentLength()
        try {
            inputStream.use { input ->
                while (true) {
                    //将输入流的内容读到缓冲区，并返回读取的字节的个数
                    bytesRead = input.read(buffer)
                    if (bytesRead == -1) break
                    outputStream.write(buffer, 0, bytesRead)
                    totalBytesRead += bytesRead
                    // For example, 2048 of 8192 bytes read gives 25.0, so the value is a
                    // percentage and not a fraction.
                    val progress = (totalBytesRead.toFloat() / fileSize) * 100
                    _versionUiState.value = _versionUiState.value.copy(downloadProgress = progress)
                }
            }
        } catch (e: Exception) {
            // A broken download closes its file and leaves no partial apk behind.
            outputStream.close()
            apkFile.delete()
            throw e
        }

        //将缓冲区的内容全部写完成即可
        outputStream.flush()

        //关闭输入输出流资源
        outputStream.close()
        inputStream.close()
        Log.d(Constants.MINE_LOG, "保存文件成功，apkFile = $apkFile")
        _versionUiState.value = _versionUiState.value.copy(downloadTips = "保存成功，准备安装...")
        // Installation starts only after the output stream is flushed and closed, so the installer
        // never sees a half-written apk.
        installApk(context as Activity, apkFile)
    }

    private fun installApk(context: Context, apkFile: File) {
        //根据apk文件的路径创建uri地址
        val apkUri =
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", apkFile)
        Log.d(Constants.MINE_LOG, "开始安装apk，apkUri = $apkUri")
        //创建一个启动安装界面的意图
        val it = Intent(Intent.ACTION_VIEW)
        //设置该uri及其类型
        it.setDataAndType(apkUri, "application/vnd.android.package-archive")
        //新任务中启动，并授予读取该uri的临时权限
        it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        // The dialog flags and tip are cleared before the installer activity starts, so the
        // download dialog is gone when the app returns.
        _versionUiState.value = _versionUiState.value.copy(
            hasNewVersion = false,
            isVersionUpdate = false,
            downloadTips = ""
        )
        context.startActivity(it)
    }

    /**
     * Returns Unknown only when the package lookup throws NameNotFoundException.
     */
    fun getAppVersionName(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName!!
        } catch (e: PackageManager.NameNotFoundException) {
            "Unknown"
        }
    }

    /**
     * Returns 0 when the lookup fails, so in checkVersion any nonzero remote code then counts as
     * newer.
     */
    private fun getAppVersionCode(context: Context): Int {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            0
        }
    }

}
