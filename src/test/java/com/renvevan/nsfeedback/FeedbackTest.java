package com.renvevan.nsfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvevan.nsfeedback.custom.NSAttachImageBox;
import com.renvevan.nsfeedback.custom.NSRecyclerView;
import com.renvevan.nsfeedback.data.model.ItemError;
import com.renvevan.nsfeedback.data.model.MessageFeedBack;
import com.renvevan.nsfeedback.data.rest.DataFeedbackService;
import com.renvevan.nsfeedback.data.rest.RealmDB;
import com.renvevan.nsfeedback.data.rest.RestAPI;
import com.renvevan.nsfeedback.ui.FeedbackActivity;
import com.renvevan.nsfeedback.ui.ReviewRateusActivity;
import com.renvevan.nsfeedback.uitl.KeyBoardUtil;
import com.renvevan.uiapp.AppStart;
import com.renvevan.uiapp.ui.main.MainActivity;
import com.renvevan.uiapp.utils.KeyApp;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import ticketserver.TicketServer;

/**
 * The feedback jobs against the in-process ticket server, started from the home screen the way a
 * user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private TicketServer server;
    /**
     * Holds every activity that start() builds, so tearDown can destroy it before the next test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        AppStart.INSTANCE.freshApp();
        // Port 0 lets the system pick a free port; the URL is read from the server afterwards.
        useServer(TicketServer.start(0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Destroys every activity this test started; the URL property is cleared so the next test
        // cannot inherit this server's address.
        for (ActivityController<?> controller : controllers) controller.pause().stop().destroy();
        server.stop();
        System.clearProperty(RestAPI.URL_SETTING);
    }

    @Test
    public void mailboxListsOpenAndDoneTicketsOfThisDeviceAndApp() throws IOException {
        MainActivity main = startMain();
        seed("", appKey(), "Audio does not play");
        String done = seed("", appKey(), "Typo in lesson 3");
        server.reply(done, "Fixed, thanks", "5");
        seed("other-device", appKey(), "Not mine");
        seed("", "other-app", "Other app");

        // Tickets under another customer id or app key never appear; the open ticket is listed
        // first, and after btnDone only the one given a reply.
        FeedbackActivity feedback = openMailbox(main);
        waitFor(() -> rows(feedback).equals(List.of("Audio does not play")));
        feedback.findViewById(R.id.btnDone).performClick();
        waitFor(() -> rows(feedback).equals(List.of("Typo in lesson 3")));
        assertLogsLeaveOutAppKey();
    }

    @Test
    public void newReportWithImagesIsSentAndListed() throws IOException {
        FeedbackActivity feedback = openMailbox(startMain());
        waitFor(() -> feedback.findViewById(R.id.textView36).getVisibility() == View.VISIBLE);
        feedback.findViewById(R.id.btnCreateNew).performClick();
        idle();
        ((EditText) feedback.findViewById(R.id.edtError)).setText("The quiz freezes on question 5");
        pick(feedback, image("one.png"), image("two.png"));
        NSAttachImageBox attached = feedback.findViewById(R.id.ctnAttachPhoto);
        // Picked images are attached asynchronously, so the count is polled before sending.
        waitFor(() -> attached.getListFilePath().size() == 2);
        feedback.findViewById(R.id.btnSendError).performClick();

        waitFor(() -> server.tickets().size() == 1);
        TicketServer.Ticket ticket = server.tickets().get(0);
        assertEquals("The quiz freezes on question 5", ticket.information);
        assertEquals(appKey(), ticket.appKey);
        assertEquals(2, ticket.images.size());
        // After the server accepts the report a confirmation dialog shows; its positive button
        // leads back to the list, which must now hold the new ticket.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(feedback).equals(List.of("The quiz freezes on question 5")));
    }

    @Test
    public void attachStripSizesItsAddButtonAndListsOnlyLocalFiles() throws IOException {
        FeedbackActivity feedback = openMailbox(startMain());
        feedback.findViewById(R.id.btnCreateNew).performClick();
        idle();
        pick(feedback, image("one.png"));
        NSAttachImageBox attached = feedback.findViewById(R.id.ctnAttachPhoto);
        waitFor(() -> attached.getListFilePath().size() == 1);
        List<String> removed = new ArrayList<>();
        // A server-side image with id "7": it is shown in the strip but not in getListFilePath,
        // and removing it reports its id.
        attached.addImage(Uri.fromFile(image("on-server.png")), "7", removed);
        View add = attached.getChildAt(0);
        // The add button is made square to the strip, so its width is only checked once layout has
        // given it one.
        waitFor(() -> add.getWidth() > 0 && add.getWidth() == attached.getHeight());
        assertEquals(1, attached.getListFilePath().size());
        // The children are the add button, the local image, then the server image.
        attached.getChildAt(2).findViewById(R.id.ivAttachRemove).performClick();
        assertEquals(List.of("7"), removed);
    }

    @Test
    public void openedTicketShowsConversationAndSendsTypedMessage() throws IOException {
        MainActivity main = startMain();
        String id = seed("", appKey(), "App crashes on start");
        server.reply(id, "Which phone do you use?", "3");
        FeedbackActivity feedback = openMailbox(main);
        MessagesList messages = openOnlyTicket(feedback);
        assertEquals("Waiting for reply", ((TextView) feedback.findViewById(R.id.textView77)).getText().toString());
        MessageInput input = feedback.findViewById(R.id.input);
        input.messageInput.setText("A Pixel 8");
        ((ViewGroup) input).getChildAt(1).performClick();
        assertEquals(2, messages.getAdapter().getItemCount());
        waitFor(() -> server.tickets().get(0).messages.size() == 2);
        TicketServer.Message sent = server.tickets().get(0).messages.get(1);
        assertEquals("A Pixel 8", sent.content);
        assertEquals(1, sent.mode);
    }

    @Test
    public void pushedReplyReloadsOpenThreadWithoutDuplicates() throws IOException {
        MainActivity main = startMain();
        String id = seed("", appKey(), "Audio stops after a minute");
        server.reply(id, "Does it happen offline too?", "3");
        MessagesList messages = openOnlyTicket(openMailbox(main));

        server.reply(id, "Please try version 2", "3");
        EventBus.getDefault().post("Please try version 2@`23" + id); // as a support notification delivers it
        waitFor(() -> String.valueOf(RealmDB.getInstance().getDataMessage(id).items).contains("Please try version 2"));
        // One message was shown before the push and the server now holds two; a reload that
        // appended instead of replacing would show three.
        assertEquals(2, messages.getAdapter().getItemCount());
    }

    @Test
    public void screenOpenedWithoutActionAndFormHandingBackShowTheInbox() throws IOException {
        MainActivity main = startMain();
        seed("", appKey(), "Pictures do not load");
        FeedbackActivity.start(main, "1");
        // Started without an action, the screen must still open on the inbox.
        FeedbackActivity started = start(FeedbackActivity.class, nextStarted(main, FeedbackActivity.class));
        waitFor(() -> started.findViewById(R.id.textView36).getVisibility() == View.VISIBLE);

        FeedbackActivity feedback = openMailbox(main);
        feedback.findViewById(R.id.btnCreateNew).performClick();
        waitForView(feedback, R.id.edtError);
        feedback.onBackStack(); // as the report form hands back to the list
        waitFor(() -> rows(feedback).equals(List.of("Pictures do not load")));
    }

    @Test
    public void storedMessagesAreSentOnceAndAnUnreadableThreadEndsTheRun() throws IOException {
        startMain();
        String id = seed("", appKey(), "Crash when rotating");
        List<MessageFeedBack.Items> stored = new ArrayList<>(); // newest first, as the chat keeps them
        stored.add(new MessageFeedBack.Items(" ", new MessageFeedBack.Items.FromAccountBean(), "2024-05-01T10:21:00+0000", 1, true));
        stored.add(new MessageFeedBack.Items("It crashes in landscape", new MessageFeedBack.Items.FromAccountBean(), "2024-05-01T10:20:00+0000", 1, true));
        RealmDB.getInstance().inserDataMesage(stored, id);
        // Run one sends the older message and fails on the blank one; run two must not send it
        // again, so the server holds exactly one.
        for (int run = 0; run < 2; run++) assertTrue(resendFails(id)); // the server refuses the blank one
        assertEquals(1, server.tickets().get(0).messages.size());

        MessageFeedBack.Items untimed = new MessageFeedBack.Items();
        untimed.setContent("Sent without a time");
        untimed.setUpdate(true);
        RealmDB.getInstance().inserDataMesage(List.of(untimed), id);
        // A stored message without a time makes the run end failed.
        assertTrue(resendFails(id));
    }

    @Test
    public void dateStringFormatsAsDayMonthYear() {
        assertEquals("01/05/2024", TimeUtils.fomatDateStatic("2024-05-01T10:00:00+0000"));
    }

    @Test
    public void loadMoreAfterResetAsksForTheFirstPageAgain() throws IOException {
        MainActivity main = startMain();
        for (int i = 0; i < 12; i++) seed("", appKey(), "Report " + i);
        FeedbackActivity feedback = openMailbox(main);
        RecyclerView list = feedback.findViewById(R.id.rvListError);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        List<Integer> pages = new ArrayList<>();
        NSRecyclerView scroll = new NSRecyclerView();
        scroll.NSRecyclerView(list.getLayoutManager(), null, new NSRecyclerView.CallBackNSRecyclerView() {
            @Override
            public void load() {
            }

            @Override
            public void onLoadMore(int page) {
                pages.add(page);
            }
        });
        // Both calls must report 10: after reset() the first load-more repeats instead of moving
        // on.
        scroll.onScrolled(list, 0, 0);
        scroll.reset();
        scroll.onScrolled(list, 0, 0);
        assertEquals(List.of(10, 10), pages);
    }

    @Test
    public void keyboardHelperShowsKeyboardForFocusedField() {
        FeedbackActivity feedback = openMailbox(startMain());
        feedback.findViewById(R.id.btnCreateNew).performClick();
        EditText field = waitForView(feedback, R.id.edtError);
        field.requestFocus();
        shadowOf(feedback).setCurrentFocus(field); // what Robolectric's activity reports as focused
        // Closed first, so a visible keyboard afterwards comes from showKeyBoardFragment and not
        // from the focus request.
        KeyBoardUtil.closeKeyBord(field, feedback);
        KeyBoardUtil.showKeyBoardFragment(feedback.getSupportFragmentManager().findFragmentByTag("SendErrorFragment"));
        assertTrue(shadowOf((InputMethodManager) feedback.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }

    @Test
    public void supportReplyRaisesHomeBadgeUntilRead() throws IOException {
        MainActivity main = startMain();
        seed("", appKey(), "Sound too quiet");
        String quiz = seed("", appKey(), "Wrong answer in quiz 2");
        TextView badge = main.findViewById(R.id.tvCoutNotify);
        server.reply(quiz, "Thanks, fixed in the next update", "4");

        // The unreplied ticket is read first, so the badge must still count the one unread reply.
        readTicket(main, "Sound too quiet");
        waitFor(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("1"));
        FeedbackActivity feedback = readTicket(main, "Wrong answer in quiz 2");
        assertTrue(texts(feedback.findViewById(R.id.messagesList)).contains("Thanks, fixed in the next update"));
        waitFor(() -> badge.getVisibility() == View.GONE);
        // Reading the thread also marks the reply read on the server; index 1 is the second ticket
        // seeded.
        assertTrue(server.tickets().get(1).messages.get(0).read);
    }

    @Test
    public void unreadCountShowsNoticeThatOpensTheTicket() throws IOException {
        MainActivity main = startMain();
        String id = seed("", appKey(), "Lesson 4 is empty");
        server.reply(id, "It is back now", "4");
        KeyApp.Companion.getInstance().setId_feedback(id); // as a support notification leaves it
        // With a ticket id left by a notification, getCountNoice both sets the badge and shows a
        // notice.
        KeyApp.Companion.getInstance().getCountNoice(main);

        waitFor(() -> ((TextView) main.findViewById(R.id.tvCoutNotify)).getText().toString().equals("1"));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.btnRead).performClick();
        // The notice opens the ticket for result, carrying its id and the notification action.
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FeedbackActivity.ACTION_FIREBASE_MSG, opened.getAction());
        assertEquals(id, opened.getStringExtra("id_feedback"));
    }

    @Test
    public void settingsFeedbackAndQuizReportOpenTheReportScreen() {
        MainActivity main = startMain();
        main.onSetting(main.findViewById(R.id.btnMailbox));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSendFeedBack).performClick();
        idle();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FeedbackActivity.ACTION_FEED_BACK, request.getAction());
        FeedbackActivity feedback = start(FeedbackActivity.class, request);
        waitForView(feedback, R.id.edtError);
        assertEquals("[Feedback]\nHi Sample Team", ((EditText) feedback.findViewById(R.id.edtError)).getText().toString());
        // The settings path may attach a screenshot; an empty path must leave the strip empty.
        String screenshot = request.getStringExtra("path");
        NSAttachImageBox attached = feedback.findViewById(R.id.ctnAttachPhoto);
        waitFor(() -> attached.getListFilePath().equals(screenshot.isEmpty() ? List.of() : List.of(screenshot)));

        main.onSendFeedback("", "", "[EXPLANATION]", "Question 12: der / die", FeedbackActivity.ACTION_EXPLANATION, "");
        FeedbackActivity report = start(FeedbackActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        waitForView(report, R.id.edtError);
        assertEquals("[EXPLANATION]\nQuestion 12: der / die", ((EditText) report.findViewById(R.id.edtError)).getText().toString());
        // Explanation reports hide the image area, unlike the settings feedback.
        assertEquals(View.GONE, report.findViewById(R.id.viewImage).getVisibility());
    }

    @Test
    public void reviewIsSentAsTicketAndScreenCloses() {
        ReviewRateusActivity review = openReview();
        ((EditText) review.findViewById(R.id.edtError)).setText("Too many ads between lessons");
        review.findViewById(R.id.btnSendError).performClick();

        // The screen finishes only once the server has accepted the review.
        waitFor(review::isFinishing);
        assertEquals("Too many ads between lessons", server.tickets().get(0).information);
        assertEquals(appKey(), server.tickets().get(0).appKey);
        assertLogsLeaveOutAppKey();
    }

    @Test
    public void reviewRefusedByServerStaysOpenForAnotherTry() {
        ReviewRateusActivity review = openReview();
        ((EditText) review.findViewById(R.id.edtError)).setText("   ");
        review.findViewById(R.id.btnSendError).performClick();

        // A refused send re-enables the button and keeps the screen open, so the user can try
        // again.
        waitFor(() -> review.findViewById(R.id.btnSendError).isEnabled());
        assertFalse(review.isFinishing());
        assertTrue(server.tickets().isEmpty());
    }

    @Test
    public void reportKeptWhileServerIsDownIsSentByServiceLater() throws IOException {
        // Stopped before the report is sent, so it goes to local storage instead.
        server.stop();
        FeedbackActivity feedback = openMailbox(startMain());
        feedback.findViewById(R.id.btnCreateNew).performClick();
        idle();
        ((EditText) feedback.findViewById(R.id.edtError)).setText("Offline report about verbs");
        feedback.findViewById(R.id.btnSendError).performClick();
        waitFor(() -> pending("Offline report about verbs"));

        // A new server on a new port; useServer repoints the URL property at it.
        useServer(TicketServer.start(0));
        MainActivity main = startMain();
        // Robolectric records started services without running them, so the service MainActivity
        // started is created and run here.
        Robolectric.buildService(DataFeedbackService.class, nextStarted(main, DataFeedbackService.class)).create().startCommand(0, 1);
        waitFor(() -> !pending("Offline report about verbs"));
        assertEquals("Offline report about verbs", server.tickets().get(0).information);
    }

    /** The review form as the rating dialog opens it for a rating below 4. */
    private ReviewRateusActivity openReview() {
        MainActivity main = startMain();
        ReviewRateusActivity.start(main, appKey());
        return start(ReviewRateusActivity.class, nextStarted(main, ReviewRateusActivity.class));
    }

    /**
     * Replaces both the field and the URL property; tearDown stops only the server set last.
     */
    private void useServer(TicketServer ticketServer) {
        server = ticketServer;
        System.setProperty(RestAPI.URL_SETTING, server.url());
    }

    /** The last intent the app started for the given activity or service class. */
    private static Intent nextStarted(Activity from, Class<?> type) {
        // Drains the whole queue and keeps the last match, so intents for other classes are
        // consumed too. Returns null when none matches.
        Intent found = null;
        // Services and activities are recorded in separate queues.
        for (Intent intent; (intent = type == DataFeedbackService.class ? shadowOf(from).getNextStartedService()
                : shadowOf(from).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) found = intent;
        }
        return found;
    }

    /**
     * True while the text is still among the stored reports not yet sent.
     */
    private static boolean pending(String text) {
        for (ItemError item : RealmDB.getInstance().getDataUpdate()) {
            if (text.equals(item.getInformation())) return true;
        }
        return false;
    }

    /** The requests sent so far, form or multipart, are logged without their values. */
    private static void assertLogsLeaveOutAppKey() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains(appKey()));
    }

    private static String appKey() {
        return KeyApp.Companion.getInstance().getAPP_KEY_FEEDBACK();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start and resume; recording the controller lets tearDown destroy
        // it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    private MainActivity startMain() {
        return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    private FeedbackActivity openMailbox(MainActivity main) {
        main.findViewById(R.id.btnMailbox).performClick();
        // The mailbox is opened for result, so its intent is in that queue, not in
        // getNextStartedActivity.
        return start(FeedbackActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
    }

    /** Opens the ticket from the mailbox, waits for its conversation, closes and hands the result home. */
    private FeedbackActivity readTicket(MainActivity main, String information) {
        main.findViewById(R.id.btnMailbox).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        FeedbackActivity feedback = start(FeedbackActivity.class, request);
        waitFor(() -> rows(feedback).contains(information));
        RecyclerView list = feedback.findViewById(R.id.rvListError);
        // Child index equals row index only while every row is laid out; rows() reads children in
        // the same order.
        list.getChildAt(rows(feedback).indexOf(information)).performClick();
        MessagesList messages = waitForView(feedback, R.id.messagesList);
        // Waits until loading ends and every message has a view, so texts() sees the whole thread.
        waitFor(() -> feedback.findViewById(R.id.progMesseage).getVisibility() == View.GONE
                && messages.getChildCount() == messages.getAdapter().getItemCount());
        feedback.findViewById(R.id.btnClose).performClick();
        // Robolectric does not pass a result back between separate controllers, so main is given
        // it here.
        shadowOf(main).receiveResult(request, shadowOf(feedback).getResultCode(), shadowOf(feedback).getResultIntent());
        return feedback;
    }

    /** Opens the mailbox's only ticket and waits for its one-message conversation. */
    private static MessagesList openOnlyTicket(FeedbackActivity feedback) {
        waitFor(() -> rows(feedback).size() == 1);
        ((RecyclerView) feedback.findViewById(R.id.rvListError)).getChildAt(0).performClick();
        MessagesList messages = waitForView(feedback, R.id.messagesList);
        waitFor(() -> messages.getAdapter().getItemCount() == 1);
        return messages;
    }

    /** Picks the files in the image picker that the report screen's upload button opens. */
    private static void pick(FeedbackActivity feedback, File... files) {
        feedback.findViewById(R.id.btnUploadImg).performClick();
        idle();
        Intent picker = shadowOf(feedback).getNextStartedActivityForResult().intent;
        // The first file builds the ClipData; at least one file is required, or files[0] throws.
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) picked.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(feedback).receiveResult(picker, Activity.RESULT_OK, result);
    }

    /** Runs the stored-message resend for the ticket, as DataFeedbackService does; true if it ends failed. */
    private static boolean resendFails(String id) {
        // An array so the anonymous class can set it; null means neither callback has run yet.
        Boolean[] failed = new Boolean[1];
        RealmDB.getInstance().getDataMesageUpdate(id, new RealmDB.IcallBackSendMesseage() {
            @Override
            public void onSuccess() {
                failed[0] = false;
            }

            @Override
            public void onFailure() {
                failed[0] = true;
            }
        });
        waitFor(() -> failed[0] != null);
        return failed[0];
    }

    private static List<String> rows(FeedbackActivity feedback) {
        RecyclerView list = feedback.findViewById(R.id.rvListError);
        List<String> rows = new ArrayList<>();
        // A missing or hidden list counts as no rows.
        if (list == null || list.getVisibility() != View.VISIBLE) return rows;
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.txtInformation)).getText().toString());
        }
        return rows;
    }

    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) texts.add(((TextView) child).getText().toString());
            else if (child instanceof ViewGroup) texts.addAll(texts((ViewGroup) child));
        }
        return texts;
    }

    private static <V extends View> V waitForView(Activity activity, int id) {
        // isShown() also requires every ancestor to be visible, so a view in a hidden fragment
        // does not count.
        waitFor(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        return activity.findViewById(id);
    }

    private static void idle() {
        // Advances the main looper by 50 ms of virtual time, running whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void waitFor(BooleanSupplier condition) {
        // 300 rounds of 50 ms looper time and a 20 ms real sleep give about 15 s virtual and 6 s
        // real time. The sleep gives the server and background threads real time to run.
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    private static File image(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            // An 8×8 PNG is enough to be a decodable image file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A ticket sent to the server by another run of the app (customer "" is this test device). */
    private String seed(String customerId, String appKey, String content) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "ticket/submit/create").openConnection();
        connection.setDoOutput(true);
        String form = "customer_id=" + URLEncoder.encode(customerId, "UTF-8") + "&app_key_security="
                + URLEncoder.encode(appKey, "UTF-8") + "&content=" + URLEncoder.encode(content, "UTF-8");
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // \A never matches after the start, so next() returns the whole response.
        String json = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // A refused seed fails the test, with the server's JSON as the message.
        assertFalse(json, json.contains("\"error\":true"));
        // Keeps the digits of "id"; with no match the whole JSON is returned unchanged.
        return json.replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
    }
}
