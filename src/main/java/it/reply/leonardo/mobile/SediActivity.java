/*
 * Lists office locations as tappable rows. Each direct RelativeLayout child of contentSedi opens
 * SediMapActivity, with the child's view tag passed as the "tag" extra. A progress dialog stays up
 * while StartActivityLoading starts that activity.
 */
package it.reply.leonardo.mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SediActivity extends AbstractLeonardoActivity {
	
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.sedi_view);
	    context = this;
	    
	    initialize(SediActivity.this);
	    
        RelativeLayout sediButton = (RelativeLayout) findViewById(R.id.sediButton); 
        // Disables sediButton on this screen, the same way SingleContactActivity does.
        enableDisableView(sediButton, false);
        
	    TextView title = (TextView)findViewById(R.id.titleScheda);
	    title.setText(getString(R.string.sediTitle));
	    
	    RelativeLayout contentSedi = (RelativeLayout) findViewById(R.id.contentSedi);

	    if(contentSedi instanceof ViewGroup)
	    {
            for(int idx = 0; idx < contentSedi.getChildCount(); idx++)
            {
                // Only RelativeLayout children get a listener. Their view tag must be a String,
                // because onClick casts it and SediMapActivity builds resource names from it.
                if (contentSedi.getChildAt(idx) instanceof RelativeLayout) 
                {
                    contentSedi.getChildAt(idx).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) 
						{
							String tagStr = (String) v.getTag();
							Intent startActivity = new Intent(context, SediMapActivity.class);
							startActivity.putExtra("tag", tagStr);
							progressDialog = ProgressDialog.show(context,"", getString(R.string.caricamentoInCorso), true);
							loading = new StartActivityLoading(startActivity);
							loading.execute();
						}
					});
                }
            }
	    }
	}
}
