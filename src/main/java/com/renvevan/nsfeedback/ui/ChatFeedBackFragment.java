/*
 * Shows one feedback conversation: a header with the report's text, time and status badge, then a
 * chat list and an input box. The arguments set by build or buildIdFeeback decide whether the
 * header is filled from a JSON item (type 0) or the badge is hidden. The conversation is requested
 * through DialogPresenter with the feedback id and a paging index. onResultConversation, a
 * DialogView callback, replaces or extends the shown list and advances that index. String events
 * on EventBus, some posted by this fragment itself, drive keyboard focus, scrolling, hiding the
 * views and inserting pushed messages.
 */
package com.renvevan.nsfeedback.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.renvevan.nsfeedback.R;
import com.renvevan.nsfeedback.TimeUtils;
import com.renvevan.nsfeedback.data.model.ListError;
import com.renvevan.nsfeedback.data.model.MessageFeedBack;
import com.renvevan.nsfeedback.data.model.ResponeBase;
import com.renvevan.nsfeedback.data.rest.RealmDB;
import com.renvevan.nsfeedback.data.rest.exception.FeedbackNetworkUtil;
import com.renvevan.nsfeedback.ui.presenter.DialogPresenter;
import com.renvevan.nsfeedback.ui.presenter.DialogView;
import com.renvevan.nsfeedback.uitl.AnalyticsUtilsFeedback;
import com.renvevan.nsfeedback.uitl.KeyBoardUtil;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatFeedBackFragment extends Fragment implements DialogView, MessagesListAdapter.OnLoadMoreListener {
    /**
     * Created with sender id "0". New messages are added at its start and older pages at its end.
     */
    private MessagesListAdapter<MessageFeedBack.Items> adapter;
    /**
     * Parsed from the "items" JSON argument and read only when type is 0.
     */
    private ListError.Item item;
    private String userid = "";
    private String information = "";
    private String status = "";
    private String timecreate = "";
    /**
     * Lets the keyboard Show callback scroll and refocus only once per start. onStart resets it.
     */
    private boolean isShowKeyBoad;
    /**
     * Conversation id sent with every list and send request. For type 0, initView overwrites it
     * with the item's id.
     */
    private String feedback_id = "";
    /**
     * Paging index for list requests. 0 asks for the first page and makes the next reply replace
     * the list. After a non-empty reply it takes the reply's getIndex value.
     */
    private int index;
    private Timer timer;
    private DialogPresenter presenter = new DialogPresenter();
    MessagesList messagesList;
    MessageInput input;
    TextView textView77;
    TextView txtConten;
    TextView txtTime;
    LinearLayout parent;
    NestedScrollView nesCroll;
    RelativeLayout relativeLayout;
    private FeedbackActivity feedbackActivity;
    /**
     * Latest conversation reply, also handed to SendMesseageError with each sent message. It is
     * set to null in onDestroy.
     */
    MessageFeedBack message = new MessageFeedBack();
    /**
     * Every item loaded since the last first-page reply. This whole list is written to RealmDB
     * after each non-empty reply while online.
     */
    private List<MessageFeedBack.Items> itemsListMore = new ArrayList<>();
    ProgressBar progMesseage;
    /**
     * 0 when the fragment was built from an item; any other value hides the status badge.
     */
    private int type;
    SwipeRefreshLayout swipeRefreshLayout;
    private BottomSheetDialog bottomSheetDialog;

    /**
     * Binds views from the inflated layout. It must run before initView and onStart, which use
     * these fields.
     */
    void setView(View view) {
        textView77 = view.findViewById(R.id.textView77);
        txtTime = view.findViewById(R.id.txtTime);
        txtConten = view.findViewById(R.id.txtConten);
        messagesList = view.findViewById(R.id.messagesList);
        input = view.findViewById(R.id.input);
        nesCroll = view.findViewById(R.id.nesCroll);
        progMesseage = view.findViewById(R.id.progMesseage);
        parent = view.findViewById(R.id.parent);
        swipeRefreshLayout = view.findViewById(R.id.swResfesh);
        relativeLayout = view.findViewById(R.id.relativeLayout);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys read as null or 0. build sets only "items", while buildIdFeeback sets only
        // "id_feedback" and "type".
        feedback_id = getArguments().getString("id_feedback");
        type = getArguments().getInt("type");
        item = ListError.Item.fromJson(getArguments().getString("items"));
        // The host must be a FeedbackActivity or this cast throws. The reference is used later for
        // system services, UI-thread tasks and toasts.
        feedbackActivity = (FeedbackActivity) getActivity();
        feedbackActivity.FEEDBACK_ACTIVITY_RESULT=5;
    }

    /**
     * The item goes in as JSON and type is left unset, so onCreate reads 0 and initView fills the
     * header from the item.
     */
    public static ChatFeedBackFragment build(String itemJson) {
        ChatFeedBackFragment chatFeedBackFragment = new ChatFeedBackFragment();
        Bundle bundle = new Bundle();
        bundle.putString("items", itemJson);
        chatFeedBackFragment.setArguments(bundle);
        return chatFeedBackFragment;
    }

    /**
     * Creates a fragment that only knows the feedback id; a non-zero type skips the header fields
     * that need the item.
     */
    public static ChatFeedBackFragment buildIdFeeback(String id, int type) {
        ChatFeedBackFragment chatFeedBackFragment = new ChatFeedBackFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id_feedback", id);
        bundle.putInt("type", type);
        chatFeedBackFragment.setArguments(bundle);
        return chatFeedBackFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_notification_error, container, false);
        // Pan mode moves the window instead of resizing it when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Attached here, before onViewCreated, so the presenter already has a view when initView
        // makes the first list request.
        presenter.attachView(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setView(view);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen name on every resume, so each return to this screen is counted.
        AnalyticsUtilsFeedback.setCurrentScreen(getContext(), "Read Message");
    }

    @SuppressLint("SetTextI18n")
    void initView() {
        // Glide is bound to this fragment, so image loads follow its lifecycle.
        ImageLoader imageLoader = (imageView, url) -> Glide.with(this).load(url).into(imageView);
        adapter = new MessagesListAdapter<>("0", imageLoader);
        messagesList.setAdapter(adapter);
        // Registered, but onLoadMore does nothing, so older pages come only from swipe-to-refresh.
        adapter.setLoadMoreListener(this);
        // Only type 0 has an item to fill the header from; feedback_id is replaced by the
        // item's id here.
        if (type == 0) {
            information = item.getInformation();
            status = item.getStatus();
            timecreate = item.getTimecreate();
            // From here on feedback_id is the item's id, and every later list and send request
            // uses it.
            feedback_id = item.getId();

            txtConten.setText(information);
            // Shows only the part after the last space, e.g. "a b" gives "b". A value with no
            // space is shown whole.
            String[] timeStrings = timecreate.split(" ");
            txtTime.setText(timeStrings[timeStrings.length - 1]);
            // Status "1" to "5" each pick a badge background and label. Any other value leaves the
            // badge as laid out.
            if (!TextUtils.isEmpty(status)) {
                if (status.equals("1")) {
                    textView77.setBackgroundDrawable(ContextCompat.getDrawable(Objects.requireNonNull(getContext()), R.drawable.selector_grey2_rd8));
                    textView77.setText(getString(R.string.not_received));
                } else if (status.equals("2")) {
                    textView77.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selector_green_rd8));
                    textView77.setText(getString(R.string.has_received));
                } else if (status.equals("3")) {
                    textView77.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selector_grey_rd8));
                    textView77.setText(getString(R.string.waiting_reply));
                } else if (status.equals("4")) {
                    textView77.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selector_red_rd8));
                    textView77.setText(getString(R.string.processing));
                } else if (status.equals("5")) {
                    textView77.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selector_green2_rd8));
                    textView77.setText(getString(R.string.done));
                }
            }
            // Both branches request the first page (index 0) with the "not_update" flag.
            presenter.ListMessageError("not_update", feedback_id, 0);
        } else {
            // Without an item, the header text and time stay as laid out, and the badge is hidden
            // but keeps its space.
            textView77.setVisibility(View.INVISIBLE);
            presenter.ListMessageError("not_update", feedback_id, 0);
        }


        // The typed message is shown at once, marked from 1 with the current time, before
        // SendMesseageError is called. Returning true accepts the input.
        input.setInputListener(text -> {
            MessageFeedBack.Items items = new MessageFeedBack.Items();
            items.setFrom(1);
            items.setContent(text.toString());
            items.setFrom_account(new MessageFeedBack.Items.FromAccountBean());
            items.setTime(DateFormatter.getDateNow());
            // In this class the "user_send_msg" branch of onNotifi does nothing.
            EventBus.getDefault().post("user_send_msg");
            // true scrolls the list to the newly added message.
            adapter.addToStart(items, true);
            presenter.SendMesseageError(text.toString(), feedback_id, message, items);
            return true;
        });
        KeyBoardUtil.checkKeyboard(Objects.requireNonNull(getContext()), parent, new KeyBoardUtil.CallBackKeyboard() {
            @Override
            public void Show() {
                if (!isShowKeyBoad) {
                    isShowKeyBoad = true;
                    // Waits 250 ms so the keyboard layout settles and scrolls to the bottom. After
                    // 100 ms more it refocuses the input and asks for the keyboard.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollViewInbox();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    input.requestFocus();
                                    InputMethodManager imm = (InputMethodManager) feedbackActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                                }
                            }, 100);
                        }
                    }, 250);
                }
            }

            @Override
            public void Hide() {
                // Scrolls to the bottom 250 ms after the keyboard hides, so the latest messages
                // stay in view.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollViewInbox();
                    }
                }, 250);
            }
        });
        // EventBus throws when an object is registered twice, and initView runs again whenever the
        // view is recreated.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.dialog_unread_bubble);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Online, a pull asks for the page at the current index. After a reply with index
                // 20 it requests 20, and that reply is appended rather than replacing the list.
                if (FeedbackNetworkUtil.isOnline()) {
                    presenter.ListMessageError("not_update", feedback_id, index);
                } else {

                    // Offline, no request is made: the spinner stops after 500 ms and a toast is
                    // shown.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(feedbackActivity, "Please connect to the Internet to see your messages", Toast.LENGTH_SHORT).show();

                        }
                    }, 500);
                }
            }
        });
        input.messageInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch switches the soft input mode to keep the keyboard visible.
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                // Only the finger-up event posts "onTouch_Edt". onNotifi in this same fragment
                // receives it and answers by scrolling and refocusing.
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    Log.e("onTouch", " ");
                    EventBus.getDefault().post("onTouch_Edt");
                }
                // Returning false lets the text field handle the touch itself, so the cursor and
                // focus still work.
                return false;
            }
        });


    }

    @Override
    public void onStart() {
        super.onStart();
        // Restores the views that a "closeKeyBord" event hides, and rearms the keyboard Show
        // handling.
        parent.setVisibility(View.VISIBLE);
        nesCroll.setVisibility(View.VISIBLE);
        isShowKeyBoad=false;
    }

    @Override
    public void onLoadMore(int page, int total) {

    }

    /**
     * Posting defers the scroll until pending layout is done, so FOCUS_DOWN reaches the real
     * bottom.
     */
    private void scrollViewInbox() {
        nesCroll.post(new Runnable() {
            @Override
            public void run() {
                nesCroll.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void onError(String mess) {

    }

    @Override
    public void onListError(ListError messageError) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifi(final String event) {
        Log.e("onNotifi", " ");
        try {
            if (event.equalsIgnoreCase("onTouch_Edt")) {
                // Two 250 ms waits: the first scrolls to the bottom, the second refocuses the
                // input and shows the keyboard.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollViewInbox();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                input.requestFocus();
                                InputMethodManager imm = (InputMethodManager) feedbackActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }, 250);
                    }
                }, 250);
            } else if (event.equalsIgnoreCase("notifica")) {
            } else if (event.equalsIgnoreCase("user_send_msg")) {

            } else if (event.contains("@`23")) {
                // Incoming message event: "<content>@`23<feedback id>"
                String parts[] = event.split("@`23");
                // For example, "hi@`23abc" gives content "hi" and id "abc". A string ending with
                // the marker splits into one part, so parts[1] throws and the catch below takes
                // it.
                final String content = parts[0];
                String id_feedback = parts[1];
                // Messages for other conversations are ignored, and ids are compared ignoring
                // case.
                if (id_feedback.equalsIgnoreCase(feedback_id)) {
                    MessageFeedBack.Items items = new MessageFeedBack.Items();
                    items.setContent(content);
                    // Built with mode 0 and the current time, unlike sent items, which set from to
                    // 1.
                    items.setMode(0);
                    items.setTime(TimeUtils.getDateNow());
                    adapter.addToStart(items, true);
                    // Refocuses the input 250 ms later so the user can answer the pushed message.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            input.requestFocus();
                            InputMethodManager imm = (InputMethodManager) feedbackActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, 250);
                    // Reloads the thread from page 0, marked "update", after showing the pushed
                    // message locally; that page then replaces what is shown.
                    index = 0;
                    presenter.ListMessageError("update", feedback_id, 0);
                    scrollViewInbox();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReveiceMessage(final String event) {
        if (event.equalsIgnoreCase("closeKeyBord")) {
            nesCroll.setVisibility(View.GONE);
            parent.setVisibility(View.GONE);
            KeyBoardUtil.closeKeyBord(input.messageInput, getContext());
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration in initView.
        EventBus.getDefault().unregister(this);
        presenter.detachView();
        message = null;
        itemsListMore = null;
    }

    @Override
    public void onResultConversation(final MessageFeedBack messageFeedBack) {
        // Stops both loading indicators first, whatever the reply holds.
        swipeRefreshLayout.setRefreshing(false);
        progMesseage.setVisibility(View.GONE);
        message = messageFeedBack;
        // A first-page reply restarts the accumulated list from its items, and later pages are
        // added to it.
        if (index == 0) {
            itemsListMore = messageFeedBack.getItems();
        } else {
            itemsListMore.addAll(messageFeedBack.getItems());
        }
        // index is read inside this task and only updated at its end, so both index checks see the
        // value the request was made with.
        feedbackActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty reply leaves the shown messages, the cache and index unchanged, so the
                // next pull repeats the same request.
                if (message.getItems().size() != 0) {
                    Log.e("onResultConversation", " " + new Gson().toJson(message.getItems()));
                    // Older pages go to the end because the adapter lists newest messages first; a
                    // first page replaces the messages shown.
                    if (index == 0) adapter.clear();
                    // true reverses the page's order before it is appended.
                    adapter.addToEnd(message.getItems(), true);
                    if (index == 0) {
                        scrollViewInbox();
                        // Runs as a separate UI-thread task, after this one returns, to focus the
                        // message field and raise the keyboard so the user can reply at once.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KeyBoardUtil.openKeyBord(input.messageInput, Objects.requireNonNull(getContext()));
                                input.messageInput.requestFocus();
                                InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(input.messageInput, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });
                    }

                    // While online, the whole accumulated list, not only this page, is handed to
                    // RealmDB with the conversation id.
                    if (FeedbackNetworkUtil.isOnline()) {
                        feedbackActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RealmDB.getInstance().inserDataMesage(itemsListMore, feedback_id);
                            }
                        });
                    }
                    // Advances paging to the reply's index. A pushed message in onNotifi resets it
                    // to 0.
                    index = message.getIndex();
                } else {
                    // A first page with no messages still focuses the input and opens the
                    // keyboard.
                    if (index == 0) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KeyBoardUtil.openKeyBord(input.messageInput, Objects.requireNonNull(getContext()));
                                input.messageInput.requestFocus();
                                InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(input.messageInput, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });

                    }
                }
            }
        });


    }

    @Override
    public void onSendMsgSuccess() {
        // Brings the newest message into view, then after 300 ms refocuses the input and shows the
        // keyboard.
        scrollViewInbox();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) feedbackActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 300);
    }

    @Override
    public void onChangeError(String msg, boolean isError, String feedbackId) {

    }

    @Override
    public void onResultSenTokenFirebase(ResponeBase responeBase) {

    }



}
