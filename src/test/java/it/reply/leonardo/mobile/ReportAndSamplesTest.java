/*
 * Exercises the report dialog against the server of ServerTest, the hello fragment screen, and the
 * gallery adapters placed in a screen built by hand. A report is followed from the typed text
 * through the GPS choice to the fields the server recorded. Failures are caused by stopping the
 * server before the request is made. Gallery tests wait for a page's image drawable, then press
 * the info button and wait for the board dialog to hide its progress bar before reading its first
 * row.
 */
package it.reply.leonardo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.reply.leonardo.mobile.adapter.BeniImageAdapter;
import it.reply.leonardo.mobile.adapter.ImageAdapter;
import it.reply.leonardo.mobile.client.LeonardoPublicClient;
import it.reply.leonardo.mobile.dialog.ImageBoardDialog;
import it.reply.leonardo.mobile.dialog.ImageSignalDialog;
import it.reply.leonardo.mobile.gallery.CustomGallery;
import it.reply.leonardo.mobile.model.Meta;
import it.reply.leonardo.mobile.model.Resource;
import it.reply.leonardo.mobile.session.SessionBean;
import it.reply.leonardo.mobile.test.MainActivity;
import it.reply.leonardo.mobile.utils.JsonUtils;
import it.reply.leonardo.mobile.viewer.TouchImageBeniView;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The report dialog, the sample fragment screen and the gallery adapters, each as it is called. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportAndSamplesTest extends ServerTest {

	@Before
	public void session() throws Exception {
		logIn();
		SessionBean.getInstance().setUsername("demo");
	}

	/**
	 * Opens a report on an empty Resource in a bare activity and checks that send stays disabled
	 * until text is typed, so every caller starts with an enabled send button.
	 */
	private static ImageSignalDialog report(String text) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ImageSignalDialog dialog = new ImageSignalDialog(host, new Resource());
		dialog.show();
		Button send = (Button) dialog.findViewById(R.id.btnSandSignal);
		assertFalse(send.isEnabled());
		((EditText) dialog.findViewById(R.id.editSignalText)).setText(text);
		assertTrue(send.isEnabled());
		return dialog;
	}

	/**
	 * Switches the GPS provider in the shadow LocationManager, which decides whether sending first
	 * asks to turn GPS on, as the tests below show.
	 */
	private static void gps(boolean on) {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	@Test
	public void reportDialogOpensWideEnoughToReadTitleTextAndButton() {
		ImageSignalDialog dialog = report("Il rilievo in bronzo ha una crepa");
		// Idling lets layout run so line counts come from measured text; the class uses native
		// graphics so that measurement is real.
		ShadowLooper.idleMainLooper();

		assertEquals(1, ((TextView) dialog.findViewById(R.id.titleScheda)).getLineCount());
		// The report text may wrap once, while the title and the button must each fit on one line.
		assertTrue(((EditText) dialog.findViewById(R.id.editSignalText)).getLineCount() <= 2);
		assertEquals(1, ((Button) dialog.findViewById(R.id.btnSandSignal)).getLineCount());
	}

	@Test
	public void reportWithGpsOffAsksFirstAndNoSendsItWithoutPosition() {
		gps(false);
		// The text carries &, = and + to show they reach the server as typed, without being split
		// into other fields.
		ImageSignalDialog dialog = report("Bene danneggiato & crepa = 2 cm + macchie");

		dialog.findViewById(R.id.btnSandSignal).performClick();
		// With GPS off, send shows an alert asking to enable it, and its negative button sends
		// without a position.
		AlertDialog askGps = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(dialog.getContext().getString(R.string.enableGps), shadowOf(askGps).getMessage());
		askGps.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		// Success shows as the signalOk alert; the dialog closes and the first recorded report
		// holds the user, the exact text and an empty place.
		TestSupport.waitUntil(() -> dialog.getContext().getString(R.string.signalOk).equals(TestSupport.lastAlertMessage()));
		assertFalse(dialog.isShowing());
		Map<String, String> sent = server.getReports().get(0);
		assertEquals("demo", sent.get("userName"));
		assertEquals("Bene danneggiato & crepa = 2 cm + macchie", sent.get("testoSegnalazione"));
		assertEquals("", sent.get("luogo"));
	}

	@Test
	@Config(shadows = GeocoderStandIn.class)
	public void reportWithGpsOnSendsThePlaceOfTheGpsFixAndStopsListening() {
		// Permission granted, GPS on, and a last known fix at 45.434, 12.338, for which the
		// geocoder returns one two-line address.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		gps(true);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.434);
		fix.setLongitude(12.338);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address place = new Address(Locale.ITALY);
		place.setAddressLine(0, "Piazza San Marco 1");
		place.setAddressLine(1, "30124 Venezia");
		GeocoderStandIn.results.clear();
		GeocoderStandIn.results.add(place);
		ImageSignalDialog dialog = report("Bene danneggiato");

		dialog.findViewById(R.id.btnSandSignal).performClick();

		TestSupport.waitUntil(() -> dialog.getContext().getString(R.string.signalOk).equals(TestSupport.lastAlertMessage()));
		// The place is the address lines joined by space, comma, space, and no location listener
		// is left registered after sending.
		assertEquals("Piazza San Marco 1 , 30124 Venezia", server.getReports().get(0).get("luogo"));
		assertTrue(shadowOf(locations).getRequestLocationUpdateListeners().isEmpty());
	}

	@Test
	public void infoBoardThatFailsToLoadSaysSoAndKeepsTheMetadataItHad() {
		// After a failed load the resource must still hold this same Meta instance, not a new or a
		// null one.
		Resource resource = new Resource();
		resource.setPid("gal:101");
		Meta earlier = new Meta();
		resource.setMeta(earlier);
		// Stopping the server before show makes the board's request fail.
		server.stop();

		new ImageBoardDialog(Robolectric.buildActivity(Activity.class).setup().get(), resource).show();

		TestSupport.waitUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.errorGeneric).equals(TestSupport.lastAlertMessage()));
		assertSame(earlier, resource.getMeta());
	}

	@Test
	public void reportThatFailsShowsTheErrorAndKeepsTheDialog() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		gps(true);
		ImageSignalDialog dialog = report("Bene danneggiato");
		// Stopped after the dialog opened, so only the send request fails.
		server.stop();

		dialog.findViewById(R.id.btnSandSignal).performClick();

		// The errorSignalSend alert appears while the dialog stays open with returnButton enabled.
		TestSupport.waitUntil(() -> dialog.getContext().getString(R.string.errorSignalSend).equals(TestSupport.lastAlertMessage()));
		assertTrue(dialog.isShowing());
		assertTrue(dialog.findViewById(R.id.returnButton).isEnabled());
	}

	@Test
	public void helloFragmentButtonShowsTheTimeInTheDetailFragment() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The detail text is parsed as epoch milliseconds and must lie between the times taken
		// before and after the click, which must update it synchronously.
		long before = System.currentTimeMillis();

		main.findViewById(R.id.button1).performClick();

		long shown = Long.parseLong(((TextView) main.findViewById(R.id.detailsText)).getText().toString());
		assertTrue(shown >= before && shown <= System.currentTimeMillis());
	}

	/** A caller's screen: a CustomGallery whose grandparent holds the info views the pages use. */
	private static CustomGallery galleryScreen() {
		// Builds screen, holder, gallery, with the info texts, buttonScheda and a 100 by 50
		// infoLayout as children of screen, found there by id.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout screen = new FrameLayout(host);
		FrameLayout holder = new FrameLayout(host);
		CustomGallery gallery = new CustomGallery(host);
		holder.addView(gallery, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		screen.addView(holder);
		int[] texts = { R.id.resultSearch, R.id.scoreText, R.id.descriptionText };
		for (int id : texts) {
			TextView text = new TextView(host);
			text.setId(id);
			screen.addView(text);
		}
		Button scheda = new Button(host);
		scheda.setId(R.id.buttonScheda);
		screen.addView(scheda);
		RelativeLayout info = new RelativeLayout(host);
		info.setId(R.id.infoLayout);
		screen.addView(info, new FrameLayout.LayoutParams(100, 50));
		// Setting the content view attaches the tree, so getRootView in opensItsInfo reaches
		// buttonScheda.
		host.setContentView(screen);
		return gallery;
	}

	/**
	 * A page counts as loaded once the gallery has a selected view whose second child, a
	 * TouchImageBeniView, has a drawable.
	 */
	private static void pageLoads(final CustomGallery gallery) {
		TestSupport.waitUntil(() -> gallery.getSelectedView() != null
				&& ((TouchImageBeniView) ((ViewGroup) gallery.getSelectedView()).getChildAt(1)).getDrawable() != null);
	}

	private static void opensItsInfo(CustomGallery gallery, String code) {
		gallery.getRootView().findViewById(R.id.buttonScheda).performClick();
		// The board is the latest dialog, and the second cell of its first table row holds the
		// code the server gives the resource.
		final Dialog info = ShadowDialog.getLatestDialog();
		// The rows are read only after the progress bar is gone.
		TestSupport.waitUntil(() -> info.findViewById(R.id.boardProgressBar).getVisibility() == View.GONE);
		TableRow first = (TableRow) ((TableLayout) info.findViewById(R.id.layoutScrollViewBoard)).getChildAt(0);
		assertEquals(code, ((TextView) first.getChildAt(1)).getText().toString());
	}

	@Test
	public void imageAdapterPagesShowTheResultAndItsInfo() throws Exception {
		CustomGallery gallery = galleryScreen();
		// One result parsed from JSON, with pid and score given as strings.
		List<Resource> results = JsonUtils.toResourceList("[{\"pid\":\"gal:103\",\"score\":\"0.99\"}]");

		gallery.setAdapter(new ImageAdapter(gallery.getContext(), results));

		pageLoads(gallery);
		opensItsInfo(gallery, "B-103");
	}

	@Test
	public void imageThatFailsToLoadIsTriedAgainWhenThePageIsBuiltAgain() throws Exception {
		CustomGallery gallery = galleryScreen();
		// Pointing at port 1 makes the first image load fail.
		TestSupport.pointAt(1);
		final ImageAdapter adapter = new ImageAdapter(gallery.getContext(), JsonUtils.toResourceList("[{\"pid\":\"gal:103\",\"score\":\"0.99\"}]"));
		gallery.setAdapter(adapter);
		// progressBar is null until a page is built; its going gone marks the failed attempt as
		// over.
		TestSupport.waitUntil(() -> adapter.progressBar != null && adapter.progressBar.getVisibility() == View.GONE);

		// Back on the server's port, notifyDataSetChanged rebuilds the page, which must now load
		// its image.
		TestSupport.pointAt(server.getPort());
		adapter.notifyDataSetChanged();

		pageLoads(gallery);
	}

	/** A drag that builds the next page beside the shown one, which stays selected. */
	private static void dragABit(CustomGallery gallery) {
		// Down at x 200, moving to 170 with distanceX 30, lays out a second child while the
		// selection stays at 0, as the asserts check.
		gallery.onScroll(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0),
				MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 170, 100, 0), 30, 0);
		assertEquals(2, gallery.getChildCount());
		assertEquals(0, gallery.getSelectedItemPosition());
	}

	@Test
	public void galleryAdaptersOpenTheInfoOfTheShownPageWhileTheNextIsBuilt() throws Exception {
		// Two results, then the goods from getBeneByBollettino(1, 1, 2), leave a next page to
		// build; the info button must still open the shown page's board, B-103 and B-101.
		CustomGallery results = galleryScreen();
		results.setAdapter(new ImageAdapter(results.getContext(),
				JsonUtils.toResourceList("[{\"pid\":\"gal:103\",\"score\":\"0.99\"},{\"pid\":\"gal:104\",\"score\":\"0.98\"}]")));
		pageLoads(results);
		dragABit(results);
		opensItsInfo(results, "B-103");

		CustomGallery goods = galleryScreen();
		goods.setAdapter(new BeniImageAdapter(goods.getContext(),
				LeonardoPublicClient.getInstance(goods.getContext()).getBeneByBollettino(1, 1, 2).getListaBeniBollettino()));
		pageLoads(goods);
		dragABit(goods);
		opensItsInfo(goods, "B-101");
	}

	@Test
	public void beniImageAdapterPagesShowTheGoodAndItsInfo() throws Exception {
		CustomGallery gallery = galleryScreen();

		// The goods are fetched synchronously on the test thread; getBeneByBollettino(2, 1, 1)
		// gives the good whose board reads B-201.
		gallery.setAdapter(new BeniImageAdapter(gallery.getContext(),
				LeonardoPublicClient.getInstance(gallery.getContext()).getBeneByBollettino(2, 1, 1).getListaBeniBollettino()));

		pageLoads(gallery);
		opensItsInfo(gallery, "B-201");
	}
}
