/*
 * Lists the user's feedback threads in two tabs, Open (status 1) and Done (status 5), and loads
 * each one through DialogPresenter, whose results come back through the DialogView callbacks. The
 * host must implement CallbackListFeedBack and must be a FeedbackActivity: the fragment reads
 * android_id and app_key from it for each request, and writes listError, USER_OPNEN_MESSAGE and
 * the visibility of btnBack and container. String events "user_send_msg" and "notifica" on the
 * default EventBus reload the current tab from the first page. When built with an id_feedback, the
 * first loaded page holding that id opens its thread automatically.
 */
package com.renvevan.nsfeedback.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.renvevan.nsfeedback.R;
import com.renvevan.nsfeedback.data.model.ListError;
import com.renvevan.nsfeedback.data.model.MessageFeedBack;
import com.renvevan.nsfeedback.data.model.ResponeBase;
import com.renvevan.nsfeedback.data.rest.RealmDB;
import com.renvevan.nsfeedback.ui.adapter.ListNotificationErrorAdapter;
import com.renvevan.nsfeedback.ui.presenter.DialogPresenter;
import com.renvevan.nsfeedback.ui.presenter.DialogView;
import com.renvevan.nsfeedback.uitl.AnalyticsUtilsFeedback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ListFeedBackFragment extends Fragment implements ListNotificationErrorAdapter.ICallListErrorListioner, DialogView {
    private CallbackListFeedBack callbackListFeedBack;
    private FeedbackActivity main;
    private String id_feedback;

    /**
     * Both values may be null. status is a numeric string parsed in onCreate.
     */
    public static ListFeedBackFragment buildIdFeeback(String id_feedback, String status) {
        ListFeedBackFragment fragment = new ListFeedBackFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id_feedback", id_feedback);
        bundle.putString("status", status);
        fragment.setArguments(bundle);
        return fragment;
    }


    public ListFeedBackFragment() {
    }

    TextView btnOpen;
    TextView btnDone;
    RecyclerView rvListError;
    ShimmerFrameLayout sfLoadMonth;
    TextView textView36;
    TextView btnCreateNew;
    DialogPresenter presenter = new DialogPresenter();
    private ListNotificationErrorAdapter adapter;
    private String userid = "";
    private String user_title = "";
    /**
     * 1 selects the Open tab and 5 the Done tab; onListError also checks for 6.
     */
    private int status = 1;
    private boolean isOpenTab = true;
    /**
     * Paging offset for getListError. Tab switches and reloads reset it to 0, and each non-empty
     * response sets it to listError.index.
     */
    private int index = 0;

    void setView(View view) {
        btnOpen = view.findViewById(R.id.btnOpen);
        btnDone = view.findViewById(R.id.btnDone);
        rvListError = view.findViewById(R.id.rvListError);
        sfLoadMonth = view.findViewById(R.id.sfLoadMonth);
        textView36 = view.findViewById(R.id.textView36);
        btnCreateNew = view.findViewById(R.id.btnCreateNew);
        btnCreateNew.setOnClickListener(v -> {
            AnalyticsUtilsFeedback.initAnalyticsEventNoParamFeedback(getContext(), "Inbox_New");
            callbackListFeedBack.onSendErrorFragment();
        });

    }

    /**
     * Attaches the presenter before any request is made, and throws a RuntimeException if the host
     * lacks CallbackListFeedBack.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        presenter.attachView(this);
        if (context instanceof CallbackListFeedBack) {
            callbackListFeedBack = (CallbackListFeedBack) context;
        } else {
            throw new RuntimeException("Please impl CallbackListFeedBack[ListFeedBackFragment]");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException unless the host is a FeedbackActivity.
        main = (FeedbackActivity) getActivity();
        id_feedback = getArguments().getString("id_feedback");
        // Bundle.getString with a default also returns "1" when the stored value is null. An empty
        // string keeps the field at 1, and a non-numeric string throws NumberFormatException.
        String status = getArguments().getString("status", "1");
        if (!TextUtils.isEmpty(status)) {
            this.status = Integer.parseInt(status);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_error, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setView(view);
        initView();
    }

    /**
     * Runs on every view creation. It shows the shimmer and hides the activity's back arrow, then
     * picks a tab from status: "5" gives Done, while "1" or "6" gives Open, whose handler sets
     * status back to 1.
     */
    void initView() {
        sfLoadMonth.startShimmerAnimation();
        sfLoadMonth.setVisibility(View.VISIBLE);
        main.btnBack.setVisibility(View.GONE);
        adapter = new ListNotificationErrorAdapter(getContext(), this);
        rvListError.setLayoutManager(new LinearLayoutManager(getContext()));
        rvListError.setAdapter(adapter);

        Log.e("initView", "status " + status + " " + id_feedback);
        if (status == 5) {
            isOpenTab = false;
        } else {
            isOpenTab = true;
        }
        if (isOpenTab) {
            onBtnOpen();
        } else {
            onBtnDone();
        }
        // Both listeners reload only when switching tabs, so tapping the tab already shown does
        // nothing.
        btnDone.setOnClickListener(v -> {
            AnalyticsUtilsFeedback.initAnalyticsEventNoParamFeedback(getContext(), "Inbox_Done");
            if (isOpenTab) {
                isOpenTab = false;
                onBtnDone();
            }
        });
        btnOpen.setOnClickListener(v -> {
            AnalyticsUtilsFeedback.initAnalyticsEventNoParamFeedback(getContext(), "Inbox_Open");
            if (!isOpenTab) {
                isOpenTab = true;
                onBtnOpen();
            }
        });

        // Guarded because initView runs again whenever the view is recreated, while unregistering
        // happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Receives every String posted on the default bus, including "closeKeyBord" and
     * "FeedbackActivity_finish". Only the two names below trigger a reload of the tab currently
     * shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserSendMsg(String event) {
        Log.e("onUserSendMsg", " " + event);
        if (event.equalsIgnoreCase("user_send_msg") || event.equalsIgnoreCase("notifica")) {
            if (isOpenTab) {
                onBtnOpen();
            } else {
                onBtnDone();
            }
        }
    }

    /**
     * Hides the list and the empty message behind the shimmer, highlights the Done button, and
     * requests page 0 with status 5. onListError or onError later removes the shimmer.
     */
    private void onBtnDone() {
        textView36.setVisibility(View.INVISIBLE);
        rvListError.setVisibility(View.INVISIBLE);
        sfLoadMonth.setVisibility(View.VISIBLE);
        btnDone.setBackground(getResources().getDrawable(R.drawable.selector_btn_login));
        btnOpen.setBackground(getResources().getDrawable(R.drawable.shape_btn_grey_rd25));
        status = 5;
        index = 0;
        presenter.getListError(main.android_id, status, main.app_key, index);
        AnalyticsUtilsFeedback.setCurrentScreen(getContext(), "Inbox Done");
    }

    /**
     * Same as onBtnDone but for status 1, with the Open button highlighted.
     */
    private void onBtnOpen() {
        textView36.setVisibility(View.INVISIBLE);
        rvListError.setVisibility(View.INVISIBLE);
        sfLoadMonth.setVisibility(View.VISIBLE);
        btnDone.setBackground(getResources().getDrawable(R.drawable.shape_btn_grey_rd25));
        btnOpen.setBackground(getResources().getDrawable(R.drawable.selector_btn_login));
        status = 1;
        index = 0;
        presenter.getListError(main.android_id, status, main.app_key, index);
        AnalyticsUtilsFeedback.setCurrentScreen(getContext(), "Inbox Open");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView and the attach in onAttach.
        EventBus.getDefault().unregister(this);
        presenter.detachView();
    }

    @Override
    public void onError(String error) {
        // Only the shimmer is hidden, so both the list and the empty message stay invisible after
        // a failed load.
        sfLoadMonth.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onResultConversation(MessageFeedBack messageFeedBack) {

    }

    @Override
    public void onChangeError(String msg, boolean isError, String feedbackId) {

    }

    @Override
    public void onSendMsgSuccess() {
    }

    @Override
    public void onResultSenTokenFirebase(ResponeBase responeBase) {

    }

    /**
     * On page 0 the adapter's items are replaced. For status 6 main.listError is replaced too;
     * otherwise page 0 is appended to it. Later pages are appended to both. Any empty response
     * hides the list and shows textView36, whatever the page.
     */
    @Override
    public void onListError(ListError listError) {
        if (listError.getItem().size() != 0) {
            if (index == 0) {
                if (status == 6) {
                    main.listError = listError.getItem();
                } else {
                    main.listError.addAll(listError.getItem());
                }
                adapter.setItems(listError.getItem());
            } else {
                main.listError.addAll(listError.getItem());
                adapter.addItems(listError.getItem());
            }
            rvListError.setVisibility(View.VISIBLE);
            textView36.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(id_feedback)) {
                for (ListError.Item item : listError.getItem()) {
                    if (item.getId().equalsIgnoreCase(id_feedback)) {
                        callbackListFeedBack.onChatFeedBackFragment(item);
                        main.container.setVisibility(View.VISIBLE);
                        // Cleared so later pages and reloads do not open the thread again; at most
                        // one item can match.
                        id_feedback = "";
                    }
                }


            }
            index = listError.index;

            // runOnUiThread runs the cache write at once when already on the UI thread, and
            // otherwise posts it there.
            main.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RealmDB.getInstance().inserResponeDataRepost(listError.getItem());
                }
            });

        } else {
            textView36.setVisibility(View.VISIBLE);
            rvListError.setVisibility(View.INVISIBLE);
        }
        sfLoadMonth.setVisibility(View.INVISIBLE);
    }

    @Override
    public void callListNotifocationErrorDialog(ListError.Item item) {
        // Counts threads opened by tapping, which FeedbackActivity returns in its result; threads
        // opened automatically by id are not counted.
        main.USER_OPNEN_MESSAGE++;
        callbackListFeedBack.onChatFeedBackFragment(item);
    }

    public interface CallbackListFeedBack {
        void onChatFeedBackFragment(ListError.Item item);

        void onSendErrorFragment();
    }
}
