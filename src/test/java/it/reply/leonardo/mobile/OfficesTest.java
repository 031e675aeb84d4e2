/*
 * Drives the offices list and the credits screen under Robolectric down to the map each one
 * starts, and for an office on to its contact screen. Each helper builds one screen, clicks, takes
 * the intent the shadow recorded and builds the next activity from it, polling the main looper in
 * between. The address TextView of the info window inside the map fragment signals that a map has
 * placed its window, and its parent is what is clicked to reach the contact. The credits map is
 * geocoded through GeocoderStandIn, whose static results list each test fills before building the
 * screen.
 */
package it.reply.leonardo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The offices on the map with their contacts, and the credits with their map. */
@RunWith(RobolectricTestRunner.class)
public class OfficesTest {

	/**
	 * Builds the offices screen, clicks the entry tagged with the office name and waits for the
	 * activity it starts; the map built from that intent is returned only once its info window
	 * exists, so callers can read it at once. A name with no tagged view throws a
	 * NullPointerException on the click.
	 */
	private static SediMapActivity mapOf(String office) {
		final SediActivity offices = Robolectric.buildActivity(SediActivity.class).setup().get();
		offices.findViewById(R.id.contentSedi).findViewWithTag(office).performClick();
		// peek leaves the intent queued so the next line can take it; taking it inside the wait
		// would consume it.
		TestSupport.waitUntil(() -> shadowOf(offices).peekNextStartedActivity() != null);
		SediMapActivity map = Robolectric.buildActivity(SediMapActivity.class, shadowOf(offices).getNextStartedActivity()).setup().get();
		TestSupport.waitUntil(() -> infoWindow(map) != null);
		return map;
	}

	/** The text of the info window open on the map, or null while none is. */
	private static TextView infoWindow(android.support.v4.app.FragmentActivity activity) {
		// Null comes only from findViewById: a missing fragment, or one without a view, throws
		// instead of returning null.
		return (TextView) activity.getSupportFragmentManager().findFragmentById(R.id.map).getView().findViewById(R.id.address);
	}

	private static SingleContactActivity contactFrom(SediMapActivity map) {
		((View) infoWindow(map).getParent()).performClick();
		Intent intent = shadowOf(map).getNextStartedActivity();
		return Robolectric.buildActivity(SingleContactActivity.class, intent).setup().get();
	}

	private static String text(SingleContactActivity contact, int id) {
		return ((TextView) contact.findViewById(id)).getText().toString();
	}

	@Test
	public void officeOpensItsMapAndItsContactsWithTheSecondMailOnlyForRoma() {
		SediMapActivity roma = mapOf("Roma");
		// The window text is the label, a newline, the address, then a comma and the country
		// Italia.
		assertEquals(roma.getString(R.string.sediLabelRoma) + "\n" + roma.getString(R.string.sediAddressRoma) + ", Italia", infoWindow(roma).getText());
		CameraPosition camera = ((SupportMapFragment) roma.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().getCameraPosition();
		// The camera centres on the office at zoom 18; latitude is compared within 1e-6, zoom
		// exactly.
		assertEquals(41.9028, camera.target.latitude, 1e-6);
		assertEquals(18f, camera.zoom, 0f);

		SingleContactActivity romaContact = contactFrom(roma);
		assertEquals(roma.getString(R.string.sediAddressRoma), text(romaContact, R.id.address));
		assertEquals(roma.getString(R.string.sediPhoneRoma), text(romaContact, R.id.phone));
		// tableRow5 holds the second mail, which is visible for Roma and gone for Torino below.
		assertEquals(View.VISIBLE, romaContact.findViewById(R.id.tableRow5).getVisibility());
		assertEquals("contact@mail.example", text(romaContact, R.id.mail2));

		// Torino goes through a new offices screen and map, so nothing carries over from Roma's
		// activities.
		SingleContactActivity torino = contactFrom(mapOf("Torino"));
		assertEquals(torino.getString(R.string.sediMailTorino), text(torino, R.id.mail));
		assertEquals(View.GONE, torino.findViewById(R.id.tableRow5).getVisibility());
	}

	/**
	 * Same chain as mapOf, started from the credits contact layout, but the wait also ends on a
	 * toast, so the returned map may have no info window.
	 */
	private static ReplyMapActivity creditsMap() {
		final CreditsActivity credits = Robolectric.buildActivity(CreditsActivity.class).setup().get();
		credits.findViewById(R.id.contact_layout).performClick();
		TestSupport.waitUntil(() -> shadowOf(credits).peekNextStartedActivity() != null);
		final ReplyMapActivity map = Robolectric.buildActivity(ReplyMapActivity.class,
				shadowOf(credits).getNextStartedActivity()).setup().get();
		TestSupport.waitUntil(() -> infoWindow(map) != null || ShadowToast.getTextOfLatestToast() != null);
		return map;
	}

	@Test
	@Config(shadows = GeocoderStandIn.class)
	public void creditsMapShowsTheGeocodedAddressOrTheNoLocationMessage() {
		// results is static, so it is cleared first to drop entries left by an earlier test.
		GeocoderStandIn.results.clear();
		// One address at 45.07, 7.68 with one line and a country; the window joins the credits
		// label, that line and the country.
		Address found = new Address(Locale.ITALY);
		found.setLatitude(45.07);
		found.setLongitude(7.68);
		found.setAddressLine(0, "Via Esempio 1");
		found.setCountryName("Italia");
		GeocoderStandIn.results.add(found);
		ReplyMapActivity map = creditsMap();
		assertEquals("Example Company\nVia Esempio 1, Italia", infoWindow(map).getText());
		CameraPosition camera = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().getCameraPosition();
		// The camera follows the geocoded latitude rather than a fixed one.
		assertEquals(45.07, camera.target.latitude, 1e-6);

		// With the list empty nothing is found: no info window is placed and the latest toast is
		// no_location.
		GeocoderStandIn.results.clear();
		ReplyMapActivity nowhere = creditsMap();
		assertNull(infoWindow(nowhere));
		assertEquals(nowhere.getString(R.string.no_location), ShadowToast.getTextOfLatestToast());
	}
}
