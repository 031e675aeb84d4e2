/*
 * Adds no state or behaviour of its own. The constructor forwards the context, the parent view,
 * numElement and pos to TouchImageBeniView, with a null bean.
 */
package it.reply.leonardo.mobile.viewer;

import android.content.Context;
import android.view.View;

import it.reply.leonardo.mobile.model.BeneBollettinoBean;
import it.reply.leonardo.mobile.model.Resource;

/*
 * Zoomable image of a visual search result: the same viewer as TouchImageBeniView, which finds
 * its info views in the grandparent of the pager or gallery.
 */
public class TouchImageView extends TouchImageBeniView {

	public TouchImageView(Context context, View parentView, Resource resource, int numElement, int pos) {
		super(context, parentView, (BeneBollettinoBean) null, numElement, pos);
	}
}
