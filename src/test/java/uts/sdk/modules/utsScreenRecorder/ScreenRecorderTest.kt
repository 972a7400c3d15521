/*
 * Tests the screen recorder's script entry points under Robolectric. Each recording is granted
 * through a faked consent result. It then ends by its timer, by stopRecordByJs with a file path,
 * or by cancelRecordByJs with a rejection. Denied consent, a fractional duration and a missing
 * activity must each reject.
 */
package uts.sdk.modules.utsScreenRecorder

import android.app.Activity
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.Looper
import io.dcloud.uts.android.HostActivity
import java.time.Duration
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreenRecorderTest {
    private val host = Robolectric.buildActivity(HostActivity::class.java).setup()
    private val activity = host.get()

    /**
     * Feeds the given result code and a consent intent carrying a media projection binder to the
     * request that startRecordByJs launched.
     */
    private fun start(durationMs: Number, resultCode: Int = Activity.RESULT_OK): Deferred<String> {
        val recording = runBlocking { startRecordByJs(durationMs) }
        val consent = Intent().putExtras(Bundle().apply {
            putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", Binder())
        })
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, resultCode, consent)
        return recording
    }

    private fun error(recording: Deferred<String>): Throwable =
        runBlocking { runCatching { recording.await() } }.exceptionOrNull()!!

    /**
     * Idling to one millisecond short must leave the recording open, and the last millisecond must
     * finish it, which pins the stop to exactly ms.
     */
    private fun assertStopsAfter(durationMs: Number, ms: Long) {
        val recording = start(durationMs)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms - 1))
        assertFalse(recording.isCompleted)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        val path = runBlocking { recording.await() }
        assertTrue(path, path.matches(Regex("${activity.externalCacheDir}/screen_\\d+\\.mp4")))
    }

    @Test fun stopsByItselfAfterDuration() = assertStopsAfter(1200, 1200)

    /**
     * After a 1200 ms recording is stopped, a second recording with a duration of 0 must end at
     * 5000 ms, not on the first recording's timer.
     */
    @Test fun secondRecordingKeepsItsDuration() {
        start(1200)
        stopRecordByJs()
        assertStopsAfter(0, 5000)
    }

    @Test fun stopResolvesEarlyWithPath() {
        val recording = start(60000)
        stopRecordByJs()
        assertTrue(runBlocking { recording.await() }.endsWith(".mp4"))
    }

    @Test fun cancelRejects() {
        val recording = start(60000)
        cancelRecordByJs()
        assertEquals("cancelled", error(recording).message)
    }

    @Test fun errorPaths() {
        assertEquals("Screen capture permission denied", error(start(1000, Activity.RESULT_CANCELED)).message)
        assertTrue(error(start(12.5)) is NumberFormatException)
        // Destroying the host clears the current activity, so a new start rejects with "No
        // activity".
        host.destroy()
        assertEquals("No activity", error(runBlocking { startRecordByJs(1000) }).message)
    }
}
