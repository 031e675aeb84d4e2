/*
 * Shows the resources from a JSON search result as a grid and opens the tapped one in a
 * full-screen pager. onCreate reads the JSON from the resultSearch extra and parses it with
 * JsonUtils.toResourceList. When that gives at least one item, it writes the count into the title
 * and builds the grid. A missing or empty string, or a null or empty list, shows an error dialog
 * instead. A grid tap sends the same JSON and the tapped index to GallerySlideActivity through a
 * StartActivityLoading task. Any key press clears the BitmapCacheResolver list before normal
 * handling.
 */
package it.reply.leonardo.mobile;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import it.reply.leonardo.mobile.adapter.GridViewAdapter;
import it.reply.leonardo.mobile.model.Resource;
import it.reply.leonardo.mobile.session.BitmapCacheResolver;
import it.reply.leonardo.mobile.utils.JsonUtils;
import it.reply.leonardo.mobile.utils.Utils;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class GalleryActivity extends AbstractLeonardoActivity implements
		AdapterView.OnItemClickListener {

	private File file = null;
	/**
	 * The raw JSON is kept because createSlowGallery forwards the string itself, not the parsed
	 * list.
	 */
	String jsonRes = null;
	private ArrayList<Resource> listResourceGrid;
	private BaseAdapter adapterGrid;
	private GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gallery_main);

		initialize(this);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		TextView resultSearch = (TextView) findViewById(R.id.titleScheda);

		if (extras != null) {
			jsonRes = (String) extras.get("resultSearch");
		}

		if ((jsonRes == null) || (jsonRes.equals(""))) {
			Utils.showDialog(this, this,
					getString(R.string.errorImagesNotFound), true);
		} else {
			listResourceGrid = (ArrayList<Resource>)JsonUtils.toResourceList(jsonRes);
			if (listResourceGrid == null || listResourceGrid.size() == 0) {
				Utils.showDialog(this, this,
						getString(R.string.errorImagesNotFound), true);
			} else {
				// The count follows the label after a space; for example, 12 resources show the
				// resultSearch string followed by " 12".
				resultSearch.setText(getString(R.string.resultSearch) + " " + listResourceGrid.size());
				createGridGallery();
			}
		}
	}

	/**
	 * The spinner is shown before the task starts. The intent carries the raw JSON and the grid
	 * position, which GallerySlideActivity reads back as resultSearch and position, so its pages
	 * line up with the grid.
	 */
	private void createSlowGallery(int position) {

		// mostro lo spinner e avvio GallerySlideActivity in background
		progressDialog = ProgressDialog.show(this, "",
				getString(R.string.caricamentoInCorso), true);

		Intent i = new Intent(this, GallerySlideActivity.class);
		i.putExtra("resultSearch", jsonRes);
		i.putExtra("position", position);
		StartActivityLoading load = new StartActivityLoading(i);
		load.execute();

	}

	private void createGridGallery() {

		if (listResourceGrid != null) {
			// The adapter and the click listener are created only on the first call; later calls
			// just set the existing adapter again.
			if (gridView == null) {
				adapterGrid = new GridViewAdapter(this, this, listResourceGrid);
				gridView = (GridView) findViewById(R.id.gridView1);
				gridView.setAdapter(adapterGrid);
				gridView.setOnItemClickListener(this);
			}
			gridView.setAdapter(adapterGrid);
		} else {
			Utils.showDialog(this, getApplicationContext(),
					getString(R.string.errorImages), true);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		createSlowGallery(position);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 999 deletes file when it is set and exists. Otherwise, result code 100
		// calls ricaricaIntent; any other result is ignored.
		if (requestCode == 999) {
			if (this.file != null && this.file.exists()) {
				if (this.file.delete()) {
					this.file.deleteOnExit();
				}
			}
		} else if (resultCode == 100) {
			ricaricaIntent();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press clears the list, not only back, and then the parent's handling runs.
		BitmapCacheResolver.getInstance().removeList();
		return super.onKeyDown(keyCode, event);
	}

}
