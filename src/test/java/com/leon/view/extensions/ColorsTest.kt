/*
 * Checks that the color and colorStateList extensions on Context, Fragment and View each resolve
 * the same resource as the platform getters on Context.
 */
package com.leon.view.extensions

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ColorsTest {

    @Test
    fun colorAndColorStateListOnContextFragmentAndView() {
        // The fragment is attached to a live activity, so requireContext and requireView both
        // succeed.
        val fragment = hostedFragment()
        val context = fragment.requireContext()
        val view = fragment.requireView()
        val color = context.getColor(android.R.color.holo_blue_dark)
        val states = context.getColorStateList(android.R.color.primary_text_dark)
        assertEquals(listOf(color, color, color), listOf(
            context.color(android.R.color.holo_blue_dark),
            fragment.color(android.R.color.holo_blue_dark),
            view.color(android.R.color.holo_blue_dark)
        ))
        // Color state lists are compared by their toString text rather than by reference, since
        // each lookup may return a distinct object.
        assertEquals(listOf(states.toString(), states.toString(), states.toString()), listOf(
            context.colorStateList(android.R.color.primary_text_dark).toString(),
            fragment.colorStateList(android.R.color.primary_text_dark).toString(),
            view.colorStateList(android.R.color.primary_text_dark).toString()
        ))
    }
}
