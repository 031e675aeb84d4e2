/*
 * Shows the detail card of one office from the intent extras sent by SediMapActivity: image,
 * label, subtitle, address, phone and one or two mail addresses. Back closes the lateral menu when
 * it is expanded; otherwise it finishes the screen.
 */
package it.reply.leonardo.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SingleContactActivity extends AbstractLeonardoActivity {
	
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.single_contanct_view);
	    context = this;
        initialize(context);
        
        RelativeLayout sediButton = (RelativeLayout) findViewById(R.id.sediButton); 
        enableDisableView(sediButton, false);
	    
	    TextView title = (TextView)findViewById(R.id.titleScheda);
	    title.setText(R.string.detail);
	    
	    Intent intent = getIntent();
	    Bundle extras = intent.getExtras();
	    String titleStr = extras.getString("title");
	    String subTitle = extras.getString("subTitle");
	    String addressStr = extras.getString("address");
	    String phone = extras.getString("phone");
	    String mail = extras.getString("mail");
	    String imageStr = extras.getString("image");
	    String mail2 = extras.getString("mail2");
	    
	    ImageView image = (ImageView)findViewById(R.id.imageSede);
	    // imageStr is a drawable name such as "sede_milano". getIdentifier returns 0 when no
	    // drawable has that name.
	    image.setImageResource(getResources().getIdentifier(imageStr, "drawable", getPackageName()));
	    
	    TextView labelTxt = (TextView)findViewById(R.id.label);
	    labelTxt.setText(titleStr);
	    
	    TextView sedeTxt = (TextView)findViewById(R.id.sede);
	    sedeTxt.setText(subTitle);
	    
	    TextView addressTxt = (TextView)findViewById(R.id.address);
	    addressTxt.setText(addressStr);

	    TextView phoneTxt = (TextView)findViewById(R.id.phone);
	    phoneTxt.setText(phone);
	    
	    // The second mail row is made visible only when the mail2 extra is present. Otherwise the
	    // row keeps whatever visibility its layout gives it.
	    if ( mail2 != null )
	    {
		    RelativeLayout layoutMail2 = (RelativeLayout)findViewById(R.id.tableRow5);
		    layoutMail2.setVisibility(View.VISIBLE);

		    TextView mailTxt2 = (TextView)findViewById(R.id.mail2);
		    mailTxt2.setText(mail2);	    	
	    }
	    
	    TextView mailTxt = (TextView)findViewById(R.id.mail);
	    mailTxt.setText(mail);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean res = false;
		// Back is handled here but reported as not consumed (res stays false). Every other key
		// goes to the superclass, and its result is returned.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(isExpanded)
				openCloseLateralMenu();
			else
				finish();
		}
		else
			res = super.onKeyDown(keyCode, event);
		
		return res;
	}
}
