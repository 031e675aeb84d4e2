/*
 * Runs a visual search for an image whose Uri arrives in the "value" extra. onCreate starts
 * MakeServerCall, which in the background fetches cluster descriptions, decodes a scaled copy of
 * the image and creates a temp file; continueLoadingImage then fills the spinner and thumbnail or
 * shows an error. The button starts ResourceLoader, which JPEG-encodes the bitmap into the temp
 * file, uploads it along with the chosen cluster and deletes the file. afterSearch then opens
 * GalleryActivity with the JSON result or reports that nothing was found. While a search runs,
 * enableMenu is false, which blocks back and the options menu.
 */
package it.reply.leonardo.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import it.reply.leonardo.mobile.client.LeonardoPublicClient;
import it.reply.leonardo.mobile.model.BitmapHelper;
import it.reply.leonardo.mobile.model.Resource;
import it.reply.leonardo.mobile.model.TipoClusterBean;
import it.reply.leonardo.mobile.utils.JsonUtils;
import it.reply.leonardo.mobile.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

public class VisualSearchActivity extends AbstractLeonardoActivity {

	/**
	 * Passed to BitmapHelper.decodeFile as both the width and the height limit.
	 */
	final int REQUIRED_SIZE = 512;
	private Context context;
	/**
	 * False from the search button press until afterSearch; onKeyDown and onMenuOpened check it.
	 */
	private boolean enableMenu = true;
	/**
	 * Created empty by MakeServerCall, then filled, uploaded and deleted by ResourceLoader.
	 */
	private File tempfile;
	/**
	 * The decoded, scaled image; it is shown as the thumbnail and is what gets uploaded, not the
	 * original file.
	 */
	private Bitmap bitmap;
	private Activity activity;

	private TextView ricerca;

	private Bitmap bitmapViewer = null;
	private ImageView image;
	/**
	 * The current search task; onDestroy cancels it if it has not finished.
	 */
	private ResourceLoader loader;

	private ProgressBar progress;
	private Spinner spinner;
	private Button button;
	private Uri uri;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.visualsearchfilter);

		TextView title = (TextView) findViewById(R.id.titleScheda);
		title.setText(getString(R.string.VisualSearchPageLabel));

		Intent intent = getIntent();
		// The intent must carry extras, otherwise getExtras() returns null and this line throws.
		uri = (Uri) intent.getExtras().get("value");

		context = this;
		activity = this;

		initialize(context);
		RelativeLayout galleryButton = (RelativeLayout) findViewById(R.id.galleryButton);
		enableDisableView(galleryButton, false);
		progress = (ProgressBar) findViewById(R.id.progressFilters);
		spinner = (Spinner) findViewById(R.id.spinnerFilters);
		button = (Button) findViewById(R.id.buttonFilters);
		image = (ImageView) findViewById(R.id.imageThumFilters);
		ricerca = (TextView) findViewById(R.id.textRicercaInCorso);

		// Dismissed in MakeServerCall.onPostExecute once the clusters and the image are ready.
		progressDialog = ProgressDialog.show(this, "",
				getString(R.string.caricamentoInCorso), true);

		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// A new task for each press, because an AsyncTask can be executed only once.
				loader = new ResourceLoader();
				menuViewButton.setEnabled(false);
				enableMenu = false;
				Utils.fadeInAnimation(context, progress, ricerca);
				Utils.fadeOutAnimation(context, spinner, button);
				loader.execute(tempfile, bitmap);
			}
		});
		MakeServerCall task = new MakeServerCall();
		task.execute(this);
	}

	/**
	 * A null or empty string, or JSON holding no resources, shows the not-found dialog; otherwise
	 * the raw JSON goes to GalleryActivity. In both cases the controls and the menu are enabled
	 * again.
	 */
	public void afterSearch(String json) {
		if ((json != null) && !(json.equals(""))) {
			ArrayList<Resource> listResourceGrid = (ArrayList<Resource>) JsonUtils.toResourceList(json);
			if ((listResourceGrid == null)
					|| (listResourceGrid.size() == 0)) {

				Utils.showDialog(this, context, getString(R.string.errorImagesNotFound), false);
			} else {
				Intent intentView = new Intent(context, GalleryActivity.class);

				intentView.putExtra("resultSearch", json);

				startActivity(intentView);
			}
		} else {
			Utils.showDialog(this, context,
					getString(R.string.errorImagesNotFound), false);
		}
		this.enableMenu = true;
		menuViewButton.setEnabled(true);
		Utils.fadeInAnimation(context, spinner, button);
		Utils.fadeOutAnimation(context, progress, ricerca);
		loader = new ResourceLoader();
	}

	/**
	 * Questa funzione viene richiamata alla pressione di un tasto.
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Se l'utente preme il tasto back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back is ignored while a search runs; otherwise it closes the open lateral menu first
			// and finishes only when the menu is closed.
			if (this.enableMenu) {
				// Se il menù laterale è aperto, lo si chiude.
				if (isExpanded)
					openCloseLateralMenu();
				// Altrimenti si ritorna alla schermata di prima.
				else
					finish();
			}

		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	public boolean onMenuOpened(int featureId, Menu menu) {
		boolean result = false;

		// Returning false while a search runs keeps the options menu from opening.
		if (this.enableMenu)
			result = super.onMenuOpened(featureId, menu);
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		// Interrupts an upload that is still running, so it does not call afterSearch on a
		// destroyed activity.
		if (loader != null && loader.getStatus() != AsyncTask.Status.FINISHED)
			loader.cancel(true);

		super.onDestroy();
	}

	/**
	 * Prepares the screen in three steps: clusters, image, temp file. Any failure stores its
	 * message in exception and returns false, which skips the remaining steps.
	 */
	final class MakeServerCall extends AsyncTask<Object, Resource, Boolean> {
		Context _context;
		ArrayList<String> listaClus;
		String exception = "";

		@Override
		protected Boolean doInBackground(Object... params) {
			_context = (Context) params[0];
			List<TipoClusterBean> listCluster = null;
			try {
				listCluster = LeonardoPublicClient.getInstance(_context)
						.getCluster(Locale.getDefault().getLanguage());
			} catch (Exception e) {
				e.printStackTrace();
				exception = e.getMessage();
				return false;
			}

			listaClus = new ArrayList<String>();
			// The first entry is the "any type" label, which ResourceLoader sends as an empty
			// parameter.
			listaClus.add(getString(R.string.anytype));

			for (TipoClusterBean tipoClusterBean : listCluster) {
				listaClus.add(tipoClusterBean.getDescrizione());
			}
			enableMenu = true;

			try {
				Uri ur = Uri.parse(uri.toString());
				bitmap = BitmapHelper.decodeFile(
						getContentResolver().openInputStream(ur), REQUIRED_SIZE,
						REQUIRED_SIZE, true);
			} catch (Exception e) {
				e.printStackTrace();
				exception = e.getMessage();
				return false;
			}

			try {
				// A null suffix makes createTempFile use ".tmp"; the file is created in the
				// default temp directory.
				tempfile = File.createTempFile("tmpUpload", null);
			} catch (IOException e) {
				e.printStackTrace();
				exception = e.getMessage();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			continueLoadingImage(result, exception, listaClus);
		}

	}

	/**
	 * On failure the message of the exception is appended to the error text; on success the
	 * spinner lists the clusters and the thumbnail shows the decoded bitmap.
	 */
	private void continueLoadingImage(Boolean result, String ex,
			ArrayList<String> list) {
		if (!result) {
			

			Utils.showDialog(this, getApplicationContext(), getString(R.string.errorVisualSearch) + ex
					,true);
		} else {

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item, list);
			// Drop down layout style - list view with radio button
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(dataAdapter);
			image.setImageBitmap(bitmap);
		}
	}

	class ResourceLoader extends AsyncTask<Object, Resource, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			String json = "";
			HashMap<String, String[]> parameters = new HashMap<String, String[]>();
			String[] parms = new String[1];
			// For example, choosing "any type" sends parms [""], while choosing a cluster sends
			// its description; either way the map has the single key "parms".
			if (!((String) spinner.getSelectedItem())
					.equals(getString(R.string.anytype))) {
				parms[0] = (String) spinner.getSelectedItem();
				parameters.put("parms", parms);
			} else {
				parms[0] = "";
				parameters.put("parms", parms);
			}

			try {
				ContentResolver cr = getContentResolver();
				String mime = cr.getType(uri);
				// Used only when the resolver cannot tell the type; the bytes uploaded are always
				// JPEG from the compress call below.
				if (mime == null || "".equals(mime)) {
					mime = "image/jpg";
				}
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Quality 100 re-encodes the scaled bitmap with the least compression loss.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				byte[] byteArray = stream.toByteArray();
				if (byteArray != null) {
					MultipartEntity multipartEntity = new MultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE);

					tempfile = Utils.copybyteInFile(tempfile, byteArray);

					FileBody uploadFilePart = new FileBody(tempfile, tempfile
							.getName(), mime, null);

					multipartEntity.addPart("files", uploadFilePart);
					json = LeonardoPublicClient.getInstance(context)
							.visualSearch(multipartEntity, parameters);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					// If immediate deletion fails, the file is removed when the VM exits.
					if ((tempfile != null) && !tempfile.delete()) {
						tempfile.deleteOnExit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Stays "" on any failure, which afterSearch reports as no images found.
			return json;
		}

		@Override
		protected void onPostExecute(Object result) {
			afterSearch((String) result);
			cancel(false);
		}
	}

}
