/*
 * Bundles the verification-code countdown, request results, login progress and agreement selection
 * into one immutable state value, starting all cleared.
 */
package com.solberel.snaildrawing.user

data class LoginUiState(
    val countdownTime: Int = 0,
    val getVerifyCodeSuccess: Boolean = false,
    val getVerifyCodeFailMessage: String = "",
    val loggingIn: Boolean = false,
    val loginSuccess: Boolean = false,
    val loginFailMessage: String = "",
    val agreeRadioSelected: Boolean = false,
)
