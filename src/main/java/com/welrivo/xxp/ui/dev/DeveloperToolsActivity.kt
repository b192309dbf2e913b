/*
 * Puts the developer tools behind a password form and, once it is passed, offers buttons that open
 * the network diagnosis, network speed and cache manager screens. The activity only hosts
 * DeveloperToolsScreen. Its verified flag switches the single column between the password form and
 * the tool list. Each tool opens as a new activity on top, so returning from one lands back on the
 * unlocked list while this activity is alive.
 */
package com.welrivo.xxp.ui.dev

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

class DeveloperToolsActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                DeveloperToolsScreen(this)
            }
        }
    }
}

/**
 * 开发者工具的密码不在代码中，这里没有设置：任何输入（包括空）都会被拒绝。
 */
private val DEV_TOOLS_PASSWORD: String? = null

/**
 * 开发者工具：先验证密码，通过后显示网络诊断、网络测速、本地缓存管理入口
 */
@Composable
fun DeveloperToolsScreen(activity: Activity) {
    // Both values are held with remember rather than rememberSaveable, so if the activity is
    // recreated, for example on rotation, the typed text is lost and the screen locks again.
    var password by remember { mutableStateOf("") }
    var verified by remember { mutableStateOf(false) }
    // Built during composition because buttonColors is a composable function; shared by the blue
    // buttons below.
    val blue = ButtonDefaults.buttonColors(containerColor = Color(0xFF448AFF))

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        if (!verified) {
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                label = ComposableSingletonsDeveloperToolsActivity.passwordLabel,
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier.fillMaxWidth()
            )
            // verified becomes true only when a password is configured and the typed text equals
            // it exactly, case and spaces included. Every other press shows a short toast and
            // leaves the form in place.
            Button(
                onClick = {
                    if (DEV_TOOLS_PASSWORD != null && password == DEV_TOOLS_PASSWORD) {
                        verified = true
                    } else {
                        Toast.makeText(activity, "密码错误", Toast.LENGTH_SHORT).show()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                colors = blue,
                content = ComposableSingletonsDeveloperToolsActivity.verifyButton
            )
            // Leaves without unlocking by finishing this activity.
            OutlinedButton(
                onClick = { activity.finish() },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                content = ComposableSingletonsDeveloperToolsActivity.backButton
            )
        } else {
            // Each tool button starts its activity with an explicit intent and no extras, leaving
            // this screen underneath.
            Button(
                onClick = { activity.startActivity(Intent(activity, NetworkDiagnosisActivity::class.java)) },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                colors = blue,
                content = ComposableSingletonsDeveloperToolsActivity.networkDiagnosisButton
            )
            Button(
                onClick = { activity.startActivity(Intent(activity, NetworkSpeedActivity::class.java)) },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                colors = blue,
                content = ComposableSingletonsDeveloperToolsActivity.networkSpeedButton
            )
            // Uses the cache manager's own open helper instead of building the intent here.
            Button(
                onClick = { CacheManagerActivity.open(activity) },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                colors = blue,
                content = ComposableSingletonsDeveloperToolsActivity.cacheManagerButton
            )
            // Finishing ends the composition that holds the flag, so the next visit starts locked.
            Button(
                onClick = { activity.finish() },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color.Gray),
                content = ComposableSingletonsDeveloperToolsActivity.exitButton
            )
        }
    }
}
