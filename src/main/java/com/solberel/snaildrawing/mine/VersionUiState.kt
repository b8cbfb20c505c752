/*
 * Immutable version-update state: flags, download tip text and progress, defaulting to false,
 * empty, zero.
 */
package com.solberel.snaildrawing.mine

data class VersionUiState(
    val hasNewVersion:Boolean = false,
    val isVersionUpdate:Boolean = false,
    val downloadTips:String = "",
    val downloadProgress:Float = 0f,
    val isNewVersionPop:Boolean = false
)
