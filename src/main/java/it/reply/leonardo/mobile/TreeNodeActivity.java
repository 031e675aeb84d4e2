/*
 * Shows one level of a server-side node tree for a search type and parent id, lets the user check
 * nodes, and hands the checked set back to whoever started it. On each resume updateView reads the
 * intent extras, then MakeServerCall loads the children of idPadre in the background, marks those
 * already selected and binds them to the list. Tapping a non-leaf row opens another instance of
 * this activity for that node with request code 60. The selection travels between levels as JSON
 * in the "listSelected" extra: a level returns it on back with result code 60, and the parent
 * stores it in its own intent so its next onResume reads it. Checking a node also adds its
 * ancestors through CheckChild, and unchecking removes the node and its descendants.
 */
package it.reply.leonardo.mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.reply.leonardo.mobile.client.LeonardoPublicClient;
import it.reply.leonardo.mobile.model.TreeNodeBean;
import it.reply.leonardo.mobile.model.TreeNodeBean.SearchType;
import it.reply.leonardo.mobile.utils.JsonUtils;
import it.reply.leonardo.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class TreeNodeActivity extends AbstractLeonardoActivity {

	private static final String TAG = "TreeNodeActivity";
	public Context context;
	/**
	 * Children of idPadre as returned by the server; stays null until the first successful
	 * MakeServerCall, and the adapter binds this same list, so checked flags set on its beans
	 * persist.
	 */
	public List<TreeNodeBean> listBean = null;
	/**
	 * Checked nodes across every level visited, not just this one; it is replaced wholesale
	 * whenever JSON is read back, and contains and indexOf on it rely on TreeNodeBean equality.
	 */
	public ArrayList<TreeNodeBean> listSelected = new ArrayList<TreeNodeBean>();
	public ArrayList<Integer> listIdRemoved = new ArrayList<Integer>();
	public ArrayList<String> listNameSelected = new ArrayList<String>();
	/**
	 * Set to this level's idPadre when leaving with back, or to a child's returned value when that
	 * value is positive.
	 */
	public int lastFather = 0;
	/**
	 * Id of the node whose children are listed; stays 0 when no "idPadre" extra is given.
	 */
	public Long idPadre = 0L;
	/**
	 * When true, checking a node clears every other selection, so only that node and its ancestors
	 * remain.
	 */
	public boolean isSingleCheck = false;
	public SearchType searchType = SearchType.OBJECT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tree_view);
		context = this;
		initialize(context);
		RelativeLayout homeButton = (RelativeLayout) findViewById(R.id.homeButton);
		enableDisableView(homeButton, false);
	}

	/**
	 * Funzione utilizzata per settare le caratteristiche della View.
	 * 
	 */
	public void updateView() {
		// Runs on every resume, before the list is loaded; a missing extra leaves the field
		// unchanged, except isSingleCheck, which getBoolean resets to false.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		String black_space = "          ";
		if (extras != null) {

			if (extras.get("searchType") != null) {
				searchType = (SearchType) extras.get("searchType");
			}

			if (extras.getString("listSelected") != null) {
				String json = extras.getString("listSelected");
				// The cast needs toTreeNodeList to return an ArrayList, otherwise a
				// ClassCastException is thrown here.
				listSelected = (ArrayList<TreeNodeBean>) JsonUtils.toTreeNodeList(json);
			}

			if (extras.get("idPadre") != null) {
				idPadre = (Long) extras.get("idPadre");
			}

			if (extras.get("descPadre") != null) {
				TextView title = (TextView) findViewById(R.id.titleScheda);
				String descPadre = (String) extras.get("descPadre");
				// Titles of 25 or more characters get the padding string prepended; shorter ones
				// are shown as they are.
				if (descPadre.length() >= 25)
					title.setText(black_space + descPadre);
				else
					title.setText(descPadre);
			}
			isSingleCheck = extras.getBoolean("isSingle");
		}
	}

	/**
	 * Removes the node, then for a non-leaf asks the server for the nodes getAllChild returns for
	 * its id and drops each of them from the selection; this request runs on the calling thread.
	 * If it fails, only the node itself is removed.
	 */
	private void removeCheckChild(TreeNodeBean tree) {
		listSelected.remove(tree);
		boolean leaf = tree.isLeaf();
		if (!leaf) {
			try {
				ArrayList<TreeNodeBean> listaBean = (ArrayList<TreeNodeBean>) LeonardoPublicClient
						.getInstance(context).getAllChild(searchType, tree.getId(),Locale.getDefault().getLanguage());
				// Walks backwards so each removal does not shift indices that are still to be
				// visited.
				for (int i = listSelected.size() - 1; i >= 0; i--) {
					if (listaBean.contains(listSelected.get(i)))
						listSelected.remove(listSelected.get(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void ricaricaIntent() {
		Utils.LogCatMessage(TAG, "RicaricaIntent");
		// Only rebuilds the layout; the list itself is loaded again only by the MakeServerCall
		// that onResume starts.
		onCreate(null);
	}

	/**
	 * Questa funzione viene chiamata ogni volta quando la view stà per andare
	 * in Pause.
	 * 
	 */
	@Override
	protected void onPause() {
		Utils.LogCatMessage(TAG, "onPause");
		// An empty selection is written too, so updateView does not read an older one back on the
		// next resume.
		if (listSelected != null) {
			String json = JsonUtils.toJson(listSelected);
			this.getIntent().putExtra("listSelected", json);
		}
		super.onPause();
	}

	/**
	 * Questa funzione viene chiamata ogni volta quando la view facendo resume
	 * da onPause.
	 * 
	 */
	@Override
	protected void onResume() {
		Utils.LogCatMessage(TAG, "OnResume");
		// Must come before MakeServerCall, because that task reads searchType and idPadre, and the
		// check marks depend on listSelected.
		updateView();
		progressDialog = ProgressDialog.show(this, "",
				getString(R.string.caricamentoInCorso), true);
		MakeServerCall task = new MakeServerCall();
		task.execute(this);
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Sets the result before super handles the key and finishes, so the parent receives the
		// selection, the mode and this level's id under code 60.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			String json = JsonUtils.toJson(listSelected);
			intent.putExtra("listSelected", json);
			intent.putExtra("isSingle", isSingleCheck);
			lastFather = idPadre.intValue();
			intent.putExtra("lastFather", lastFather);
			setResult(60, intent);

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Funzione che gestisce il ritorno di una onActivityResult.
	 * 
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only code 60 is handled; a child that found no children returns 10, which falls through
		// and keeps the current selection.
		switch (resultCode) {
		case 60:
			if (data.getExtras() != null) {
				if (data.getExtras().getString("listSelected") != null) {
					String json = data.getExtras().getString("listSelected");
					listSelected = (ArrayList<TreeNodeBean>) JsonUtils.toTreeNodeList(json);
					// Stored in this activity's own intent because onResume, which calls
					// updateView, runs after this method and would otherwise read back the older
					// selection.
					this.getIntent().putExtra("listSelected", json);
				}
				// A zero or negative value leaves lastFather as it was.
				if (data.getExtras().get("lastFather") != null)
					if ((Integer) data.getExtras().get("lastFather") > 0)
						lastFather = (Integer) data.getExtras().get(
								"lastFather");
				isSingleCheck = data.getExtras().getBoolean("isSingle");
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		Utils.LogCatMessageError(TAG, "onDestroy");
		// Dismisses a dialog that may still be showing, so it does not outlive the window.
		if (progressDialog != null)
			progressDialog.dismiss();

		super.onDestroy();
	}

	/**
	 * Binds listBean rows: a name, a checkbox whose tag is the row's bean, and an arrow that is
	 * visible only for non-leaf nodes.
	 */
	public class TreeNodeAdapter extends BaseAdapter {

		private List<TreeNodeBean> listBeanAdapter;
		private LayoutInflater mInflater;

		public TreeNodeAdapter(Context context, List<TreeNodeBean> results) {
			listBeanAdapter = results;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return listBeanAdapter.size();
		}

		public Object getItem(int position) {
			return listBeanAdapter.get(position);
		}

		public long getItemId(int position) {
			// The row id is its position; the node's own id is read from the bean.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;
			TreeNodeBean tree = listBeanAdapter.get(position);
			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.tree_row, null);

				// Creates a ViewHolder and store references to the children
				// views
				// we want to bind data to.
				TextView textView = (TextView) convertView
						.findViewById(R.id.childname);
				ImageView open = (ImageView) convertView
						.findViewById(R.id.open);
				CheckBox checkBox = (CheckBox) convertView
						.findViewById(R.id.checkTree);
				// The listener is attached once per inflated row and reads the bean from the
				// checkbox tag, so a recycled row always acts on the bean it is currently bound
				// to.
				checkBox.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						Utils.LogCatMessage("Dimensione CheckBox", cb.getWidth() + "," + cb.getHeight());
						TreeNodeBean tree = (TreeNodeBean) cb.getTag();
						// The bean keeps the checkbox state, so a row that is bound again shows
						// it.
						tree.setChecked(cb.isChecked());
						if (cb.isChecked()) {
							if (isSingleCheck) {
								// Only rows that are on screen exist as children of the list, so
								// this loop unchecks just those; the loop below updates the beans
								// of the rest.
								for (int i = 0; i < ((ListView) cb.getParent()
										.getParent()).getChildCount(); i++) {
									RelativeLayout lay = (RelativeLayout) ((ListView) cb
											.getParent().getParent())
											.getChildAt(i);
									for (int y = 0; y < lay.getChildCount(); y++) {
										if (lay.getChildAt(y) instanceof CheckBox) {
											CheckBox box = (CheckBox) lay
													.getChildAt(y);
											if (tree.getId() != ((TreeNodeBean) box
													.getTag()).getId())
												if (box.isChecked())
													box.setChecked(false);
										}
									}
								}
								// In single mode the previous selection is dropped, leaving this
								// node plus the ancestors CheckChild adds; the other nodes of the
								// level are unchecked too, so rows bound again show them so.
								for (TreeNodeBean node : listBeanAdapter)
									node.setChecked(node == tree);
								listSelected = new ArrayList<TreeNodeBean>();
							}
							// The dialog stays open until CheckChild has added the node's
							// ancestors.
							listSelected.add(tree);
							progressDialog = ProgressDialog.show(context, "",
									getString(R.string.caricamentoInCorso),
									true);
							CheckChild task = new CheckChild();
							task.execute(context, tree);
						} else {
							// Unchecking removes the node and its descendants, but not the
							// ancestors that checking added.
							removeCheckChild(tree);
						}
					}
				});
				holder = new ViewHolder(textView, checkBox, open);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.
			holder.getCheckBox().setTag(tree);
			// Setting the state in code does not fire the click listener, so binding a row never
			// changes the selection.
			holder.getCheckBox().setChecked(tree.isChecked());
			holder.getTextView().setText(tree.getDescrizione());
			// INVISIBLE keeps the arrow's space, so leaf and non-leaf rows stay aligned.
			if (tree.isLeaf())
				holder.getOpen().setVisibility(View.INVISIBLE);
			else
				holder.getOpen().setVisibility(View.VISIBLE);
			return convertView;
		}
	}

	static class ViewHolder {
		CheckBox checkBox;
		TextView textView;
		ImageView open;

		public ViewHolder(TextView textView, CheckBox checkBox, ImageView open) {
			this.checkBox = checkBox;
			this.textView = textView;
			this.open = open;
		}

		public CheckBox getCheckBox() {
			return checkBox;
		}

		public void setCheckBox(CheckBox checkBox) {
			this.checkBox = checkBox;
		}

		public TextView getTextView() {
			return textView;
		}

		public void setTextView(TextView textView) {
			this.textView = textView;
		}

		public ImageView getOpen() {
			return open;
		}

		public void setOpen(ImageView open) {
			this.open = open;
		}

	}

	/**
	 * Loads the children of idPadre into listBean; on failure it returns whatever listBean already
	 * held, which is null on the first load.
	 */
	final class MakeServerCall extends AsyncTask<Object, Object, List<TreeNodeBean>> {

		private Context _context;

		@Override
		protected List<TreeNodeBean> doInBackground(Object... params) {
			_context = (Context) params[0];
			
			try {
				listBean = LeonardoPublicClient.getInstance(_context)
						.getTypeAnagrafica(searchType,
								idPadre,Locale.getDefault().getLanguage());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return listBean;
		}

		@Override
		protected void onPostExecute(List<TreeNodeBean> result) {
			if (progressDialog != null)
				progressDialog.dismiss();
			// With no children to show, the level closes with result 10, which the parent's
			// onActivityResult ignores.
			if (result == null || listBean == null || listBean.size() == 0) {
				setResult(10);
				finish();
			} else {
				
				// Marks the loaded beans that equal an already selected node, so check marks
				// persist when a level is revisited.
				for (TreeNodeBean tree : listSelected) {
					if (listBean.contains(tree)) {
						listBean.get(listBean.indexOf(tree)).setChecked(
								true);
					}
				}

				ListView lv1 = (ListView) findViewById(R.id.listTreeNode);
				lv1.setAdapter(new TreeNodeAdapter(_context, listBean));

				lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						TreeNodeBean fullObject = (TreeNodeBean) lv1.getItemAtPosition(position);
						// Leaf taps do nothing; leaves are selected only through their checkbox.
						if (!fullObject.isLeaf()) {
							Intent intent = new Intent(context,
									TreeNodeActivity.class);
							intent.putExtra("idPadre", fullObject.getId());
							intent.putExtra("descPadre",
									fullObject.getDescrizione());
							intent.putExtra("searchType", searchType);
							intent.putExtra("isSingle", isSingleCheck);
							String json = JsonUtils.toJson(listSelected);
							intent.putExtra("listSelected", json);
							// Request code 60 matches the result code this activity sets on back,
							// which onActivityResult handles.
							startActivityForResult(intent, 60);
						}
					}
				});
			}
		}
	}

	/**
	 * Runs getAllFather for the checked node's parent id and adds each returned node that
	 * listSelected does not already contain; errors are printed and the result is always null.
	 */
	final class CheckChild extends AsyncTask<Object, Object, List<TreeNodeBean>> {

		private Context _context;

		@Override
		protected List<TreeNodeBean> doInBackground(Object... params) {
			_context = (Context) params[0];
			TreeNodeBean tree = (TreeNodeBean) params[1];
			try {
				ArrayList<TreeNodeBean> listaBean = (ArrayList<TreeNodeBean>) LeonardoPublicClient
						.getInstance(_context).getAllFather(searchType, tree.getId_padre(),Locale.getDefault().getLanguage());
				for (TreeNodeBean treeNodeBean : listaBean) {
					if (!listSelected.contains(treeNodeBean))
						listSelected.add(treeNodeBean);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<TreeNodeBean> result) {
			// The dialog was opened by the checkbox click that started this task.
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}

}
