package com.renvevan.nsfeedback.ui.presenter;

import com.renvevan.nsfeedback.base.BaseView;
import com.renvevan.nsfeedback.data.model.ListError;
import com.renvevan.nsfeedback.data.model.MessageFeedBack;
import com.renvevan.nsfeedback.data.model.ResponeBase;

/**
 * Callbacks DialogPresenter delivers on the main thread to the feedback screens and the resend
 * service.
 */
public interface DialogView extends BaseView {

    /**
     * message can be the literal text "null" when the server sent none.
     */
    void onError(String message);

    void onListError(ListError listError);

    /**
     * When the server could not be reached, isError is set and items may hold the stored thread.
     */
    void onResultConversation(MessageFeedBack messageFeedBack);

    void onSendMsgSuccess();

    /**
     * isError is true when the report could not reach the server and was kept for
     * DataFeedbackService; feedbackId is then empty.
     */
    void onChangeError(String msg, boolean isError, String feedbackId);

    void onResultSenTokenFirebase(ResponeBase responeBase);
}
