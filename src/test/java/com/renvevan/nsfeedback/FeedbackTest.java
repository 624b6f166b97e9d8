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
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvevan.nsfeedback.custom.NSAttachImageBox;
import com.renvevan.nsfeedback.data.model.ItemError;
import com.renvevan.nsfeedback.data.rest.DataFeedbackService;
import com.renvevan.nsfeedback.data.rest.RealmDB;
import com.renvevan.nsfeedback.data.rest.RestAPI;
import com.renvevan.nsfeedback.ui.FeedbackActivity;
import com.renvevan.nsfeedback.ui.ReviewRateusActivity;
import com.renvevan.uiapp.AppStart;
import com.renvevan.uiapp.ui.main.MainActivity;
import com.renvevan.uiapp.utils.KeyApp;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        AppStart.INSTANCE.freshApp();
        useServer(TicketServer.start(0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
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

        FeedbackActivity feedback = openMailbox(main);
        waitFor(() -> rows(feedback).equals(List.of("Audio does not play")));
        feedback.findViewById(R.id.btnDone).performClick();
        waitFor(() -> rows(feedback).equals(List.of("Typo in lesson 3")));
    }

    @Test
    public void newReportWithImagesIsSentAndListed() throws IOException {
        FeedbackActivity feedback = openMailbox(startMain());
        waitFor(() -> feedback.findViewById(R.id.textView36).getVisibility() == View.VISIBLE);
        feedback.findViewById(R.id.btnCreateNew).performClick();
        idle();
        ((EditText) feedback.findViewById(R.id.edtError)).setText("The quiz freezes on question 5");
        feedback.findViewById(R.id.btnUploadImg).performClick();
        idle();
        Intent picker = shadowOf(feedback).getNextStartedActivityForResult().intent;
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(image("one.png")));
        picked.addItem(new ClipData.Item(Uri.fromFile(image("two.png"))));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(feedback).receiveResult(picker, Activity.RESULT_OK, result);
        NSAttachImageBox attached = feedback.findViewById(R.id.ctnAttachPhoto);
        waitFor(() -> attached.getListFilePath().size() == 2);
        feedback.findViewById(R.id.btnSendError).performClick();

        waitFor(() -> server.tickets().size() == 1);
        TicketServer.Ticket ticket = server.tickets().get(0);
        assertEquals("The quiz freezes on question 5", ticket.information);
        assertEquals(appKey(), ticket.appKey);
        assertEquals(2, ticket.images.size());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(feedback).equals(List.of("The quiz freezes on question 5")));
    }

    @Test
    public void openedTicketShowsConversationAndSendsTypedMessage() throws IOException {
        MainActivity main = startMain();
        String id = seed("", appKey(), "App crashes on start");
        server.reply(id, "Which phone do you use?", "3");
        FeedbackActivity feedback = openMailbox(main);
        waitFor(() -> rows(feedback).size() == 1);
        ((RecyclerView) feedback.findViewById(R.id.rvListError)).getChildAt(0).performClick();

        MessagesList messages = waitForView(feedback, R.id.messagesList);
        waitFor(() -> messages.getAdapter().getItemCount() == 1);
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
    public void supportReplyRaisesHomeBadgeUntilRead() throws IOException {
        MainActivity main = startMain();
        seed("", appKey(), "Sound too quiet");
        String quiz = seed("", appKey(), "Wrong answer in quiz 2");
        TextView badge = main.findViewById(R.id.tvCoutNotify);
        server.reply(quiz, "Thanks, fixed in the next update", "4");

        readTicket(main, "Sound too quiet");
        waitFor(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("1"));
        FeedbackActivity feedback = readTicket(main, "Wrong answer in quiz 2");
        assertTrue(texts(feedback.findViewById(R.id.messagesList)).contains("Thanks, fixed in the next update"));
        waitFor(() -> badge.getVisibility() == View.GONE);
        assertTrue(server.tickets().get(1).messages.get(0).read);
    }

    @Test
    public void unreadCountShowsNoticeThatOpensTheTicket() throws IOException {
        MainActivity main = startMain();
        String id = seed("", appKey(), "Lesson 4 is empty");
        server.reply(id, "It is back now", "4");
        KeyApp.Companion.getInstance().setId_feedback(id); // as a support notification leaves it
        KeyApp.Companion.getInstance().getCountNoice(main);

        waitFor(() -> ((TextView) main.findViewById(R.id.tvCoutNotify)).getText().toString().equals("1"));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.btnRead).performClick();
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
        String screenshot = request.getStringExtra("path");
        NSAttachImageBox attached = feedback.findViewById(R.id.ctnAttachPhoto);
        waitFor(() -> attached.getListFilePath().equals(screenshot.isEmpty() ? List.of() : List.of(screenshot)));

        main.onSendFeedback("", "", "[EXPLANATION]", "Question 12: der / die", FeedbackActivity.ACTION_EXPLANATION, "");
        FeedbackActivity report = start(FeedbackActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        waitForView(report, R.id.edtError);
        assertEquals("[EXPLANATION]\nQuestion 12: der / die", ((EditText) report.findViewById(R.id.edtError)).getText().toString());
        assertEquals(View.GONE, report.findViewById(R.id.viewImage).getVisibility());
    }

    @Test
    public void reviewIsSentAsTicketAndScreenCloses() {
        ReviewRateusActivity review = openReview();
        ((EditText) review.findViewById(R.id.edtError)).setText("Too many ads between lessons");
        review.findViewById(R.id.btnSendError).performClick();

        waitFor(review::isFinishing);
        assertEquals("Too many ads between lessons", server.tickets().get(0).information);
        assertEquals(appKey(), server.tickets().get(0).appKey);
    }

    @Test
    public void reviewRefusedByServerStaysOpenForAnotherTry() {
        ReviewRateusActivity review = openReview();
        ((EditText) review.findViewById(R.id.edtError)).setText("   ");
        review.findViewById(R.id.btnSendError).performClick();

        waitFor(() -> review.findViewById(R.id.btnSendError).isEnabled());
        assertFalse(review.isFinishing());
        assertTrue(server.tickets().isEmpty());
    }

    @Test
    public void reportKeptWhileServerIsDownIsSentByServiceLater() throws IOException {
        server.stop();
        FeedbackActivity feedback = openMailbox(startMain());
        feedback.findViewById(R.id.btnCreateNew).performClick();
        idle();
        ((EditText) feedback.findViewById(R.id.edtError)).setText("Offline report about verbs");
        feedback.findViewById(R.id.btnSendError).performClick();
        waitFor(() -> pending("Offline report about verbs"));

        useServer(TicketServer.start(0));
        MainActivity main = startMain();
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

    private void useServer(TicketServer ticketServer) {
        server = ticketServer;
        System.setProperty(RestAPI.URL_SETTING, server.url());
    }

    /** The last intent the app started for the given activity or service class. */
    private static Intent nextStarted(Activity from, Class<?> type) {
        Intent found = null;
        for (Intent intent; (intent = type == DataFeedbackService.class ? shadowOf(from).getNextStartedService()
                : shadowOf(from).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) found = intent;
        }
        return found;
    }

    private static boolean pending(String text) {
        for (ItemError item : RealmDB.getInstance().getDataUpdate()) {
            if (text.equals(item.getInformation())) return true;
        }
        return false;
    }

    private static String appKey() {
        return KeyApp.Companion.getInstance().getAPP_KEY_FEEDBACK();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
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
        return start(FeedbackActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
    }

    /** Opens the ticket from the mailbox, waits for its conversation, closes and hands the result home. */
    private FeedbackActivity readTicket(MainActivity main, String information) {
        main.findViewById(R.id.btnMailbox).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        FeedbackActivity feedback = start(FeedbackActivity.class, request);
        waitFor(() -> rows(feedback).contains(information));
        RecyclerView list = feedback.findViewById(R.id.rvListError);
        list.getChildAt(rows(feedback).indexOf(information)).performClick();
        MessagesList messages = waitForView(feedback, R.id.messagesList);
        waitFor(() -> feedback.findViewById(R.id.progMesseage).getVisibility() == View.GONE
                && messages.getChildCount() == messages.getAdapter().getItemCount());
        feedback.findViewById(R.id.btnClose).performClick();
        shadowOf(main).receiveResult(request, shadowOf(feedback).getResultCode(), shadowOf(feedback).getResultIntent());
        return feedback;
    }

    private static List<String> rows(FeedbackActivity feedback) {
        RecyclerView list = feedback.findViewById(R.id.rvListError);
        List<String> rows = new ArrayList<>();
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
        waitFor(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        return activity.findViewById(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void waitFor(BooleanSupplier condition) {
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
        String json = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertFalse(json, json.contains("\"error\":true"));
        return json.replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
    }
}
