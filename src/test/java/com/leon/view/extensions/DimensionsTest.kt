/*
 * Checks dip on Context, Fragment and View under xhdpi density, where one dip is two pixels.
 */
package com.leon.view.extensions

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class DimensionsTest {

    @Test
    @Config(qualifiers = "xhdpi")
    fun dipScalesByDisplayDensity() {
        val fragment = hostedFragment()
        val context = fragment.requireContext()
        val view = fragment.requireView()
        // Ten dip gives 20 px, and 1.5 dip gives 3.0, which becomes 3.
        assertEquals(
            listOf(20, 3, 20, 3, 20, 3),
            listOf(context.dip(10), context.dip(1.5f), fragment.dip(10), fragment.dip(1.5f), view.dip(10), view.dip(1.5f))
        )
    }
}
