/*
 * Robolectric tests of the camera screen's controls: the zoom dialog and how the zoom is saved, a
 * camera without zoom, the three-dot menu's privacy entry, the back key's quit dialog and its
 * refusal while focusing or shooting, and the options menu's market links. Each test launches
 * MainActivity through Launch.start, drives one control and then checks camera parameters, shown
 * texts, toasts, dialogs or started intents.
 */
package oops.snipershotcamera;

import static oops.snipershotcamera.CameraScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	@Test
	public void zoomSetsTheCameraAndIsSavedWhenTheSurfaceGoes() {
		MainActivity activity = Launch.start(Environment.MEDIA_MOUNTED).get();
		activity.findViewById(R.id.zoom).performClick();
		// The zoom control opens a dialog whose SeekBar runs up to the camera's max zoom, which is
		// 30 from DeviceCamera.
		SeekBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.sbBetVal);
		assertEquals(DeviceCamera.MAX_ZOOM, bar.getMax());
		assertEquals(0, bar.getProgress());
		// Moving the bar sets the camera zoom at once, but the preference is only written when the
		// surface is destroyed, which is why hideSurface comes before the last check.
		bar.setProgress(7);
		assertEquals(7, activity.camera.getParameters().getZoom());
		assertEquals("ZOOM *7", text(activity, R.id.currentzoomlevel));
		Launch.hideSurface(activity);
		assertEquals(7, activity.getSharedPreferences("SaveSate", Context.MODE_PRIVATE).getInt("zoomvalue", -1));
	}

	@Test
	public void cameraWithoutZoomSaysSo() {
		MainActivity activity = Launch.start(Environment.MEDIA_MOUNTED).get();
		// This value sticks because DeviceCamera.getParameters fills in zoom values only while
		// max-zoom is absent, and it has already set max-zoom.
		activity.camera.getParameters().set("zoom-supported", "false");
		activity.findViewById(R.id.zoom).performClick();
		assertEquals(0, ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.sbBetVal)).getMax());
		assertEquals("ZOOM No Supported", text(activity, R.id.currentzoomlevel));
		assertEquals(activity.getString(R.string.zoommessage), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void threeDotsOpenThePrivacyPolicy() {
		MainActivity activity = Launch.start(Environment.MEDIA_MOUNTED).get();
		activity.findViewById(R.id.threedotbutton).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = alert.getListView();
		// The menu is expected to hold exactly one entry.
		assertEquals(1, list.getCount());
		assertEquals("Privacy Policy", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText());
		// clickOnItem runs the dialog's item listener, which is expected to start an ACTION_VIEW
		// intent for the policy page.
		shadowOf(alert).clickOnItem(0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://policy.example/privacy", intent.getDataString());
	}

	@Test
	public void backKeyAsksBeforeQuitting() {
		MainActivity activity = Launch.start(Environment.MEDIA_MOUNTED).get();
		pressBack(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// AlertDialog buttons deliver their clicks through a message on the main looper, so the
		// looper is idled before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		pressBack(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backKeyWhileFocusingOrShootingOnlyToasts() throws Exception {
		MainActivity activity = Launch.start(Environment.MEDIA_MOUNTED).get();
		String wait = activity.getString(R.string.finishmessage);
		activity.findViewById(R.id.focus).performClick();
		// While the camera is focusing, back opens no dialog, so pressBack returns null and only
		// the wait toast shows.
		assertNull(pressBack(activity));
		assertEquals(wait, ShadowToast.getTextOfLatestToast());
		// Clearing the toast and then idling runs the posted focus result, so the second back
		// press is checked against the shot alone.
		ShadowToast.reset();
		shadowOf(Looper.getMainLooper()).idle();
		ShotTest.takePicture(activity);
		assertNull(pressBack(activity));
		assertEquals(wait, ShadowToast.getTextOfLatestToast());
		// Waiting for the image lets the shot's worker thread finish before the test ends.
		ShotTest.awaitImage(activity);
	}

	@Test
	public void menuOpensTheMarketOrSaysThereIsNoLink() {
		MainActivity activity = Launch.start(Environment.MEDIA_MOUNTED).get();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// Item ids 1 and 2 are the two entries onCreateOptionsMenu adds: the app's market page and
		// the publisher search.
		assertTrue(activity.onOptionsItemSelected(menu.findItem(1)));
		assertEquals("market://details?id=oops.snipershotcamera", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.onOptionsItemSelected(menu.findItem(2)));
		assertEquals("market://search?q=pub:ExamplePublisher", shadowOf(activity).getNextStartedActivity().getDataString());
		// checkActivities(true) makes startActivity throw when no activity resolves the intent, so
		// this third selection takes the no-link path and only shows a toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue(activity.onOptionsItemSelected(menu.findItem(1)));
		assertEquals(activity.getString(R.string.nolink), ShadowToast.getTextOfLatestToast());
	}

	/** Presses the back key, and returns the quit dialog it opened, if any. */
	private static AlertDialog pressBack(MainActivity activity) {
		// Reset first, so that a null result means this press opened no dialog rather than an
		// older dialog being returned.
		ShadowAlertDialog.reset();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
