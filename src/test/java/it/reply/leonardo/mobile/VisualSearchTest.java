package it.reply.leonardo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.reply.leonardo.mobile.model.Resource;
import it.reply.leonardo.mobile.utils.JsonUtils;
import it.reply.leonardo.mobile.viewer.TouchImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Visual search: photo, clusters, upload, result grid, pager and info dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisualSearchTest extends ServerTest {

	@Before
	public void session() throws Exception {
		MediaScannerStandIn.install();
		logIn();
	}

	/** A photo of one colour, as the gallery or the camera would hand it over. */
	static Uri photo(int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(512, 384, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return Uri.fromFile(file);
	}

	private static VisualSearchActivity searchScreen(int color) throws Exception {
		VisualSearchChoiseActivity choise = Robolectric.buildActivity(VisualSearchChoiseActivity.class).setup().get();
		choise.findViewById(R.id.buttonChoisePhoto).performClick();
		Intent chooser = shadowOf(choise).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(choise).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo(color)));

		VisualSearchActivity search = Robolectric.buildActivity(VisualSearchActivity.class,
				shadowOf(choise).getNextStartedActivity()).setup().get();
		final Spinner spinner = (Spinner) search.findViewById(R.id.spinnerFilters);
		TestSupport.waitUntil(() -> spinner.getAdapter() != null);
		return search;
	}

	/** Picks the spinner entry and searches; the gallery's intent, or null when none opens. */
	private static Intent search(final VisualSearchActivity screen, int entry) {
		((Spinner) screen.findViewById(R.id.spinnerFilters)).setSelection(entry);
		screen.findViewById(R.id.buttonFilters).performClick();
		TestSupport.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null || TestSupport.lastAlertMessage() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	private static void doubleTap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 50, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 50, 50, 0));
	}

	@Test
	public void photoSearchShowsTheGridThePagerAndTheInfo() throws Exception {
		VisualSearchActivity screen = searchScreen(0xFFC0392B);
		Spinner spinner = (Spinner) screen.findViewById(R.id.spinnerFilters);
		assertEquals(4, spinner.getCount());
		assertEquals(screen.getString(R.string.anytype), spinner.getItemAtPosition(0));

		Intent results = search(screen, 0);
		List<Resource> found = JsonUtils.toResourceList(results.getStringExtra("resultSearch"));
		assertEquals("gal:101", found.get(0).getPid());

		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, results).setup().get();
		final GridView grid = (GridView) gallery.findViewById(R.id.gridView1);
		TestSupport.waitUntil(() -> grid.getChildCount() > 1
				&& grid.getChildAt(0).findViewById(R.id.progressBarRowGrid).getVisibility() == View.GONE);
		assertEquals("n. 1", ((TextView) grid.getChildAt(0).findViewById(R.id.imageNameRowGrid)).getText());
		assertEquals(found.get(0).getScore().substring(0, 3),
				((TextView) grid.getChildAt(0).findViewById(R.id.imageScoreRowGrid)).getText());

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		TestSupport.waitUntil(() -> shadowOf(gallery).peekNextStartedActivity() != null);
		GallerySlideActivity slide = Robolectric.buildActivity(GallerySlideActivity.class,
				shadowOf(gallery).getNextStartedActivity()).setup().get();
		assertEquals(slide.getString(R.string.imgN) + "   2   " + slide.getString(R.string.imgOf) + "   " + found.size(),
				((TextView) slide.findViewById(R.id.resultSearch)).getText().toString());

		ViewGroup page = (ViewGroup) ((ViewGroup) slide.findViewById(R.id.pager)).getChildAt(0);
		final TouchImageView image = (TouchImageView) page.getChildAt(page.getChildCount() - 1);
		TestSupport.waitUntil(() -> image.getDrawable() != null);
		Matrix shown = new Matrix(image.getImageMatrix());
		image.setImageBitmap(((BitmapDrawable) image.getDrawable()).getBitmap());
		assertEquals(shown, image.getImageMatrix());
		doubleTap(image);
		assertNotEquals(1f, image.savedScale, 0f);

		slide.findViewById(R.id.buttonScheda).performClick();
		final Dialog info = ShadowDialog.getLatestDialog();
		TestSupport.waitUntil(() -> info.findViewById(R.id.boardProgressBar).getVisibility() == View.GONE);
		TableLayout table = (TableLayout) info.findViewById(R.id.layoutScrollViewBoard);
		TableRow first = (TableRow) table.getChildAt(0);
		assertEquals("CODICE BENE   :  ", ((TextView) first.getChildAt(0)).getText());
		assertTrue(((TextView) first.getChildAt(1)).getText().toString().startsWith("B-"));
		info.dismiss();

		TestSupport.swipeToTheEndAndBack((ViewPager) slide.findViewById(R.id.pager));
	}

	@Test
	public void chosenClusterLimitsTheResults() throws Exception {
		VisualSearchActivity screen = searchScreen(0xFFC0392B);
		int sculptures = 0;
		Spinner spinner = (Spinner) screen.findViewById(R.id.spinnerFilters);
		for (int i = 0; i < spinner.getCount(); i++) {
			if ("Sculptures".equals(spinner.getItemAtPosition(i))) {
				sculptures = i;
			}
		}

		List<Resource> found = JsonUtils.toResourceList(search(screen, sculptures).getStringExtra("resultSearch"));

		assertFalse(found.isEmpty());
		for (Resource resource : found) {
			assertTrue(List.of("gal:102", "gal:105", "gal:108", "gal:202").contains(resource.getPid()));
		}
	}

	@Test
	public void photoWithNoMatchShowsTheNotFoundMessage() throws Exception {
		VisualSearchActivity screen = searchScreen(0xFFFFFFFF);

		assertNull(search(screen, 0));
		assertEquals(screen.getString(R.string.errorImagesNotFound), TestSupport.lastAlertMessage());
	}
}
