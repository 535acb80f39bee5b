/*
 * Drives the sign-up, login, Google and Facebook sign-in, forgot-password and refer-code screens
 * under Robolectric. It checks what each screen shows and what ends up in the user documents, the
 * FirebaseAuth state and the default shared preferences. The private helpers emailLogin, signUp
 * and providerSignIn each open one screen in a try-with-resources controller and act on it. They
 * return the next started screen's class name or the email used, which lets a test chain accounts
 * across screens. Service failures are simulated with TestSupport.refuse predicates on document
 * paths, and tests reset them with path -> false before steps that must succeed.
 */
package lormerex.timibz.com.accounts;

import static lormerex.timibz.com.accounts.AccountsHelp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.lang.reflect.Field;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lormerex.timibz.com.Models.User;
import lormerex.timibz.com.R;
import lormerex.timibz.com.Registration.*;
import lormerex.timibz.com.TestSupport;

/** Sign up, log in (email, Google, Facebook), forgot password, refer code. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Default shared preferences of the application; the screens are expected to write
     * is_new_user, profile_name, diamonds, email and user_name here, and the tests read them back.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Emptied before every test because login routing depends on is_new_user, and a value left
        // by an earlier test would change which screen is started.
        prefs.edit().clear().apply();
    }

    @Test
    public void signUpWithEmailWritesTheUserAndSendsTheVerificationMail() {
        String email = newEmail();
        // Each row pairs the value typed on that step with the message expected after pressing
        // sign up, in the order the form validates. The first row types nothing and expects the
        // name error. Only the last row, a complete form, expects no message.
        String[][] steps = {{"", "Please enter your name."}, {"Ana Smith", "Please enter email address."},
                {"ana@mail", "Please enter a valid email address."}, {email, "Please enter password."}, {"secret123", null}};
        // Field ids aligned with steps, where 0 means nothing is typed on that step; the email
        // field appears twice so the invalid ana@mail from step 2 is overwritten by the good
        // address in step 3.
        int[] fields = {0, R.id.editTextNameSignUp, R.id.editTextEmailSignUp, R.id.editTextEmailSignUp, R.id.editTextPasswordSignUp};
        try (ActivityController<SignUpActivity> c = start(SignUpActivity.class, null)) {
            for (int i = 0; i < steps.length; i++) {
                if (fields[i] != 0) type(c.get(), fields[i], steps[i][0]);
                click(c.get(), R.id.buttonSignUp);
                if (steps[i][1] != null) assertShows(c.get(), steps[i][1]);
            }
            // A successful sign-up is recognised by the screen finishing itself, not by a started
            // screen.
            assertTrue(c.get().isFinishing());
        }
        User user = userDoc(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // Joins four values into one string so one assertion shows every mismatch; a new email
        // account is expected to have signUpType email and 2 diamonds.
        assertEquals("Ana Smith/" + email + "/email/2", user.getName() + "/" + user.getEmail() + "/" + user.getSignUpType() + "/" + user.getDiamond());
        // The user name is @ plus the name lower-cased without the space and four digits, so Ana
        // Smith gives something like @anasmith0427; the actual name is the failure message.
        assertTrue(user.getUserName(), user.getUserName().matches("@anasmith\\d{4}"));
        // A true result is taken as proof that sign-up sent the verification mail to this address.
        assertTrue(FirebaseAuth.getInstance().openVerificationLink(email));
        assertEquals("Check your email to verify your account.", ShadowToast.getTextOfLatestToast());
        // Sign-up marks the person as new, which routes the first verified login to
        // ReferCodeActivity.
        assertTrue(prefs.getBoolean("is_new_user", false));
    }

    /**
     * Shorthand for a login that is expected to start nothing and show the unverified-email
     * message.
     */
    private static String emailLogin(String email) {
        return emailLogin(email, "Your email is not verified yet. Please verify your email address first.");
    }

    /**
     * Logs in with the fixed password secret123 that signUp uses and returns the simple class name
     * of the next started screen, or null. Only when nothing started does it check the message and
     * that the latest dialog was closed, so a failed login must never leave the dialog up.
     */
    private static String emailLogin(String email, String message) {
        try (ActivityController<LoginActivity> c = start(LoginActivity.class, null)) {
            type(c.get(), R.id.editTextEmailLogin, email);
            type(c.get(), R.id.editTextPasswordLogin, "secret123");
            click(c.get(), R.id.buttonLogin);
            String next = startedClass(nextStarted(c.get()));
            if (next == null) assertShows(c.get(), message);
            if (next == null) assertFalse(ShadowDialog.getLatestDialog().isShowing());
            return next;
        }
    }

    /**
     * Fills the form for Ana Smith with password secret123. A null message means success is
     * expected and nothing is checked; otherwise the message must be shown and the latest dialog
     * closed. The email comes back unchanged so a caller can write signUp(newEmail(), null) and
     * keep the address.
     */
    private static String signUp(String email, String message) {
        try (ActivityController<SignUpActivity> c = start(SignUpActivity.class, null)) {
            type(c.get(), R.id.editTextNameSignUp, "Ana Smith");
            type(c.get(), R.id.editTextEmailSignUp, email);
            type(c.get(), R.id.editTextPasswordSignUp, "secret123");
            click(c.get(), R.id.buttonSignUp);
            if (message != null) assertShows(c.get(), message);
            if (message != null) assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        return email;
    }

    @Test
    public void emailLoginWaitsForVerificationThenFillsThePreferencesAndRoutes() {
        // Sign-up leaves the new user signed in, so signing out makes the next step a real email
        // login.
        String email = signUp(newEmail(), null);
        FirebaseAuth.getInstance().signOut();
        assertNull(emailLogin(email));
        assertTrue(FirebaseAuth.getInstance().openVerificationLink(email));
        // The first verified login, with is_new_user still true, goes to ReferCodeActivity and
        // fills the profile preferences, for example 2 diamonds.
        assertEquals("ReferCodeActivity", emailLogin(email));
        assertEquals("Ana Smith 2 " + email, prefs.getString("profile_name", null) + " " + prefs.getInt("diamonds", 0) + " " + prefs.getString("email", null));
        // Once is_new_user is false the same login goes straight to CommunityStoriesChatActivity.
        prefs.edit().putBoolean("is_new_user", false).apply();
        assertEquals("CommunityStoriesChatActivity", emailLogin(email));
    }

    /**
     * Presses the provider button, answers the screen it started with the given result code and
     * intent, and lets pending work run through TestSupport.idle. nextStarted is read twice: first
     * for the provider request the button launched, then for whatever screen the result handler
     * started, whose class name is returned or null.
     */
    private static String providerSignIn(Class<? extends Activity> screen, int button, int resultCode, Intent answer) {
        try (ActivityController<? extends Activity> c = start(screen, null)) {
            click(c.get(), button);
            shadowOf(c.get()).receiveResult(nextStarted(c.get()), resultCode, answer);
            TestSupport.idle();
            return startedClass(nextStarted(c.get()));
        }
    }

    @Test
    public void googleAndFacebookMakeANewPersonOnceLetAKnownOneInAndIgnoreACancel() {
        // Even indexes are login buttons and odd ones sign-up buttons, so i % 2 picks the screen
        // and i < 2 marks the two Google buttons.
        int[] buttons = {R.id.fabGoogleLogin, R.id.fabGoogleSignUp, R.id.fabFacebookLogin, R.id.fabFacebookSignUp};
        for (int i = 0; i < buttons.length; i++) {
            Class<? extends Activity> screen = i % 2 == 0 ? LoginActivity.class : SignUpActivity.class;
            String email = newEmail();
            // A fresh email each round keeps every round a new person to the app.
            Intent answer = new Intent().putExtra("email", email).putExtra("displayName", "Eve Stone").putExtra("facebookId", "fb" + i);
            // A cancelled result must start nothing and leave nobody signed in.
            assertNull(providerSignIn(screen, buttons[i], Activity.RESULT_CANCELED, null));
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
            // The first OK answer creates the user with 2 diamonds and routes to
            // ReferCodeActivity; the stored user name must also be copied into the user_name
            // preference.
            assertEquals("ReferCodeActivity", providerSignIn(screen, buttons[i], Activity.RESULT_OK, answer));
            User user = userDoc(FirebaseAuth.getInstance().getCurrentUser().getUid());
            assertEquals((i < 2 ? "google" : "facebook") + " Eve Stone 2 " + user.getUserName(),
                    user.getSignUpType() + " " + user.getName() + " " + user.getDiamond() + " " + prefs.getString("user_name", null));
            assertTrue(user.getUserName().matches("@evestone\\d{4}"));
            FirebaseAuth.getInstance().signOut();
            // The same answer again is a known person, so the refer-code screen is skipped.
            assertEquals("CommunityStoriesChatActivity", providerSignIn(screen, buttons[i], Activity.RESULT_OK, answer));
            assertEquals(user.getUserName(), userDoc(user.getUserId()).getUserName()); // kept, not made again
            FirebaseAuth.getInstance().signOut();
        }
    }

    @Test
    public void signUpAndLoginCloseTheDialogAndSayWhyWhenTheServiceFails() throws Exception {
        // Sets the private mailRefused field of the FirebaseAuth instance by reflection so the
        // verification mail fails; the finally block clears it so later steps can send mail.
        Field mail = FirebaseAuth.class.getDeclaredField("mailRefused");
        mail.setAccessible(true);
        mail.set(FirebaseAuth.getInstance(), true);
        try {
            signUp(newEmail(), "Could not send the verification mail.");
        } finally {
            mail.set(FirebaseAuth.getInstance(), false);
        }
        // Refusing exactly the path Users makes sign-up fail there, and the message names that
        // path.
        TestSupport.refuse(path -> path.equals("Users"));
        signUp(newEmail(), "Could not reach the service for Users");
        // Google sign-in on the login screen meets the same refused path, so it too must show the
        // message and close the dialog.
        try (ActivityController<LoginActivity> c = start(LoginActivity.class, null)) {
            click(c.get(), R.id.fabGoogleLogin);
            shadowOf(c.get()).receiveResult(nextStarted(c.get()), Activity.RESULT_OK, new Intent().putExtra("email", newEmail()).putExtra("displayName", "Eve Stone"));
            assertShows(c.get(), "Could not reach the service for Users");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // Clearing the refusal lets this sign-up succeed, giving a verified account whose own
        // document is refused next.
        TestSupport.refuse(path -> false);
        String email = signUp(newEmail(), null);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertTrue(FirebaseAuth.getInstance().openVerificationLink(email));
        // Refusing paths under Users/ makes login fail with a message naming Users/ and the
        // account's uid.
        TestSupport.refuse(path -> path.startsWith("Users/"));
        assertNull(emailLogin(email, "Could not reach the service for Users/" + uid));
        TestSupport.refuse(path -> false);
        // With the user document deleted, login reports that no profile exists instead of routing.
        FirebaseFirestore.getInstance().document("Users/" + uid).delete();
        assertNull(emailLogin(email, "No profile was found for this account."));
    }

    @Test
    public void referCodeRefusesTheOwnNameAndGrantsNothingWhenTheServiceFails() {
        // Both accounts start with 2 diamonds and 0 invites; a refer code is a user name without
        // the leading @.
        String inviter = account(newEmail());
        user(inviter, "Bob Ray", "@bobray4321", 2, 0);
        String me = account(newEmail());
        user(me, "Ann Lee", "@annlee1111", 2, 0);
        // Step 0 types the user's own code, which is refused. Steps 1 and 2 type the inviter's
        // code while first the Users path and then the inviter's document path are refused.
        String[][] steps = {{"annlee1111", "Invalid refer code entered."}, {"bobray4321", "Could not reach the service for Users"},
                {"bobray4321", "Could not reach the service for Users/" + inviter}};
        try (ActivityController<ReferCodeActivity> c = start(ReferCodeActivity.class, null)) {
            for (int i = 0; i < steps.length; i++) {
                // The refusal is set before the click so that click meets it; step 0 runs with
                // none.
                if (i > 0) TestSupport.refuse(i == 1 ? path -> path.equals("Users") : path -> path.equals("Users/" + inviter));
                type(c.get(), R.id.editTextReferCode, steps[i][0]);
                click(c.get(), R.id.buttonReferCode);
                assertEquals(steps[i][1], ShadowToast.getTextOfLatestToast());
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
            // No step may move on from the refer-code screen.
            assertNull(nextStarted(c.get()));
        }
        TestSupport.refuse(path -> false);
        // Both accounts still read 2 diamonds and 0 invites, so a failed step left no partial
        // credit.
        assertEquals("2 0 2 0", userDoc(me).getDiamond() + " " + userDoc(me).getTotalInvites() + " "
                + userDoc(inviter).getDiamond() + " " + userDoc(inviter).getTotalInvites());
    }

    @Test
    public void forgotPasswordMailsAKnownEmailAndReportsAnUnknownOne() {
        String email = newEmail();
        account(email);
        try (ActivityController<ForgotPasswordActivity> c = start(ForgotPasswordActivity.class, null)) {
            type(c.get(), R.id.editTextEmailForgotPassword, email);
            // The forgot-password screen's send button uses the id buttonLogin.
            click(c.get(), R.id.buttonLogin);
            assertShows(c.get(), "Password reset email sent.");
            type(c.get(), R.id.editTextEmailForgotPassword, "nobody@mail.example");
            click(c.get(), R.id.buttonLogin);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No account exists"));
        }
    }

    @Test
    public void referCodeCreditsBothAccountsRefusesAnUnknownCodeAndCanBeSkipped() {
        String inviter = account(newEmail());
        user(inviter, "Bob Ray", "@bobray4321", 2, 0);
        String me = account(newEmail());
        user(me, "Ann Lee", "@annlee1111", 2, 0);
        // Set true so the test can check that both the code path and the skip path clear it.
        prefs.edit().putBoolean("is_new_user", true).apply();
        try (ActivityController<ReferCodeActivity> c = start(ReferCodeActivity.class, null)) {
            // A code matching no user name is refused and keeps the user on the screen.
            type(c.get(), R.id.editTextReferCode, "nobody0000");
            click(c.get(), R.id.buttonReferCode);
            assertEquals("Invalid refer code entered.", ShadowToast.getTextOfLatestToast());
            assertNull(nextStarted(c.get()));
            type(c.get(), R.id.editTextReferCode, "bobray4321");
            click(c.get(), R.id.buttonReferCode);
            assertEquals("CommunityStoriesChatActivity", startedClass(nextStarted(c.get())));
        }
        // A valid code raises the new user from 2 to 8 diamonds and records the inviter's user
        // name in referBy.
        assertEquals("8 @bobray4321", userDoc(me).getDiamond() + " " + userDoc(me).getReferBy());
        // The inviter goes from 2 to 4 diamonds and from 0 to 1 invite.
        assertEquals("4 1", userDoc(inviter).getDiamond() + " " + userDoc(inviter).getTotalInvites());
        assertFalse(prefs.getBoolean("is_new_user", true));
        prefs.edit().putBoolean("is_new_user", true).apply();
        try (ActivityController<ReferCodeActivity> c = start(ReferCodeActivity.class, null)) {
            // Skipping also moves on and clears is_new_user without any code.
            click(c.get(), R.id.textViewSkipReferCode);
            assertEquals("CommunityStoriesChatActivity", startedClass(nextStarted(c.get())));
            assertFalse(prefs.getBoolean("is_new_user", true));
        }
    }

    @Test
    public void loginChecksItsFieldsAndShowsTheServiceErrorSignUpRefusesATakenEmail() {
        String email = signUp(newEmail(), null);
        // A second sign-up with the same address is refused with the taken-email message.
        signUp(email, "An account with this email address already exists.");
        FirebaseAuth.getInstance().signOut();
        // Rows are email, password and expected message, in validation order: empty email,
        // malformed email, empty password, then a wrong password that only the sign-in service can
        // reject.
        String[][] steps = {{"", "", "Please enter your email address."}, {"ana@", "", "Entered email address is not valid."},
                {email, "", "Please enter your password."}, {email, "wrong-password", "The password is wrong for this account."}};
        try (ActivityController<LoginActivity> c = start(LoginActivity.class, null)) {
            for (String[] step : steps) {
                type(c.get(), R.id.editTextEmailLogin, step[0]);
                type(c.get(), R.id.editTextPasswordLogin, step[1]);
                click(c.get(), R.id.buttonLogin);
                assertShows(c.get(), step[2]);
            }
            // None of the four attempts may start a screen or leave a user signed in.
            assertNull(nextStarted(c.get()));
        }
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
