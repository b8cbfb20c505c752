/*
 * Immutable snapshot of the stored user account values, all held as strings.
 */
package com.solberel.snaildrawing.data

data class UserPreferences(
    val tokenHeader: String,        // Header名称
    val token: String,  // token值
    val id: String,
    val mobile: String,
    val balance: String,
    val avatar: String
)
