// The README's start example: prints what each job gives back.
package danmu.xaxige.com

import android.app.Activity
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import danmu.xaxige.com.wxapi.WXEntryActivity
import danmu.xaxige.com.wxapi.WXPayEntryActivity
import io.dcloud.uts.android.HostActivity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.uniGetOAID.GetOAIDOptionsJSONObject
import uts.sdk.modules.uniGetOAID.getOAIDByJs
import uts.sdk.modules.utsScreenRecorder.cancelRecordByJs
import uts.sdk.modules.utsScreenRecorder.startRecordByJs
import uts.sdk.modules.utsScreenRecorder.stopRecordByJs

/**
 * Runs under Robolectric and asserts nothing: it drives the OAID lookup, three recordings and both
 * WeChat callbacks, and prints each outcome.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test fun run() {
        // The host's onCreate makes it the activity that getUniActivity returns and sets
        // UTSAndroid.appContext, so it must be built before any module call.
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()

        val options = GetOAIDOptionsJSONObject(
            success = { println("getOAID success: ${it.oaid}") },
            fail = { println("getOAID fail: ${it.errSubject} ${it.errCode} ${it.errMsg}") })
        // No "oaid" setting exists yet, so this first call takes the fail path; the second call,
        // made after the setting is written, prints success with example-oaid.
        getOAIDByJs(options)
        Settings.Secure.putString(host.contentResolver, "oaid", "example-oaid")
        getOAIDByJs(options)

        // The system's consent screen grants each recording.
        val consent = Intent().putExtras(Bundle().apply {
            putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", Binder())
        })
        // Starts a recording, answers the consent request it launched with RESULT_OK, lets then
        // end it and prints the outcome; runCatching prints a rejection as a Failure instead of
        // throwing it.
        fun record(job: String, durationMs: Number, then: () -> Unit) {
            val recording = runBlocking { startRecordByJs(durationMs) }
            shadowOf(host).receiveResult(shadowOf(host).nextStartedActivityForResult.intent, Activity.RESULT_OK, consent)
            then()
            println("$job: " + runBlocking { runCatching { recording.await() } })
        }
        // Advancing the main looper by one second lets the 1000 ms timer end the recording; the
        // other two use 60000 ms, so only stop or cancel ends them.
        record("startRecord(1000)", 1000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        record("stopRecord", 60000) { stopRecordByJs() }
        record("cancelRecord", 60000) { cancelRecordByJs() }

        for (type in listOf(WXEntryActivity::class.java, WXPayEntryActivity::class.java)) {
            // An explicit intent naming this app's package, in the form WeChat sends.
            val intent = Intent().setClassName(BuildConfig.APPLICATION_ID, type.name)
            val callback = Robolectric.buildActivity(type, intent).setup().get()
            println("${type.simpleName}: closed=${callback.isFinishing} resultCode=${shadowOf(callback).resultCode}")
        }
    }
}
