/*
 * Robolectric tests of how the camera screen starts. With storage mounted it opens full screen
 * with the saved zoom, the resolution text, the default overlay as background and every control
 * shown and enabled. With storage unmounted, or with the camera held by another app, it shows the
 * matching error and hides and disables the controls. The static helpers and CONTROLS are shared
 * with the other test classes, and every test starts MainActivity through Launch.start.
 */
package oops.snipershotcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
	/**
	 * The five camera controls that the stopped and ready checks walk; the three-dot button is not
	 * among them, so those checks say nothing about it.
	 */
	static final int[] CONTROLS = { R.id.gogallery, R.id.scene, R.id.zoom, R.id.focus, R.id.shot };

	@After
	public void giveBackTheCamera() {
		// heldElsewhere is static and outlives a test, so it is reset after each one; otherwise a
		// failing test could make later open() calls fail too.
		DeviceCamera.heldElsewhere = false;
	}

	@Test
	public void opensTheCameraScreenWithTheSavedZoom() {
		// Stored before launch so the activity finds the zoom when it starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("SaveSate", Context.MODE_PRIVATE).edit()
				.putInt("zoomvalue", 4).commit();
		MainActivity activity = Launch.start(Environment.MEDIA_MOUNTED).get();

		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals("640 * 480", text(activity, R.id.currentresolution));
		assertEquals(4, activity.camera.getParameters().getZoom());
		assertEquals("ZOOM *4", text(activity, R.id.currentzoomlevel));
		Bitmap background = ((BitmapDrawable) activity.findViewById(R.id.mainlayout).getBackground()).getBitmap();
		// The background is expected to be blue at its centre, where the default overlay is blue;
		// assertNear allows for scaling.
		assertNear(Color.BLUE, background.getPixel(background.getWidth() / 2, background.getHeight() / 2));
		for (int id : new int[] { R.id.gogallery, R.id.scene, R.id.zoom, R.id.focus, R.id.shot, R.id.threedotbutton }) {
			assertTrue(activity.findViewById(id).isShown());
			assertTrue(activity.findViewById(id).isEnabled());
		}
		assertTrue(activity.findViewById(R.id.adView1) instanceof AdView);
		assertTrue(activity.findViewById(R.id.adView1).isShown());
	}

	@Test
	public void tellsWhyTheCameraCannotRun() {
		MainActivity unmounted = Launch.start(Environment.MEDIA_UNMOUNTED).get();
		assertCameraStopped(unmounted, R.string.sdmounterror);
		// Shadow.extract gives the DeviceCamera shadow of the camera that was opened, so its
		// release can be checked once the surface is gone.
		DeviceCamera opened = Shadow.extract(unmounted.camera);
		Launch.hideSurface(unmounted);
		assertTrue(opened.isReleased());

		// With the flag set, DeviceCamera.open throws as Camera.open does when another app holds
		// the camera.
		DeviceCamera.heldElsewhere = true;
		MainActivity held = Launch.start(Environment.MEDIA_MOUNTED).get();
		assertCameraStopped(held, R.string.cameraopenerror);
		// Once the other app lets the camera go, leaving and coming back brings the camera screen up.
		DeviceCamera.heldElsewhere = false;
		// Hiding and then showing runs surfaceDestroyed and surfaceCreated again, so the camera is
		// opened a second time, now with success.
		Launch.hideSurface(held);
		Launch.showSurface(held);
		assertEquals("", text(held, R.id.errormessage));
		assertTrue(((DeviceCamera) Shadow.extract(held.camera)).isPreviewing());
		assertControlsReady(held);
	}

	static void assertControlsReady(MainActivity activity) {
		for (int id : CONTROLS) {
			assertTrue(activity.findViewById(id).isShown());
			assertTrue(activity.findViewById(id).isEnabled());
		}
	}

	private static void assertCameraStopped(MainActivity activity, int message) {
		assertEquals(activity.getString(message), text(activity, R.id.errormessage));
		for (int id : CONTROLS) {
			assertEquals(View.INVISIBLE, activity.findViewById(id).getVisibility());
			assertFalse(activity.findViewById(id).isEnabled());
		}
	}

	static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** JPEG and scaling move a colour a little. */
	static void assertNear(int expected, int actual) {
		// Sum of the absolute red, green and blue differences, with alpha ignored. For example,
		// blue (0, 0, 255) against (10, 5, 240) gives 10 + 5 + 15 = 30, which passes; 40 or more
		// fails.
		int off = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual));
		assertTrue(String.format("expected #%08X, was #%08X", expected, actual), off < 40);
	}
}
