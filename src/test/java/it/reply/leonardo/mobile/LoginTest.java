/*
 * Covers start-up, manual and automatic login, the registration wizard and the preferences against
 * the test server. Each screen is built by hand from the intent the previous one recorded;
 * waitUntil bridges the background calls, and alerts are read through
 * TestSupport.lastAlertMessage. launch waits for the login form, logIn fills and submits it, and
 * assertOpens waits for and consumes the next started activity. Wizard steps share their answers
 * through SessionBean, which one test fills directly so it can start at step 3.
 */
package it.reply.leonardo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import it.reply.leonardo.mobile.model.TypeErrorLogin;
import it.reply.leonardo.mobile.preference.GadmPreference;
import it.reply.leonardo.mobile.session.SessionBean;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Start, automatic and manual login, and the registration wizard, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {

	/**
	 * Only for starts that end on the login form. On an automatic login btn_login stays null, so
	 * this wait would not succeed.
	 */
	private static AndroidLoginActivity launch() {
		final AndroidLoginActivity activity = Robolectric.buildActivity(AndroidLoginActivity.class).setup().get();
		TestSupport.waitUntil(() -> activity.findViewById(R.id.btn_login) != null);
		return activity;
	}

	private static void logIn(AndroidLoginActivity activity, String username, String password) {
		((EditText) activity.findViewById(R.id.et_un)).setText(username);
		((EditText) activity.findViewById(R.id.et_pw)).setText(password);
		activity.findViewById(R.id.btn_login).performClick();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so a second call on the same activity
	 * checks the following start.
	 */
	private static void assertOpens(Activity from, Class<?> expected) {
		TestSupport.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startWithoutCookieShowsLoginFormAndMustRegisterPrompt() {
		AndroidLoginActivity activity = launch();

		assertEquals(activity.getString(R.string.errorUserMustRegistered), TestSupport.lastAlertMessage());
	}

	@Test
	public void manualLoginOpensHome() {
		AndroidLoginActivity activity = launch();

		// Correct credentials must start HomeMobileActivity, finish the login activity and leave
		// the username in SessionBean.
		logIn(activity, "demo", "demo2026");

		assertOpens(activity, HomeMobileActivity.class);
		assertTrue(activity.isFinishing());
		assertEquals("demo", SessionBean.getInstance().getUsername());
	}

	@Test
	public void wrongPasswordShowsItsMessage() {
		AndroidLoginActivity activity = launch();

		logIn(activity, "demo", "wrong");

		// The wrong-password alert shows TypeErrorLogin.BAD_PASSWORD's text, and no activity may
		// be started.
		TestSupport.waitUntil(() -> TypeErrorLogin.BAD_PASSWORD.getDescError().equals(TestSupport.lastAlertMessage()));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void secondStartWithTheStoredCookieLogsInByItself() {
		AndroidLoginActivity first = launch();
		logIn(first, "demo", "demo2026");
		assertOpens(first, HomeMobileActivity.class);

		final AndroidLoginActivity second = Robolectric.buildActivity(AndroidLoginActivity.class).setup().get();
		// Each check runs the main looper forward by 200 ms, which also runs messages posted with
		// a delay; a plain idle would leave those queued.
		TestSupport.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return shadowOf(second).peekNextStartedActivity() != null;
		});

		assertOpens(second, HomeMobileActivity.class);
		// On an automatic login the form is never inflated, so btn_login is absent.
		assertNull(second.findViewById(R.id.btn_login));
	}

	/**
	 * Each wizard step is a new RegisterAccountActivity, built from the intent that the login
	 * screen or the previous step started.
	 */
	private static RegisterAccountActivity nextStep(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(RegisterAccountActivity.class, intent).setup().get();
	}

	/**
	 * Opens the terms dialog from its link and confirms it. Idling the looper lets the
	 * confirmation reach the step before buttonNext is checked.
	 */
	private static void acceptTerms(RegisterAccountActivity step) {
		step.findViewById(R.id.textTermAndCondition).performClick();
		Dialog terms = ShadowDialog.getLatestDialog();
		terms.findViewById(R.id.buttonConfirmTerm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void takenUsernameShowsTheRegisterErrorAndKeepsTheLastStep() {
		// A new SessionBean filled by hand, plus step 3 in the intent, opens the wizard at its
		// last step with the earlier answers in place. The username demo already exists, so the
		// register call must fail with errorRegister and the activity must stay open.
		SessionBean.newInstance();
		SessionBean.getInstance().setNome("Mario");
		SessionBean.getInstance().setCognome("Rossi");
		SessionBean.getInstance().setUsername("demo");
		SessionBean.getInstance().setPassword("altra");
		Intent intent = new Intent().putExtra("step", 3);
		RegisterAccountActivity last = Robolectric.buildActivity(RegisterAccountActivity.class, intent).setup().get();
		((EditText) last.findViewById(R.id.regEditMail)).setText("mario@mail.example");
		acceptTerms(last);

		last.findViewById(R.id.buttonNext).performClick();

		TestSupport.waitUntil(() -> last.getString(R.string.errorRegister).equals(TestSupport.lastAlertMessage()));
		assertFalse(last.isFinishing());
	}

	@Test
	public void registrationWizardCreatesTheAccountAndGivesBackTheUsername() {
		AndroidLoginActivity login = launch();
		login.findViewById(R.id.registrer).performClick();

		RegisterAccountActivity first = nextStep(login);
		Button next = (Button) first.findViewById(R.id.buttonNext);
		((EditText) first.findViewById(R.id.regEditNome)).setText("Anna");
		// buttonNext is enabled only once both name fields hold text.
		assertFalse(next.isEnabled());
		((EditText) first.findViewById(R.id.regEditCognome)).setText("Bianchi");
		assertTrue(next.isEnabled());
		next.performClick();

		RegisterAccountActivity second = nextStep(first);
		((EditText) second.findViewById(R.id.regEditUsername)).setText("anna");
		((EditText) second.findViewById(R.id.regEditPassword)).setText("segreta");
		second.findViewById(R.id.checkViewPassword).performClick();
		// Ticking checkViewPassword must make the field plain text. Masking with TYPE_MASK_CLASS
		// keeps other input flags out of the comparison.
		assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) second.findViewById(R.id.regEditPassword)).getInputType() & InputType.TYPE_MASK_CLASS);
		second.findViewById(R.id.buttonNext).performClick();

		final RegisterAccountActivity last = nextStep(second);
		next = (Button) last.findViewById(R.id.buttonNext);
		((EditText) last.findViewById(R.id.regEditMail)).setText("anna@mail.example");
		// On the last step a mail alone does not enable buttonNext; accepting the terms does.
		assertFalse(next.isEnabled());
		acceptTerms(last);
		assertTrue(next.isEnabled());
		next.performClick();

		TestSupport.waitUntil(last::isFinishing);
		// The last step finishes with result code 4. Delivering that code to the login screen
		// makes it fill et_un from the session username.
		assertEquals(4, shadowOf(last).getResultCode());
		shadowOf(login).receiveResult(new Intent(login, RegisterAccountActivity.class), 4, null);
		assertEquals("anna", ((EditText) login.findViewById(R.id.et_un)).getText().toString());

		// Logging in with the new account shows the server kept the registration.
		logIn(login, "anna", "segreta");
		assertOpens(login, HomeMobileActivity.class);
	}

	@Test
	public void preferencesFromTheLoginMenuChangeTheLanguage() {
		AndroidLoginActivity login = launch();
		// The menu opens GadmPreference for a result, and menuLateralBtn is hidden there. The
		// first preference opens a language list, and item 2 must store en_EN, set Locale.UK in
		// the app's configuration and make en_EN the default locale.
		shadowOf(login).clickMenuItem(R.id.preferenceMenu);
		Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(GadmPreference.class.getName(), intent.getComponent().getClassName());

		GadmPreference preferences = Robolectric.buildActivity(GadmPreference.class, intent).setup().get();
		assertEquals(View.GONE, preferences.findViewById(R.id.menuLateralBtn).getVisibility());
		shadowOf(preferences.getListView()).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("en_EN", PreferenceManager.getDefaultSharedPreferences(preferences).getString("listLanguagePreferences", null));
		assertEquals(Locale.UK, preferences.getApplicationContext().getResources().getConfiguration().locale);
		assertEquals(new Locale("en", "EN"), Locale.getDefault());
	}
}
