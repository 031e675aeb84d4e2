/*
 * Shows either the privacy text or the terms text under a title the caller gives, closed with an
 * OK button while the return icon stays hidden. isChecked starts true in every constructor and
 * only BACK sets it false, so once the dialog closes it tells whether BACK was pressed.
 */
package it.reply.leonardo.mobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import it.reply.leonardo.mobile.R;

public class PrivacyTermsDialog extends Dialog {

	private boolean privacy;
	public boolean isChecked;
	boolean privacyToAccept;
	private String title;
	private boolean disableReturn;
	

	protected PrivacyTermsDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.isChecked = true;
	}

	protected PrivacyTermsDialog(Context context, boolean cancelable, OnCancelListener cancelListener, int type) {
		super(context, cancelable, cancelListener);
		this.isChecked = true;
	}
	
	/**
	 * privacy picks the privacy text over the terms, and privacyToAccept adds the acceptance text
	 * to it.
	 */
	public PrivacyTermsDialog(Context context, boolean privacy, boolean privacyToAccept, String title, boolean disableReturn) {
		super(context, R.style.ThemeWithCorners);
		this.privacy = privacy;
		this.privacyToAccept = privacyToAccept;
		this.isChecked = true;
		this.title = title;
		this.disableReturn = disableReturn;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_with_text);
		
		TextView textTitle = (TextView) findViewById(R.id.titleScheda);
		textTitle.setText(title);
		
		TextView textContent = (TextView) findViewById(R.id.textContent);
		String privacyDesc = this.getContext().getString(R.string.privacyDesc) ;
		String acceptTherms = this.getContext().getString(R.string.acceptTherms) ;
		
		
		
		// Privacy to accept shows the description with the acceptance text appended directly, with
		// no separator. Privacy alone shows the description, and otherwise the terms are shown.
		if (privacy) {
			if(privacyToAccept)
				textContent.setText(privacyDesc+acceptTherms);
			else
				textContent.setText(R.string.privacyDesc);
		} else {
			textContent.setText(R.string.terminiDesc);
		}
		
		
		
		ImageView returnButton = (ImageView) findViewById(R.id.returnButton);
		returnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				PrivacyTermsDialog.this.cancel();
			}
		});
		
		Button okButton = (Button) findViewById(R.id.buttonConfirmTerm);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				PrivacyTermsDialog.this.cancel();
			}
		});
		okButton.setVisibility(View.VISIBLE);
		// The return icon is hidden but keeps its listener, so OK is the visible way to close.
		returnButton.setVisibility(View.INVISIBLE);
		
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {    
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Set before super handles BACK, which still closes the dialog.
			isChecked = false;
		}
		return super.onKeyDown(keyCode, event);    
	}

}
