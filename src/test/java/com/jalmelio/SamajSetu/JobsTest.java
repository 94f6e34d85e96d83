/*
 * Runs the app's screens under Robolectric against a local server process, checking login, member
 * registration, search, update and delete, event listings, navigation and request failure. Before
 * each test a python3 process is started with port argument 0, its first output line is read as
 * the chosen port, and samajsetu.server is set so MySingleton.serverUrl sends every Volley request
 * and logo download there. After the test the process is destroyed and the property cleared. Most
 * tests open a screen with open, fill fields with type, then call send, which clicks and blocks
 * until the progress dialog goes away. The results are then read from field errors, text, toasts
 * or the latest AlertDialog.
 */
package com.jalmelio.SamajSetu;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/**
 * Every job of the app, run through its screens against the backend's stand-in (stubs/server.py),
 * started afresh for each test on a free port that the samajsetu.server setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Must equal the organisation name the server returns for admin1, because open passes it as
     * globalClientName together with id "1".
     */
    private static final String ORG = "Shree Samaj Mandal";
    private Process server;

    @Before
    public void startServer() throws Exception {
        // Standard error is discarded so it never needs draining; only standard output is read.
        server = new ProcessBuilder("python3", "stubs/server.py", "0")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Blocks until the server prints its port line; nothing after the first line is read.
        String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // serverUrl reads this property on every call, so the new port applies even to a queue
        // created in an earlier test.
        System.setProperty("samajsetu.server", "http://127.0.0.1:" + port);
    }

    @After
    public void stopServer() {
        server.destroy();
        System.clearProperty("samajsetu.server");
    }

    @Test
    public void logsInFromTheLauncherAndOpensTheOrganisationsPanel() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        // setup drives the activity through create, start and resume so its views and click
        // listener exist.
        Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        // A wrong password must produce the status-1 field error and start no activity.
        type(login, R.id.etUserId, "admin1");
        type(login, R.id.etPassword, "wrong");
        send(login, R.id.btnLogin);
        assertEquals("Invalid UserId or Password", error(login, R.id.etPassword));
        assertNull(shadowOf(login).getNextStartedActivity());

        // Only the password is retyped; the user id field still holds admin1.
        type(login, R.id.etPassword, "secret1");
        send(login, R.id.btnLogin);
        Intent panel = shadowOf(login).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), panel.getComponent().getClassName());
        assertEquals(ORG, panel.getStringExtra("globalClientName"));
        assertEquals("1", panel.getStringExtra("globalClientId"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void everyScreenShowsTheOrganisationsNameAndLogo() {
        // Each screen starts its own logo download through AsyncTaskLoadImage while it is created.
        for (Class<? extends Activity> screen : new Class[] {SearchActivity.class, RegisterActivity.class,
                UpdateActivity.class, SearchEvent.class, AddEvent.class, UpdateEvent.class, WishesNMessages.class}) {
            Activity activity = open(screen);
            assertEquals(ORG, text(activity, R.id.headingText));
            ImageView logo = activity.findViewById(R.id.imageView1);
            // The download runs off the main thread, so waitFor polls until onPostExecute has set
            // a drawable.
            waitFor(() -> logo.getDrawable() != null);
        }
    }

    @Test
    public void registersAMemberOnceCheckingRequiredFieldsInFormOrder() {
        // Only id and name are filled, so Surname is the first empty required field.
        Activity register = open(RegisterActivity.class);
        type(register, R.id.etUserId, "M010");
        type(register, R.id.etName, "Nita");
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("Surname cannot be empty", error(register, R.id.etSurname));
        // Ekdo, which comes after Surname in the form, gets no error, showing that validation
        // stops at the first empty field.
        assertNull(error(register, R.id.etEkdo));
        // No dialog at all means no request was posted.
        assertNull("nothing is sent", ShadowDialog.getLatestDialog());

        // fillForm overwrites every field except etUserId, which keeps M010.
        fillForm(register);
        send(register, R.id.btnRegister);
        assertEquals("User Successfully Registered!", title());
        // After success the user id stays in place while the other fields are cleared.
        assertEquals("M010", text(register, R.id.etUserId));
        assertEquals("", text(register, R.id.etName));

        // The same id sent a second time must be refused as a duplicate.
        fillForm(register);
        send(register, R.id.btnRegister);
        assertEquals("UserId already registered!", title());
    }

    @Test
    public void searchesMembersByTheCriterionPicked() {
        Activity panel = open(SearchActivity.class);
        criterion(panel, "User Surname", "patel");
        send(panel, R.id.btnSearch);
        assertEquals("Member Details", title());
        String found = message();
        // found is passed as the failure message so the dialog text shows up if the check fails.
        assertTrue(found, found.contains("M001") && found.contains("M003") && !found.contains("M002"));

        criterion(panel, "User Name", "Nobody");
        send(panel, R.id.btnSearch);
        // An empty result is reported as an error on the criteria field, not as a dialog.
        assertEquals("No Record Found", error(panel, R.id.etCriteria));

        // With the spinner's first label selected, the answer is a toast.
        criterion(panel, "Select Search Criteria", "patel");
        send(panel, R.id.btnSearch);
        assertEquals("Please select a search criteria", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void looksUpAMemberAndFillsTheForm() {
        Activity update = open(UpdateActivity.class);
        type(update, R.id.etUserId, "M002");
        send(update, R.id.btnSearch);
        assertEquals("Sunita", text(update, R.id.etName));
        assertEquals("Teacher", text(update, R.id.etOccupation));
        assertEquals("2008-12-01", text(update, R.id.etMarriageDate));

        // An unknown id sets the field error and leaves the form empty.
        type(update, R.id.etUserId, "M999");
        send(update, R.id.btnSearch);
        assertEquals("No Record Found", error(update, R.id.etUserId));
        assertEquals("", text(update, R.id.etName));
    }

    @Test
    public void updatesAMemberFromTheForm() {
        Activity update = open(UpdateActivity.class);
        type(update, R.id.etUserId, "M001");
        send(update, R.id.btnSearch);
        type(update, R.id.etMobile, "9811111111");
        send(update, R.id.btnUpdate);
        assertEquals("User information is updated", title());

        // A fresh activity and a fresh lookup show that the change reached the server; the
        // unchanged name shows that the other fields were kept.
        Activity again = open(UpdateActivity.class);
        type(again, R.id.etUserId, "M001");
        send(again, R.id.btnSearch);
        assertEquals("9811111111", text(again, R.id.etMobile));
        assertEquals("Ramesh", text(again, R.id.etName));
    }

    @Test
    public void deletesAMember() {
        Activity update = open(UpdateActivity.class);
        type(update, R.id.etUserId, "M003");
        send(update, R.id.btnSearch);
        send(update, R.id.btnDelete);
        assertEquals("User has been deleted!", title());
        assertEquals("", text(update, R.id.etName));

        // After deletion, both a lookup and a second delete must report the member as missing.
        send(update, R.id.btnSearch);
        assertEquals("No Record Found", error(update, R.id.etUserId));
        send(update, R.id.btnDelete);
        assertEquals("User not found!", title());
    }

    @Test
    public void showsOneEventOrAllOfThem() {
        Activity events = open(SearchEvent.class);
        type(events, R.id.etUserId, "E2");
        send(events, R.id.btnSearch);
        assertEquals("All event details", title());
        assertTrue(message().contains("Health Camp") && !message().contains("Annual Meet"));

        // An empty event id lists every event.
        type(events, R.id.etUserId, "");
        send(events, R.id.btnSearch);
        assertTrue(message().contains("Health Camp") && message().contains("Annual Meet"));

        type(events, R.id.etUserId, "E9");
        send(events, R.id.btnSearch);
        assertEquals("NO event found", title());
    }

    @Test
    public void listsAnEventsRegisteredUsersByPaymentMode() {
        Activity events = open(SearchEvent.class);
        // Nothing has been typed in the event field for this list.
        send(events, R.id.btnRegisterUserListOnline);
        assertEquals("Registered user list for the event(:Online)", title());
        assertTrue(message().contains("M001") && message().contains("M003") && !message().contains("M002"));

        type(events, R.id.etUserId, "E1");
        send(events, R.id.btnRegisterUserListOffline);
        assertEquals("Registered user list for the event(:Pay at Venue)", title());
        assertTrue(message().contains("M002") && !message().contains("M001"));

        type(events, R.id.etUserId, "E2");
        send(events, R.id.btnRegisterUserListOffline);
        assertEquals("NO data found", title());
    }

    @Test
    public void navigatesBetweenScreensKeepingTheOrganisation() {
        Activity panel = open(SearchActivity.class);
        Object[][] buttons = {{R.id.btnRegister, RegisterActivity.class}, {R.id.btnUpdate, UpdateActivity.class},
                {R.id.btnEvent, AddEvent.class}, {R.id.btnEventUPDEL, UpdateEvent.class},
                {R.id.btnEventRUL, SearchEvent.class}, {R.id.btnWishes, WishesNMessages.class},
                {R.id.btnLogout, LoginActivity.class}};
        // getNextStartedActivity consumes each intent, so every pass sees the one its own click
        // started.
        for (Object[] button : buttons) {
            panel.findViewById((Integer) button[0]).performClick();
            assertOpened(panel, (Class<?>) button[1]);
        }
        assertOpened(click(open(RegisterActivity.class), R.id.btnBack), SearchActivity.class);
        assertOpened(click(open(UpdateActivity.class), R.id.btnBack), SearchActivity.class);
        // On SearchEvent the logout button leads back to the panel, not to the login screen.
        assertOpened(click(open(SearchEvent.class), R.id.btnLogout), SearchActivity.class);
    }

    @Test
    public void aFailedRequestToastsAndReleasesTheScreen() throws Exception {
        // Binding port 0 and closing the socket yields a port with no listener, so the request
        // fails to connect.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("samajsetu.server", "http://127.0.0.1:" + free.getLocalPort());
        }
        Activity update = open(UpdateActivity.class);
        type(update, R.id.etUserId, "M001");
        send(update, R.id.btnSearch);
        // The error listener toasts and leaves the form empty.
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals("", text(update, R.id.etName));
    }

    /**
     * Builds a fully set up screen with the same extras that a successful login passes on.
     */
    private static Activity open(Class<? extends Activity> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("globalClientName", ORG);
        intent.putExtra("globalClientId", "1");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Consumes the next started intent and checks its target, both extras and that the starting
     * screen is finishing.
     */
    private static void assertOpened(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(ORG, next.getStringExtra("globalClientName"));
        assertEquals("1", next.getStringExtra("globalClientId"));
        assertTrue(from.isFinishing());
    }

    /**
     * Returns the activity so the click can be written inline inside assertOpened.
     */
    private static Activity click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return activity;
    }

    /** Clicks a button that posts a request and waits until its progress dialog is dismissed. */
    private static void send(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
    }

    /**
     * Fails with "timed out" once 10000 ms pass. Each round idles the main looper so Volley
     * callbacks and AsyncTask results posted there can run, then sleeps 10 ms.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Selects the first spinner item equal to label; if none matches, the selection is unchanged.
     */
    private static void criterion(Activity panel, String label, String value) {
        Spinner spinner = panel.findViewById(R.id.spinner1);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i, true);
            }
        }
        // Idling lets the selection listener run before the value is typed.
        shadowOf(getMainLooper()).idle();
        type(panel, R.id.etCriteria, value);
    }

    /**
     * Each field gets "x" followed by its own resource id, so every value is non-empty and differs
     * from the others.
     */
    private static void fillForm(Activity register) {
        int[] fields = {R.id.etName, R.id.etSurname, R.id.etEkdo, R.id.etMobile, R.id.etTotalMember,
                R.id.etAddress, R.id.etFatherName, R.id.etDateOfBirth, R.id.etQualification, R.id.etOccupation,
                R.id.etMaritalStatus, R.id.etBloodGroup};
        for (int field : fields) {
            type(register, field, "x" + field);
        }
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when the field has no error set.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Reads the most recent AlertDialog, which could be left from an earlier request if the latest
     * one showed none.
     */
    private static String title() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }
}
