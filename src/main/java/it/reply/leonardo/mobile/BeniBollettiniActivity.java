/*
 * Shows a grid of the beni belonging to one bollettino passed in the launching intent.
 * MakeServerCall fetches the first page through LeonardoPublicClient off the UI thread, and the
 * result feeds a BeniGridViewAdapter. While fewer items are shown than the bollettino's total,
 * scrolling to the end starts LoaderMoreBeni, which appends the next page; the shared fields page
 * and isLoading keep these fetches in order. Clicking an item hands the list to the application
 * object and opens the gallery activity at that position. onPause and onResume stop and restart
 * the adapter's work, and images that did not finish are loaded again.
 */
package it.reply.leonardo.mobile;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.reply.leonardo.mobile.adapter.BeniGridViewAdapter;
import it.reply.leonardo.mobile.client.LeonardoPublicClient;
import it.reply.leonardo.mobile.model.BeneBollettinoBean;
import it.reply.leonardo.mobile.model.OggBollettinoBean;
import it.reply.leonardo.mobile.model.Resource;
import it.reply.leonardo.mobile.session.BitmapCacheResolver;
import it.reply.leonardo.mobile.utils.OggBollettinoLoader;
import it.reply.leonardo.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.apache.log4j.Logger;

@SuppressLint("NewApi")
public class BeniBollettiniActivity extends AbstractLeonardoActivity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {

	private static final String TAG = "BeniBollettiniActivity";
	private static Logger logger = Logger.getLogger(BeniBollettiniActivity.class.getCanonicalName());

	private GridView gridView;
	private BeniGridViewAdapter adapterGrid;
	private OggBollettinoBean oggBollettino = null;
	private Long idBollettino;
	private TextView yearText = null;
	/**
	 * Written by onScroll and read by onScrollStateChanged to tell whether the grid's last item is
	 * visible.
	 */
	private int currentFirstVisibleItem, currentVisibleItemCount;
	private OggBollettinoBean listBeniGrid;
	private ProgressBar progressMoreData = null;
	/**
	 * Number of the next page to request. It starts at 1 and grows only after a fetch succeeds.
	 */
	private int page = 1;
	// replaced by the total number of beni once the bollettino is known
	private int numForPage = 108;
	/**
	 * Starts true so that no scroll can start a page load before createGridGallery has handled the
	 * first fetch.
	 */
	private boolean isLoading = true;
	private int totalItemCount = 0;
	/**
	 * Total beni in the bollettino, from getNumBeniCensiti. Pages are requested only while fewer
	 * items than this are shown.
	 */
	private int totalBeniCount = 0;
	private TextView nameImage;
	private boolean stopTask = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_beni_main);
		initialize(this);

		RelativeLayout bollettiniButton = (RelativeLayout) findViewById(R.id.bollettiniButton);
		enableDisableView(bollettiniButton, false);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		nameImage = (TextView) findViewById(R.id.resultSearch);
		progressMoreData = (ProgressBar) findViewById(R.id.progressMoreData);
		yearText = (TextView) findViewById(R.id.textYear);

		// The dialog is dismissed in MakeServerCall.onPostExecute, by StartActivityLoading, or in
		// onDestroy.
		progressDialog = ProgressDialog.show(BeniBollettiniActivity.this, "",
				getString(R.string.caricamentoInCorso), true);
		MakeServerCall serverTask = new MakeServerCall();
		serverTask.execute(this, extras);
	}

	@Override
	protected void onDestroy() {
		Utils.LogCatMessageError(TAG, "onDestroy");
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * The list travels through the application object rather than the intent. The gallery receives
	 * the bollettino id, the clicked position and the total count.
	 */
	private void createSlowGallery(int position) {

		((OggBollettinoLoader) getApplicationContext()).setListaBeni(listBeniGrid);
		Intent intent = new Intent(BeniBollettiniActivity.this, BeniBollettiniGalleryActivity.class);
		intent.putExtra("bollettino", idBollettino);
		intent.putExtra("position", position);
		intent.putExtra("total", totalBeniCount);
		StartActivityLoading loading = new StartActivityLoading(intent);
		loading.execute();

	}

	/**
	 * Builds the adapter and registers the scroll and click listeners only once, then clears
	 * isLoading so scrolling can request further pages.
	 */
	private void createGridGallery() {
		if (listBeniGrid != null) {
			if (adapterGrid == null) {
				adapterGrid = new BeniGridViewAdapter(BeniBollettiniActivity.this, this,
						listBeniGrid.getListaBeniBollettino());
				gridView = (GridView) findViewById(R.id.gridView1);
				gridView.setOnScrollListener(this);
				gridView.setOnItemClickListener(this);
			}
			gridView.setAdapter(adapterGrid);
		} else {
			Utils.showDialog(this, getApplicationContext(), getString(R.string.errorImages), true);
		}
		isLoading = false;
	}

	/**
	 * Quando il bene e' cliccato si apre la galleria dei beni dalla posizione scelta
	 * */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		((OggBollettinoLoader) getApplicationContext()).setStopServerrequest(true);
		if (adapterGrid != null)
			adapterGrid.stopAllTask();
		createSlowGallery(position);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press, such as back, clears the bitmap cache list before default handling.
		BitmapCacheResolver.getInstance().removeList();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		currentFirstVisibleItem = firstVisibleItem;
		currentVisibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// For example, with first visible 0, 12 visible, 12 items in the grid and 40 beni in
		// total, an idle scroll triggers a load. With 40 items already shown, nothing happens.
		if ((this.currentFirstVisibleItem + this.currentVisibleItemCount == this.totalItemCount)
				&& scrollState == SCROLL_STATE_IDLE && totalItemCount < totalBeniCount) {
			progressMoreData.setVisibility(View.VISIBLE);
			isScrollCompleted();
		}

	}

	private void isScrollCompleted() {
		// Only one LoaderMoreBeni runs at a time. Scrolls that arrive while a load is pending are
		// ignored.
		if (isLoading == false) {
			isLoading = true;
			Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
			LoaderMoreBeni loader = new LoaderMoreBeni();
			// On Honeycomb and later, the pool executor is used because plain execute runs tasks
			// one after another.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				loader.executeOnExecutor(executor, idBollettino, page, numForPage, this);
			} else {
				loader.execute(idBollettino, page, numForPage, this);
			}
		}

	}

	/**
	 * Sets the activity's fields from the background thread; onPostExecute then reads them on the
	 * UI thread. With null extras, listBeniGrid stays null and an error dialog follows.
	 */
	final class MakeServerCall extends AsyncTask<Object, Resource, OggBollettinoBean> {
		private Context context;

		@Override
		protected OggBollettinoBean doInBackground(Object... params) {
			context = (Context) params[0];
			Bundle extras = (Bundle) params[1];
			if (extras != null) {
				oggBollettino = (OggBollettinoBean) extras.get("bollettino");
				idBollettino = oggBollettino.getIdBollettino();
				totalBeniCount = oggBollettino.getNumBeniCensiti();
				// The page size equals the total. For 40 censiti, page 1 asks for all 40, and any
				// later page asks beyond them.
				numForPage = totalBeniCount;
				try {
					listBeniGrid = LeonardoPublicClient.getInstance(context).getBeneByBollettino(idBollettino,
							page, numForPage);
					// Advanced only on success, so the first scroll load asks for page 2.
					page++;
				} catch (Exception ex) {
					logger.error("Errore nel recupero dei beni per bollettino --- ", ex);
				}
			}

			return listBeniGrid;
		}

		@Override
		protected void onPostExecute(OggBollettinoBean result) {

			// A null or empty list shows errorImagesNotFound. The progress dialog is dismissed in
			// either case.
			if (listBeniGrid != null && listBeniGrid.getListaBeniBollettino() != null
					&& listBeniGrid.getListaBeniBollettino().size() != 0) {
				nameImage.setText(totalBeniCount + "    " + getString(R.string.beni));
				yearText.setText("" + oggBollettino.getAnno());
				createGridGallery();
			} else {
				Utils.showDialog(BeniBollettiniActivity.this, context,
						getString(R.string.errorImagesNotFound), true);
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		((OggBollettinoLoader) getApplicationContext()).setStopServerrequest(false);
		if (adapterGrid != null) {
			Utils.LogCatMessage(TAG, "adapterGrid");
			adapterGrid.restartAllTask();
			releadImage();
		}
		Utils.LogCatMessage(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		((OggBollettinoLoader) getApplicationContext()).setStopServerrequest(true);
		if (adapterGrid != null)
			adapterGrid.stopAllTask();
		Utils.LogCatMessage(TAG, "onPause");
	}

	private void releadImage() {
		// Starts one ReloadImage task for each position whose image the adapter reports as not
		// completed.
		ArrayList<Integer> uncompletedPositions = adapterGrid.getUncompletedElementPosition();
		for (int i = 0; i < uncompletedPositions.size(); i++) {
			ReloadImage reload = new ReloadImage();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
				reload.executeOnExecutor(executor, uncompletedPositions.get(i));
			} else {
				reload.execute(uncompletedPositions.get(i));
			}
		}
	}

	final class ReloadImage extends AsyncTask<Integer, Void, Boolean> {
		private int position;

		@Override
		protected Boolean doInBackground(Integer... params) {
			position = params[0];
			if (adapterGrid != null) {
				// Called only to make the adapter start loading the image at that position. The
				// returned view and the null parent are not used.
				adapterGrid.getView(position, null, null);
			}
			return null;
		}
	}

	/**
	 * Expects its parameters in this order: bollettino id, page, page size and context, as passed
	 * by isScrollCompleted.
	 */
	final class LoaderMoreBeni extends AsyncTask<Object, BeneBollettinoBean, ArrayList<BeneBollettinoBean>> {
		private long idBollettino;
		private int page, numForPage;
		private Context context;
		private String classTag = "LoaderMoreBeni";

		@Override
		protected ArrayList<BeneBollettinoBean> doInBackground(Object... params) {
			ArrayList<BeneBollettinoBean> tempListBeniGrid = null;
			idBollettino = (Long) params[0];
			page = (Integer) params[1];
			numForPage = (Integer) params[2];
			context = (Context) params[3];
			// When stopTask is set, no request is made and null is returned, which onPostExecute
			// treats as a failed load.
			if (stopTask) {
				Utils.LogCatMessage(classTag, "doInBackground interrupt");
			} else {
				Utils.LogCatMessage(classTag, "doInBackground continue");
				/**
				 * dire al server di mandarNE di piu'
				 */
				try {
					// Any exception, including one from the cast, leaves the result null.
					tempListBeniGrid = (ArrayList<BeneBollettinoBean>) LeonardoPublicClient.getInstance(
							context).getBeneByBollettino(idBollettino, page, numForPage)
							.getListaBeniBollettino();
				} catch (Exception ex) {
					logger.error(ex);
				}
			}
			return tempListBeniGrid;
		}

		@Override
		protected void onPostExecute(ArrayList<BeneBollettinoBean> tempListBeniGrid) {
			if (tempListBeniGrid != null)
				loadMoreData(tempListBeniGrid);
			else {
				// A failed load hides the spinner and lets the next scroll try the page again.
				progressMoreData.setVisibility(View.INVISIBLE);
				isLoading = false;
			}
		}

	}

	/**
	 * Appends to the adapter currently attached to the grid. The page number advances only if the
	 * append does not throw.
	 */
	private void loadMoreData(ArrayList<BeneBollettinoBean> tempListBeniGrid) {
		if (tempListBeniGrid != null) {
			try {
				((BeniGridViewAdapter) gridView.getAdapter()).addElementToGrid(tempListBeniGrid);
				// totalItemCount holds the count from before the append, so the label switches to
				// the result string after any append that started below the total.
				if (totalItemCount < totalBeniCount)
					nameImage.setText(totalBeniCount + "    " + getString(R.string.result));
				page++;
			} catch (Exception ex) {
				logger.error(ex);
			} finally {
				// Runs whether or not the append threw, so the spinner never stays visible and
				// later scrolls can load again.
				progressMoreData.setVisibility(View.INVISIBLE);
				isLoading = false;
			}
		}
	}

	/**
	 * Starts the gallery activity and dismisses the progress dialog from doInBackground, not from
	 * onPostExecute.
	 */
	class StartActivityLoading extends AsyncTask<Object, Resource, Object> {
		private Intent intent;

		public StartActivityLoading(Intent intent) {
			this.intent = intent;
		}

		@Override
		protected Object doInBackground(Object... params) {
			startActivity(intent);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			return true;
		}
	}

}
