/*
 * Inflates fragment_detail without attaching it to the container; setText writes into its
 * detailsText view.
 */
package it.reply.leonardo.mobile.test;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.reply.leonardo.mobile.R;

/**
 * Shows the text that MainActivity receives from HelloFragment.
 */
public class DetailFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_detail, container, false);
	}

	/**
	 * Works only after onCreateView has run. Before that, or after the view is destroyed,
	 * getView() is null and this throws NullPointerException.
	 */
	public void setText(String item) {
		TextView view = (TextView) getView().findViewById(R.id.detailsText);
		view.setText(item);
	}
}
