/*
 * Resolves colour resources to packed ARGB ints or ColorStateLists through ContextCompat. The
 * Fragment variants use requireContext(), and the View variants delegate to the Context versions.
 */
package com.leon.view.extensions

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * 获取色值
 */
fun Context.color(@ColorRes value: Int): Int {
    return ContextCompat.getColor(this, value)
}

/**
 * 获取色值
 */
fun Fragment.color(@ColorRes value: Int): Int {
    // requireContext() throws IllegalStateException when the fragment is not attached, so call
    // this only while it is attached.
    return ContextCompat.getColor(requireContext(), value)
}

/**
 * 获取色值
 */
fun View.color(@ColorRes value: Int): Int {
    return context.color(value)
}

/**
 * 获取色值
 */
fun Context.colorStateList(@ColorRes value: Int): ColorStateList? {
    return ContextCompat.getColorStateList(this, value)
}

/**
 * 获取色值
 */
fun Fragment.colorStateList(@ColorRes value: Int): ColorStateList? {
    return ContextCompat.getColorStateList(requireContext(), value)
}

/**
 * 获取色值
 */
fun View.colorStateList(@ColorRes value: Int): ColorStateList? {
    return context.colorStateList(value)
}
