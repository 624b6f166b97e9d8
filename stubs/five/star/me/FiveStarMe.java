// Small working replacement for FiveStarMe (not served here): counts monitor() calls and days
// since the first one in SharedPreferences and, once both reach the set limits, asks Google Play
// for its in-app review (com.google.android.play:review).
package five.star.me;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.concurrent.TimeUnit;

public final class FiveStarMe {
    private static final String TAG = "FiveStarMe";
    private static final String PREFS = "five_star_me";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";

    private static FiveStarMe instance;

    private final SharedPreferences preferences;
    private int installDays;
    private int launchTimes;
    private boolean debug;

    private FiveStarMe(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static FiveStarMe with(Context context) {
        if (instance == null) instance = new FiveStarMe(context);
        return instance;
    }

    public FiveStarMe setInstallDays(int installDays) {
        this.installDays = installDays;
        return this;
    }

    public FiveStarMe setLaunchTimes(int launchTimes) {
        this.launchTimes = launchTimes;
        return this;
    }

    /** Logs each decision. */
    public FiveStarMe setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /** Counts one launch; the first one also stores the install date. */
    public void monitor() {
        SharedPreferences.Editor editor = preferences.edit();
        if (!preferences.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, preferences.getInt(KEY_LAUNCH_TIMES, 0) + 1).apply();
    }

    public static void showRateDialogIfMeetsConditions(Activity activity) {
        if (instance == null || !instance.meetsConditions()) return;
        ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                manager.launchReviewFlow(activity, task.getResult());
            } else if (instance.debug) {
                Log.d(TAG, "review flow not available", task.getException());
            }
        });
    }

    private boolean meetsConditions() {
        int launches = preferences.getInt(KEY_LAUNCH_TIMES, 0);
        long installDate = preferences.getLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        long days = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - installDate);
        boolean meets = launches >= launchTimes && days >= installDays;
        if (debug) {
            Log.d(TAG, "launches " + launches + "/" + launchTimes + ", days " + days + "/" + installDays
                    + (meets ? ": asking for a review" : ": not yet"));
        }
        return meets;
    }
}
