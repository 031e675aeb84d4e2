/*
 * Static helpers the tests share: pointing the app at a local server, polling the main looper
 * until a condition holds, paging a gallery, and reading the latest alert. pointAt runs before any
 * screen or client is used, because it clears the client singleton so the next one is created with
 * the new preferences.
 */
package it.reply.leonardo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.reply.leonardo.mobile.client.LeonardoPublicClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Helpers shared by the tests: where the app finds its server, and waiting for its tasks. */
public final class TestSupport {

	/**
	 * Points the app at a server on this machine through the preferences it reads. The client
	 * singleton of an earlier test, which holds that test's context, is dropped first.
	 */
	public static void pointAt(int port) {
		try {
			// The static leonardoClient field is cleared by reflection; if that field is renamed,
			// the test ends with an AssertionError.
			Field client = LeonardoPublicClient.class.getDeclaredField("leonardoClient");
			client.setAccessible(true);
			client.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// commit writes synchronously, so the values are there before the next client is created.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("ipAddressServer", "127.0.0.1").putString("serverPort", String.valueOf(port)).commit();
	}

	/** Runs the main looper until the condition holds, while the AsyncTasks work in the background. */
	public static void waitUntil(BooleanSupplier condition) {
		// Polls for up to 20 seconds: each round runs the tasks due on the main looper, checks the
		// condition, then sleeps 20 ms so background threads can post their results.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt flag is restored and polling goes on until the deadline.
				Thread.currentThread().interrupt();
			}
		}
		fail("condition not reached in time");
	}

	/**
	 * Swipes a gallery pager to its last page and back to the first. The pages shown get their
	 * image, and the pager then holds only the first page and its neighbour.
	 */
	public static void swipeToTheEndAndBack(ViewPager pager) {
		// Jumps without smooth scrolling, so no animation has to finish.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		pagesShowTheirImage(pager);
		pager.setCurrentItem(0, false);
		shadowOf(Looper.getMainLooper()).idle();

		// Back on page 0, the pager holds only page 0 and page 1.
		assertEquals(2, pager.getChildCount());
		pagesShowTheirImage(pager);
	}

	private static void pagesShowTheirImage(final ViewPager pager) {
		waitUntil(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				ViewGroup page = (ViewGroup) pager.getChildAt(i);
				// Each page's image is taken to be its last child.
				if (((ImageView) page.getChildAt(page.getChildCount() - 1)).getDrawable() == null) {
					return false;
				}
			}
			return true;
		});
	}

	/** The message of the last alert, which the app shows as a TextView of its own. */
	public static String lastAlertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message is read from the dialog's own view, and anything other than a TextView gives
		// null.
		View message = dialog == null ? null : shadowOf(dialog).getView();
		return message instanceof TextView ? ((TextView) message).getText().toString() : null;
	}
}
