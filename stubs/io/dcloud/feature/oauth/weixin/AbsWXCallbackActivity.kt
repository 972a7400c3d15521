// Stand-in for the uni-app runtime's WeChat sign-in callback: takes the intent WeChat sends and closes.
package io.dcloud.feature.oauth.weixin

import android.app.Activity
import android.os.Bundle

open class AbsWXCallbackActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
