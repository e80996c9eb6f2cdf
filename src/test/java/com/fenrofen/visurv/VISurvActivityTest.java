/*
 * Drives the main activity as a user would, through clicks, long presses and menu items, and
 * checks the topic header and body text. When the activity starts a list for a result, pick builds
 * that list from the started intent, taps a row and feeds the list's result back. Each test
 * thereby covers both sides of the exchange. A fresh activity is launched before every test.
 */
package com.fenrofen.visurv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VISurvActivityTest {
	private VISurvActivity activity;

	@Before
	public void startAsTheLauncherDoes() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		activity = Robolectric.buildActivity(VISurvActivity.class, launch).setup().get();
	}

	private String header() {
		return ((TextView) activity.findViewById(R.id.button_Topics)).getText().toString();
	}

	private String body() {
		return ((TextView) activity.findViewById(R.id.textView_Body)).getText().toString();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/** Starts the activity that VISurvActivity asked for, and hands its answer back. */
	private Activity pick(Class<? extends Activity> listClass, int position) {
		// getNext consumes the recorded intent, so a later peek or get sees the next request.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(listClass.getName(), started.getComponent().getClassName());
		Activity list = Robolectric.buildActivity(listClass, started).setup().get();
		// A negative position taps nothing, so the list answers with Activity's default result,
		// RESULT_CANCELED and no intent.
		if (position >= 0) {
			ListView listView = list.findViewById(android.R.id.list);
			// performItemClick needs rows, which Robolectric creates here.
			shadowOf(listView).populateItems();
			listView.performItemClick(null, position, position);
		}
		// Delivers the list's result to the activity's onActivityResult.
		shadowOf(activity).receiveResult(started, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		return list;
	}

	@Test
	public void startShowsTheFirstTopic() {
		assertEquals("Topic 1", header());
		assertEquals("Text of topic 1.", body());
	}

	@Test
	public void arrowsMoveThroughTheTopicsAndStopAtEitherEnd() {
		click(R.id.imageButton_Back);
		assertEquals("Topic 1", header());
		// 30 presses are more than there are topics, so the surplus ones must be ignored at Topic
		// 26, the last of 26.
		for (int i = 0; i < 30; i++) {
			click(R.id.imageButton_Forward);
		}
		assertEquals("Topic 26", header());
		assertEquals("Text of topic 26.", body());
		click(R.id.imageButton_Back);
		assertEquals("Topic 25", header());
	}

	@Test
	public void topicsListStartsAtTheCurrentTopicAndShowsThePick() {
		// One step forward makes the current index 1, which is passed as the list's start. Picking
		// row 3 shows Topic 4, and the next step goes on from there.
		click(R.id.imageButton_Forward);
		click(R.id.button_Topics);
		Intent started = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals(26, started.getStringArrayListExtra("ArrayList_TopicNames").size());
		assertEquals(1, started.getIntExtra("iPosition_Last", -1));
		pick(ListActivity_Topics.class, 3);
		assertEquals("Topic 4", header());
		assertEquals("Text of topic 4.", body());
		click(R.id.imageButton_Forward);
		assertEquals("Topic 5", header());
	}

	@Test
	public void longPressListsThePicturesAndAPickShowsItsFigure() {
		activity.findViewById(R.id.textView_Body).performLongClick();
		Activity list = pick(ListActivity_Pictures.class, 9);
		// The list has 161 picture rows, and picking row 9 opens a dialog with that row's figure.
		assertEquals(161, ((ListView) list.findViewById(android.R.id.list)).getCount());
		Dialog picture = ShadowDialog.getLatestDialog();
		assertTrue(picture.isShowing());
		ImageView image = picture.findViewById(R.id.image1);
		assertEquals(R.drawable.figure_05_03, shadowOf(image.getDrawable()).getCreatedFromResId());

		activity.findViewById(R.id.textView_Body).performLongClick();
		// Reopening passes the last pick, 9, as the start.
		assertEquals(9, shadowOf(activity).peekNextStartedActivityForResult().intent.getIntExtra("iPosition_Last", -1));
	}

	@Test
	public void backingOutOfThePicturesLeavesTopicPicksWorking() {
		activity.findViewById(R.id.textView_Body).performLongClick();
		// -1 backs out with a cancelled result; topic picks made afterwards must still be applied.
		pick(ListActivity_Pictures.class, -1);
		click(R.id.button_Topics);
		pick(ListActivity_Topics.class, 2);
		assertEquals("Topic 3", header());

		// A cancelled answer, as when the list is closed before it answers, leaves them working too.
		activity.findViewById(R.id.textView_Body).performLongClick();
		Intent pictures = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(pictures, Activity.RESULT_CANCELED, null);
		click(R.id.button_Topics);
		pick(ListActivity_Topics.class, 4);
		assertEquals("Topic 5", header());
	}

	@Test
	public void infoAndHelpDialogsShowTheirTextAndCloseOnOk() {
		int[] items = {R.id.info, R.id.help};
		int[] texts = {R.string.app_info_text, R.string.app_help_text};
		// Each menu item opens a dialog with its text, and OK dismisses it once the looper has
		// run.
		for (int i = 0; i < items.length; i++) {
			shadowOf(activity).clickMenuItem(items[i]);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activity.getString(texts[i]), shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
		}
	}
}
