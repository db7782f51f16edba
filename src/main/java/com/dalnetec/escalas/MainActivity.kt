package com.dalnetec.escalas

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.unit.dp

/**
 * Renders only a static centered message inside MaterialTheme; no state is loaded and no
 * navigation is shown. The 24dp padding keeps the text off the screen edges.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                androidx.compose.foundation.layout.Box(
                    modifier = androidx.compose.ui.Modifier.fillMaxSize().padding(24.dp),
                    contentAlignment = androidx.compose.ui.Alignment.Center
                ) {
                    Text(
                        text = "Kit Escalas Android foi atualizado.\nCole novamente o AppScreen completo nesta versão.",
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
            }
        }
    }
}
