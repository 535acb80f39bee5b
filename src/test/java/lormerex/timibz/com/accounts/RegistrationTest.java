package lormerex.timibz.com.accounts;

import static lormerex.timibz.com.accounts.AccountsHelp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import lormerex.timibz.com.Models.User;
import lormerex.timibz.com.R;
import lormerex.timibz.com.Registration.ForgotPasswordActivity;
import lormerex.timibz.com.Registration.LoginActivity;
import lormerex.timibz.com.Registration.ReferCodeActivity;
import lormerex.timibz.com.Registration.SignUpActivity;
import lormerex.timibz.com.TestSupport;

/** Jobs 1-5 of issue 7: sign up, log in (email, Google, Facebook), forgot password, refer code. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().clear().apply();
    }

    @Test
    public void job1_signUpWithEmailWritesTheUserAndSendsTheVerificationMail() throws Exception {
        try (ActivityController<SignUpActivity> c = start(SignUpActivity.class, null)) {
            SignUpActivity a = c.get();
            click(a, R.id.buttonSignUp);
            assertShows(a, "Please enter your name.");
            type(a, R.id.editTextNameSignUp, "Ana Smith");
            click(a, R.id.buttonSignUp);
            assertShows(a, "Please enter email address.");
            type(a, R.id.editTextEmailSignUp, "ana@mail");
            click(a, R.id.buttonSignUp);
            assertShows(a, "Please enter a valid email address.");
            String email = newEmail();
            type(a, R.id.editTextEmailSignUp, email);
            click(a, R.id.buttonSignUp);
            assertShows(a, "Please enter password.");
            type(a, R.id.editTextPasswordSignUp, "secret123");
            click(a, R.id.buttonSignUp);

            User user = userDoc(FirebaseAuth.getInstance().getCurrentUser().getUid());
            assertEquals("Ana Smith/" + email + "/email/2", user.getName() + "/" + user.getEmail() + "/" + user.getSignUpType() + "/" + user.getDiamond());
            assertTrue(user.getUserName(), user.getUserName().matches("@anasmith\\d{4}"));
            assertTrue(FirebaseAuth.getInstance().openVerificationLink(email));
            assertEquals("Check your email to verify your account.", ShadowToast.getTextOfLatestToast());
            assertTrue(prefs.getBoolean("is_new_user", false));
            assertTrue(a.isFinishing());
        }
    }

    private static String emailLogin(String email) throws Exception {
        try (ActivityController<LoginActivity> c = start(LoginActivity.class, null)) {
            type(c.get(), R.id.editTextEmailLogin, email);
            type(c.get(), R.id.editTextPasswordLogin, "secret123");
            click(c.get(), R.id.buttonLogin);
            String next = startedClass(nextStarted(c.get()));
            if (next == null) assertShows(c.get(), "Your email is not verified yet. Please verify your email address first.");
            return next;
        }
    }

    @Test
    public void job2_emailLoginWaitsForVerificationThenFillsThePreferencesAndRoutes() throws Exception {
        String email = newEmail();
        try (ActivityController<SignUpActivity> c = start(SignUpActivity.class, null)) {
            type(c.get(), R.id.editTextNameSignUp, "Ana Smith");
            type(c.get(), R.id.editTextEmailSignUp, email);
            type(c.get(), R.id.editTextPasswordSignUp, "secret123");
            click(c.get(), R.id.buttonSignUp);
        }
        FirebaseAuth.getInstance().signOut();
        assertNull(emailLogin(email));
        assertTrue(FirebaseAuth.getInstance().openVerificationLink(email));
        assertEquals("ReferCodeActivity", emailLogin(email));
        assertEquals("Ana Smith", prefs.getString("profile_name", null));
        assertTrue(prefs.getString("user_name", "").startsWith("@anasmith"));
        assertEquals(2, prefs.getInt("diamonds", 0));
        assertEquals(email, prefs.getString("email", null));
        prefs.edit().putBoolean("is_new_user", false).apply();
        assertEquals("CommunityStoriesChatActivity", emailLogin(email));
    }

    /** Opens screen, taps the provider button, answers the provider's screen; returns the screen opened next. */
    private static String providerSignIn(Class<? extends Activity> screen, int button, int resultCode, Intent answer) {
        try (ActivityController<? extends Activity> c = start(screen, null)) {
            click(c.get(), button);
            shadowOf(c.get()).receiveResult(nextStarted(c.get()), resultCode, answer);
            TestSupport.idle();
            return startedClass(nextStarted(c.get()));
        }
    }

    @Test
    public void job3_googleAndFacebookMakeANewPersonOnceLetAKnownOneInAndIgnoreACancel() {
        Object[][] ways = {{LoginActivity.class, R.id.fabGoogleLogin, "google"}, {SignUpActivity.class, R.id.fabGoogleSignUp, "google"},
                {LoginActivity.class, R.id.fabFacebookLogin, "facebook"}, {SignUpActivity.class, R.id.fabFacebookSignUp, "facebook"}};
        for (Object[] way : ways) {
            @SuppressWarnings("unchecked") Class<? extends Activity> screen = (Class<? extends Activity>) way[0];
            int button = (Integer) way[1];
            String email = newEmail();
            Intent answer = new Intent().putExtra("email", email).putExtra("displayName", "Eve Stone")
                    .putExtra("photoUrl", "https://img.example/s96-c/photo.jpg").putExtra("facebookId", "fb7");

            assertNull(providerSignIn(screen, button, Activity.RESULT_CANCELED, null));
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
            assertEquals(0, query("Users", "email", email).size());

            assertEquals("ReferCodeActivity", providerSignIn(screen, button, Activity.RESULT_OK, answer));
            User user = userDoc(FirebaseAuth.getInstance().getCurrentUser().getUid());
            assertEquals(way[2] + "/Eve Stone/2", user.getSignUpType() + "/" + user.getName() + "/" + user.getDiamond());
            assertTrue(user.getUserName().matches("@evestone\\d{4}"));
            assertEquals(way[2].equals("google") ? "https://img.example/s400-c/photo.jpg"
                    : "https://graph.facebook.com/fb7/picture?height=500", user.getProfileImage());
            assertEquals(user.getUserName(), prefs.getString("user_name", null));

            FirebaseAuth.getInstance().signOut();
            assertEquals("CommunityStoriesChatActivity", providerSignIn(screen, button, Activity.RESULT_OK, answer));
            assertEquals(1, query("Users", "email", email).size());
            FirebaseAuth.getInstance().signOut();
        }
    }

    @Test
    public void job4_forgotPasswordMailsAKnownEmailAndReportsAnUnknownOne() throws Exception {
        String email = newEmail();
        account(email);
        try (ActivityController<ForgotPasswordActivity> c = start(ForgotPasswordActivity.class, null)) {
            type(c.get(), R.id.editTextEmailForgotPassword, email);
            click(c.get(), R.id.buttonLogin);
            assertShows(c.get(), "Password reset email sent.");
            type(c.get(), R.id.editTextEmailForgotPassword, "nobody@mail.example");
            click(c.get(), R.id.buttonLogin);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("There is no user record"));
        }
    }

    @Test
    public void job5_referCodeCreditsBothAccountsRefusesAnUnknownCodeAndCanBeSkipped() {
        String inviter = account(newEmail());
        user(inviter, "Bob Ray", "@bobray4321", 2, 0);
        String me = account(newEmail());
        user(me, "Ann Lee", "@annlee1111", 2, 0);
        prefs.edit().putBoolean("is_new_user", true).apply();
        try (ActivityController<ReferCodeActivity> c = start(ReferCodeActivity.class, null)) {
            type(c.get(), R.id.editTextReferCode, "nobody0000");
            click(c.get(), R.id.buttonReferCode);
            assertEquals("Invalid refer code entered.", ShadowToast.getTextOfLatestToast());
            assertNull(nextStarted(c.get()));
            type(c.get(), R.id.editTextReferCode, "bobray4321");
            click(c.get(), R.id.buttonReferCode);
            assertEquals("CommunityStoriesChatActivity", startedClass(nextStarted(c.get())));
        }
        assertEquals("8 @bobray4321", userDoc(me).getDiamond() + " " + userDoc(me).getReferBy());
        assertEquals("4 1", userDoc(inviter).getDiamond() + " " + userDoc(inviter).getTotalInvites());
        assertFalse(prefs.getBoolean("is_new_user", true));
        prefs.edit().putBoolean("is_new_user", true).apply();
        try (ActivityController<ReferCodeActivity> c = start(ReferCodeActivity.class, null)) {
            click(c.get(), R.id.textViewSkipReferCode);
            assertEquals("CommunityStoriesChatActivity", startedClass(nextStarted(c.get())));
            assertFalse(prefs.getBoolean("is_new_user", true));
        }
    }
}
