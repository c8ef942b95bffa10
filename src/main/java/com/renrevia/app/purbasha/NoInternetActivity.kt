/*
 * Displays the activity_no_internet layout as the screen MainActivity opens when offline.
 */
package com.renrevia.app.purbasha

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class NoInternetActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_internet)
    }
}
