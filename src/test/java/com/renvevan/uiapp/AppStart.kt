package com.renvevan.uiapp

import android.os.Looper
import com.renvevan.nsfeedback.App
import com.renvevan.nsfeedback.data.rest.RealmDB
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.ui.base.AppLayer
import com.renvevan.uiapp.ui.main.MainActivity
import com.renvevan.uiapp.utils.KeyApp
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.admod.AdManager
import com.renvevan.uiapp.utils.billing.BillingClientLifecycle
import com.renvevan.uiapp.utils.billing.BillingManager
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app for a test as a fresh install. Robolectric keeps static fields between tests, so
 * the app's singletons still hold the previous test's context; they are cleared and the real
 * Application's onCreate runs again on this test's context.
 */
object AppStart {
    fun freshApp(): App {
        // Field names must match the declarations exactly; a renamed field makes getDeclaredField
        // throw, and every test's setUp fails.
        listOf(SharePreferencesManager::class.java to "sInstance", KeyApp::class.java to "sInstance",
            AppLayer::class.java to "sInstance", DatabaseAccess::class.java to "sInstance",
            RealmDB::class.java to "instance", AdManager::class.java to "singleton",
            BillingManager::class.java to "sInstance", BillingClientLifecycle::class.java to "INSTANCE").forEach { (cls, name) ->
            cls.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        // The default EventBus outlives a test too; a sticky event left over would reach the next
        // test's subscribers.
        EventBus.getDefault().removeAllStickyEvents()
        val app = RuntimeEnvironment.getApplication() as App
        // Runs after the clearing, so each singleton is rebuilt on this test's context.
        app.onCreate()
        return app
    }

    /** Launches what the manifest names as the launcher activity, with the launcher's intent. */
    fun launchHome(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<MainActivity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        // Runs the work that onCreate and onResume posted before the activity is returned.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }
}
