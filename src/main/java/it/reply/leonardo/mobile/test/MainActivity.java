/*
 * Test activity that shows the fragment layout and forwards each string from HelloFragment to the
 * DetailFragment. Every lifecycle callback logs its name through Utils.LogCatMessageError.
 */
package it.reply.leonardo.mobile.test;

import android.app.Activity;
import android.os.Bundle;

import it.reply.leonardo.mobile.R;
import it.reply.leonardo.mobile.utils.Utils;

public class MainActivity extends Activity implements HelloFragment.OnItemSelectedListener {

	/** TAG della classe. */
	private static final String TAG = "MainActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.LogCatMessageError(TAG, "onCreate");
		setContentView(R.layout.activity_main);
		
	}

	@Override
	public void onRssItemSelected(String link) {
		DetailFragment fragment =
				(DetailFragment) getFragmentManager().findFragmentById(R.id.detailFragment);
		// isInLayout is true only for a fragment declared in the layout XML; if it is false, or no
		// fragment has that id, the string is dropped.
		if (fragment != null && fragment.isInLayout()) {
			fragment.setText(link);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Utils.LogCatMessageError(TAG, "onRestart");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Utils.LogCatMessageError(TAG, "onResume");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Utils.LogCatMessageError(TAG, "onStart");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Utils.LogCatMessageError(TAG, "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.LogCatMessageError(TAG, "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.LogCatMessageError(TAG, "onDestroy");
	}
	
	
}
