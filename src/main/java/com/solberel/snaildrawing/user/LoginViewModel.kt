/*
 * Runs a phone-number login screen: it asks the server for a verification code and then logs in
 * with that code. The typed number and code are kept in two Compose state fields with length caps.
 * Everything the server or the countdown reports goes into one immutable LoginUiState, published
 * as a StateFlow and always replaced by a copy. A code request checks the number, starts a
 * 60-second countdown and queues a Retrofit call, whose callbacks write the result or message
 * back. Login checks the fields and the agreement flag, sends both values, and on code 200 saves
 * the returned user data to DataStore before reporting success.
 */
package com.solberel.snaildrawing.user

import android.text.TextUtils
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.solberel.snaildrawing.api.ApiResponse
import com.solberel.snaildrawing.api.RetrofitService
import com.solberel.snaildrawing.common.Constants
import com.solberel.snaildrawing.data.DataStoreService
import com.solberel.snaildrawing.data.UserPreferences
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response


class LoginViewModel : ViewModel() {
    /**
     * Only this private flow is ever written to; the screen reads the read-only loginUiState view
     * of it.
     */
    private val _loginUiState = MutableStateFlow(LoginUiState())
    val loginUiState: StateFlow<LoginUiState> = _loginUiState.asStateFlow()
    //手机号
    var mobileValue by mutableStateOf("")
        /**
         * Only onMobileValueChanged can set this, so the 11-character cap always applies.
         */
        private set
    //验证码
    var verifyCodeValue by mutableStateOf("")
        private set

    init {
        // Replaces the initial value with a fresh default LoginUiState, so there is no countdown
        // and no message at start.
        _loginUiState.value = LoginUiState()
    }

    fun onMobileValueChanged(value: String) {
        // Over-long input is dropped whole, not cut short. Typing a 12th digit leaves the earlier
        // 11-digit value unchanged. Whether it is all digits is checked later, in getVerifyCode.
        if (value.length <= 11)
            mobileValue = value
    }

    fun onVerifyCodeValueChanged(value: String) {
        // Same rule with a cap of 4, so login never sends a code longer than four characters.
        if (value.length <= 4)
            verifyCodeValue = value
    }

    //重置接口回调信息
    //1.获取验证码失败信息
    fun resetGetVerifyCodeFailMessage() {
        // StateFlow skips a value equal to the current one. Clearing the message to empty lets the
        // same failure text be shown again as a new change.
        _loginUiState.value = _loginUiState.value.copy(
            getVerifyCodeFailMessage = "",
        )
    }
    //2.登录失败信息
    fun resetLoginFailMessage() {
        _loginUiState.value = _loginUiState.value.copy(
            loginFailMessage = "",
        )
    }

    fun agreeRadioSelect() {
        // Each call flips the flag; login stops with a message while it is false.
        _loginUiState.value = _loginUiState.value.copy(
            agreeRadioSelected = !loginUiState.value.agreeRadioSelected,
        )
    }

    private fun startCountDownTimer() {
        // Setting 60 first gives the loop below a positive value to run on; if it were still 0,
        // the loop would end at once.
        initCountDown()

        viewModelScope.launch {
            // Each pass waits one second and then subtracts one. Starting at 60, it runs 60 times
            // and stops at 0 about a minute later. The coroutine lives in viewModelScope, so it
            // ends when the ViewModel is cleared.
            while (_loginUiState.value.countdownTime > 0) {
                delay(1000)
                countdownDec()
            }
        }
    }

    //初始化倒计时60秒
    private fun initCountDown() {
        _loginUiState.value = _loginUiState.value.copy(
            countdownTime = 60,
        )
    }

    //倒计时减一
    private fun countdownDec() {
        // The guard keeps the count from going below zero; update applies the decrement to the
        // latest state.
        if (_loginUiState.value.countdownTime > 0) {
            _loginUiState.update {
                it.copy(
                    countdownTime = it.countdownTime - 1
                )
            }
        }
    }

    //获取验证码
    fun getVerifyCode() {
        // An empty number and a wrongly formed number get different messages, and in either case
        // no timer starts and no request is sent.
        if (mobileValue.isEmpty())
            _loginUiState.value = _loginUiState.value.copy(
                getVerifyCodeSuccess = false,
                getVerifyCodeFailMessage = "请输入手机号"
            )
        else if (!(mobileValue.length == 11 && TextUtils.isDigitsOnly(mobileValue)))
            // Only exactly 11 characters, all digits, get past here. A 10-digit number, or 11
            // characters containing a space, takes this branch.
            _loginUiState.value = _loginUiState.value.copy(
                getVerifyCodeSuccess = false,
                getVerifyCodeFailMessage = "请输入11位手机号"
            )
        else {
            // The countdown starts before the request is sent and runs on whatever the server
            // answers.
            startCountDownTimer()

            //请求接口
            RetrofitService.api.getVerifyCode(mobileValue).enqueue(
                object : Callback<ApiResponse<String>> {
                    override fun onResponse(
                        call: Call<ApiResponse<String>>,
                        response: Response<ApiResponse<String>>
                    ) {
                        // isSuccessful only means an HTTP 2xx status; the server's own code inside
                        // the body is checked below.
                        if (response.isSuccessful) {
                            val responseBody = response.body()
                            // A successful response with a null body changes no state.
                            responseBody?.let { apiResponse ->
                                if (apiResponse.code == 200) {
                                    _loginUiState.value = _loginUiState.value.copy(
                                        getVerifyCodeSuccess = true,
                                        getVerifyCodeFailMessage = ""
                                    )
                                } else {
                                    // Any body code other than 200 counts as failure, and the
                                    // server's message is shown as it is.
                                    _loginUiState.value = _loginUiState.value.copy(
                                        getVerifyCodeSuccess = false,
                                        getVerifyCodeFailMessage = apiResponse.message
                                    )
                                }
                            }
                        } else {
                            _loginUiState.value = _loginUiState.value.copy(
                                getVerifyCodeSuccess = false,
                                getVerifyCodeFailMessage = "获取验证码失败，请重试"
                            )
                        }
                    }

                    // Retrofit calls this for failures such as no connection or a timeout, not for
                    // error status codes.
                    override fun onFailure(call: Call<ApiResponse<String>>, t: Throwable) {
                        Log.e(Constants.LOGIN_LOG, "getVerifyCode error 错误内容: ${t.message}", t)
                        _loginUiState.value = _loginUiState.value.copy(
                            getVerifyCodeSuccess = false,
                            getVerifyCodeFailMessage = "网络错误，获取验证码失败"
                        )
                    }

                }
            )
        }
    }

    //登录请求
    fun login() {
        // Only emptiness is checked here, since the change handlers already cap the lengths.
        if (mobileValue.isEmpty() || verifyCodeValue.isEmpty()) {
            _loginUiState.value = _loginUiState.value.copy(
                loginSuccess = false,
                loginFailMessage = "手机号或验证码不可为空"
            )
            return
        }
        // This runs after the empty check, so when both problems exist, the empty-field message is
        // the one shown.
        if (!loginUiState.value.agreeRadioSelected) {
            _loginUiState.value = _loginUiState.value.copy(
                loginSuccess = false,
                loginFailMessage = "请阅读并同意《用户协议》和《隐私条款》"
            )
            return
        }

        // The loading flag is set only once both checks pass, so failed validation never shows a
        // loading state.
        _loginUiState.value = _loginUiState.value.copy(
            loggingIn = true
        )

        //登录请求
        RetrofitService.api.login(
            mapOf(
                "mobile" to mobileValue,
                "verifyCode" to verifyCodeValue
            )
        ).enqueue(
            object : Callback<ApiResponse<UserPreferences>> {
                override fun onResponse(
                    call: Call<ApiResponse<UserPreferences>>,
                    response: Response<ApiResponse<UserPreferences>>
                ) {
                    if (response.isSuccessful) {
                        val responseBody = response.body()
                        responseBody?.let { apiResponse ->
                            Log.d(Constants.LOGIN_LOG, "login: ${Gson().toJson(apiResponse)}")
                            if (apiResponse.code == 200) {
                                //写入本地dataStore
                                viewModelScope.launch {
                                    // A 200 reply with null data skips the DataStore write but
                                    // still reports success.
                                    apiResponse.data?.let {
                                        DataStoreService.repo.update(it)
                                    }
                                    // loginSuccess is set once the DataStore write has finished,
                                    // so the screen goes back only when the customer is stored.
                                    _loginUiState.update {
                                        it.copy(
                                            loginSuccess = true
                                        )
                                    }
                                }
                            } else {
                                // Each failure branch clears loggingIn together with the message,
                                // so the screen leaves its loading state whenever a message is
                                // shown.
                                _loginUiState.update {
                                    it.copy(
                                        loggingIn = false,
                                        loginSuccess = false,
                                        loginFailMessage = apiResponse.message
                                    )
                                }
                            }
                        }
                    } else {
                        // An HTTP status outside 2xx gets a fixed retry message, whatever the body
                        // held.
                        _loginUiState.update {
                            it.copy(
                                loggingIn = false,
                                loginSuccess = false,
                                loginFailMessage = "登录失败，请重试"
                            )
                        }
                    }
                }

                override fun onFailure(call: Call<ApiResponse<UserPreferences>>, t: Throwable) {
                    Log.e(Constants.LOGIN_LOG, "login error 错误内容: ${t.message}", t)
                    // A network failure also clears loggingIn, so the user can try again.
                    _loginUiState.value = _loginUiState.value.copy(
                        loggingIn = false,
                        loginSuccess = false,
                        loginFailMessage = "网络错误，登录失败"
                    )
                }

            }
        )
    }
}
