/*
 * Drives the account screens end to end against the StubServer: sign-up, syncing learned words,
 * password change and reset, logout, and a new login on an emptied database. Helpers open each
 * screen through Robolectric, type into its fields and tap a button. They then wait until a toast
 * appears or the screen finishes, and return the toast text to compare with a string resource.
 * Screens are reached by tapping and reading the intent each one starts, so a test follows the
 * order a user would. setUp imports the words and marks the user as paid on a debug build.
 */
package com.renletra.learnlanguage.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renletra.learnlanguage.AppTestCase;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.ChangePasswordActivity_v1;
import com.renletra.learnlanguage.activity.LoginActivity_v1;
import com.renletra.learnlanguage.activity.LogoutActivity_v1;
import com.renletra.learnlanguage.activity.ResetPasswordActivity_v1;
import com.renletra.learnlanguage.activity.SignUpActivity_v1;
import com.renletra.learnlanguage.activity.UserActivity_v1;
import com.renletra.learnlanguage.common.CommonConstants;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.vo.AuthInfo;
import com.renletra.learnlanguage.vo.History;
import com.renletra.learnlanguage.vo.LearnRecord;
import com.renletra.learnlanguage.vo.Review;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class AccountTest extends AppTestCase {

    @Before
    public void setUp() throws Exception {
        importData();
        // A paid user on a debug build: the profile shows the account block only in debug builds, and
        // logging in is offered to paid users (the test's own setting).
        app().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // The "word" preferences hold the study language and the paid flag. commit writes
        // synchronously, so both are present before the first activity is built.
        app().getSharedPreferences("word", 0).edit().putString("language", "es").putString("hasPaid", "1").commit();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the returned activity has
        // its views and its resume-time work done.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the view and waits for the server's answer (a toast or the screen closing). */
    private static String tapAndAwait(Activity activity, int id) throws InterruptedException {
        // Reset first so a toast left by an earlier tap is not read as this tap's answer.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        // Up to 200 steps of 50 ms, about 10 s. When the screen finishes without a toast, the
        // returned text is null.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null && !activity.isFinishing(); i++) {
            idleFor(50);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static SignUpActivity_v1 signUpScreen(UserActivity_v1 user) throws InterruptedException {
        user.findViewById(R.id.loginTextView).performClick();
        // The login screen is built from the intent the profile started, so it gets the same
        // extras as in the real flow.
        LoginActivity_v1 login = open(LoginActivity_v1.class, awaitNextActivity(user));
        // Sign-up is reached through the login screen's options menu item.
        Shadows.shadowOf(login).clickMenuItem(R.id.action_sign_up);
        return open(SignUpActivity_v1.class, awaitNextActivity(login));
    }

    private static SignUpActivity_v1 signUp(SignUpActivity_v1 signUp, String account, String password) {
        type(signUp, R.id.accountEditText, account);
        type(signUp, R.id.passwordEditText, password);
        // Both password fields get the same text, so a failure can only come from the account or
        // password rules.
        type(signUp, R.id.password2EditText, password);
        return signUp;
    }

    private static LoginActivity_v1 logIn(LoginActivity_v1 login, String account, String password) {
        type(login, R.id.accountEditText, account);
        type(login, R.id.passwordEditText, password);
        return login;
    }

    @Test
    public void signUpSyncChangePasswordResetLogOutAndMergeOnAnotherDevice() throws Exception {
        learn("Hello", 0);
        History history = new History();
        history.learnDate = 1704412800000L; // an epoch-ms day, beyond the int range
        history.learnTime = 300;
        history.languageCode = "es";
        DBService.getInstance().saveOrUpdate(history);

        ActivityController<UserActivity_v1> profile = Robolectric.buildActivity(UserActivity_v1.class).setup();
        UserActivity_v1 user = profile.get();
        // No account is stored yet, so the profile shows the logged-out block and hides the
        // logged-in one.
        assertEquals(View.VISIBLE, user.findViewById(R.id.nologinView).getVisibility());
        assertEquals(View.GONE, user.findViewById(R.id.loginView).getVisibility());

        SignUpActivity_v1 signUp = signUp(signUpScreen(user), "ana@example.com", "secret1");
        tapAndAwait(signUp, R.id.signUpButton);
        assertTrue(signUp.isFinishing());
        // A successful sign-up leaves the account in the local AuthInfo table.
        assertEquals("ana@example.com", ((AuthInfo) DBService.getInstance().getFirstEntity(AuthInfo.class)).account);

        // Pausing and resuming reruns the profile's resume-time code, which picks up the new
        // login.
        profile.pause().resume();
        assertEquals(View.VISIBLE, user.findViewById(R.id.loginView).getVisibility());
        assertEquals("ana@example.com", text(user, R.id.accountView));
        // The first sync, with one learned review and one history row on the device, must answer
        // with sync_tip4.
        assertEquals(user.getString(R.string.sync_tip4), tapAndAwait(user, R.id.syncTextView));

        // Change the password from the account screen; it logs out and asks to log in again.
        user.findViewById(R.id.accountView).performClick();
        LogoutActivity_v1 account = open(LogoutActivity_v1.class, awaitNextActivity(user));
        account.findViewById(R.id.passwordEditText).performClick();
        ChangePasswordActivity_v1 change = open(ChangePasswordActivity_v1.class, awaitNextActivity(account));
        type(change, R.id.oldPasswordEditText, "secret1");
        type(change, R.id.newPasswordEditText, "secret2");
        type(change, R.id.confirmPasswordEditText, "secret2");
        // login_tip15 is the toast expected here, and the change also clears the in-memory login,
        // as the next assertion checks.
        assertEquals(change.getString(R.string.login_tip15), tapAndAwait(change, R.id.changePaswordButton));
        assertNull(CommonConstants.authInfo);
        // The change screen starts the login screen itself; its intent is taken from there and the
        // new password is typed.
        LoginActivity_v1 login = logIn(open(LoginActivity_v1.class, awaitNextActivity(change)), "ana@example.com", "secret2");
        tapAndAwait(login, R.id.signInButton);
        assertTrue(login.isFinishing());
        assertEquals("ana@example.com", CommonConstants.authInfo.account);

        // Log out, then forgot password: the new password comes by mail.
        account = open(LogoutActivity_v1.class, null);
        account.findViewById(R.id.loginOutButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work the positive button posted finish before both the in-memory login and the
        // stored row are checked.
        idle();
        assertNull(CommonConstants.authInfo);
        assertNull(DBService.getInstance().getFirstEntity(AuthInfo.class));
        login = open(LoginActivity_v1.class, null);
        login.findViewById(R.id.forgetView).performClick();
        ResetPasswordActivity_v1 reset = open(ResetPasswordActivity_v1.class, awaitNextActivity(login));
        type(reset, R.id.accountEditText, "ana@example.com");
        assertEquals(reset.getString(R.string.login_tip10), tapAndAwait(reset, R.id.resetPasswordButton));
        // The server records the reset mail. Its last space-separated token is taken as the new
        // password, so a body ending in "password: k3x9" gives k3x9.
        String mail = server.getSentMails().get(0);
        String newPassword = mail.substring(mail.lastIndexOf(' ') + 1);

        // Another device: nothing stored locally; logging in and syncing brings the server's records.
        DBService.getInstance().delete(Review.class);
        DBService.getInstance().delete(History.class);
        DBService.getInstance().delete(LearnRecord.class);
        logIn(login, "ana@example.com", newPassword);
        tapAndAwait(login, R.id.signInButton);
        user = open(UserActivity_v1.class, null);
        // With the tables empty, the sync brings the records down and answers sync_tip2.
        assertEquals(user.getString(R.string.sync_tip2), tapAndAwait(user, R.id.syncTextView));
        List<Review> reviews = (List<Review>) DBService.getInstance().getList(Review.class, "reviewId", false);
        assertEquals(1, reviews.size());
        // The downloaded review points at the same word id as the one learned before the wipe, and
        // keeps isShow 1.
        assertEquals(DBService.getInstance().getWordByEn("Hello").wordId, reviews.get(0).wordId);
        assertEquals(1, reviews.get(0).isShow);
        History merged = (History) DBService.getInstance().getFirstEntity(History.class);
        // The history day, above the int range, comes back unchanged through the server.
        assertEquals(1704412800000L, merged.learnDate);
        // The profile counts the restored review as one mastered word.
        assertEquals("1", text(user, R.id.masterWordView));
    }

    /** What a round leaves for the word: a review at the given time. */
    private static void learn(String en, long reviewTime) {
        // Writes a review row directly with score 2 and isShow 1, as a finished round leaves it.
        // reviewTime is what the sync compares between copies.
        Review review = new Review();
        review.wordId = DBService.getInstance().getWordByEn(en).wordId;
        review.languageCode = "es";
        review.score = 2;
        review.isShow = 1;
        review.reviewTime = reviewTime;
        DBService.getInstance().saveOrUpdate(review);
    }

    @Test
    public void syncKeepsTheNewerLearningOfEitherCopy() throws Exception {
        ActivityController<UserActivity_v1> profile = Robolectric.buildActivity(UserActivity_v1.class).setup();
        UserActivity_v1 user = profile.get();
        // Signs up first, so the reviews below are written while logged in.
        tapAndAwait(signUp(signUpScreen(user), "ana@example.com", "secret1"), R.id.signUpButton);
        long now = System.currentTimeMillis();
        // The times are one second apart and all lie before now, so the Sorry review added later
        // is the newest.
        learn("Hello", now - 3000);
        learn("Goodbye", now - 2000);
        learn("Thank you", now - 1000);
        profile.pause().resume();
        assertEquals(user.getString(R.string.sync_tip4), tapAndAwait(user, R.id.syncTextView));

        // One more word on this device, which kept no record of the upload.
        learn("Sorry", now);
        // The second sync answers with sync_tip4 again, since the device now holds a word the
        // server lacks.
        assertEquals(user.getString(R.string.sync_tip4), tapAndAwait(user, R.id.syncTextView));
        profile.pause().resume();
        // All four reviews count as mastered on the profile.
        assertEquals("4", text(user, R.id.masterWordView));
        // A third sync with nothing new on either side answers sync_tip1.
        assertEquals(user.getString(R.string.sync_tip1), tapAndAwait(user, R.id.syncTextView));

        // A fresh install of the same account gets the four back.
        DBService.getInstance().delete(Review.class);
        DBService.getInstance().delete(LearnRecord.class);
        profile.pause().resume();
        // With Review and LearnRecord emptied, the sync brings all four back and answers
        // sync_tip2.
        assertEquals(user.getString(R.string.sync_tip2), tapAndAwait(user, R.id.syncTextView));
        assertEquals("4", text(user, R.id.masterWordView));
    }

    @Test
    public void mistakesShowTheirMessages() throws Exception {
        SignUpActivity_v1 signUp = signUpScreen(open(UserActivity_v1.class, null));
        // An account with no dot in its domain gives login_tip8, and a three-character password
        // gives login_tip5. Each failure leaves the screen open for the next try.
        assertEquals(signUp.getString(R.string.login_tip8), tapAndAwait(signUp(signUp, "ana@example", "secret1"), R.id.signUpButton));
        assertEquals(signUp.getString(R.string.login_tip5), tapAndAwait(signUp(signUp, "ana@example.com", "abc"), R.id.signUpButton));
        // The valid pair is sent from the same screen, which then finishes.
        tapAndAwait(signUp(signUp, "ana@example.com", "secret1"), R.id.signUpButton);
        assertTrue(signUp.isFinishing());

        SignUpActivity_v1 again = signUp(open(SignUpActivity_v1.class, null), "ana@example.com", "other12");
        // Signing up an existing account again, even with another password, answers login_tip18.
        assertEquals(again.getString(R.string.login_tip18), tapAndAwait(again, R.id.signUpButton));

        ChangePasswordActivity_v1 change = open(ChangePasswordActivity_v1.class, null);
        type(change, R.id.oldPasswordEditText, "wrong12");
        type(change, R.id.newPasswordEditText, "secret2");
        type(change, R.id.confirmPasswordEditText, "secret2");
        // The account from the sign-up above is still logged in, and a wrong old password gives
        // login_tip16.
        assertEquals(change.getString(R.string.login_tip16), tapAndAwait(change, R.id.changePaswordButton));

        LoginActivity_v1 login = logIn(open(LoginActivity_v1.class, null), "ana@example.com", "wrong12");
        // A wrong password for an existing account gives login_tip6.
        assertEquals(login.getString(R.string.login_tip6), tapAndAwait(login, R.id.signInButton));

        ResetPasswordActivity_v1 reset = open(ResetPasswordActivity_v1.class, null);
        type(reset, R.id.accountEditText, "bob@example.com");
        // An account that was never signed up gives login_tip3.
        assertEquals(reset.getString(R.string.login_tip3), tapAndAwait(reset, R.id.resetPasswordButton));
    }
}
