/*
 * Before each test, registers the media provider and logs in. The form is reached through
 * ObjectIdChoiseActivity, and the image picker is answered with a Uri built by
 * VisualSearchTest.photo. The tests cover generating the PDF and reading its text back with
 * PDFBox, the checks before the file-name dialog, the back-key confirmation, and restoring the
 * form from a saved, parcelled state.
 */
package it.reply.leonardo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Object ID form: image, fields, file name, PDF from the server saved and opened. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ObjectIdTest extends ServerTest {

	@Before
	public void session() throws Exception {
		MediaScannerStandIn.install();
		logIn();
	}

	static ObjectIdActivity form() {
		ObjectIdChoiseActivity choise = Robolectric.buildActivity(ObjectIdChoiseActivity.class).setup().get();
		choise.findViewById(R.id.buttonCreateObj).performClick();
		TestSupport.waitUntil(() -> shadowOf(choise).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(ObjectIdActivity.class, shadowOf(choise).getNextStartedActivity()).setup().get();
	}

	/**
	 * Clicks the image row, takes the intent it started and answers it with RESULT_OK and a photo
	 * Uri, as a picker would.
	 */
	private static void chooseImage(ObjectIdActivity form) throws Exception {
		form.findViewById(R.id.tableRowTopSelectImage).performClick();
		Intent chooser = shadowOf(form).getNextStartedActivity();
		shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(VisualSearchTest.photo(0xFF2471A3)));
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void formMakesThePdfSavesItAndOpensIt() throws Exception {
		ObjectIdActivity form = form();
		chooseImage(form);
		type(form, R.id.editTitolo, "Vaso blu");
		type(form, R.id.editAutore, "Ignoto");

		form.findViewById(R.id.btn_generateObjId).performClick();
		// With a title typed, OK is enabled at once. The PDF is then expected in the leonardo
		// folder of external storage, named after the title.
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(name.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		TestSupport.waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(form).getNextStartedActivity();
		File pdf = new File(Environment.getExternalStorageDirectory(), "leonardo/Vaso blu.pdf");
		// The viewer intent must be ACTION_VIEW with the PDF MIME type, and it must point at that
		// same file.
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		assertEquals(pdf.getPath(), viewer.getData().getPath());
		try (PDDocument document = Loader.loadPDF(pdf)) {
			String text = new PDFTextStripper().getText(document);
			// Each field must appear in the PDF text as label, colon and value.
			assertTrue(text.contains("Titolo: Vaso blu"));
			assertTrue(text.contains("Autore: Ignoto"));
		}
	}

	@Test
	public void fileNameIsNeededAndAnImageBeforeIt() throws Exception {
		ObjectIdActivity form = form();
		form.findViewById(R.id.tableRowTopSelectImage).performClick();
		// The file at _path is deleted and the result carries no data, so the form gets no image.
		// Generating must then alert selectImageObb.
		new File(form._path).delete();
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		form.findViewById(R.id.btn_generateObjId).performClick();
		assertEquals(form.getString(R.string.selectImageObb), TestSupport.lastAlertMessage());

		chooseImage(form);
		form.findViewById(R.id.btn_generateObjId).performClick();
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		// With an image but no title, the name dialog opens with OK disabled; typing any name
		// enables it.
		assertFalse(name.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		((EditText) shadowOf(name).getView()).setText("scheda");
		assertTrue(name.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
	}

	@Test
	public void backAsksToConfirmOnlyWhenSomethingWasEntered() {
		ObjectIdActivity empty = form();
		// The empty form finishes on back at once.
		empty.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(empty.isFinishing());

		ObjectIdActivity filled = form();
		type(filled, R.id.editAltezza, "30");
		filled.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// After one field is filled, back keeps the form open and asks exitObjId.
		assertFalse(filled.isFinishing());
		assertEquals(filled.getString(R.string.exitObjId), TestSupport.lastAlertMessage());
	}

	@Test
	public void formComesBackWithItsImageAfterTheProcessWasStopped() throws Exception {
		ActivityController<ObjectIdActivity> controller = Robolectric.buildActivity(ObjectIdActivity.class).setup();
		chooseImage(controller.get());
		Bundle state = new Bundle();
		// pause then saveInstanceState follows the order in which the system saves an activity
		// before its process is stopped.
		controller.pause().saveInstanceState(state);
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		// The parcelled state must stay below 100 * 1024 = 102400 bytes. Saved state travels
		// through Binder, whose transactions are limited in size.
		assertTrue(parcel.dataSize() < 100 * 1024);
		// The parcel is rewound first; otherwise readBundle would start reading at its end.
		parcel.setDataPosition(0);
		Bundle stored = parcel.readBundle(ObjectIdActivity.class.getClassLoader());

		// A fresh activity built from the bundle that was read back must show the image. Since it
		// has one, generating must open the name dialog, not the no-image alert.
		ObjectIdActivity again = Robolectric.buildActivity(ObjectIdActivity.class).setup(stored).get();

		assertNotNull(((ImageView) again.findViewById(R.id.img_selectImg)).getDrawable());
		again.findViewById(R.id.btn_generateObjId).performClick();
		assertNotNull(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView());
	}
}
