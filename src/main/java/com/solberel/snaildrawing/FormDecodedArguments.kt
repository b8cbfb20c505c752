package com.solberel.snaildrawing

import android.content.Intent
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import java.net.URLDecoder

/**
 * Callers put URLEncoder-encoded values into the route's last path segments. Navigation hands the
 * arguments on already percent-decoded, which leaves a typed '+' and an encoded space both as '+',
 * so the values are decoded from the segments of the link that Navigation matched, which it keeps
 * in the arguments. For example, "1+1 = 2" is sent as "1%2B1+%3D+2" and comes back as typed.
 */
internal fun NavBackStackEntry.formDecodedArguments(vararg names: String): List<String> {
    @Suppress("DEPRECATION")
    val link = arguments?.getParcelable<Intent>(NavController.KEY_DEEP_LINK_INTENT)?.data
    val segments = link?.encodedPath?.split('/')?.takeLast(names.size)
    return names.mapIndexed { index, name ->
        segments?.let { URLDecoder.decode(it[index], "UTF-8") } ?: arguments?.getString(name) ?: ""
    }
}
