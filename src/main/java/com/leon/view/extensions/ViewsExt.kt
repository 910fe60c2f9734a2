/*
 * Provides keyboard show and hide helpers, plus write-only TextView properties that set the text
 * colour and compound drawables from resource ids. Hiding the keyboard always goes through the
 * private Context helper with the window's root view. Each drawable setter rebuilds all four
 * relative drawables, so only its own slot changes.
 */
package com.leon.view.extensions

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import android.view.inputmethod.InputMethodManager

/**
 * 显示键盘
 */
fun View.showSoftInput() {
    // Nothing happens if the InputMethodManager service is unavailable. SHOW_IMPLICIT marks the
    // request as not made explicitly by the user, so the system may ignore it.
    ContextCompat.getSystemService(context, InputMethodManager::class.java)?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * 隐藏键盘
 */
fun Fragment.hideKeyboard() {
    // requireView() throws if the fragment has no view yet or its view has already been destroyed.
    requireContext().hideKeyboard(requireView().rootView)
}

/**
 * 隐藏键盘
 */
fun Activity.hideKeyboard() {
    hideKeyboard(findViewById<View>(android.R.id.content).rootView)
}

/**
 * 隐藏键盘
 */
private fun Context.hideKeyboard(view: View) {
    ContextCompat.getSystemService(this, InputMethodManager::class.java)?.apply {
        // isActive only gates the hide call. Focus is cleared either way, as long as the service
        // was found.
        if (isActive) {
            hideSoftInputFromWindow(view.windowToken, 0)
        }
        view.clearFocus()
    }
}

private const val NO_GETTER = "Property does not have a getter"

inline var TextView.textColorResource: Int
    /**
     * The error-level deprecation turns any read of this property into a compile error, so the
     * getter's 0 is never used.
     */
    @Deprecated(message = NO_GETTER, level = DeprecationLevel.ERROR)
    get() = 0
    set(@ColorRes colorId) {
        setTextColor(ContextCompat.getColor(context, colorId))
    }

inline var TextView.drawableStart: Int
    @Deprecated(message = NO_GETTER, level = DeprecationLevel.ERROR)
    get() = 0
    set(@DrawableRes resource) {
        // Slots 0 to 3 of compoundDrawablesRelative are start, top, end and bottom. A resource of
        // 0 clears this slot, and every drawable is sized to its intrinsic bounds.
        setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (resource == 0) null else AppCompatResources.getDrawable(context, resource),
            compoundDrawablesRelative[1],
            compoundDrawablesRelative[2],
            compoundDrawablesRelative[3]
        )
    }

inline var TextView.drawableTop: Int
    @Deprecated(message = NO_GETTER, level = DeprecationLevel.ERROR)
    get() = 0
    set(@DrawableRes resource) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(
            compoundDrawablesRelative[0],
            if (resource == 0) null else AppCompatResources.getDrawable(context, resource),
            compoundDrawablesRelative[2],
            compoundDrawablesRelative[3]
        )
    }

inline var TextView.drawableEnd: Int
    @Deprecated(message = NO_GETTER, level = DeprecationLevel.ERROR)
    get() = 0
    set(@DrawableRes resource) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(
            compoundDrawablesRelative[0],
            compoundDrawablesRelative[1],
            if (resource == 0) null else AppCompatResources.getDrawable(context, resource),
            compoundDrawablesRelative[3]
        )
    }

inline var TextView.drawableBottom: Int
    @Deprecated(message = NO_GETTER, level = DeprecationLevel.ERROR)
    get() = 0
    set(@DrawableRes resource) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(
            compoundDrawablesRelative[0],
            compoundDrawablesRelative[1],
            compoundDrawablesRelative[2],
            if (resource == 0) null else AppCompatResources.getDrawable(context, resource)
        )
    }

/**
 * inflate a view from any extension
 */
inline val View.inflate: LayoutInflater get() = LayoutInflater.from(context)
