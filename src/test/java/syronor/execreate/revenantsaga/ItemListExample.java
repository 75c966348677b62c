/*
 * Runs the item list flow end to end against a live server. An anonymous itemcodeGet prints every
 * code and turns each code reported with points into a "key (N pt)" label. Those labels go to
 * spcAlertDialog's static setup before the dialog activity is started from a plain host activity.
 * The test thread spins the main looper until a list or error callback sets the shared flag.
 */
package syronor.execreate.revenantsaga;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import syronor.execreate.revenantsaga.http.itemcodeGet;

/**
 * Example, the game's part: fetch the item codes, list those with points in spcAlertDialog, take the player's pick.
 * Run against stubs/ItemListServer.java as the README says; plain `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemListExample {
	@Test
	public void main() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> names = new ArrayList<String>();
		// One-element array so the anonymous callbacks can set a flag that the enclosing method
		// reads, since the local itself must stay effectively final.
		final boolean[] answered = {false};
		new itemcodeGet(game){
			@Override
			public void itemList(int Length, String[] key, int[] id, int[] pt){
				for(int i=0;i<Length;i++)System.out.println("item code " + key[i] + " id " + id[i] + " points " + pt[i]);
			}
			@Override
			public void itemPointList(int Length, String[] key, int[] id, int[] pt){
				for(int i=0;i<Length;i++)names.add(key[i] + " (" + pt[i] + " pt)");
				answered[0] = true;
			}
			@Override
			public void itemListError(String errstr){
				System.out.println("item list error " + errstr);
				answered[0] = true;
			}
		}.listGet_start();
		// Polls at most 4000 times with 10 ms sleeps, roughly 40 seconds plus looper time. An
		// error also ends the wait, and then the assertion below fails because no names were
		// added.
		for(int wait=0;!answered[0] && wait<4000;wait++){
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertFalse("no item codes with points", names.isEmpty());

		spcAlertDialog.ItemTable(names.toArray(new String[0]), names.size());
		spcAlertDialog.dialog("Item codes", "Back");
		game.startActivity(new Intent(game, spcAlertDialog.class));
		ActivityController<spcAlertDialog> dialog = Robolectric.buildActivity(spcAlertDialog.class, shadowOf(game).getNextStartedActivity()).setup();
		ListView list = (ListView)ShadowDialog.getLatestDialog().findViewById(game.getResources().getIdentifier("list", "id", game.getPackageName()));
		// Taps the last row, so result_ans then holds that row's index and names.get below prints
		// the chosen label.
		shadowOf(list).performItemClick(names.size() - 1);
		System.out.println("result_ans " + spcAlertDialog.result_ans + ": " + names.get(spcAlertDialog.result_ans));
		dialog.pause().stop().destroy();
	}
}
