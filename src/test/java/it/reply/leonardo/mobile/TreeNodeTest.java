/*
 * Drives the tree picker as a stack of TreeNodeActivity levels opened from the Object ID form,
 * moving each activity through its lifecycle by hand, since Robolectric only records the
 * activities that are started. levels maps each built level to its controller, so open can pause
 * and stop the level below and back can restart it after handing it the result. A level counts as
 * loaded once its list has rows and its progress dialog is hidden, or once it is finishing.
 * Selections are read as descriptions from the level's listSelected, in its own order.
 */
package it.reply.leonardo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import it.reply.leonardo.mobile.model.TreeNodeBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The tree picker of the Object ID form: levels, single or multiple choice, the selection. The
 * trees come in the device's language, English under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class TreeNodeTest extends ServerTest {

	@Before
	public void session() throws Exception {
		logIn();
	}

	/**
	 * Keyed by activity instance; the form is never put in it, so back does not restart the form.
	 */
	private final Map<Activity, ActivityController<TreeNodeActivity>> levels = new HashMap<>();

	private TreeNodeActivity level(Intent intent) {
		ActivityController<TreeNodeActivity> controller = Robolectric.buildActivity(TreeNodeActivity.class, intent).setup();
		levels.put(controller.get(), controller);
		return loaded(controller.get());
	}

	private static TreeNodeActivity loaded(final TreeNodeActivity level) {
		final ListView list = (ListView) level.findViewById(R.id.listTreeNode);
		// Also ends when the level finishes, since a level whose load fails closes itself and
		// would otherwise wait out the timeout.
		TestSupport.waitUntil(() -> (list.getChildCount() > 0 && !level.progressDialog.isShowing()) || level.isFinishing());
		return level;
	}

	private static View row(TreeNodeActivity level, String description) {
		ListView list = (ListView) level.findViewById(R.id.listTreeNode);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (description.equals(((TextView) list.getChildAt(i).findViewById(R.id.childname)).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + description);
	}

	/** Opens a node's children; the level below goes to the background meanwhile. */
	private TreeNodeActivity open(TreeNodeActivity level, String description) {
		ListView list = (ListView) level.findViewById(R.id.listTreeNode);
		View row = row(level, description);
		// The position passed is the child index, which matches the adapter position only while
		// the list shows its first row.
		list.performItemClick(row, list.indexOfChild(row), 0);
		// Pauses and stops the lower level, as happens when a new level covers it.
		levels.get(level).pause().stop();
		return level(shadowOf(level).getNextStartedActivity());
	}

	private static void check(TreeNodeActivity level, String description) {
		row(level, description).findViewById(R.id.checkTree).performClick();
		// The wait passes at once when no progress dialog was ever created.
		TestSupport.waitUntil(() -> level.progressDialog == null || !level.progressDialog.isShowing());
	}

	private static List<String> selected(TreeNodeActivity level) {
		List<String> names = new ArrayList<String>();
		for (TreeNodeBean node : level.listSelected) {
			names.add(node.getDescrizione());
		}
		return names;
	}

	/** Back as the user presses it; the level's result goes to the one below, which comes back. */
	private void back(TreeNodeActivity level, Activity below) {
		// Both down and up are dispatched so a handler on either runs, after which the level must
		// be finishing.
		level.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		level.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(level.isFinishing());
		// The result is delivered by hand, with the finishing level's own intent as the request.
		shadowOf(below).receiveResult(level.getIntent(), shadowOf(level).getResultCode(), shadowOf(level).getResultIntent());
		if (levels.containsKey(below)) {
			// Only tree levels are restarted and awaited; the form just receives the result.
			levels.get(below).restart().start().resume();
			loaded((TreeNodeActivity) below);
		}
	}

	private TreeNodeActivity picker(ObjectIdActivity form, int row) {
		form.findViewById(row).performClick();
		return level(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void objectTypeIsPickedInTheTreeAndShownInTheForm() {
		ObjectIdActivity form = ObjectIdTest.form();
		TreeNodeActivity types = picker(form, R.id.rowCenterTypeObj);
		// The root of the type tree shows three rows.
		assertEquals(3, ((ListView) types.findViewById(R.id.listTreeNode)).getChildCount());

		TreeNodeActivity paintings = open(types, "Painting");
		check(paintings, "Canvas");
		// Checking Canvas also selects its parent Painting, in the order asserted.
		assertEquals(List.of("Canvas", "Painting"), selected(paintings));

		back(paintings, types);
		// The selection made below is carried back to the root level.
		assertEquals(List.of("Canvas", "Painting"), selected(types));
		back(types, form);
		// The form writes each description followed by space, comma, space, including the last
		// one.
		assertEquals("Canvas , Painting , ", ((TextView) form.findViewById(R.id.riepTipoOgg)).getText().toString());
	}

	@Test
	public void singleChoiceKeepsOneNodeAndMultipleChoiceKeepsAll() {
		TreeNodeActivity types = open(picker(ObjectIdTest.form(), R.id.rowCenterTypeObj), "Sculpture");
		// Under Sculpture the choice is single: checking Bust drops Statue, which stays unchecked
		// even when its row is rebuilt through getView with itself as convertView.
		check(types, "Statue");
		check(types, "Bust");
		assertEquals(List.of("Bust", "Sculpture"), selected(types));
		assertTrue(!((CheckBox) row(types, "Statue").findViewById(R.id.checkTree)).isChecked());
		ListView list = (ListView) types.findViewById(R.id.listTreeNode);
		View statue = row(types, "Statue");
		list.getAdapter().getView(list.indexOfChild(statue), statue, list);
		assertTrue(!((CheckBox) statue.findViewById(R.id.checkTree)).isChecked());

		// Techniques allow several choices: Oil and Tempera both stay, together with their parent
		// Painting.
		TreeNodeActivity techniques = open(picker(ObjectIdTest.form(), R.id.rowCenterTecnica), "Painting");
		check(techniques, "Oil");
		check(techniques, "Tempera");
		assertEquals(List.of("Oil", "Painting", "Tempera"), selected(techniques));
	}

	@Test
	public void uncheckingANodeDropsItsDescendants() {
		TreeNodeActivity materials = picker(ObjectIdTest.form(), R.id.rowCenterMaterial);
		TreeNodeActivity metals = open(materials, "Metal");
		check(metals, "Bronze");
		back(metals, materials);
		// Returning with Bronze checked marks its ancestor Metal on the lower level.
		assertTrue(((CheckBox) row(materials, "Metal").findViewById(R.id.checkTree)).isChecked());
		check(materials, "Wood");

		// Unchecking Metal drops Bronze along with it, leaving only Wood.
		row(materials, "Metal").findViewById(R.id.checkTree).performClick();

		assertEquals(List.of("Wood"), selected(materials));
		row(materials, "Wood").findViewById(R.id.checkTree).performClick();
		// With Wood also unchecked, a pause and resume reload the level, which must come back with
		// an empty selection.
		levels.get(materials).pause().resume();
		loaded(materials);
		assertEquals(List.of(), selected(materials));

		View wood = row(materials, "Wood");
		ListView list = (ListView) materials.findViewById(R.id.listTreeNode);
		// Metal's row is rebuilt into Wood's view, and the recycled view must show Metal's open
		// view.
		list.getAdapter().getView(list.indexOfChild(row(materials, "Metal")), wood, list);
		assertEquals(View.VISIBLE, wood.findViewById(R.id.open).getVisibility());
	}

	@Test
	public void treeThatFailsToLoadReturnsCode10AndTheFormSaysSo() {
		ObjectIdActivity form = ObjectIdTest.form();
		// With the server stopped the tree load fails; the level finishes with result code 10,
		// which the form turns into the errorGetAnagrafiche alert.
		server.stop();

		TreeNodeActivity types = picker(form, R.id.rowCenterTypeObj);

		assertTrue(types.isFinishing());
		assertEquals(10, shadowOf(types).getResultCode());
		shadowOf(form).receiveResult(types.getIntent(), 10, null);
		assertEquals(form.getString(R.string.errorGetAnagrafiche), TestSupport.lastAlertMessage());
	}
}
