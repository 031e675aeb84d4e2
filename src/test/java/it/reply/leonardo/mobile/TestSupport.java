package it.reply.leonardo.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** Helpers shared by the tests: where the app finds its server, and waiting for its tasks. */
public final class TestSupport {

	/** Points the app at a server on this machine through the preferences it reads. */
	public static void pointAt(int port) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("ipAddressServer", "127.0.0.1").putString("serverPort", String.valueOf(port)).commit();
	}

	/** Runs the main looper until the condition holds, while the AsyncTasks work in the background. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("condition not reached in time");
	}

	/** The message of the last alert the app built with Utils.showDialog or its own TextView. */
	public static String lastAlertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : ((TextView) shadowOf(dialog).getView()).getText().toString();
	}
}
