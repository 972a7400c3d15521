// Stand-in for the uni-app host: its activity, which the modules reach as the current one.
package io.dcloud.uts.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import io.dcloud.uts.UTSAndroid

private var current: HostActivity? = null

class HostActivity : Activity() {
    internal val resultCallbacks = mutableListOf<(Int, Int, Intent?) -> Unit>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        current = this
        UTSAndroid.appContext = applicationContext
    }

    override fun onDestroy() {
        if (current === this) current = null
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        resultCallbacks.toList().forEach { it(requestCode, resultCode, data) }
    }
}

fun getUniActivity(): Activity? = current

fun onAppActivityResult(callback: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
    current?.resultCallbacks?.add(callback)
}

fun offAppActivityResult(callback: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
    current?.resultCallbacks?.remove(callback)
}
