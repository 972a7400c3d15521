/*
 * Checks that both WeChat callback activities are exported, so another app can start them, and
 * that each closes as soon as it is created; the pay one must also not report RESULT_OK.
 */
package danmu.xaxige.com.wxapi

import android.app.Activity
import android.content.Intent
import danmu.xaxige.com.BuildConfig
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WXCallbackTest {
    private fun <T : Activity> startFromWeChat(type: Class<T>): T {
        val intent = Intent().setClassName(BuildConfig.APPLICATION_ID, type.name)
        // The !! fails the test when the manifest declares no activity for this explicit intent.
        val info = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!.activityInfo
        assertTrue(info.exported)
        return Robolectric.buildActivity(type, intent).setup().get().also { assertTrue(it.isFinishing) }
    }

    @Test fun loginCallbackCloses() {
        startFromWeChat(WXEntryActivity::class.java)
    }

    @Test fun payCallbackClosesUnpaid() {
        // Runs against the pay stub, which sets RESULT_CANCELED before finishing.
        assertNotEquals(Activity.RESULT_OK, shadowOf(startFromWeChat(WXPayEntryActivity::class.java)).resultCode)
    }
}
