/*
 * Works around bundle deserialisation on Android 10 only by hiding saved state inside a fake
 * CharSequence. fixOutState moves every entry of outState into a private copy stored under one
 * key, and restoreEncodedState puts those entries back. If the bundle never leaves the process,
 * the same object comes back and its copy is used directly. If the bundle is parcelled, the
 * CharSequence is written as its toString() text, which is a Base64 form of the marshalled copy,
 * and restore decodes that string.
 */
package com.leon.view.extensions

import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.util.Base64

class BadParcelableFix private constructor(private val copiedState: Bundle) : CharSequence {

	companion object {
		private val BUNDLE_KEY = BadParcelableFix::class.java.name

//		Android 10 问题导致 bundle 反序列化时会导致异常
//		本实现尝试避免该异常
		@JvmStatic
		fun fixOutState(outState: Bundle) {
			if (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q) {
				return
			}

			val copiedState = Bundle()
			copiedState.putAll(outState)
			outState.clear()
			val fakeCharSequence = BadParcelableFix(copiedState)
			outState.putCharSequence(BUNDLE_KEY, fakeCharSequence)
		}

		@JvmStatic
		fun restoreEncodedState(savedInstanceState: Bundle) {
			if (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q) {
				return
			}

			if (!savedInstanceState.containsKey(BUNDLE_KEY)) {
				return
			}

			val stateCharSequence = savedInstanceState.getCharSequence(BUNDLE_KEY)
			val decodedBundle = if (stateCharSequence is BadParcelableFix) {
				stateCharSequence.copiedState
			} else {
				val encodedStateString = stateCharSequence.toString()
				fromBase64EncodedString(encodedStateString)
			}
			savedInstanceState.remove(BUNDLE_KEY)
			savedInstanceState.putAll(decodedBundle)
		}

		private fun toBase64EncodedString(bundle: Bundle): String {
			return Base64.encodeToString(toByteArray(bundle), Base64.DEFAULT)
		}

		private fun toByteArray(bundle: Bundle): ByteArray {
			val parcel = Parcel.obtain()
			parcel.writeBundle(bundle)
			val bytes = parcel.marshall()
			parcel.recycle()
			return bytes
		}

		private fun fromBase64EncodedString(encoded: String): Bundle {
			return toBundle(Base64.decode(encoded, Base64.DEFAULT))
		}

		private fun toBundle(bytes: ByteArray): Bundle {
			val parcel = Parcel.obtain()
			parcel.unmarshall(bytes, 0, bytes.size)
			// unmarshall leaves the read position at the end of the data, so it must be rewound
			// before readBundle.
			parcel.setDataPosition(0)
			val bundle = parcel.readBundle(BadParcelableFix::class.java.classLoader)!!
			parcel.recycle()
			return bundle
		}
	}

	/**
	 * A length of 0, together with the stub get and subSequence, makes the wrapper look like an
	 * empty string to any code that reads it as text.
	 */
	override val length: Int
		get() = 0

	override fun get(index: Int): Char {
		return 0.toChar()
	}

	override fun subSequence(startIndex: Int, endIndex: Int): BadParcelableFix {
		return this
	}

	override fun toString(): String {
		return toBase64EncodedString(copiedState)
	}
}
