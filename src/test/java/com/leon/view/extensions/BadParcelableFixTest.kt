/*
 * Tests BadParcelableFix, which on API 29 packs an out-state bundle into one entry with
 * fixOutState and unpacks it with restoreEncodedState. The SDK level is changed by writing
 * Build.VERSION.SDK_INT through reflection and is put back after each test. Every case starts from
 * the same two-key bundle and checks that both keys and values return unchanged.
 */
package com.leon.view.extensions

import android.os.Build
import android.os.Bundle
import android.os.Parcel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class BadParcelableFixTest {

    /**
     * Captured when the test instance is built, so restoreSdk can return to the runner's own level
     * after a test changes it.
     */
    private val sdk = Build.VERSION.SDK_INT

    private fun setSdk(level: Int) = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", level)

    @After
    fun restoreSdk() = setSdk(sdk)

    private fun state() = Bundle().apply {
        putString("name", "leon")
        putInt("count", 3)
    }

    private fun assertOriginal(bundle: Bundle) {
        assertEquals(setOf("name", "count"), bundle.keySet())
        assertEquals("leon", bundle.getString("name"))
        assertEquals(3, bundle.getInt("count"))
    }

    @Test
    fun restoresSameObjectOnAndroid10() {
        setSdk(Build.VERSION_CODES.Q)
        val state = state()
        BadParcelableFix.fixOutState(state)
        // The two original entries are replaced by one, so the size drops from 2 to 1.
        assertEquals(1, state.size())
        BadParcelableFix.restoreEncodedState(state)
        assertOriginal(state)
    }

    @Test
    fun restoresAfterRealParceling() {
        setSdk(Build.VERSION_CODES.Q)
        val state = state()
        BadParcelableFix.fixOutState(state)
        // Writing and reading through a real Parcel checks that the packed entry survives
        // marshalling, not only that the same object can be unpacked.
        val parcel = Parcel.obtain()
        parcel.writeBundle(state)
        parcel.setDataPosition(0)
        val parceled = parcel.readBundle(javaClass.classLoader)!!
        parcel.recycle()
        BadParcelableFix.restoreEncodedState(parceled)
        assertOriginal(parceled)
    }

    @Test
    fun leavesStateOnOtherLevelsAndWithoutWrapper() {
        // At the runner's default level, fixOutState leaves the bundle untouched.
        val state = state()
        BadParcelableFix.fixOutState(state)
        assertOriginal(state)

        setSdk(Build.VERSION_CODES.Q)
        // At Q, restoring a bundle that holds no packed entry leaves it as it is.
        BadParcelableFix.restoreEncodedState(state)
        assertOriginal(state)

        BadParcelableFix.fixOutState(state)
        // The bundle is packed at Q but restored at the default level, where restore does nothing
        // and the single packed entry remains, so both calls need the same level.
        setSdk(sdk)
        BadParcelableFix.restoreEncodedState(state)
        assertEquals(1, state.size())
    }
}
