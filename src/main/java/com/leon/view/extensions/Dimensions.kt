package com.leon.view.extensions

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment

/**
 * dp值转像素值
 */
fun Context.dip(value: Int) = (value * resources.displayMetrics.density).toInt()

/**
 * dp值转像素值
 */
fun Context.dip(value: Float) = (value * resources.displayMetrics.density).toInt()

/**
 * dp值转像素值
 */
fun Fragment.dip(value: Int) = (value * resources.displayMetrics.density).toInt()

/**
 * dp值转像素值
 */
fun Fragment.dip(value: Float) = (value * resources.displayMetrics.density).toInt()

/**
 * dp值转像素值
 */
fun View.dip(value: Int) = context.dip(value)

/**
 * dp转px
 */
fun View.dip(value: Float) = context.dip(value)
