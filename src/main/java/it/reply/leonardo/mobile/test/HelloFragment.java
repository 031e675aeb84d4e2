/*
 * Test fragment whose button reports the current time, as a string of milliseconds, to the host
 * activity through OnItemSelectedListener. onAttach binds the host as that listener, and the other
 * lifecycle callbacks only log.
 */
package it.reply.leonardo.mobile.test;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import it.reply.leonardo.mobile.R;
import it.reply.leonardo.mobile.utils.Utils;

public class HelloFragment extends Fragment {

	/** TAG della classe. */
	private static final String TAG = "HelloFragment";
	/**
	 * This is set only in onAttach, so updateDetail works only after the fragment has been
	 * attached.
	 */
	private OnItemSelectedListener listener;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		Utils.LogCatMessage(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		Button button = (Button) view.findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateDetail();
			}
		});
		return view;
	}
	
	public void updateDetail() {
		String newTime = String.valueOf(System.currentTimeMillis());
		listener.onRssItemSelected(newTime);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Utils.LogCatMessage(TAG, "onActivityCreated");
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Utils.LogCatMessage(TAG, "onAttach");
		
		if (activity instanceof OnItemSelectedListener) {
			this.listener = (OnItemSelectedListener) activity;
		} else {
			// A host that does not implement the interface fails at attach time rather than at the
			// first click.
			throw new ClassCastException(activity.toString() + 
					" must implemenet MyListFragment.OnItemSelectedListener");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.LogCatMessage(TAG, "onCreate");
	}


	/**
	 * Hosts implement this to receive each string the fragment sends.
	 */
	public interface OnItemSelectedListener {
		public void onRssItemSelected(String link);
	}

}
