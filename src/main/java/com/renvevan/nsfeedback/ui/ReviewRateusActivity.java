/*
 * Shows a full-screen dialog-style form for one free-text feedback message, which it sends with
 * DialogPresenter.getChangeError together with the device id, OS release, manufacturer and model,
 * app version code and the app_key extra. The send button is disabled while a request is in
 * flight. onError re-enables it for a retry, and onChangeError shows a toast and closes the
 * screen.
 */
package com.renvevan.nsfeedback.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renvevan.nsfeedback.R;
import com.renvevan.nsfeedback.data.model.ListError;
import com.renvevan.nsfeedback.data.model.MessageFeedBack;
import com.renvevan.nsfeedback.data.model.ResponeBase;
import com.renvevan.nsfeedback.ui.presenter.DialogPresenter;
import com.renvevan.nsfeedback.ui.presenter.DialogView;
import com.renvevan.nsfeedback.uitl.KeyBoardUtil;

public class ReviewRateusActivity extends AppCompatActivity implements DialogView {

    ImageView btnClose;
    ProgressBar progressBar;
    TextView btnSendError;
    EditText edtError;

    /**
     * Taken from the "app_key" extra set by start(); it is null if the activity is launched
     * without it.
     */
    private String app_key;

    private DialogPresenter presenter = new DialogPresenter();

    public static void start(Context context, String app_key) {
        Intent starter = new Intent(context, ReviewRateusActivity.class);
        starter.putExtra("app_key", app_key);

        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag and the no-title feature are set before setContentView, which window
        // features require.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_review_rateus);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(R.color.transparency2);
        // Attached before any click can send, and detached in onDestroy.
        presenter.attachView(this);
        app_key = getIntent().getStringExtra("app_key");
        btnClose = findViewById(R.id.btnClose);
        progressBar = findViewById(R.id.progressBar);
        btnSendError = findViewById(R.id.btnSendError);
        edtError = findViewById(R.id.edtError);
        btnClose.setOnClickListener(v -> {
            KeyBoardUtil.hiddenKeyboard(this);
            finish();
        });


        btnSendError.setOnClickListener(v -> {
            KeyBoardUtil.hiddenKeyboard(this);
            String content = edtError.getText().toString();
            // TextUtils.isEmpty rejects only an empty field, so whitespace-only text is still
            // sent.
            if (TextUtils.isEmpty(content)) {
                edtError.setError("Content empty");
                return;
            }

            // Stays 0 if the package lookup fails, and the message is sent anyway.
            int app_version = 0;
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                app_version = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Disabled so repeated taps cannot send duplicates; onError or onChangeError turns it
            // back on.
            progressBar.setVisibility(View.VISIBLE);
            btnSendError.setEnabled(false);
            // The first argument is null, and the device string joins manufacturer and model with
            // one space.
            presenter.getChangeError(null, android.provider.Settings.Secure.getString(this.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID), content, Build.VERSION.RELEASE, Build.MANUFACTURER + " " + Build.MODEL, app_version, app_key);

        });
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void onError(String error) {
        // No message is shown; the typed text stays in the field for another attempt.
        progressBar.setVisibility(View.INVISIBLE);
        btnSendError.setEnabled(true);

    }

    @Override
    public void onChangeError(String msg, boolean isError, String feedbackId) {
        // Treated as success whatever msg and isError are; the activity closes after the toast.
        progressBar.setVisibility(View.INVISIBLE);
        btnSendError.setEnabled(true);
        KeyBoardUtil.hiddenKeyboard(this);
        Toast.makeText(this, "Send feedback successfully", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onResultConversation(MessageFeedBack messageFeedBack) {

    }

    @Override
    public void onResultSenTokenFirebase(ResponeBase responeBase) {

    }

    @Override
    public void onSendMsgSuccess() {

    }

    @Override
    public void onListError(ListError listError) {

    }
}
