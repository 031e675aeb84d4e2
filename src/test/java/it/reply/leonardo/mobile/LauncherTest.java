/*
 * Starts the login activity without the test server: once with the client pointed at port 1, and
 * once also with no active network. Each case checks which alert appears once the login form is
 * inflated. The second case also follows the register prompt and feeds a registration result back
 * to the login screen.
 */
package it.reply.leonardo.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import it.reply.leonardo.mobile.session.SessionBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherWithUnreachableServerShowsLoginFormAndRetryMessage() {
		TestSupport.pointAt(1);
		final AndroidLoginActivity activity = Robolectric.buildActivity(AndroidLoginActivity.class).setup().get();

		TestSupport.waitUntil(() -> activity.findViewById(R.id.btn_login) != null);

		assertEquals(activity.getString(R.string.errorRetryLogin), TestSupport.lastAlertMessage());
	}

	@Test
	public void launcherWithoutNetworkShowsLoginFormUnderTheRegisterPromptThatGivesBackTheUsername() {
		TestSupport.pointAt(1);
		// Clearing the active network info makes the connectivity manager report no connection.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		final AndroidLoginActivity activity = Robolectric.buildActivity(AndroidLoginActivity.class).setup().get();

		TestSupport.waitUntil(() -> activity.findViewById(R.id.btn_login) != null);
		assertEquals(activity.getString(R.string.errorUserMustRegistered), TestSupport.lastAlertMessage());

		// The register prompt's positive button starts the registration screen. Idling the looper
		// lets that start be recorded before it is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent registration = shadowOf(activity).getNextStartedActivity();
		// Fakes the end of registration: the username is set in SessionBean and result code 4 is
		// delivered, the code the wizard's last step sets in LoginTest. The login form must then
		// copy that username into et_un.
		SessionBean.getInstance().setUsername("anna");
		shadowOf(activity).receiveResult(registration, 4, null);
		assertEquals("anna", ((EditText) activity.findViewById(R.id.et_un)).getText().toString());
	}
}
