/*
 * Shows, hides and detects the soft keyboard through InputMethodManager. isShouldHideKeyBord is
 * built for touch handling: it asks isShowKeyBord whether input is active for an EditText (which
 * also clears that field's focus) and then tests whether the touch falls outside the field.
 * checkKeyboard watches layout passes and infers keyboard visibility from how much shorter a view
 * is than its root. It shares the static isOpened flag with any caller that reads it.
 */
package com.renvevan.nsfeedback.uitl;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.util.Objects;

public class KeyBoardUtil {
    /**
     * Set true on each layout pass with a large height gap; only a true-to-false change fires
     * Hide, so Hide is not repeated while the keyboard stays closed.
     */
    public static boolean isOpened = false;

    public static void openKeyBord(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void closeKeyBord(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * The query has a side effect: when input is active for the field, its focus is cleared before
     * true is returned.
     */
    public static boolean isShowKeyBord(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive(editText)) {
            editText.clearFocus();
            return true;
        } else {
            return false;
        }
    }

    public static void hiddenKeyboard(Context context) {
        // The cast requires an Activity context; if nothing has focus, a new View is created so
        // there is still an object to read a window token from.
        View view = ((Activity) context).getCurrentFocus();
        if (view == null) {
            view = new View(context);
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isShouldHideKeyBord(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            if (KeyBoardUtil.isShowKeyBord((EditText) v, v.getContext())) {
                // Window coordinates of the field's top-left corner; the strict comparisons below
                // treat a touch exactly on an edge as outside.
                int[] location = {0, 0};
                v.getLocationInWindow(location);
                int left = location[0],
                        top = location[1],
                        bottom = top + v.getHeight(),
                        right = left + v.getWidth();
                // Example: field at (10, 100), size 200x50, spans x 10..210 and y 100..150; a
                // touch at (50, 120) gives false, one at (50, 160) gives true.
                return !(event.getX() > left && event.getX() < right
                        && event.getY() > top && event.getY() < bottom);
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Shows the keyboard only when the fragment's activity has a focused view; any exception is
     * printed and swallowed.
     */
    public static void showKeyBoardFragment(Fragment fragment) {
        try {
            if (fragment != null && fragment.getActivity() != null) {
                View view = fragment.getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    Objects.requireNonNull(imm).showSoftInput(view, InputMethodManager.SHOW_FORCED);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void checkKeyboard(Context context, final View parent, final CallBackKeyboard callBackKeyboard) {
        // Check if softkeyboard is open or not.
        final float dpToPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, context.getResources().getDisplayMetrics());

        parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // When the keyboard shrinks the parent, the gap grows: root 1920px, parent 1400px
                // gives 520, above 400, so Show fires.
                int heightDiff = parent.getRootView().getHeight() - parent.getHeight();
                if (heightDiff > dpToPx) {
                    isOpened = true;
                    callBackKeyboard.Show();

                } else if (isOpened) {
                    isOpened = false;
                    callBackKeyboard.Hide();
                }
            }
        });

    }

    public interface CallBackKeyboard {
        void Show();

        void Hide();
    }
}
