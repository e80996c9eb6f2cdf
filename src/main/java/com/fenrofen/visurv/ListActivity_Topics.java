/*
 * Shows the names passed in the starting intent as a plain one-line list, selects the row given as
 * the start, and returns the tapped row's index to the caller before closing.
 */
package com.fenrofen.visurv;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the topic headers, starting at the current topic; a pick answers with its position.
 */
public class ListActivity_Topics extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_topics);
		ArrayList<String> topicNames = getIntent().getStringArrayListExtra("ArrayList_TopicNames");
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, topicNames));
		// Without that extra the list selects row 0.
		setSelection(getIntent().getIntExtra("iPosition_Last", 0));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The index is 0-based within the passed list.
		setResult(RESULT_OK, new Intent().putExtra("position", position));
		finish();
	}
}
