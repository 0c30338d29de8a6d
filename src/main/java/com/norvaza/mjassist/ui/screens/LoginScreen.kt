/*
 * Draws the login form for an AuthViewModel, which holds all of its state. Each text field shows
 * one view-model property and passes every edit back through that property's update method, so the
 * screen keeps no state of its own. A button starts the login. The view-model's loading flag
 * disables that button and changes its label. Any non-empty message from the view-model appears
 * above the button.
 */
package com.norvaza.mjassist.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norvaza.mjassist.auth.AuthViewModel
import com.norvaza.mjassist.ui.Palette

/**
 * The same hint is used as the server field's placeholder and in the footer example, so changing
 * it here changes both.
 */
private const val SERVER_HINT = "https://login.example"

@Composable
fun LoginScreen(auth: AuthViewModel) {
    // The Box paints the background across the whole screen behind the scrolling column, so it
    // still fills the screen when the content is shorter.
    Box(Modifier.fillMaxSize().background(Palette.table)) {
        // verticalScroll is applied before padding, so the 20dp padding scrolls with the content.
        // The form stays reachable on short screens or when the keyboard takes up height.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(40.dp))
            Text(
                text = "捉鸡助手",
                color = Color.White,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = "账号登录后才能使用",
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 12.sp,
            )
            Spacer(Modifier.height(24.dp))

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = Palette.card),
            ) {
                // spacedBy puts an equal 12dp gap between every child, including between each
                // label and its field. The error text only adds gaps while it is shown.
                Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text("服务器地址", color = Palette.muted, fontSize = 12.sp)
                    // The field shows auth.serverUrl and sends each keystroke to updateServerUrl.
                    // If the view-model ignores or changes the new value, the field shows whatever
                    // the view-model holds. The Uri keyboard type only changes the soft keyboard
                    // layout and does no validation.
                    OutlinedTextField(
                        value = auth.serverUrl,
                        onValueChange = auth::updateServerUrl,
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text(SERVER_HINT) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Uri,
                            imeAction = ImeAction.Next,
                        ),
                    )
                    Text("账号", color = Palette.muted, fontSize = 12.sp)
                    // Like the server field, the text comes only from auth.username, and edits go
                    // through updateUsername.
                    OutlinedTextField(
                        value = auth.username,
                        onValueChange = auth::updateUsername,
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("请输入账号") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    )
                    Text("密码", color = Palette.muted, fontSize = 12.sp)
                    // PasswordVisualTransformation masks only what is drawn, so auth.password
                    // still holds the plain text. No keyboard action here calls login, so pressing
                    // Done does not submit the form; only the button does.
                    OutlinedTextField(
                        value = auth.password,
                        onValueChange = auth::updatePassword,
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("请输入密码") },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Password,
                            imeAction = ImeAction.Done,
                        ),
                    )

                    // An empty message renders nothing and reserves no space, so the button moves
                    // up when the message is cleared.
                    if (auth.message.isNotEmpty()) {
                        Text(
                            text = auth.message,
                            color = Palette.red,
                            fontSize = 12.sp,
                            lineHeight = 18.sp,
                        )
                    }
                    // Disabling the button while auth.loading is true stops repeated taps from
                    // calling login again during a running attempt. The label below reads the same
                    // flag.
                    Button(
                        onClick = auth::login,
                        enabled = !auth.loading,
                        modifier = Modifier.fillMaxWidth().height(46.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Palette.jade),
                    ) {
                        Text(if (auth.loading) "登录中..." else "登录", fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }

            Spacer(Modifier.height(18.dp))
            // The footer repeats the server hint through string interpolation and uses a newline
            // to split the expiry note from the address advice.
            Text(
                text = "账号到期后会自动锁定，请联系管理员续期。\n服务器地址填管理员提供的地址，例如 $SERVER_HINT",
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 11.sp,
                lineHeight = 18.sp,
            )
        }
    }
}
