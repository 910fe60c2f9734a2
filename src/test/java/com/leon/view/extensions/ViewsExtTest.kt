/*
 * Tests view extensions: hiding the keyboard from an Activity or a Fragment, textColorResource,
 * the inflate property and the four relative compound-drawable setters. hostedFragment and
 * InputFragment supply a Fragment whose view is an EditText inside a live FragmentActivity, and
 * ColorsTest and DimensionsTest reuse them. ActiveInputMethodManager makes the input method report
 * itself active. The hide tests run with and without it, showing that the keyboard is hidden only
 * when input is active, while focus is cleared either way.
 */
package com.leon.view.extensions

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInputMethodManager

/**
 * The view is an EditText, so tests can cast requireView to EditText and type into it.
 */
class InputFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        EditText(requireContext())
}

/** A Fragment with an EditText as its view, added to a real FragmentActivity. */
fun hostedFragment(): Fragment {
    val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    return InputFragment().also {
        // commitNow runs the transaction at once into the activity's content frame, so the
        // fragment's view exists when this returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
    }
}

/** The host reports an active input, which plain Robolectric never does. */
@Implements(InputMethodManager::class)
class ActiveInputMethodManager : ShadowInputMethodManager() {
    @Implementation
    public override fun isActive() = true
}

@RunWith(RobolectricTestRunner::class)
class ViewsExtTest {

    private fun activityWithInput(): Pair<Activity, EditText> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        return activity to EditText(activity).also { activity.setContentView(it) }
    }

    /**
     * Returns the Robolectric shadow of the view's InputMethodManager, whose isSoftInputVisible
     * tracks show and hide requests.
     */
    private fun imm(view: View) = shadowOf(view.context.getSystemService(InputMethodManager::class.java))

    /** Shows the keyboard for [input], runs [hide] and returns whether [input] lost focus meanwhile. */
    private fun focusLostBy(input: EditText, hide: () -> Unit): Boolean {
        var lost = false
        // Asserted so that a failed focus request cannot make the focus-loss check pass by
        // accident.
        assertTrue(input.requestFocus())
        input.showSoftInput()
        // Confirms the keyboard is up before hide runs, so the later visibility checks show a real
        // change.
        assertTrue(imm(input).isSoftInputVisible)
        // Attached after the keyboard is shown, so only focus changes made by hide are counted;
        // lost stays true once any change reports no focus.
        input.setOnFocusChangeListener { _, hasFocus -> lost = lost || !hasFocus }
        hide()
        return lost
    }

    @Test
    @Config(shadows = [ActiveInputMethodManager::class])
    fun hideKeyboardHidesAndClearsFocusForActivityAndFragment() {
        val (activity, input) = activityWithInput()
        assertTrue(focusLostBy(input) { activity.hideKeyboard() })
        assertFalse(imm(input).isSoftInputVisible)

        val fragment = hostedFragment()
        val fragmentInput = fragment.requireView() as EditText
        assertTrue(focusLostBy(fragmentInput) { fragment.hideKeyboard() })
        assertFalse(imm(fragmentInput).isSoftInputVisible)
    }

    @Test
    fun hideKeyboardWithoutActiveInputOnlyClearsFocus() {
        val (activity, input) = activityWithInput()
        assertTrue(focusLostBy(input) { activity.hideKeyboard() })
        // Without the active-input shadow, focus is still cleared but the keyboard stays visible.
        assertTrue(imm(input).isSoftInputVisible)
    }

    @Test
    fun textColorResourceAndInflater() {
        val (activity, _) = activityWithInput()
        val text = TextView(activity)
        text.textColorResource = android.R.color.holo_red_dark
        assertEquals(activity.getColor(android.R.color.holo_red_dark), text.currentTextColor)
        // inflate yields the same instance as LayoutInflater.from for the view's context.
        assertSame(LayoutInflater.from(activity), text.inflate)
    }

    @Test
    fun compoundDrawableSettersKeepOtherSlotsAndZeroClears() {
        val (activity, _) = activityWithInput()
        val text = TextView(activity)
        // The setters run in the order start, top, end, bottom, which matches the slot indices of
        // compoundDrawablesRelative.
        val setters = listOf<(Int) -> Unit>(
            { text.drawableStart = it }, { text.drawableTop = it }, { text.drawableEnd = it }, { text.drawableBottom = it }
        )
        val resources = listOf(
            android.R.drawable.ic_menu_add, android.R.drawable.ic_menu_delete,
            android.R.drawable.ic_menu_edit, android.R.drawable.ic_menu_save
        )
        // Slots below cleared must be empty and the rest must still hold their own resource;
        // drawables are compared by constantState because each getDrawable call returns a new
        // Drawable.
        fun assertSlots(cleared: Int) = resources.forEachIndexed { slot, resource ->
            val drawable = text.compoundDrawablesRelative[slot]
            if (slot < cleared) assertNull(drawable)
            else assertSame(activity.getDrawable(resource)!!.constantState, drawable!!.constantState)
        }
        setters.forEachIndexed { slot, set -> set(resources[slot]) }
        assertSlots(cleared = 0)
        // Setting 0 clears one slot at a time; for example, after slot 1 (top) is cleared, start
        // and top are null while end and bottom keep their drawables.
        setters.forEachIndexed { slot, set ->
            set(0)
            assertSlots(cleared = slot + 1)
        }
    }
}
