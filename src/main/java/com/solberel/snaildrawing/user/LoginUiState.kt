package com.solberel.snaildrawing.user

/**
 * Defaults are the state before any request: no countdown, no result, not agreed.
 */
data class LoginUiState(
    val countdownTime: Int = 0,
    val getVerifyCodeResult: Boolean = false,
    val getVerifyCodeFailMessage: String = "",
    val isLogin: Boolean = false,
    val loginResult: Boolean = false,
    val loginFailMessage: String = "",
    val agreeRadioSelected: Boolean = false,
)
