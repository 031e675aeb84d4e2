/*
 * Shows the credits screen; tapping the contact layout opens ReplyMapActivity through a
 * StartActivityLoading task. The screen's own menu entry goes to enableDisableView with false, and
 * the title comes from the credits string. The back key toggles the lateral menu when isExpanded
 * is set, and otherwise finishes the activity.
 */
package it.reply.leonardo.mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CreditsActivity extends AbstractLeonardoActivity {

	/**
	 * Holds this activity for the click listener, where this would mean the listener.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credits_view);

		this.context = this;

		initialize(this);

		TextView title = (TextView) findViewById(R.id.titleScheda);
		title.setText(R.string.credits);

		RelativeLayout creditsButton = (RelativeLayout) findViewById(R.id.creditsButton);
		enableDisableView(creditsButton, false);

		RelativeLayout contact_reply = (RelativeLayout) findViewById(R.id.contact_layout);
		contact_reply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent intent = new Intent(context, ReplyMapActivity.class);
				// The indeterminate progress dialog is shown before the task runs. Both the dialog
				// and the task go into inherited fields rather than locals, so they outlive this
				// click.
				progressDialog = ProgressDialog.show(context, "", getString(R.string.caricamentoInCorso), true);
				loading = new StartActivityLoading(intent);		
				loading.execute();
			}
		});
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean response = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExpanded)
				this.openCloseLateralMenu();
			else
				this.finish();
		} else
			response = super.onKeyDown(keyCode, event);

		return response;
	}

}
