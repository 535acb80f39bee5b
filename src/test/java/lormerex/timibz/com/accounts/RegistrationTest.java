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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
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

    private static void signUpOnScreen(String name, String email) {
        try (ActivityController<SignUpActivity> c = Robolectric.buildActivity(SignUpActivity.class).setup()) {
            type(c.get(), R.id.editTextNameSignUp, name);
            type(c.get(), R.id.editTextEmailSignUp, email);
            type(c.get(), R.id.editTextPasswordSignUp, "secret123");
            click(c.get(), R.id.buttonSignUp);
        }
    }

    @Test
    public void job1_signUpWithEmailWritesTheUserAndSendsTheVerificationMail() {
        try (ActivityController<SignUpActivity> c = Robolectric.buildActivity(SignUpActivity.class).setup()) {
            SignUpActivity a = c.get();
            click(a, R.id.buttonSignUp);
            assertTrue(texts(a).contains("Please enter your name."));
            type(a, R.id.editTextNameSignUp, "Ana Smith");
            click(a, R.id.buttonSignUp);
            assertTrue(texts(a).contains("Please enter email address."));
            type(a, R.id.editTextEmailSignUp, "ana@mail");
            click(a, R.id.buttonSignUp);
            assertTrue(texts(a).contains("Please enter a valid email address."));
            String email = newEmail();
            type(a, R.id.editTextEmailSignUp, email);
            click(a, R.id.buttonSignUp);
            assertTrue(texts(a).contains("Please enter password."));
            type(a, R.id.editTextPasswordSignUp, "secret123");
            click(a, R.id.buttonSignUp);

            User user = userDoc(FirebaseAuth.getInstance().getCurrentUser().getUid());
            assertEquals("Ana Smith", user.getName());
            assertEquals(email, user.getEmail());
            assertTrue(user.getUserName(), user.getUserName().matches("@anasmith\\d{4}"));
            assertEquals(2, user.getDiamond());
            assertEquals("email", user.getSignUpType());
            assertTrue(FirebaseAuth.getInstance().openVerificationLink(email));
            assertEquals("Check your email to verify your account.", ShadowToast.getTextOfLatestToast());
            assertTrue(prefs.getBoolean("is_new_user", false));
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void job2_emailLoginWaitsForVerificationThenFillsThePreferencesAndRoutes() {
        String email = newEmail();
        signUpOnScreen("Ana Smith", email);
        FirebaseAuth.getInstance().signOut();
        try (ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup()) {
            LoginActivity a = c.get();
            type(a, R.id.editTextEmailLogin, email);
            type(a, R.id.editTextPasswordLogin, "secret123");
            click(a, R.id.buttonLogin);
            assertTrue(texts(a).contains("Your email is not verified yet. Please verify your email address first."));
            assertNull(nextStarted(a));

            assertTrue(FirebaseAuth.getInstance().openVerificationLink(email));
            click(a, R.id.buttonLogin);
            assertEquals("ReferCodeActivity", startedClass(nextStarted(a)));
            assertEquals("Ana Smith", prefs.getString("profile_name", null));
            assertTrue(prefs.getString("user_name", "").startsWith("@anasmith"));
            assertEquals(2, prefs.getInt("diamonds", 0));
            assertEquals(email, prefs.getString("email", null));
            assertEquals("email", prefs.getString("sign_up_type", null));
        }
        prefs.edit().putBoolean("is_new_user", false).apply();
        try (ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup()) {
            type(c.get(), R.id.editTextEmailLogin, email);
            type(c.get(), R.id.editTextPasswordLogin, "secret123");
            click(c.get(), R.id.buttonLogin);
            assertEquals("CommunityStoriesChatActivity", startedClass(nextStarted(c.get())));
        }
    }

    /** Opens screen, taps the provider button, answers the provider's screen; returns the screen opened next. */
    private static String providerSignIn(Class<? extends Activity> screen, int button, int resultCode, Intent answer) {
        try (ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup()) {
            Activity a = c.get();
            click(a, button);
            ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
            shadowOf(a).receiveResult(asked.intent, resultCode, answer);
            TestSupport.idle();
            return startedClass(nextStarted(a));
        }
    }

    @Test
    public void job3_googleAndFacebookMakeANewPersonOnceLetAKnownOneInAndIgnoreACancel() {
        Object[][] ways = {
                {LoginActivity.class, R.id.fabGoogleLogin, "google"},
                {SignUpActivity.class, R.id.fabGoogleSignUp, "google"},
                {LoginActivity.class, R.id.fabFacebookLogin, "facebook"},
                {SignUpActivity.class, R.id.fabFacebookSignUp, "facebook"}};
        for (Object[] way : ways) {
            @SuppressWarnings("unchecked") Class<? extends Activity> screen = (Class<? extends Activity>) way[0];
            int button = (Integer) way[1];
            String email = newEmail();
            Intent answer = new Intent().putExtra("email", email).putExtra("displayName", "Eve Stone")
                    .putExtra("photoUrl", "https://img.example/s96-c/photo.jpg").putExtra("facebookId", "fb" + email.hashCode());

            assertNull(providerSignIn(screen, button, Activity.RESULT_CANCELED, null));
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
            assertEquals(0, query("Users", "email", email).size());

            assertEquals(way[2] + " new", "ReferCodeActivity", providerSignIn(screen, button, Activity.RESULT_OK, answer));
            User user = userDoc(FirebaseAuth.getInstance().getCurrentUser().getUid());
            assertEquals(way[2], user.getSignUpType());
            assertEquals("Eve Stone", user.getName());
            assertTrue(user.getUserName().matches("@evestone\\d{4}"));
            assertEquals(2, user.getDiamond());
            assertEquals(way[2].equals("google") ? "https://img.example/s400-c/photo.jpg"
                    : "https://graph.facebook.com/fb" + email.hashCode() + "/picture?height=500", user.getProfileImage());
            assertEquals(user.getUserName(), prefs.getString("user_name", null));

            FirebaseAuth.getInstance().signOut();
            assertEquals(way[2] + " known", "CommunityStoriesChatActivity", providerSignIn(screen, button, Activity.RESULT_OK, answer));
            assertEquals(1, query("Users", "email", email).size());
            FirebaseAuth.getInstance().signOut();
        }
    }

    @Test
    public void job4_forgotPasswordMailsAKnownEmailAndReportsAnUnknownOne() {
        String email = newEmail();
        account(email);
        FirebaseAuth.getInstance().signOut();
        try (ActivityController<ForgotPasswordActivity> c = Robolectric.buildActivity(ForgotPasswordActivity.class).setup()) {
            ForgotPasswordActivity a = c.get();
            type(a, R.id.editTextEmailForgotPassword, email);
            click(a, R.id.buttonLogin);
            assertTrue(texts(a).contains("Password reset email sent."));
            type(a, R.id.editTextEmailForgotPassword, "nobody@mail.example");
            click(a, R.id.buttonLogin);
            assertEquals("There is no user record corresponding to this identifier. The user may have been deleted.",
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void job5_referCodeCreditsBothAccountsRefusesAnUnknownCodeAndCanBeSkipped() {
        String inviter = account(newEmail());
        user(inviter, "Bob Ray", "@bobray4321", 2, 0);
        String me = account(newEmail());
        user(me, "Ann Lee", "@annlee1111", 2, 0);
        prefs.edit().putBoolean("is_new_user", true).apply();
        try (ActivityController<ReferCodeActivity> c = Robolectric.buildActivity(ReferCodeActivity.class).setup()) {
            ReferCodeActivity a = c.get();
            type(a, R.id.editTextReferCode, "nobody0000");
            click(a, R.id.buttonReferCode);
            assertEquals("Invalid refer code entered.", ShadowToast.getTextOfLatestToast());
            assertNull(nextStarted(a));

            type(a, R.id.editTextReferCode, "bobray4321");
            click(a, R.id.buttonReferCode);
            assertEquals("CommunityStoriesChatActivity", startedClass(nextStarted(a)));
            assertEquals(8, userDoc(me).getDiamond());
            assertEquals("@bobray4321", userDoc(me).getReferBy());
            assertEquals(4, userDoc(inviter).getDiamond());
            assertEquals(1, userDoc(inviter).getTotalInvites());
            assertFalse(prefs.getBoolean("is_new_user", true));
        }
        prefs.edit().putBoolean("is_new_user", true).apply();
        try (ActivityController<ReferCodeActivity> c = Robolectric.buildActivity(ReferCodeActivity.class).setup()) {
            click(c.get(), R.id.textViewSkipReferCode);
            assertEquals("CommunityStoriesChatActivity", startedClass(nextStarted(c.get())));
            assertFalse(prefs.getBoolean("is_new_user", true));
        }
    }
}
