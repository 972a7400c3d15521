/*
 * Tests getOAIDByJs against the DeviceID stub, which reads the secure setting "oaid": when it is
 * set, success gets that value and complete follows; when it is absent, fail gets error 1300201
 * and complete follows.
 */
package uts.sdk.modules.uniGetOAID

import android.provider.Settings
import io.dcloud.uts.android.HostActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GetOAIDTest {
    private val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
    /**
     * Records callback invocations in order and is shared across all calls in one test.
     */
    private val calls = mutableListOf<Any>()

    @Test fun successGivesTheDeviceOAID() {
        Settings.Secure.putString(activity.contentResolver, "oaid", "f3a1-oaid")
        getOAIDByJs(GetOAIDOptionsJSONObject(success = { calls += it.oaid }, complete = { calls += "complete" }))
        assertEquals(listOf("f3a1-oaid", "complete"), calls)
    }

    @Test fun noOAIDFailsWithSystemError() {
        getOAIDByJs(GetOAIDOptionsJSONObject(fail = { calls.add(listOf(it.errSubject, it.errCode, it.errMsg)) }, complete = { calls += "complete" }))
        assertEquals(listOf(listOf("uni-getOAID", 1300201, "system error"), "complete"), calls)
        // Only complete is given here; the count going from 2 to 3 shows that the missing fail is
        // skipped and complete still runs.
        getOAIDByJs(GetOAIDOptionsJSONObject(complete = { calls += "complete" }))
        assertEquals(3, calls.size)
    }
}
