/*
 * Shows a titled board of a resource's metadata as label and value rows. onCreate builds the
 * layout and starts MetaLoader, which fetches the metadata off the UI thread by the resource's pid
 * and stores it on the same Resource the dialog holds. Its onPostExecute then calls populateInfo,
 * which hides the progress bar, appends a row and a divider for each labelled value and wires the
 * return button. A failed fetch leaves earlier metadata in place and adds an error message.
 */
package it.reply.leonardo.mobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.reply.leonardo.mobile.R;
import it.reply.leonardo.mobile.client.LeonardoPublicClient;
import it.reply.leonardo.mobile.model.BoardLabel;
import it.reply.leonardo.mobile.model.DataValue;
import it.reply.leonardo.mobile.model.Meta;
import it.reply.leonardo.mobile.model.Resource;
import it.reply.leonardo.mobile.utils.Utils;

import java.util.concurrent.Executor;

public class ImageBoardDialog extends Dialog {

    private Resource resource;
    private Context context;

	protected ImageBoardDialog(Context context, boolean cancelable, OnCancelListener cancelListener, Resource res) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * This constructor stores the resource and context; onCreate hands both to MetaLoader, and
	 * populateInfo builds every row view from the context.
	 */
	public ImageBoardDialog(Context context, Resource resource) {
		super(context, R.style.ThemeWithCorners);
		this.resource = resource;
		this.context = context;
	}

	protected ImageBoardDialog(Context context, boolean cancelable, OnCancelListener cancelListener, int type) {
		super(context, cancelable, cancelListener);
	}

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_dialog_board_content);
        TextView title = (TextView) findViewById(R.id.titleScheda);
		title.setText(R.string.infoHome);
        
		MetaLoader task = new MetaLoader();
		// From Honeycomb on, execute() runs tasks one at a time on a shared serial executor, so
		// the thread pool lets this load run beside other tasks. The arguments go in the order
		// doInBackground casts them: resource, then context.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
			task.executeOnExecutor(executor, resource,
					context);
		} else
			task.execute(resource, context);
	        
	}
	
	/**
	 * Runs on the UI thread after the load. If the load failed, the resource keeps the metadata it
	 * had, and with none only the progress bar is hidden and the return button wired.
	 */
	private void populateInfo() {

		ProgressBar boardProgressBar = (ProgressBar) findViewById(R.id.boardProgressBar);
		boardProgressBar.setVisibility(View.GONE);
        System.gc();
		
		if(resource!=null) {
			TableLayout layout = (TableLayout) findViewById(R.id.layoutScrollViewBoard);
			
			// Rows are appended after whatever the table already holds. Nothing is added when the
			// metadata or its value list is missing, and null entries are skipped.
			if(resource.getMeta()!=null&&resource.getMeta().getDataValue()!=null) {
				for (int i = 0; i < resource.getMeta().getDataValue().size(); i++) {
					
					DataValue data = resource.getMeta().getDataValue().get(i);
					
					if (data != null) {
						
						BoardLabel board = BoardLabel.getBoardLabel(data.getId());

						
						// Only ids with a BoardLabel get a row, and the label "DESCRIZIONE "
						// (trailing space included, any case) is left out.
						if (board != null && !board.getLabel().equalsIgnoreCase("DESCRIZIONE ")) {
							Utils.LogCatMessage("OpenInfoDialog", board.getLabel());
							
							LinearLayout.LayoutParams paramsLabel = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);

							LinearLayout.LayoutParams paramsText = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
							// Weight 1 lets the value take the width the label leaves, 20 px to
							// its right.
							paramsText.weight = 1;
							paramsText.leftMargin = 20;

							TextView labelText = new TextView(context);
							labelText.setText(board.getLabel() + "  :  ");
							labelText.setLayoutParams(paramsLabel);
							labelText.setTextColor(context.getResources().getColor(R.color.black));

							TextView valueText = new TextView(context);
							valueText.setText(data.getValue());
							valueText.setLayoutParams(paramsText);
							valueText.setTextColor(context.getResources().getColor(R.color.black));

							LinearLayout.LayoutParams params = new TableRow.LayoutParams(
									TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

							TableRow row = new TableRow(context);
							// Each row gets 25 px above and below, and a 2 px full-width divider
							// follows it in the table.
							row.setPadding(0, 25, 0, 25);
							row.setLayoutParams(params);
							row.addView(labelText);
							row.addView(valueText);
							
							View divider = new View(context);
					        RelativeLayout.LayoutParams paramsDivider =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
					        divider.setLayoutParams(paramsDivider);
					        divider.setBackgroundResource(R.drawable.divider);

							layout.addView(row);
							layout.addView(divider);
						}
					}

				}
			}
			
			ImageView returnButton = (ImageView) findViewById(R.id.returnButton);
			returnButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					cancel();
				}
			});
		}
		
	}
	/**
	 * Takes the resource and a context as its two Object parameters and returns the updated
	 * resource, or null when nothing was loaded.
	 */
	final class MetaLoader extends AsyncTask<Object, Resource, Resource> {
		 
	    private Resource res;
        private Context _context;

		// loads the resource metadata in the background, then fills the board
	    
		@Override
		protected Resource doInBackground(Object... params) {
			// res is the dialog's own Resource object, so setMeta below changes what populateInfo
			// reads.
			res = (Resource) params[0];
            _context = (Context)params[1];
			
            Meta meta = null;
            
        	try {
        		// A failure is logged and gives null, which keeps any earlier metadata.
        		meta = LeonardoPublicClient.getInstance(_context).getInfo(res.getPid());
        		
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	if (meta == null)
        		return null;
        	
        	res.setMeta(meta);
			
			return res;
		}

		@Override
		protected void onPostExecute(Resource result) {

			// populateInfo runs on failure too, so the progress bar is hidden and any metadata the
			// resource already had is shown before the error dialog.
			populateInfo();
			if (result == null)
				Utils.showDialog(null, context, context.getString(R.string.errorGeneric), false);
			
			// Inside MetaLoader this resolves to AsyncTask.cancel(boolean), not the dialog's
			// cancel(), so the dialog stays open.
			cancel(false);
		}
	}
	
}
