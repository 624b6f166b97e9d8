/*
 * Top-level helpers for activities: dialog sizing, screenshots saved to DCIM, removing and
 * switching fragments, clearing stored progress, a readable device name, resuming the last
 * question, and purchase or premium checks. Several of them read or write the
 * SharePreferencesManager and DatabaseAccess singletons directly. requestIAP combines
 * isActivatePurchase with the one-day window from checkTimePremium and shows an upgrade dialog
 * when both fail. The fragment helpers differ in container and commit style: two of them replace
 * inside flMain, while switchFragment2 adds to container and shows or hides fragments by tag.
 */
package com.renvevan.uiapp.utils.ext

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.UtilDate
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import kotlin.math.roundToInt

var resultCode = 0

/**
 * The width of a dialog in pixels: 60% of screen width on tablets and 80% elsewhere.
 * For example, 1080 px gives 864 on a phone.
 */
fun Context.getDialogWidth(): Int {
    return if (this.resources.getString(R.string.isTablet).toBoolean()) {
        (resources.displayMetrics.widthPixels * 0.6).roundToInt()
    } else {
        (resources.displayMetrics.widthPixels * 0.8).roundToInt()
    }
}


/**
 * Saves the current window as a PNG in DCIM and returns a path string built from the file name, or
 * an empty string if any step throws. On Android 10 and later the file goes through MediaStore;
 * earlier versions write to the public DCIM directory.
 */
fun Activity.takeScreenshot(): String {
    lateinit var fout :OutputStream
    var savedPath = ""
    try {
        // Wall-clock time, so each screenshot gets its own name.
        val now = System.currentTimeMillis()
        // create bitmap screen capture
        val rootView = this.window.decorView.rootView
        // The drawing cache is enabled only long enough to copy it into a separate bitmap, which
        // stays usable after the cache is disabled.
        rootView.isDrawingCacheEnabled = true
        rootView.buildDrawingCache(true)
        val bitmap = Bitmap.createBitmap(rootView.drawingCache)
        rootView.isDrawingCacheEnabled = false
        val titleFile =  "screenshot"+ now
        // The returned path is composed here rather than read back from storage, in both branches.
        savedPath = "/storage/emulated/0/DCIM/$titleFile.png"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val resolver= this.contentResolver
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, titleFile)
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
            // If insert or openOutputStream yields null, the !! throws and the catch returns an
            // empty string.
            val imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            fout = imageUri?.let { resolver.openOutputStream(it) }!!

        } else {
            val fileFolder =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
            val file= File(fileFolder)
            // Only the DCIM folder itself is created when missing; mkdir does not create parent
            // folders.
            if (!file.exists()) {
                file.mkdir()
            }
            val imageFile = File(fileFolder, "$titleFile.png")
            fout = FileOutputStream(imageFile)
        }
        // use closes the stream even if compress throws.
        fout.use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            it.flush()
        }
        return savedPath
    } catch (e: Throwable) {
        e.printStackTrace()
        return ""
    }
}

/**
 * Removes the fragment with this tag if one is found; an unknown tag does nothing, and any
 * exception is printed and ignored.
 */
fun AppCompatActivity.removerFragment(tag:String?){
    try {
        val fragment= this.supportFragmentManager.findFragmentByTag(tag)
        if (fragment !=null){
            this.supportFragmentManager.beginTransaction().remove(fragment).commit()
        }
    }catch (e:Exception){
        e.printStackTrace()
    }
}

/**
 * Clears saved progress for both lesson and mixed modes: the stored data strings are emptied and
 * both counters are set to 0.
 */
fun resetDataProgressbarAnswer() {
    SharePreferencesManager.getInstance().setValue("dataProgressbarLesson", "")
    SharePreferencesManager.getInstance().setValue("dataProgressbarMixed", "")
    SharePreferencesManager.getInstance().setValue("progressbarLesson", 0)
    SharePreferencesManager.getInstance().setValue("progressbarMixed", 0)
}

/**
 * Avoids repeating the maker. Maker "abc" with model "x1" gives "Abc x1", while model "abc x1" is
 * used alone as "Abc X1". startsWith is case-sensitive.
 */
fun getDeviceName(): String {
    val manufacturer = Build.MANUFACTURER
    val model = Build.MODEL
    return if (model.startsWith(manufacturer)) {
        capitalize(model)
    } else capitalize(manufacturer) + " " + model
}

/**
 * Uppercases the first letter of each whitespace-separated word and leaves every other character
 * as it is. A word starting with a digit keeps the flag set, so "a 1b" becomes "A 1B". Empty text
 * is returned unchanged.
 */
private fun capitalize(text: String): String {
    if (TextUtils.isEmpty(text)) {
        return text
    }
    val arr = text.toCharArray()
    var capitalizeNext = true
    var phrase = ""
    for (c in arr) {
        if (capitalizeNext && Character.isLetter(c)) {
            phrase += Character.toUpperCase(c)
            capitalizeNext = false
            continue
        } else if (Character.isWhitespace(c)) {
            capitalizeNext = true
        }
        phrase += c
    }
    return phrase
}

/**
 * Reads the last question ids for mixed and topic modes. onConfirmStart is called with (mixedId,
 * 0) and with (0, topicId) for each id found, so both calls can happen.
 */
fun AppCompatActivity.checkLastQuestion(){
    val idLastQuestionMixed = DatabaseAccess.getInstance().idLastQuestionMixed()
    val idLastQuestionTopic = DatabaseAccess.getInstance().idLastQuestionTopic()
    if (idLastQuestionMixed != null) {
        this.onConfirmStart(idLastQuestionMixed,0)
    }
    if (idLastQuestionTopic != null) {
        this.onConfirmStart(0, idLastQuestionTopic)
    }
}

/**
 * A stored time of 0 means premium was never granted and gives false. The stored value and
 * UtilDate().timeLong() are subtracted directly, so both must be in milliseconds for the limit of
 * 86,400,000 to mean one day. A stored time later than now gives a negative difference and still
 * counts as active.
 */
fun checkTimePremium(): Boolean {
    val timePayment = SharePreferencesManager.getInstance()
        .getValue("time_user_ads", 0L)
    val currentTime = UtilDate().timeLong()
    val timeCheck = currentTime - timePayment

    Log.e("timeCheck", " $timeCheck $timePayment $currentTime")

    // premium stays active for one day after it was granted
    return timePayment !=0L && timeCheck <=24*60*60*1000
}

fun Context.setSizeTitle(tvTitleView:TextView){
    // post waits until the view has been laid out, because lineCount is not known before then. One
    // or two lines keep the current size.
    tvTitleView.post {
        val lines:Int =tvTitleView.lineCount
        // Three lines take the text_line_2 size, four or more the text_line_3 size.
        if (lines == 3) {
            tvTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.resources.getDimension(R.dimen.text_line_2))
        }else if (lines > 3) {
            tvTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.resources.getDimension(R.dimen.text_line_3))
        }
    }
}

/**
 * Replaces whatever is in flMain without animation; the tag also names the back-stack entry when
 * isBackStack is set.
 */
fun AppCompatActivity.switchFragmentNoAnimation(
    fragment: Fragment,
    tag: String,
    isBackStack: Boolean
) {
    val transaction = this.supportFragmentManager.beginTransaction()
        .replace(R.id.flMain, fragment, tag)
    if (isBackStack) transaction.addToBackStack(tag)
    transaction.commit()
}

fun AppCompatActivity.switchFragment(
    fragment: Fragment?,
    tag: String?,
    isTaskback: Boolean
) {
    // Animations are given in enter, exit, pop-enter, pop-exit order, and a null fragment throws
    // at the !! below. commitAllowingStateLoss lets the switch go through even after the activity
    // state has been saved.
    val transaction =
        this.supportFragmentManager.beginTransaction().setCustomAnimations(
            R.animator.slide_in_left, R.animator.slide_out_left,
            R.animator.slide_out_right, R.animator.slide_in_right
        )
            .replace(R.id.flMain, fragment!!, tag)
    if (isTaskback) transaction.addToBackStack(tag)
    transaction.commitAllowingStateLoss()
}

fun AppCompatActivity.switchFragment2(
    fragment: Fragment?,
    tag: String?,
    isTaskback: Boolean
) {
    // Keeps fragments alive instead of replacing them. The one with this tag is shown if it is
    // already added; otherwise the given fragment is added to container, and every other added
    // fragment is hidden.
    val transaction = this.supportFragmentManager.beginTransaction()
    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
    val visibleF: Fragment? = this.supportFragmentManager.findFragmentByTag(tag)
    if (visibleF !=null && visibleF.isAdded) transaction.show(visibleF)
    else transaction.add(R.id.container, fragment!!, tag)

    val listF: List<Fragment>? = this.supportFragmentManager.fragments
    if (listF!=null && listF.size > 0) {
        for (invisibleF in listF) {
            // The comparison is by identity, so only the reused fragment escapes hiding.
            if (invisibleF !== visibleF && invisibleF.isAdded) {
                transaction.hide(invisibleF)
            }
        }
    }
    if (isTaskback) {
        transaction.addToBackStack(tag)
    }
    transaction.commit()
}


/**
 * Gate for paid features: returns true when a purchase is active or the premium window is open.
 * Otherwise it shows the upgrade dialog through onDialogApp and returns false, so callers continue
 * only on true.
 */
fun Activity.requestIAP(): Boolean {
    return if (!isActivatePurchase() && !checkTimePremium())
    {
        this.onDialogApp(2,"", "Please upgrade to use this feature.",null)
        false
    }
    else
        true
}
