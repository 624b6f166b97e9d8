// Small working replacement for kongzue DialogV3's OnDialogButtonClickListener (not served here):
// a dialog button's action; returning true keeps the dialog open.
package com.kongzue.dialog.interfaces;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

public interface OnDialogButtonClickListener {
    boolean onClick(BaseDialog baseDialog, View v);
}
