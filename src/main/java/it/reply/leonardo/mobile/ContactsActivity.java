/*
 * Shows the contacts screen. After the shared initialize call, it passes its own contact entry to
 * enableDisableView with false and sets the title from contactsTitle; it handles no keys or clicks
 * of its own.
 */
package it.reply.leonardo.mobile;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ContactsActivity extends AbstractLeonardoActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.contacts_view);
		
		initialize(this);
		
		RelativeLayout contactButton = (RelativeLayout) this.findViewById(R.id.contactButton);
		enableDisableView(contactButton, false);
		
	    TextView title = (TextView) findViewById(R.id.titleScheda);
	    title.setText(getString(R.string.contactsTitle));
	    
	}
	

}
