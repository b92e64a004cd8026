/*
 * Activity that only calls the superclass onCreate, setting no content view or state.
 */
package com.component.dxrouter.test

import android.os.Bundle
import androidx.activity.ComponentActivity

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
