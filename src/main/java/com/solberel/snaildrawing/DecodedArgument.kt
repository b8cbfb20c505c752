package com.solberel.snaildrawing

import androidx.navigation.NavBackStackEntry
import java.net.URLDecoder

/**
 * Callers URL-encode a value (URLEncoder, as BillListItemClick does) and Uri.encode that once more
 * when they put it into a path segment, since Navigation Uri-decodes path arguments once. The
 * argument is then the caller's URL-encoded text, which this decodes back to what the caller had:
 * "1+1 = 2" is encoded as "1%2B1+%3D+2" and comes back as typed.
 */
internal fun NavBackStackEntry.decodedArgument(name: String): String =
    URLDecoder.decode(arguments?.getString(name) ?: "", "UTF-8")
