/*
 * Forwards a long press on a view to the activity's picture-list opener.
 */
package com.fenrofen.visurv;

import android.view.View;

final class PictureLongClickListener implements View.OnLongClickListener {
    final VISurvActivity activity;

	PictureLongClickListener(VISurvActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean onLongClick(View v) {
        activity.openPictureList();
		// False leaves the long click unconsumed by this handler.
		return false;
	}
}
