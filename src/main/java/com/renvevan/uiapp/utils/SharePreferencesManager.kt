package com.renvevan.uiapp.utils

/**
 * Shared preference file name.
 */
val PREF_NAME = "ever_quiz"
