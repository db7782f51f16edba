/*
 * Shows one form that switches between sign-in and registration. Every typed value is kept in
 * saveable local state and passed as typed to onLogin or onRegister when the submit button is
 * pressed. The caller drives the result through two inputs: busy disables every button and shows a
 * spinner, and error shows a red banner under the password field. The offline button skips the
 * form and calls its callback with no arguments.
 */
package com.dalnetec.escalas.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalnetec.escalas.ui.components.InfoBanner
import com.dalnetec.escalas.ui.theme.KitColors

/**
 * Sign-in and account creation. The fields only hold what is typed; checking it is left to the
 * callbacks, whose errors come back through `error`.
 */
@Composable
fun AuthScreen(
    busy: Boolean,
    error: String?,
    onLogin: (serverUrl: String, login: String, password: String) -> Unit,
    onRegister: (serverUrl: String, fullName: String, username: String, email: String, password: String) -> Unit,
    onOfflineMode: () -> Unit,
) {
    // false means sign-in mode, and it is the starting mode. rememberSaveable keeps this flag and
    // every field below across recomposition and saved-state restore.
    var registering by rememberSaveable { mutableStateOf(false) }
    // Each field keeps its own state even while hidden. Switching modes keeps what was typed, and
    // switching back shows it again.
    var serverUrl by rememberSaveable { mutableStateOf("") }
    // Only the sign-in mode shows and submits this field. In registration mode, username and email
    // take its place.
    var login by rememberSaveable { mutableStateOf("") }
    var fullName by rememberSaveable { mutableStateOf("") }
    var username by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    // The same password state serves both modes, so a password typed before switching mode is sent
    // by the other mode as well.
    var password by rememberSaveable { mutableStateOf("") }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(KitColors.background)
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text("Escalas", color = KitColors.purple, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Text("Entre com sua conta ou use o aparelho sem servidor.", color = KitColors.muted, fontSize = 13.sp)

        Card(
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            border = BorderStroke(1.dp, KitColors.line),
        ) {
            Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The mode tabs are worded apart from the submit buttons, so each text is unique.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Both mode tabs are disabled while busy, so the mode cannot change under a
                    // request that is in flight. The active tab is drawn bold in purple.
                    TextButton(onClick = { registering = false }, enabled = !busy) {
                        Text(
                            "Já tenho conta",
                            color = if (registering) KitColors.muted else KitColors.purple,
                            fontWeight = if (registering) FontWeight.Normal else FontWeight.Bold,
                        )
                    }
                    TextButton(onClick = { registering = true }, enabled = !busy) {
                        Text(
                            "Nova conta",
                            color = if (registering) KitColors.purple else KitColors.muted,
                            fontWeight = if (registering) FontWeight.Bold else FontWeight.Normal,
                        )
                    }
                }

                // The server URL appears in both modes and is passed first to either callback.
                OutlinedTextField(
                    value = serverUrl,
                    onValueChange = { serverUrl = it },
                    label = { Text("URL do servidor") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // The registration fields replace the single login field rather than adding to it.
                if (registering) {
                    OutlinedTextField(
                        value = fullName,
                        onValueChange = { fullName = it },
                        label = { Text("Nome completo") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    OutlinedTextField(
                        value = username,
                        onValueChange = { username = it },
                        label = { Text("Usuário") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    OutlinedTextField(
                        value = email,
                        onValueChange = { email = it },
                        label = { Text("E-mail") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                } else {
                    OutlinedTextField(
                        value = login,
                        onValueChange = { login = it },
                        label = { Text("Usuário ou e-mail") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // The password is masked on screen only; the callback still gets the plain typed
                // text.
                OutlinedTextField(
                    value = password,
                    onValueChange = { password = it },
                    label = { Text("Senha") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    modifier = Modifier.fillMaxWidth(),
                )

                // Nothing is shown when error is null, so clearing the error is up to the caller.
                if (error != null) {
                    InfoBanner(text = error, background = KitColors.redBg, contentColor = KitColors.redText)
                }

                // The mode at the moment of the press decides which callback runs. The values are
                // passed without trimming or checks, in the order each callback's parameters
                // declare.
                Button(
                    onClick = {
                        if (registering) {
                            onRegister(serverUrl, fullName, username, email, password)
                        } else {
                            onLogin(serverUrl, login, password)
                        }
                    },
                    enabled = !busy,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = KitColors.purple),
                ) { Text(if (registering) "Criar conta" else "Entrar") }

                // The spinner only shows busy; the buttons are disabled separately through their
                // enabled flag.
                if (busy) {
                    CircularProgressIndicator(
                        color = KitColors.purple,
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                    )
                }
            }
        }

        // The offline button sends none of the form values, and it is disabled while busy like the
        // other buttons.
        OutlinedButton(onClick = onOfflineMode, enabled = !busy, modifier = Modifier.fillMaxWidth()) {
            Text("Usar modo offline", color = KitColors.purple)
        }
    }
}
