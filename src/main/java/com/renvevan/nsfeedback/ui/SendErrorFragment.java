/*
 * Lets the user write a feedback message, attach images and send it through DialogPresenter,
 * together with device model, OS release, app version code and the hosting FeedbackActivity's
 * android_id and app_key. Arguments from newInstance prefill the text box and an optional image
 * path, and onViewCreated binds the views in setView before initView wires up listeners. Image
 * picking passes a write-permission check, then a Dexter check, then opens Matisse, whose result
 * comes back in onActivityResult and is added to the NSAttachImageBox. The presenter answers
 * through the DialogView callbacks: onChangeError shows a thank-you dialog that pops the back
 * stack, and onError shows a toast and re-enables sending.
 */
package com.renvevan.nsfeedback.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.v3.MessageDialog;
import com.renvevan.nsfeedback.R;
import com.renvevan.nsfeedback.custom.NSAttachImageBox;
import com.renvevan.nsfeedback.data.model.ListError;
import com.renvevan.nsfeedback.data.model.MessageFeedBack;
import com.renvevan.nsfeedback.data.model.ResponeBase;
import com.renvevan.nsfeedback.ui.adapter.GirdImageAdapter;
import com.renvevan.nsfeedback.ui.presenter.DialogPresenter;
import com.renvevan.nsfeedback.ui.presenter.DialogView;
import com.renvevan.nsfeedback.uitl.AnalyticsUtilsFeedback;
import com.renvevan.nsfeedback.uitl.KeyBoardUtil;
import com.renvevan.nsfeedback.uitl.tedpermission.TedPermissionBase;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SendErrorFragment extends Fragment implements DialogView {
    /**
     * Passed to Matisse in getImg and compared in onActivityResult, so both places must use this
     * same value for picked images to arrive.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;
    private CallBackSendErrorFragment callBackSendErrorFragment;
    public static final String ITEM_IMAGE = "item_image";
    EditText edtError;
    String subject = "";
    String content = "";
    String action = "";
    String path = "";
    private String device_name = "";
    private String version_number = "";
    /**
     * Created with the fragment; attachView is called from onAttach and onCreateView, and
     * detachView from onDestroy.
     */
    private DialogPresenter presenter = new DialogPresenter();
    private boolean isReached = false;
    ProgressBar progressBar;
    TextView btnUploadImg;
    ImageView imageError;
    ConstraintLayout viewImage;
    NestedScrollView parent;
    HorizontalScrollView horizonAttach;
    NSAttachImageBox ctnAttachPhoto;
    /**
     * Set on the first non-empty edit so the compose analytics event is logged at most once per
     * fragment instance.
     */
    private boolean isCheckCompose;
    private GirdImageAdapter imageAdapter;
    TextView btnSendError;
    /**
     * Assigned by a cast in onCreate, so a host that is not a FeedbackActivity fails there with a
     * ClassCastException.
     */
    private FeedbackActivity main;

    /**
     * Stores the four strings under the keys that onCreate reads back; build stores none of them.
     */
    public static SendErrorFragment newInstance(String subject, String content, String action, String path) {
        Bundle args = new Bundle();
        args.putString("subject", subject);
        args.putString("content", content);
        args.putString("action", action);
        args.putString("path", path);
        SendErrorFragment fragment = new SendErrorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onViewCreated, so main is set before setView, initView and
        // onSendError read from it.
        main = (FeedbackActivity) getActivity();
        // A missing or null argument, as in a fragment made by build(), reads as "".
        if (getArguments() != null) {
            subject = getArguments().getString("subject", "");
            content = getArguments().getString("content", "");
            action = getArguments().getString("action", "");
            path = getArguments().getString("path", "");
        }
    }

    /**
     * Must run before initView, which uses edtError, ctnAttachPhoto and parent found here.
     */
    void setView(View view) {
        edtError = view.findViewById(R.id.edtError);
        btnSendError = view.findViewById(R.id.btnSendError);
        progressBar = view.findViewById(R.id.progressBar);
        ctnAttachPhoto = view.findViewById(R.id.ctnAttachPhoto);
        btnUploadImg = view.findViewById(R.id.btnUploadImg);
        imageError = view.findViewById(R.id.imageError);
        viewImage = view.findViewById(R.id.viewImage);
        parent = view.findViewById(R.id.parent);
        horizonAttach = view.findViewById(R.id.horizonAttach);

        // Checks the activity's action field, not this fragment's action argument; "explanation"
        // in any letter case hides the image area.
        if (main.action.equalsIgnoreCase("explanation")) {
            viewImage.setVisibility(View.GONE);
        }
        btnUploadImg.setOnClickListener(v -> {
            AnalyticsUtilsFeedback.initAnalyticsEventNoParamFeedback(getContext(), "btn_UploadImageInSendMessage");
            // If permission is denied, nothing happens; if granted, getImg runs its own Dexter
            // check before opening the picker.
            TedPermissionBase.checkPermisionWrite(getContext(), new com.renvevan.nsfeedback.uitl.tedpermission.PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    getImg();
                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {

                }
            });
        });
        btnSendError.setOnClickListener(v -> {
            onSendError();
        });
        // Fills the field as subject, a newline, then content.
        edtError.setText(subject + "\n" + content);

    }

    /**
     * Stores only "app_key", so onCreate reads subject, content, action and path as "" for a
     * fragment made here.
     */
    public static SendErrorFragment build(String appKey) {
        SendErrorFragment fragment = new SendErrorFragment();
        Bundle bundle = new Bundle();
        bundle.putString("app_key", appKey);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        presenter.attachView(this);

        presenter.attachView(this);
        // Attachment fails with a RuntimeException unless the host implements
        // CallBackSendErrorFragment.
        if (context instanceof CallBackSendErrorFragment) {
            callBackSendErrorFragment = (CallBackSendErrorFragment) context;
        } else {
            throw new RuntimeException("Please impl CallbackListFeedBack[ListFeedBackFragment]");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_send_error, container, false);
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
        AnalyticsUtilsFeedback.setCurrentScreen(getContext(), "Inbox New");
    }

    void initView() {
        imageAdapter = new GirdImageAdapter(getContext());

        // Device info sent along with the feedback
        device_name = Build.MANUFACTURER + " " + Build.MODEL;
        version_number = Build.VERSION.RELEASE;
        Log.e("PathFeedback2","path:"+path);
        // With no path, the attachment box is hidden; otherwise the box is shown and the path
        // added in a runnable posted 700 ms later on the thread that created the Handler.
        if (TextUtils.isEmpty(path)) {
            ctnAttachPhoto.setVisibility(View.GONE);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ctnAttachPhoto.setVisibility(View.VISIBLE);
                    ctnAttachPhoto.addImage(path);
                    imageAdapter.notifyDataSetChanged();
                }
            }, 700);

        }
        // setView has already filled the field before this watcher is added, so the prefilled text
        // does not fire the compose event; only later edits do.
        edtError.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    if (!isCheckCompose) {
                        isCheckCompose = true;

                        AnalyticsUtilsFeedback.initAnalyticsEventNoParamFeedback(getContext(), "feedbackmessage_compose_feedback");

                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Done on the keyboard sends the message, and returning false leaves the action
        // unconsumed, so default IME handling still runs.
        edtError.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onSendError();
            }
            return false;
        });
        Log.e("android_id", " " + main.android_id);
        main.setupUI(parent, getContext());

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the attachView calls so the presenter stops calling back into this fragment
        // once it is destroyed.
        presenter.detachView();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, or a cancelled picker, are ignored.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            List<String> mSelected = Matisse.obtainPathResult(data);
            for (String path : mSelected) {
                Log.e("AttachPhoto","path:"+path);
                // Any path containing ".mp4" is rejected with a toast, because the picker allows
                // all MIME types; for example, "clip.mp4" is skipped while "shot.jpg" is added to
                // the box after 700 ms.
                if (path.contains(".mp4")) {
                    Toast.makeText(getContext(), "The selected file must be an image", Toast.LENGTH_SHORT).show();
                } else {
                    ctnAttachPhoto.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ctnAttachPhoto.addImage(path);
                            imageAdapter.notifyDataSetChanged();
                        }
                    }, 700);
                }
            }
            // Receives the whole picked list, including any ".mp4" paths that were not added to
            // the box.
            imageAdapter.setArrImg(mSelected);
        }
    }


    /**
     * Requests WRITE_EXTERNAL_STORAGE through Dexter; when granted, it opens Matisse with camera
     * capture through the app's FileProvider authority, numbered selection and at most 12 items,
     * and the result arrives in onActivityResult. Denial and the rationale callback do nothing.
     */
    public void getImg() {
        Dexter.withActivity(getActivity())
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        Matisse.from(SendErrorFragment.this)
                                .choose(MimeType.ofAll())
                                .capture(true)
                                .captureStrategy(
                                        new CaptureStrategy(true, "com.renvevan.nsfeedback.ui.fileprovider"))
                                .countable(true)
                                .maxSelectable(12)
                                .gridExpectedSize(
                                        getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                .thumbnailScale(0.85f)
                                .imageEngine(new GlideEngine())
                                .forResult(REQUEST_CODE_CHOOSE);

                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {

                    }
                }).check();
    }


    public void onSendError() {
        // A null list shows the "Select Image" toast and sends nothing.
        List<String> listImage = ctnAttachPhoto.getListFilePath();
        if (listImage != null) {
            // This local value shadows the content field, so the send uses whatever is in the text
            // box now, not the argument.
            String content = edtError.getText().toString();
            if (TextUtils.isEmpty(content)) {
                edtError.setError("Content empty");
            } else if (content.equalsIgnoreCase("[Feedback]\nHi Sample Team")) {
                edtError.setError("Please enter your content !");
            } else {
                progressBar.setVisibility(View.VISIBLE);
                // Sending disables the button so repeated taps do not resend; onError enables it
                // again, while onChangeError leaves it disabled and the screen closes from its
                // dialog.
                btnSendError.setEnabled(false);
                int code = 0;
                try {
                    PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                    // Falls back to 0 when the package lookup throws NameNotFoundException.
                    code = pInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Sends the attached paths, android_id, message text, OS release, device name,
                // version code and app_key in this order, and the presenter reports back through
                // onChangeError or onError.
                presenter.getChangeError(listImage, main.android_id, content, version_number, device_name, code, main.app_key);

            }
        } else {
            Toast.makeText(getContext(), "Select Image", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Logs btn_SendMessage only when feedbackId is non-empty, then always logs the confirmation
     * popup and shows the thank-you dialog whatever msg and isError hold.
     */
    @Override
    public void onChangeError(String msg, boolean isError, String feedbackId) {
        if (!TextUtils.isEmpty(feedbackId)) {

            AnalyticsUtilsFeedback.initAnalyticsEventNoParamFeedback(getContext(), "btn_SendMessage");
        }
        AnalyticsUtilsFeedback.initAnalyticsEventNoParamFeedback(getContext(), "popup_SendMessageConfirmation_Show");
        // Clears the list returned by getListFilePath, empties the text box and drops the
        // prefilled path so a repeat send does not reuse them.
        ctnAttachPhoto.getListFilePath().clear();
        edtError.setText("");
        path="";
        // The dialog cannot be cancelled, so its Close button is the only way out; Close logs an
        // event, hides the keyboard and pops the back stack.
        MessageDialog.build(main)
                .setStyle(DialogSettings.STYLE.STYLE_MATERIAL)
                .setTheme(DialogSettings.THEME.LIGHT)
                .setCancelable(false)
                .setTitle("Notice")
                .setMessage("Thanks for your message.\nWe are working on it and will get back to you soon")
                .setOkButton("Close", new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        AnalyticsUtilsFeedback.initAnalyticsEventNoParamFeedback(getContext(), "popup_SendMessageConfirmation_Close");
                        KeyBoardUtil.closeKeyBord(edtError, getContext());
                        getActivity().getSupportFragmentManager().popBackStack();
                        return false;
                    }
                })

                .show();

        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSendMsgSuccess() {

    }

    @Override
    public void onError(String error) {
        // Posts the error as a sticky EventBus event even when it is empty, while the toast
        // appears only for non-empty text.
        EventBus.getDefault().postSticky(error);
        if (!TextUtils.isEmpty(error))
            Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
        progressBar.setVisibility(View.INVISIBLE);
        // Re-enables sending so the user can retry after a failure.
        btnSendError.setEnabled(true);
    }

    @Override
    public void onResultConversation(MessageFeedBack data) {

    }

    @Override
    public void onResultSenTokenFirebase(ResponeBase base) {

    }

    @Override
    public void onListError(ListError listError) {

    }

    /**
     * onAttach requires the host activity to implement this interface.
     */
    public interface CallBackSendErrorFragment {
        void onBackStack();
    }
}
