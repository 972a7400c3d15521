// Stand-in for the uni-app runtime's WeChat pay callback: takes the intent WeChat sends, answers
// unpaid and closes.
package io.dcloud.feature.payment.weixin

import android.app.Activity
import android.os.Bundle

open class AbsWXPayCallbackActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }
}
