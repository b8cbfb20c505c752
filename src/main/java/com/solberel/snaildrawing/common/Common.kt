/*
 * Helpers used across screens: hiding the keyboard, logging out, saving a remote image to
 * Pictures, fetching the latest version and reading a content Uri as Base64. The suspend helpers
 * switch to Dispatchers.IO themselves and turn failures into a logged false or a default Version,
 * so callers can run them from the main thread without their own try. uriToBase64 does neither, so
 * its caller chooses the thread and handles its exceptions.
 */
package com.solberel.snaildrawing.common

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.solberel.snaildrawing.api.RetrofitService
import com.solberel.snaildrawing.data.DataStoreService
import com.solberel.snaildrawing.model.GlobalCustomer
import com.solberel.snaildrawing.model.Version
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Helpers shared by the screens and view models. Members live in the companion object, so they are
 * called on the class, as Common.logOut(tag).
 */
class Common {
    companion object {
        fun hideKeyboard(activity: Activity) {
            val inputMethodManager =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            activity.currentFocus?.let {
                inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
            }
        }

        /**
         * GlobalCustomer is cleared at once; the preferences collector in MainActivity then sees an
         * empty id and leaves it cleared.
         */
        suspend fun logOut(tag: String) {
            // Cleared before the DataStore call, so readers of GlobalCustomer see the logout
            // before the store has been cleared.
            GlobalCustomer.clear()
            DataStoreService.repo.clear()
            Log.d(tag, "logOut")
        }

        /**
         * Saves the image under its own file name in the public Pictures folder. The outcome is
         * toasted on the main thread, whatever thread this is called from.
         */
        suspend fun downloadAndSaveImage(context: Context, url: String) {
            val saved = withContext(Dispatchers.IO) {
                try {
                    val response = RetrofitService.imageApi.downloadImage(url)
                    val body = response.body()
                    // A non-2xx response or a missing body writes nothing and yields false, which
                    // the toast below reports.
                    if (!response.isSuccessful || body == null) {
                        return@withContext false
                    }
                    val directory =
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    directory.mkdirs()
                    // The name is the url's last path segment. A url ending in /images/cat.png?v=2
                    // saves cat.png and replaces any earlier file of that name. A url with no path
                    // segment falls back to snail_image.png.
                    val file = File(directory, Uri.parse(url).lastPathSegment ?: "snail_image.png")
                    body.byteStream().use { input ->
                        file.outputStream().use { output -> input.copyTo(output) }
                    }
                    Log.d(Constants.CONSTANTS, "image saved: $file")
                    true
                } catch (e: Exception) {
                    Log.e(Constants.CONSTANTS, "downloadAndSaveImage error ${e.stackTraceToString()}")
                    false
                }
            }
            // A Toast must be shown from a thread with a Looper, hence the switch to Main after
            // the IO block.
            withContext(Dispatchers.Main) {
                Toast.makeText(context, if (saved) "图片已保存" else "图片保存失败", Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * A failed request or an empty body gives Version(), whose versionCode 0 never counts as
         * newer.
         */
        suspend fun getLatestVersion(): Version {
            return try {
                // body() is null on an error status, and the elvis turns that into Version().
                // Exceptions thrown by the call, such as network failures, reach the catch.
                withContext(Dispatchers.IO) { RetrofitService.imageApi.version().body() } ?: Version()
            } catch (e: Exception) {
                Log.e(Constants.CONSTANTS, "getLatestVersion error ${e.stackTraceToString()}")
                Version()
            }
        }

        fun uriToBase64(context: Context, uri: Uri): String {
            // !! throws when the resolver returns no stream. NO_WRAP keeps the result on one line
            // with no newlines.
            val bytes = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
            return Base64.encodeToString(bytes, Base64.NO_WRAP)
        }
    }
}
