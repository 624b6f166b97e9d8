// Stand-in for Firebase Analytics KTX (not served here): the Kotlin logEvent builder, which
// gathers the parameters into a Bundle and hands them to FirebaseAnalytics.logEvent.
package com.google.firebase.analytics.ktx

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

inline fun FirebaseAnalytics.logEvent(name: String, block: ParametersBuilder.() -> Unit) {
    val builder = ParametersBuilder()
    builder.block()
    logEvent(name, builder.bundle)
}

class ParametersBuilder {
    val bundle = Bundle()

    /**
     * Takes String values only; the real builder also has Long and Double overloads.
     */
    fun param(key: String, value: String) {
        bundle.putString(key, value)
    }
}
