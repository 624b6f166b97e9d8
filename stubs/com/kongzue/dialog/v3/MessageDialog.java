// Small working replacement for kongzue DialogV3's MessageDialog (not served here): a title, a
// message and an OK button, shown as an android AlertDialog.
package com.kongzue.dialog.v3;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

public class MessageDialog extends BaseDialog {
    private final AppCompatActivity activity;
    private DialogSettings.THEME theme = DialogSettings.THEME.LIGHT;
    private boolean cancelable = true;
    private String title;
    private String message;
    private String okButton = "OK";
    private OnDialogButtonClickListener onOkButtonClickListener;

    private MessageDialog(AppCompatActivity activity) {
        this.activity = activity;
    }

    public static MessageDialog build(AppCompatActivity activity) {
        return new MessageDialog(activity);
    }

    /**
     * This stub ignores the style and always shows a Material alert, whereas DialogV3 changes the
     * dialog's look according to the style it is given.
     */
    public MessageDialog setStyle(DialogSettings.STYLE style) {
        return this;
    }

    public MessageDialog setTheme(DialogSettings.THEME theme) {
        this.theme = theme;
        return this;
    }

    public MessageDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public MessageDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public MessageDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageDialog setOkButton(String okButton, OnDialogButtonClickListener listener) {
        this.okButton = okButton;
        this.onOkButtonClickListener = listener;
        return this;
    }

    public MessageDialog show() {
        AlertDialog dialog = new AlertDialog.Builder(activity, theme.alertTheme)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(okButton, null)
                .create();
        dialog.show();
        // Set after show so a listener returning true can keep the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (onOkButtonClickListener == null || !onOkButtonClickListener.onClick(this, v)) {
                dialog.dismiss();
            }
        });
        return this;
    }
}
