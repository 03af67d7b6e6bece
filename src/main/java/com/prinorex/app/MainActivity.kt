/*
 * Sets up the app's only screen: turns on edge-to-edge drawing, then shows App inside AppTheme, so
 * every composable below it uses that theme.
 */
package com.prinorex.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.prinorex.app.ui.App
import com.prinorex.app.ui.theme.AppTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme {
                App(-1, null)
            }
        }
    }
}
