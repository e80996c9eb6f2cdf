package com.fenrofen.visurv;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the picture names, starting at the last one seen; a pick shows that figure over the list. It answers
 * with the position it was given until a picture is picked, then with the picked one.
 */
public class ListActivity_Pictures extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_pictures);
		int lastPosition = getIntent().getIntExtra("iPosition_Last", 0);
		// The result is set up front so that leaving without a pick still answers with the
		// starting position rather than RESULT_CANCELED.
		setResult(RESULT_OK, new Intent().putExtra("position", lastPosition));
		// Picture names are consecutive string ids from Picture_000 to Picture_LAST.
		ArrayList<String> pictureNames = new ArrayList<String>();
		// Both bounds are inclusive, so the list has Picture_LAST - Picture_000 + 1 names.
		for (int resId = R.string.Picture_000; resId <= R.string.Picture_LAST; resId++) {
			pictureNames.add(getString(resId));
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, pictureNames));
		setSelection(lastPosition);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Each pick replaces the result while the activity stays open, because the dialog does not
		// finish it.
		setResult(RESULT_OK, new Intent().putExtra("position", position));
		// A ListActivity's own content must stay a list, so the figure shows in a dialog over it.
		Dialog picture = new Dialog(this);
		// The adapter holds the names, so the item is the picture's String.
		picture.setTitle((String) getListAdapter().getItem(position));
		picture.setContentView(R.layout.picture);
		// Figures are consecutive drawable ids in the same order as the picture names.
		((ImageView) picture.findViewById(R.id.image1)).setImageResource(R.drawable.figure_04_01 + position);
		picture.show();
	}
}
