/*
 * Drives the bulletin screens under Robolectric against the test server, after a login run before
 * each test. Robolectric records started activities without launching them, so each screen is
 * built by hand from the intent the previous one recorded. TestSupport.waitUntil bridges the
 * background loads. goodsOf skips the list and opens a bulletin's goods by id. dragUp fakes the
 * scroll gesture that asks for the next page.
 */
package it.reply.leonardo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.reply.leonardo.mobile.adapter.BeniGridViewAdapter;
import it.reply.leonardo.mobile.client.LeonardoPublicClient;
import it.reply.leonardo.mobile.model.BeneBollettinoBean;
import it.reply.leonardo.mobile.model.OggBollettinoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Bulletins: the list, the goods of one with more pages on scroll, the gallery of goods. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BulletinsTest extends ServerTest {

	@Before
	public void session() throws Exception {
		logIn();
	}

	/**
	 * An id missing from parent gives a NullPointerException instead of a readable assertion
	 * failure.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Fetches all bulletins through the client with a null argument and keeps the last one whose
	 * id matches. If none matches, chosen stays null and the activity gets a null extra.
	 */
	private static BeniBollettiniActivity goodsOf(long idBollettino) throws Exception {
		OggBollettinoBean chosen = null;
		for (OggBollettinoBean bulletin : LeonardoPublicClient.getInstance(RuntimeEnvironment.getApplication()).getBollettini(null)) {
			if (bulletin.getIdBollettino() == idBollettino) {
				chosen = bulletin;
			}
		}
		Intent intent = new Intent().putExtra("bollettino", chosen);
		return Robolectric.buildActivity(BeniBollettiniActivity.class, intent).setup().get();
	}

	/**
	 * Sends down at y=300, moves to y=200 and y=100, then up at y=100, over four seconds. This is
	 * a 200-pixel upward drag at x=100 that scrolls the grid toward its end.
	 */
	private static void dragUp(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void bulletinListGoodsAndTheirGallery() throws Exception {
		BollettiniChoiseActivity choise = Robolectric.buildActivity(BollettiniChoiseActivity.class).setup().get();
		choise.findViewById(R.id.buttonShowBollettini).performClick();
		TestSupport.waitUntil(() -> shadowOf(choise).peekNextStartedActivity() != null);

		BollettiniActivity list = Robolectric.buildActivity(BollettiniActivity.class,
				shadowOf(choise).getNextStartedActivity()).setup().get();
		final GridView bulletins = (GridView) list.findViewById(R.id.gridView1);
		// Three children means all three bulletins are on screen. The title is that count, two
		// spaces and the result label.
		TestSupport.waitUntil(() -> bulletins.getChildCount() == 3);
		assertEquals("3  " + list.getString(R.string.result), text(list.getWindow().getDecorView(), R.id.titleScheda));
		// The first cell's imageScoreRowGrid text must be 2012, the same year the goods screen
		// later shows in textYear.
		assertEquals("2012", text(bulletins.getChildAt(0), R.id.imageScoreRowGrid));

		// Clicking cell 0 makes the list record the goods activity's intent. The next lines build
		// that activity from it.
		bulletins.performItemClick(bulletins.getChildAt(0), 0, 0);
		TestSupport.waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
		BeniBollettiniActivity goods = Robolectric.buildActivity(BeniBollettiniActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		final GridView grid = (GridView) goods.findViewById(R.id.gridView1);
		TestSupport.waitUntil(() -> grid.getChildCount() > 0);
		assertEquals("9    " + goods.getString(R.string.beni), text(goods.getWindow().getDecorView(), R.id.resultSearch));
		assertEquals("2012", text(goods.getWindow().getDecorView(), R.id.textYear));

		// Position 1 is the second good, so the gallery title must read image 2 of the adapter's
		// count. The spacing in the expected string must match the activity's formatting exactly.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		TestSupport.waitUntil(() -> shadowOf(goods).peekNextStartedActivity() != null);
		BeniBollettiniGalleryActivity gallery = Robolectric.buildActivity(BeniBollettiniGalleryActivity.class,
				shadowOf(goods).getNextStartedActivity()).setup().get();
		assertEquals(gallery.getString(R.string.imgN) + "   2   " + gallery.getString(R.string.imgOf) + "   " + grid.getAdapter().getCount(),
				text(gallery.getWindow().getDecorView(), R.id.resultSearch));

		// buttonScheda opens the info dialog, which loads in the background. Its progress bar
		// going GONE marks the end of the load; after that, the second cell of the first table row
		// must hold B-102.
		gallery.findViewById(R.id.buttonScheda).performClick();
		final Dialog info = ShadowDialog.getLatestDialog();
		TestSupport.waitUntil(() -> info.findViewById(R.id.boardProgressBar).getVisibility() == View.GONE);
		TableRow first = (TableRow) ((TableLayout) info.findViewById(R.id.layoutScrollViewBoard)).getChildAt(0);
		assertEquals("B-102", ((TextView) first.getChildAt(1)).getText().toString());
		info.dismiss();

		// A volume-up key press goes to the gallery, then the pager is swiped to the last page and
		// back. The test passes as long as neither step throws.
		gallery.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		TestSupport.swipeToTheEndAndBack((ViewPager) gallery.findViewById(R.id.pager));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageOnlyWhileGoodsAreMissing() throws Exception {
		// Bulletin 1 shows 8 goods at first.
		BeniBollettiniActivity nine = goodsOf(1);
		final GridView grid = (GridView) nine.findViewById(R.id.gridView1);
		TestSupport.waitUntil(() -> grid.getChildCount() > 0);
		assertEquals(8, grid.getAdapter().getCount());
		// After pointAt(1), the drag must end with progressMoreData INVISIBLE and the adapter
		// still at 8. Back on the server's port, the same drag must bring the count to 9.
		TestSupport.pointAt(1);
		dragUp(grid);
		TestSupport.waitUntil(() -> nine.findViewById(R.id.progressMoreData).getVisibility() == View.INVISIBLE);
		assertEquals(8, grid.getAdapter().getCount());

		TestSupport.pointAt(server.getPort());
		dragUp(grid);
		TestSupport.waitUntil(() -> grid.getAdapter().getCount() == 9);
		// The adapter reaches 9 first, and the grid only after it picks up the adapter's change,
		// so both counts are awaited.
		TestSupport.waitUntil(() -> grid.getCount() == 9);

		// Bulletin 2 has 3 goods. Right after a drag, progressMoreData must be INVISIBLE with no
		// wait, and the count must stay 3.
		BeniBollettiniActivity three = goodsOf(2);
		final GridView small = (GridView) three.findViewById(R.id.gridView1);
		TestSupport.waitUntil(() -> small.getChildCount() > 0);
		dragUp(small);
		assertEquals(View.INVISIBLE, three.findViewById(R.id.progressMoreData).getVisibility());
		assertEquals(3, small.getAdapter().getCount());
	}

	@Test
	public void goodWithoutAPidLeavesNoPositionToLoadAgain() throws Exception {
		BeniBollettiniActivity three = goodsOf(2);
		List<BeneBollettinoBean> goods = new ArrayList<BeneBollettinoBean>();
		goods.add(new BeneBollettinoBean());
		BeniGridViewAdapter adapter = new BeniGridViewAdapter(three, three, goods);

		// Renders position 0 of an adapter over one bean with no fields set.
		adapter.getView(0, null, null);
		AtomicBoolean before = new AtomicBoolean();
		// A marker task on AsyncTask.SERIAL_EXECUTOR runs only after the tasks queued before it on
		// that executor. Once it has run, any work getView queued there is done, and idling the
		// main looper delivers the posted results.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> before.set(true));
		TestSupport.waitUntil(before::get);
		shadowOf(Looper.getMainLooper()).idle();

		// For a bean without a pid, the list of uncompleted positions must stay empty.
		assertTrue(adapter.getUncompletedElementPosition().isEmpty());
	}

	@Test
	public void bulletinWithNoGoodsShowsTheNotFoundMessage() throws Exception {
		// Bulletin 3 has no goods, so the test waits until the latest alert shows
		// errorImagesNotFound.
		BeniBollettiniActivity empty = goodsOf(3);

		TestSupport.waitUntil(() -> empty.getString(R.string.errorImagesNotFound).equals(TestSupport.lastAlertMessage()));
	}
}
