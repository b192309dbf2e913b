/*
 * Stores the user's privacy choice as one integer in a private preferences file, so callers can
 * tell agreed, rejected and undecided apart. Every write commits synchronously, and every call
 * opens the preferences through the application context.
 */
package com.welrivo.xxp.utils

import android.content.Context
import androidx.core.content.edit

object AppPrefs {
	private const val FILE_NAME = "app_prefs"
	private const val KEY_PRIVACY_CODE = "has_agreed_privacy_code"
	private const val AGREED_CODE = 1913154529
	private const val REJECTED_CODE = -1

	fun hasAgreed(context: Context): Boolean {
		val prefs = context.applicationContext
			.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
		// A missing key reads as 0, so only the exact agreed value returns true; a rejection and
		// no choice both give false.
		return prefs.getInt(KEY_PRIVACY_CODE, 0) == AGREED_CODE
	}

	fun hasMadePrivacyChoice(context: Context): Boolean {
		val prefs = context.applicationContext
			.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
		// Separates "no choice yet" from a rejection, which hasAgreed cannot do.
		return prefs.contains(KEY_PRIVACY_CODE)
	}

	fun markAgreed(context: Context) {
		val prefs = context.applicationContext
			.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
		prefs.edit(commit = true) {
			putInt(KEY_PRIVACY_CODE, AGREED_CODE)
		}
	}

	fun markRejected(context: Context) {
		val prefs = context.applicationContext
			.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
		prefs.edit(commit = true) {
			putInt(KEY_PRIVACY_CODE, REJECTED_CODE)
		}
	}

	fun resetPrivacyChoice(context: Context) {
		val prefs = context.applicationContext
			.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
		prefs.edit(commit = true) {
			remove(KEY_PRIVACY_CODE)
		}
	}
}
