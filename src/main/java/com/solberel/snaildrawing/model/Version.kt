/*
 * Holds a version's numeric code, name and content, defaulting to zero or empty.
 */
package com.solberel.snaildrawing.model

data class Version(
    val versionCode: Int = 0,
    val versionName: String = "",
    val versionContent: String = ""
)
