/*
 * Drives spcAlertDialog the way a game does. Each test configures the dialog through static calls:
 * ItemTable with dialog, dialog_normal, or dialog_pause. It then starts the activity by an intent
 * from a throwaway host activity. After a tap it reads the shown AlertDialog or ProgressDialog and
 * the static result_ans and application_finish fields. The controller field holds the running
 * activity so tearDown, run after each test and by hand between phases, can pause, stop and
 * destroy it.
 */
package syronor.execreate.revenantsaga;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class spcAlertDialogTest {
	private ActivityController<spcAlertDialog> controller;

	/** Starts the activity as a game does: an intent from the game's activity, resolved through the manifest. */
	private spcAlertDialog start(){
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		game.startActivity(new Intent(game, spcAlertDialog.class));
		Intent started = shadowOf(game).getNextStartedActivity();
		// Fails unless the intent resolves through the manifest.
		assertNotNull(game.getPackageManager().resolveActivity(started, 0));
		controller = Robolectric.buildActivity(spcAlertDialog.class, started).setup();
		return controller.get();
	}

	private ListView list(AlertDialog d, String name){
		spcAlertDialog a = controller.get();
		// Looks views up by resource name at run time, so a layout without that id gives null,
		// which largeScreenUsesBlist relies on.
		return (ListView)d.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
	}

	private void press(AlertDialog d, int which){
		d.getButton(which).performClick();
		// Lets anything the click posted to the main looper run before the result fields are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown(){
		if(controller != null)controller.pause().stop().destroy();
	}

	@Test
	public void listDialogShowsNamesAndTapSetsIndex(){
		// Count 3 limits the rows to the first three names, so "unused" never appears.
		spcAlertDialog.ItemTable(new String[]{"Sword", "Shield", "Potion", "unused"}, 3);
		spcAlertDialog.dialog("Shop", "Back");
		spcAlertDialog a = start();
		AlertDialog d = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals("Shop", shadowOf(d).getTitle().toString());
		assertEquals("Back", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		ListView lv = list(d, "list");
		assertEquals(3, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("Shield", ((TextView)row).getText().toString());
		// A tap stores the tapped index, 1 for Shield, and finishes the activity.
		shadowOf(lv).performItemClick(1);
		assertEquals(1, spcAlertDialog.result_ans);
		assertTrue(a.isFinishing());
	}

	@Test
	public void listDialogBackButtonAnswersMinusTwo(){
		spcAlertDialog.ItemTable(new String[]{"Sword"}, 1);
		spcAlertDialog.dialog("Shop", "Back");
		spcAlertDialog a = start();
		press((AlertDialog)ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		// The back button stores DMODE_ANS instead of a row index.
		assertEquals(spcAlertDialog.DMODE_ANS, spcAlertDialog.result_ans);
		assertTrue(a.isFinishing());
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp")
	public void largeScreenUsesBlist(){
		spcAlertDialog.ItemTable(new String[]{"Sword", "Shield"}, 2);
		spcAlertDialog.dialog("Shop", "Back");
		start();
		AlertDialog d = (AlertDialog)ShadowDialog.getLatestDialog();
		assertNull(list(d, "list"));
		ListView lv = list(d, "Blist");
		assertEquals(2, lv.getAdapter().getCount());
	}

	@Test
	public void messageDialogButtonsAndModes(){
		spcAlertDialog.dialog_normal("Save", "Save now?", "Yes", "No", 0);
		spcAlertDialog a = start();
		AlertDialog d = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals("Save", shadowOf(d).getTitle().toString());
		// In mode 0 the negative button gives 1 and the positive gives 0, while application_finish
		// stays 0.
		press(d, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, spcAlertDialog.result_ans);
		assertEquals(0, spcAlertDialog.application_finish);
		assertTrue(a.isFinishing());
		tearDown();

		// Mode 1 with the positive button sets application_finish to 1.
		spcAlertDialog.dialog_normal("Quit", "Quit the game?", "Yes", "No", 1);
		start();
		press((AlertDialog)ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, spcAlertDialog.result_ans);
		assertEquals(1, spcAlertDialog.application_finish);
		tearDown();

		// DMODE_OK shows only the positive button and sets the negative one to GONE.
		spcAlertDialog.dialog_normal("Info", "Saved.", "OK", "No", spcAlertDialog.DMODE_OK);
		start();
		d = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, d.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, spcAlertDialog.result_ans);
		assertEquals(0, spcAlertDialog.application_finish);
	}

	@Test
	public void progressDialogIsSpinnerNotCancelableAndShowsAgain(){
		spcAlertDialog.dialog_pause("Loading", "Please wait");
		start();
		ProgressDialog p = spcAlertDialog.progressDialog;
		assertNotNull(p);
		assertTrue(p.isShowing());
		assertEquals("Loading", shadowOf(p).getTitle().toString());
		assertEquals("Please wait", shadowOf(p).getMessage().toString());
		assertEquals(ProgressDialog.STYLE_SPINNER, shadowOf(p).getProgressStyle());
		assertFalse(shadowOf(p).isCancelable());
		tearDown();
		// Destroying the activity dismisses the progress dialog.
		assertFalse(p.isShowing());

		spcAlertDialog.dialog_pause("Saving", "Please wait");
		start();
		// Each start builds a fresh ProgressDialog instead of reusing the dismissed one.
		assertNotSame(p, spcAlertDialog.progressDialog);
		assertTrue(spcAlertDialog.progressDialog.isShowing());
		assertEquals("Saving", shadowOf(spcAlertDialog.progressDialog).getTitle().toString());
	}

	@Test
	public void stopCtrlWaitsThreePollsThenFollowsActivity(){
		spcAlertDialog.dialog_normal("Save", "Save now?", "Yes", "No", 0);
		// With a dialog configured but no activity running, the call returns 1 for three polls and
		// then 0. Once the activity runs it returns 1 again.
		assertEquals(1, spcAlertDialog.dialog_pause_stop_ctrl(0));
		assertEquals(1, spcAlertDialog.dialog_pause_stop_ctrl(0));
		assertEquals(1, spcAlertDialog.dialog_pause_stop_ctrl(0));
		assertEquals(0, spcAlertDialog.dialog_pause_stop_ctrl(0));
		start();
		assertEquals(1, spcAlertDialog.dialog_pause_stop_ctrl(0));
	}

	@Test
	public void pauseBeforeAnswerSetsMinusThree(){
		spcAlertDialog.dialog_normal("Save", "Save now?", "Yes", "No", 0);
		spcAlertDialog a = start();
		// Pausing before any button is pressed stores -3 and finishes the activity.
		controller.pause();
		assertEquals(-3, spcAlertDialog.result_ans);
		assertTrue(a.isFinishing());
		assertEquals(1, spcAlertDialog.dialog_pause_stop_ctrl(0));
		controller.stop().destroy();
		// Cleared so tearDown does not destroy the already destroyed activity a second time.
		controller = null;
	}
}
