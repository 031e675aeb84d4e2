/*
 * Checks the home screen, its side menu and the screens the menu entries start, the swipe-driven
 * menu of the preferences screen, and the contacts, advice and privacy screens. Menu state is read
 * from the public isExpanded field and from the panel's visibility, after a second of main looper
 * time. Entries are checked by the class name of the intent they start, and web content by the
 * last data loaded into each WebView.
 */
package it.reply.leonardo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import it.reply.leonardo.mobile.preference.GadmPreference;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home, the side menu of the screens and of the preferences, and the static screens. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

	private static void settle() {
		// Runs everything posted to the main looper within one second, so the menu has finished
		// opening or closing before the asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void homeShowsItsInfoAndBackClearsTheSessionId() {
		HomeMobileActivity home = Robolectric.buildActivity(HomeMobileActivity.class).setup().get();
		// Stores a session id in loginrememberme so the back key has one to clear.
		home.getSharedPreferences("loginrememberme", Context.MODE_PRIVATE).edit().putString("jsessionId", "abc").commit();

		assertEquals(home.getString(R.string.home_info_text),
				shadowOf((WebView) home.findViewById(R.id.infoTextHome)).getLastLoadData().data);
		// Only ACTION_DOWN is sent, since onKeyDown is called directly.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		// The id is overwritten with an empty string rather than removed, so the null default is
		// not what comes back.
		assertEquals("", home.getSharedPreferences("loginrememberme", Context.MODE_PRIVATE).getString("jsessionId", null));
		assertTrue(home.isFinishing());
	}

	@Test
	public void menuOpensWithItsButtonAndClosesOnTheTransparentLayer() {
		HomeMobileActivity home = Robolectric.buildActivity(HomeMobileActivity.class).setup().get();
		View menu = home.findViewById(R.id.menuPanel);
		assertEquals(View.GONE, menu.getVisibility());

		home.findViewById(R.id.menuLateralBtn).performClick();
		settle();
		assertTrue(home.isExpanded);
		assertEquals(View.VISIBLE, menu.getVisibility());

		// A click on the transparent layer closes the open menu again.
		home.findViewById(R.id.trasparent_layout).performClick();
		settle();
		assertFalse(home.isExpanded);
		assertEquals(View.GONE, menu.getVisibility());
	}

	@Test
	public void eachMenuEntryOpensItsScreen() {
		HomeMobileActivity home = Robolectric.buildActivity(HomeMobileActivity.class).setup().get();
		// Each row pairs a menu button id with the activity it must start; homeButton starts
		// HomeMobileActivity itself.
		Object[][] entries = { { R.id.galleryButton, VisualSearchChoiseActivity.class },
				{ R.id.bollettiniButton, BollettiniChoiseActivity.class }, { R.id.objectIdButton, ObjectIdChoiseActivity.class },
				{ R.id.sediButton, SediActivity.class }, { R.id.contactButton, ContactsActivity.class },
				{ R.id.consigliButton, ConsigliActivity.class }, { R.id.privacyButton, PrivacyTermsActivity.class },
				{ R.id.homeButton, HomeMobileActivity.class }, { R.id.creditsButton, CreditsActivity.class } };
		for (Object[] entry : entries) {
			home.findViewById((Integer) entry[0]).performClick();
			// peek waits without consuming, so the next line takes this entry's intent and leaves
			// the queue empty for the next entry.
			TestSupport.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
			Intent started = shadowOf(home).getNextStartedActivity();
			// Compared by the component's class name, so each intent must be explicit.
			assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
		}
	}

	/**
	 * A down, one move halfway and an up, 100 ms apart and all at y 50, dispatched to the view
	 * directly.
	 */
	private static void swipe(View view, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	@Test
	public void swipesOnThePreferencesOpenAndCloseTheMenu() {
		// The preferences screen is started with the className extra set to home.
		Intent intent = new Intent().putExtra("className", "home");
		GadmPreference preferences = Robolectric.buildActivity(GadmPreference.class, intent).setup().get();

		// A swipe from x 10 to 250 opens the menu, and the reverse closes it.
		swipe(preferences.getListView(), 10, 250);
		settle();
		assertTrue(preferences.isExpanded);

		swipe(preferences.getListView(), 250, 10);
		settle();
		assertFalse(preferences.isExpanded);
	}

	@Test
	public void staticScreensShowTheirTitleAndText() {
		// Static screens: the title in titleScheda and the exact string loaded into each WebView;
		// privacy_info_tex is the resource name as it stands.
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		assertEquals(contacts.getString(R.string.contactsTitle), ((TextView) contacts.findViewById(R.id.titleScheda)).getText());

		ConsigliActivity consigli = Robolectric.buildActivity(ConsigliActivity.class).setup().get();
		assertEquals(consigli.getString(R.string.consigli_info_text),
				shadowOf((WebView) consigli.findViewById(R.id.infoConsigliText)).getLastLoadData().data);

		PrivacyTermsActivity privacy = Robolectric.buildActivity(PrivacyTermsActivity.class).setup().get();
		assertEquals(privacy.getString(R.string.terminiTitle), ((TextView) privacy.findViewById(R.id.titleScheda)).getText());
		assertEquals(privacy.getString(R.string.privacy_info_tex),
				shadowOf((WebView) privacy.findViewById(R.id.infoText)).getLastLoadData().data);
	}
}
