/*
 * Starts the Compose UI by handing the activity's content to MarketplaceApp when the activity is
 * created.
 */
package com.norleto.marketplace

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MarketplaceApp()
        }
    }
}
