package com.fenrofen.visurv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravimex.ads.AdConfig;
import com.dravimex.ads.AdConfig.AdType;
import com.dravimex.ads.AdConfig.EulaLanguage;
import com.dravimex.ads.AdView;
import com.dravimex.ads.Main;

import java.util.ArrayList;

public class VISurvActivity extends Activity  implements View.OnClickListener  {

	// Reference to objects.
	Button topicsButton;
	ImageButton backButton;
	ImageButton forwardButton;
	TextView textViewBody;

	// Data variables.
	ArrayList topicNames;

	// Current position within data sets.
	int headerResId;
	int textResId;
	int topicPosition;
	boolean awaitingPictureResult;
	int lastHeaderResId;
	int lastPicturePosition;

	// Request codes for the list activities.
	private static final int IDM_LIST_TOPICS   = 101;
	private static final int IDM_LIST_PICS  = 102;

	private Main adMain;

	@Override@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int rc, Intent intent) {
		super.onActivityResult(requestCode, rc, intent);
		switch(rc) {
		case RESULT_OK:
			Bundle extras = intent.getExtras();
			// the position of selected item in listActivity
			int iPosition  = extras.getInt("position");

			// Pictures view is active.
			if (awaitingPictureResult) {
				lastPicturePosition = iPosition;
				awaitingPictureResult = false;
			} else {
				// Topics view is active. Look up the header and text of this topic, and display them.
				topicPosition = iPosition;
				// Header and Text ids alternate in the generated resources (Header_0 = 0x7f0400a6,
				// Text_0 = 0x7f0400a7, Header_1 = 0x7f0400a8), so topic n sits 2n above the first
				// pair. For example, position 3 gives Header_0 + 6 = 0x7f0400ac, which is
				// Header_3. Adding or reordering string resources breaks this arithmetic.
				headerResId = R.string.Header_0 + (iPosition * 2);
				textResId = R.string.Text_0 + (iPosition * 2);
				// A position past the last topic yields an id with no matching string; the
				// exception is logged and the display is left unchanged.
				try {
					textViewBody.setText(textResId);
					topicsButton.setText(headerResId);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case RESULT_CANCELED:
			// Nothing was picked; the next answer is a picture choice only if the pictures are asked for again.
			awaitingPictureResult = false;
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Left hand pointing arrow button was pressed.
		// Display previous topic.
		case R.id.imageButton_Back:
			// Header_0 is the lower bound, so going back from the first topic does nothing and
			// nothing is redrawn.
			if (headerResId != R.string.Header_0) {
				// Header and text move together by 2 to stay on the same interleaved pair.
				headerResId = headerResId - 2;
				textResId = textResId - 2;
				topicPosition--;
			} else {
				return;
			}
			break;
			// "TOPICS" button was pressed.
			// Launch full topics list
		case R.id.button_Topics:
			Intent intent_List_Topics = new Intent();
			intent_List_Topics.setClass(this,ListActivity_Topics.class);
			// The list is cleared first so that repeated presses do not append duplicates.
			topicNames.clear();

			// This collects every header from Header_0 to Header_25 in steps of 2, giving 26 names
			// whose list index equals the topic position used in onActivityResult.
			for ( int iDataPointer = R.string.Header_0; iDataPointer <= lastHeaderResId; iDataPointer = iDataPointer + 2)
			{
				String sText = getString(iDataPointer);
				topicNames.add(sText);
			}

			intent_List_Topics.putStringArrayListExtra("ArrayList_TopicNames", topicNames);
			intent_List_Topics.putExtra("iPosition_Last", topicPosition);
			startActivityForResult(intent_List_Topics,IDM_LIST_TOPICS);
			return;
			// Right hand pointing arrow button was pressed.
			// Display next topic.
		case R.id.imageButton_Forward:
			// lastHeaderResId is the upper bound; going forward from the last topic does nothing
			// and nothing is redrawn.
			if (headerResId != lastHeaderResId) {
				headerResId = headerResId + 2;
				textResId = textResId + 2;
				topicPosition++;
			} else {
				return;
			}
			break;
		}
		textViewBody.setText(textResId);
		topicsButton.setText(headerResId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdConfig.setAppId(0);
		AdConfig.setApiKey("YOUR_API_KEY");    
		AdConfig.setCachingEnabled(true);             
		AdConfig.setPlacementId(0);            
		AdConfig.setEulaLanguage(EulaLanguage.ENGLISH);
		AdConfig.setTestMode(false);    
		setContentView(R.layout.main);
		adMain = new Main(this);
		adMain.start360BannerAd(this);
		adMain.startInterstitialAd(AdType.smartwall);
		adMain.startPushAd();
		adMain.startIconAd();

		// Header of the last topic.
		lastHeaderResId = R.string.Header_25;

		awaitingPictureResult = false;
		topicPosition = 0;
		lastPicturePosition = 0;

		headerResId = R.string.Header_0;
		textResId = R.string.Text_0;

		backButton = (ImageButton)findViewById(R.id.imageButton_Back);
		topicsButton = (Button)findViewById(R.id.button_Topics);
		forwardButton = (ImageButton)findViewById(R.id.imageButton_Forward);
		textViewBody = (TextView)findViewById(R.id.textView_Body);

		backButton.setOnClickListener(this);
		topicsButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);

		topicsButton.setText(headerResId);
		textViewBody.setText(textResId);

		topicNames = new ArrayList();

		textViewBody.setOnLongClickListener(new PictureLongClickListener(this));
		
		AdView myAd = (AdView)findViewById(R.id.myAdView);
		myAd.setBannerType("inappad"); // Selects the type of banner ad to display.
		myAd.setBannerAnimation("fade"); // Selects the animation for a banner ad.
		myAd.showMRinInApp(false);
		myAd.loadAd();
	}

	final void openPictureList() {
		Intent intent_List_Pictures;
		intent_List_Pictures = new Intent();
		intent_List_Pictures.setClass(this,ListActivity_Pictures.class);
		intent_List_Pictures.putExtra("iPosition_Last", lastPicturePosition);
		// This is set before launching so that the next RESULT_OK is treated as a picture choice
		// rather than a topic change.
		awaitingPictureResult = true;
		startActivityForResult(intent_List_Pictures,IDM_LIST_PICS);
		return;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_visurv, menu);
		return true;
	}

	// Controller for MENU calls.
	// Display information re software application and software use.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.info:
			String info_message = getString(R.string.app_info_text);
			AlertDialog.Builder builder_info = new AlertDialog.Builder(this);
			builder_info.setMessage(info_message)
			.setCancelable(false)
			.setPositiveButton("OK",new CancelDialogListener(this));
			AlertDialog alert_info = builder_info.create();
			alert_info.show();
			return true;
		case R.id.help:
			String help_message = getString(R.string.app_help_text);
			AlertDialog.Builder builder_help = new AlertDialog.Builder(this);
			builder_help.setMessage(help_message)
			.setCancelable(false)
			.setPositiveButton("OK",new CancelDialogListener(this));


			AlertDialog alert_help = builder_help.create();
			alert_help.show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
