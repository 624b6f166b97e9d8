/*
 * Hosts the feedback inbox, thread view and compose form in one container by swapping fragments.
 * onCreate copies intent extras into fields, sets the list as the root, and for compose actions
 * stacks the send form above it. The list and send fragments call back through their interfaces to
 * open a thread, start a new message or rebuild the list, and the back arrow pops the stack. The
 * fragments read and write this activity's public fields (android_id, app_key, listError,
 * container, btnBack, USER_OPNEN_MESSAGE) through a cast of getActivity(). finish() posts EventBus
 * strings and returns USER_OPNEN_MESSAGE as a result extra.
 */
package com.renvevan.nsfeedback.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.renvevan.nsfeedback.R;
import com.renvevan.nsfeedback.data.model.ListError;
import com.renvevan.nsfeedback.uitl.AnalyticsUtilsFeedback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FeedbackActivity extends AppCompatActivity implements ListFeedBackFragment.CallbackListFeedBack, SendErrorFragment.CallBackSendErrorFragment {
    /**
     * Public because ListFeedBackFragment makes it visible after it opens a thread by id.
     */
    public FrameLayout container;
    ImageView btnBack;
    ImageView btnClose;
    TextView tvCategory;

    public static final String ACTION_FIREBASE_MSG = "firebase_msg";
    public static final String ACTION_OPEN_MSG = "open_msg";
    public static final String ACTION_ERROR = "error";
    public static final String ACTION_FEED_BACK = "feed_back";
    public static final String ACTION_EXPLANATION = "explanation";
    /**
     * getData replaces these with intent extras, and getStringExtra gives null for any extra that
     * is absent.
     */
    String subject = "";
    String content = "";
    String action = "";
    String path = "";
    String id_feedback = "";
    public String token_firebase = "";
    public String android_id = "";
    public String app_key = "";
    public String status = "";

    public static void start(Context context, String id) {
        Intent starter = new Intent(context, FeedbackActivity.class);
        starter.putExtra("id", id);
        context.startActivity(starter);
    }

    public boolean isUserSend = false;
    /**
     * Sent as the result code in finish(); nothing in this file changes it, so it stays 0, the
     * value of Activity.RESULT_CANCELED.
     */
    public int FEEDBACK_ACTIVITY_RESULT = 0;
    /**
     * Raised by one in ListFeedBackFragment each time the user taps a thread, and sent back in
     * finish() under the same key.
     */
    public int USER_OPNEN_MESSAGE = 0;
    /**
     * Filled page by page by ListFeedBackFragment.onListError.
     */
    public List<ListError.Item> listError = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Keeps the keyboard closed when the screen opens, even if a compose form with an EditText
        // is stacked at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        getData(getIntent());
        container = findViewById(R.id.container);
        tvCategory = findViewById(R.id.textView2);
        btnBack = findViewById(R.id.btnBack);

        btnClose = findViewById(R.id.btnClose);

        // Added without a back-stack entry so the list is the root; for action "error" the stack
        // then holds one entry, SendErrorFragment, and back returns to this list.
        switchFragmentNoAnimation(ListFeedBackFragment.buildIdFeeback(id_feedback, status), "ListFeedBackFragment", false);
        // Compose actions open the send form on top of the list
        if (!action.equalsIgnoreCase(ACTION_FIREBASE_MSG) && !action.equalsIgnoreCase(ACTION_OPEN_MSG)) {
            switchFragmentNoAnimation(SendErrorFragment.newInstance(subject, content, action, path), "SendErrorFragment", true);
            btnBack.setVisibility(View.VISIBLE);
        }


        // Only the two compose actions log here; "feed_back", "open_msg" and "firebase_msg" log
        // nothing.
        if (action.equalsIgnoreCase(ACTION_ERROR)) {
            AnalyticsUtilsFeedback.initAnalyticsEventNoParamFeedback(this, "message_compose_report_mistake");
        } else if (action.equalsIgnoreCase(ACTION_EXPLANATION)) {
            AnalyticsUtilsFeedback.initAnalyticsEventNoParamFeedback(this, "message_compose_request_explanation");
        }


        // The arrow is hidden before popping because the screen underneath is the list, which has
        // no arrow. The sticky post is kept by EventBus, so a subscriber that registers later
        // still receives "closeKeyBord".
        btnBack.setOnClickListener(v -> {
            btnBack.setVisibility(View.GONE);
            EventBus.getDefault().postSticky("closeKeyBord");
            getSupportFragmentManager().popBackStack();
        });

        btnClose.setOnClickListener(v -> {
            AnalyticsUtilsFeedback.initAnalyticsEventNoParamFeedback(this, "btn_Close");
            EventBus.getDefault().postSticky("closeKeyBord");
            EventBus.getDefault().post("FeedbackActivity_finish");
            finish();
        });

        // Read last, but FragmentTransaction.commit() is asynchronous, so the list fragment's
        // first request in initView runs after this assignment.
        android_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    void getData(Intent intent) {
        // An intent without an action, such as the one start() sends, opens the inbox.
        action = intent.getAction() != null ? intent.getAction() : ACTION_OPEN_MSG;
        token_firebase = getIntent().getStringExtra("token_firebase");
        subject = intent.getStringExtra("subject");
        content = intent.getStringExtra("content");
        path = intent.getStringExtra("path");
        id_feedback = intent.getStringExtra("id_feedback");
        app_key = intent.getStringExtra("app_key");
        status = intent.getStringExtra("status");

        Log.e("PathFeedback", "path:" + path);
    }

    @Override
    public void finish() {
        // Compares the current action, so after onSendErrorFragment has set it to "feed_back",
        // closing logs no exit event.
        if (action.equalsIgnoreCase(ACTION_EXPLANATION) || action.equalsIgnoreCase(ACTION_ERROR)) {
            AnalyticsUtilsFeedback.initAnalyticsEventNoParamFeedback(this, "feedback_exit");
        }
        EventBus.getDefault().postSticky("closeKeyBord");
        EventBus.getDefault().post("FeedbackActivity_finish");
        Intent intent = new Intent();
        intent.putExtra("USER_OPNEN_MESSAGE", USER_OPNEN_MESSAGE);
        setResult(FEEDBACK_ACTIVITY_RESULT, intent);
        super.finish();
    }

    /**
     * With entries on the stack the back key pops one and returns toward the list, so the arrow
     * goes away. With an empty stack super finishes the activity through the finish() override.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            btnBack.setVisibility(View.GONE);
        }
        super.onBackPressed();
    }

    /**
     * The four animators are, in order, enter, exit, pop-enter and pop-exit. TAG serves as both
     * the fragment tag and the back-stack entry name.
     */
    public void switchFragment(Fragment fragment, String TAG, boolean isBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_left, R.animator.slide_out_right, R.animator.slide_in_right)
                .replace(R.id.container, fragment, TAG);

        if (isBackStack) {
            transaction.addToBackStack(TAG);
        }
        transaction.commit();

    }

    public void switchFragmentNoAnimation(Fragment fragment, String TAG, boolean isBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, TAG);

        if (isBackStack) {
            transaction.addToBackStack(TAG);
        }
        transaction.commit();

    }

    /**
     * Walks the view tree depth first and gives every non-EditText view a listener that hides the
     * keyboard on touch. It returns false, so the view still handles the touch itself. Any touch
     * listener the view already had is replaced.
     */
    public void setupUI(View view, Context activity) {

        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) activity.getSystemService(
                                    Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(
                            view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView, activity);
            }
        }
    }


    @Override
    public void onChatFeedBackFragment(ListError.Item item) {
        btnBack.setVisibility(View.VISIBLE);
        // The item is passed as a JSON string from Gson. Stacking it lets back return to the list.
        switchFragmentNoAnimation(ChatFeedBackFragment.build(new Gson().toJson(item)), "ChatFeedBackFragment", true);
    }

    @Override
    public void onSendErrorFragment() {
        btnBack.setVisibility(View.VISIBLE);
        // Resets the compose fields to a general-feedback draft with an empty path. From then on
        // finish() no longer logs "feedback_exit".
        action = ACTION_FEED_BACK;
        subject = "[Feedback]";
        content = "Hi Acme Apps";
        switchFragment(SendErrorFragment.newInstance(subject, content, action, ""), "SendErrorFragment", true);
    }

    @Override
    public void onBackStack() {
        // Uses the animated replace, unlike the root list set in onCreate.
        btnBack.setVisibility(View.GONE);
        // Replaces the container with a list whose arguments are null, so status falls back to its
        // default and no thread is opened by id.
        switchFragment(ListFeedBackFragment.buildIdFeeback(null, null), "ListFeedBackFragment", false);
    }
}
