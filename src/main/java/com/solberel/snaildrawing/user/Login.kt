/*
 * Builds the login screen. A scaffold with a back-arrow top bar and a snackbar host wraps
 * LoginContent, which reads LoginViewModel's loginUiState flow and redraws from it. Input flows
 * the other way: typing and tapping the verify-code, login and agreement controls call view-model
 * methods, and the screen only reacts to the state those calls produce. Failure messages in that
 * state are shown in the shared SnackbarHostState and then handed back for reset, a successful
 * login calls onNavBack, and the two agreement links call navigateTo with a route built from
 * Route. Everything sits in one scrollable Box, stacked in this order: a background image, the
 * form card, an overlapping image and, while logging in, a progress overlay.
 */
package com.solberel.snaildrawing.user

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.solberel.snaildrawing.R
import com.solberel.snaildrawing.common.Constants
import com.solberel.snaildrawing.common.Route

/**
 * Creates the snackbar state here so that the Scaffold's SnackbarHost and LoginContent, which
 * posts the messages, share one SnackbarHostState. remember keeps the same instance across
 * recompositions.
 */
@Composable
fun LoginScreen(
    onNavBack: () -> Unit,
    navigateTo: (String) -> Unit
) {
    val snackBarHostState = remember { SnackbarHostState() }
    // The snackbar host is padded for the navigation bar and the on-screen keyboard, so messages
    // stay visible above both. The innerPadding from the top bar is passed to LoginContent as its
    // modifier.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("登录") },
                navigationIcon = {
                    IconButton(onClick = { onNavBack() }) {
                        Icon(
                            imageVector = Icons.Filled.ArrowBack,
                            contentDescription = ""
                        )
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = Color.Transparent,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                    actionIconContentColor = MaterialTheme.colorScheme.onPrimary,
                )
            )
        },
        snackbarHost = {
            SnackbarHost(
                hostState = snackBarHostState,
                modifier = Modifier
                    .navigationBarsPadding()
                    .imePadding()
            ) { data ->
                Snackbar(
                    snackbarData = data,
                    contentColor = MaterialTheme.colorScheme.primary,
                    actionColor = MaterialTheme.colorScheme.tertiary,
                    dismissActionContentColor = MaterialTheme.colorScheme.primary,
                    shape = MaterialTheme.shapes.large
                )
            }
        },
    ) { innerPadding ->
        LoginContent(
            snackBarHostState = snackBarHostState,
            onNavBack = onNavBack,
            navigateTo = navigateTo,
            modifier = Modifier.padding(innerPadding)
        )
    }
}

/**
 * Renders the form from loginUiState and forwards every edit and tap to loginViewModel. The
 * default viewModel() call returns the instance held by the nearest ViewModelStoreOwner, so the
 * state outlives recomposition.
 */
@Composable
fun LoginContent(
    snackBarHostState: SnackbarHostState,
    onNavBack: () -> Unit,
    navigateTo: (String) -> Unit,
    modifier: Modifier = Modifier,
    loginViewModel: LoginViewModel = viewModel<LoginViewModel>()
) {
    // collectAsState subscribes to the flow and recomposes this function on each new state.
    // uiState is always the latest snapshot.
    val uiState by loginViewModel.loginUiState.collectAsState()

    // The effect only enters composition once loginSuccess is true. With the Unit key it then calls
    // onNavBack a single time instead of on every recomposition.
    if (uiState.loginSuccess) {
        LaunchedEffect(Unit) {
            onNavBack()
        }
    }

    val mobileValue = loginViewModel.mobileValue
    val countdownTime = uiState.countdownTime
    // While the countdown is above zero, for example 42, the label is the countdown string with 42
    // formatted in; at 0 it falls back to the default label. The same countdownTime == 0 test
    // enables the button below, so the label and the enabled state switch together.
    val verifyCodeButtonText = if (countdownTime > 0) {
        stringResource(R.string.verify_code_button_countdown, countdownTime)
    } else {
        stringResource(R.string.verify_code_button_default)
    }

    // Keyed on the message, so the effect restarts each time the text changes and does nothing for
    // an empty one. showSnackbar suspends until the snackbar is dismissed or times out. If a new
    // message arrives meanwhile, this effect is cancelled and relaunched, and the reset for the
    // older message never runs.
    LaunchedEffect(uiState.getVerifyCodeFailMessage) {
        if (uiState.getVerifyCodeFailMessage.isNotEmpty()) {
            snackBarHostState.showSnackbar(
                message = uiState.getVerifyCodeFailMessage,
                withDismissAction = true
            )
            // If the message stayed set, a later failure with identical text would leave the key
            // unchanged and show nothing. That is why the message is handed back for reset once it
            // has been shown.
            loginViewModel.resetGetVerifyCodeFailMessage()
        }
    }
    // The same show-then-reset pattern as above, here for login failures.
    LaunchedEffect(uiState.loginFailMessage) {
        if (uiState.loginFailMessage.isNotEmpty()) {
            snackBarHostState.showSnackbar(
                message = uiState.loginFailMessage,
                withDismissAction = true
            )
            loginViewModel.resetLoginFailMessage()
        }
    }

    val configuration = LocalConfiguration.current
    // Screen height in dp, used below to size the loading overlay.
    val screenHeight = configuration.screenHeightDp.dp
    // Box children draw in order, so later ones sit on top. imePadding shrinks the box when the
    // keyboard opens, and verticalScroll lets the covered part of the form be scrolled back into
    // view.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .imePadding()
            .verticalScroll(rememberScrollState()),
        contentAlignment = Alignment.TopStart
    ) {
        // This image gets no Scaffold padding, so it starts at the very top, behind the
        // transparent top bar.
        Image(
            painter = painterResource(R.drawable.login_background),
            contentDescription = "Background Image",
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.Crop
        )

        // The Scaffold padding arrives through modifier and is applied here and to the image row
        // below, not to the Box. The card then adds a fixed 110dp top offset and a fixed 400dp
        // height.
        Surface(
            modifier = modifier
                .fillMaxWidth()
                .padding(top = 110.dp, start = 15.dp, end = 15.dp, bottom = 0.dp)
                .height(400.dp),
            shape = MaterialTheme.shapes.large,
            color = MaterialTheme.colorScheme.primaryContainer,
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    stringResource(R.string.login_or_register),
                    modifier = Modifier.padding(top = 50.dp, bottom = 5.dp),
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                // Weights 3 and 2 split the width left after the 20dp side padding: the phone
                // field takes three fifths and the code button two fifths. Both fill the 52dp row
                // height.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 25.dp)
                        .height(52.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The field shows loginViewModel.mobileValue and passes each edit to
                    // onMobileValueChanged, so it displays whatever the view model keeps, not the
                    // raw keystroke. KeyboardType.Number only selects the keyboard layout; it does
                    // not filter pasted text.
                    OutlinedTextField(
                        value = mobileValue,
                        onValueChange = { loginViewModel.onMobileValueChanged(it) },
                        modifier = Modifier
                            .fillMaxHeight()
                            .weight(3f),
                        textStyle = MaterialTheme.typography.bodyMedium,
                        placeholder = {
                            Text(stringResource(R.string.mobile_text_field_placeholder))
                        },
                        leadingIcon = {
                            TextFieldIcon(
                                icon = Icons.Filled.Phone,
                                contentDescription = "mobile"
                            )
                        },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        shape = MaterialTheme.shapes.extraLarge
                    )
                    // Each tap asks the view model for a verification code. The button stays
                    // disabled until countdownTime is back at 0.
                    ElevatedButton(
                        onClick = {
                            loginViewModel.getVerifyCode()
                        },
                        modifier = Modifier
                            .weight(2f)
                            .fillMaxHeight()
                            .padding(start = 5.dp),
                        enabled = countdownTime == 0,
                        colors = ButtonDefaults.filledTonalButtonColors(),
                    ) {
                        Text(
                            text = verifyCodeButtonText,
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                }

                // The same round trip as the phone field: the value is read from the view model
                // and each edit goes to onVerifyCodeValueChanged.
                OutlinedTextField(
                    value = loginViewModel.verifyCodeValue,
                    onValueChange = { loginViewModel.onVerifyCodeValueChanged(it) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp)
                        .padding(horizontal = 20.dp),
                    textStyle = MaterialTheme.typography.bodyMedium,
                    placeholder = {
                        Text(stringResource(R.string.verify_code_text_field_placeholder))
                    },
                    leadingIcon = {
                        TextFieldIcon(
                            icon = Icons.Filled.Lock,
                            contentDescription = "code"
                        )
                    },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    shape = MaterialTheme.shapes.extraLarge
                )
                // Disabled while loggingIn is true, so repeated taps cannot start a second login
                // during a pending one.
                ElevatedButton(
                    onClick = { loginViewModel.login() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 40.dp, start = 20.dp, end = 20.dp)
                        .height(52.dp),
                    enabled = !uiState.loggingIn,
                    colors = ButtonDefaults.buttonColors(),
                ) {
                    Text(text = "登录")
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 20.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The selection state comes from uiState. A tap only calls agreeRadioSelect,
                    // and the view model decides the new value.
                    RadioButton(
                        selected = uiState.agreeRadioSelected,
                        onClick = { loginViewModel.agreeRadioSelect() }
                    )
                    // Tap ranges of the two agreement links are given as fixed offsets
                    val agreementText = buildAnnotatedString {
                        // Seven characters plus a trailing space, so the first link begins at
                        // offset 8.
                        append("我已阅读并同意 ")
                        withStyle(
                            SpanStyle(
                                color = MaterialTheme.colorScheme.primary
                            )
                        ) {
                            append("《用户协议》")
                            // Range 8 to 14 covers exactly the six characters of the bracketed
                            // title just appended, because the prefix is 8 characters long.
                            // Changing any text before it means shifting these numbers.
                            addStringAnnotation(
                                tag = "UserAgreement",
                                annotation = "UserAgreement",
                                start = 8,
                                end = 14
                            )
                        }
                        // Three characters, which moves the next start to 14 + 3 = 17.
                        append(" 和 ")
                        withStyle(
                            SpanStyle(
                                color = MaterialTheme.colorScheme.primary
                            )
                        ) {
                            append("《隐私协议》")
                            // Range 17 to 23 is again six characters. The tag and the annotation
                            // value are the same string, and onClick matches only on the value.
                            addStringAnnotation(
                                tag = "PrivacyPolicy",
                                annotation = "PrivacyPolicy",
                                start = 17,
                                end = 23
                            )
                        }
                    }
                    // On a tap, getStringAnnotations(offset, offset) finds the annotations at the
                    // tapped character. A tap on plain text yields an empty list, firstOrNull
                    // returns null and nothing happens.
                    ClickableText(
                        text = agreementText,
                        onClick = { offset ->
                            agreementText.getStringAnnotations(offset,offset)
                                .firstOrNull()?.let { value ->
                                    Log.d(Constants.LOGIN_LOG, "offset: ${offset}, ${value.item}")
                                    // Both links append a path segment to the same route id: id +
                                    // "/1" for the user agreement and id + "/2" for the privacy
                                    // policy. Any other annotation value is ignored.
                                    when (value.item) {
                                        "UserAgreement" -> {
                                            navigateTo(Route.USER_AGREEMENT_AND_PRIVACY_POLICY.id.plus("/1"))
                                        }
                                        "PrivacyPolicy" -> {
                                            navigateTo(Route.USER_AGREEMENT_AND_PRIVACY_POLICY.id.plus("/2"))
                                        }
                                    }
                                }
                        },
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            }
        }

        // Drawn after the card, so this image overlaps the card's top edge. It shares the Scaffold
        // padding through modifier.
        Row(
            modifier = modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            Image(
                painter = painterResource(R.drawable.login_ai),
                contentDescription = "login ai",
                modifier = Modifier.padding(top = 10.dp)
            )
        }

        // Shown only while loggingIn is true, on top of everything else in the Box.
        if (uiState.loggingIn) {
            // Inside verticalScroll the height is unbounded, so fillMaxSize cannot set it. The
            // explicit screenHeight gives Arrangement.Center a real height to center the spinner
            // and text in.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .height(screenHeight),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                CircularProgressIndicator(
                    color = MaterialTheme.colorScheme.tertiary
                )
                Text(
                    text = "正在登录...",
                    modifier = Modifier.padding(top = 5.dp),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }

}

/**
 * Leading icon for both text fields: the icon followed by a 20dp vertical divider in the outline
 * color, separating it from the typed text.
 */
@Composable
fun TextFieldIcon(icon: ImageVector, contentDescription: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription
        )
        VerticalDivider(
            modifier = Modifier
                .height(20.dp)
                .width(1.dp)
                .padding(horizontal = 8.dp),
            color = MaterialTheme.colorScheme.outline,
        )
    }
}
