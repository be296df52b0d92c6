/*
 * Robolectric tests of focusing and shooting. Focus disables the controls until DeviceCamera's
 * posted focus result runs. A shot saves a 640 × 480 JPEG with the overlay drawn over the camera
 * frame and opens it in Image. An upright phone gives a turned 480 × 640 picture, and a pause
 * during a shot leaves the preview stopped. takePicture and awaitImage step the main looper and
 * wait for the saving thread, and ControlsTest and GalleryAndSceneTest use them as well.
 */
package oops.snipershotcamera;

import static oops.snipershotcamera.CameraScreenTest.CONTROLS;
import static oops.snipershotcamera.CameraScreenTest.assertControlsReady;
import static oops.snipershotcamera.CameraScreenTest.assertNear;
import static oops.snipershotcamera.CameraScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class ShotTest {
	@Test
	public void focusDisablesTheControlsUntilTheCameraHasFocused() {
		MainActivity activity = Launch.start(Environment.MEDIA_MOUNTED).get();
		activity.findViewById(R.id.focus).performClick();
		for (int id : CONTROLS) {
			assertFalse(activity.findViewById(id).isEnabled());
			assertTrue(activity.findViewById(id).isShown());
		}
		// DeviceCamera posts the focus result to the main looper, so the controls stay disabled
		// until the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		for (int id : CONTROLS) {
			assertTrue(activity.findViewById(id).isEnabled());
		}
		assertTrue(((ShadowCamera) Shadow.extract(activity.camera)).isPreviewing());
	}

	@Test
	public void shotSavesThePhotoWithTheOverlayAndShowsIt() throws Exception {
		MainActivity activity = Launch.start(Environment.MEDIA_MOUNTED).get();
		takePicture(activity);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.shot).getVisibility());
		assertEquals(activity.getString(R.string.waitmessage), text(activity, R.id.waitmessage));
		Intent opened = awaitImage(activity);
		String path = opened.getStringExtra("filename");

		// The file name must be all digits followed by .jpg, inside the fixed picture folder.
		assertTrue(path, path.matches(Environment.getExternalStorageDirectory() + "/DCIM/SniperCamera/\\d+\\.jpg"));
		Bitmap photo = BitmapFactory.decodeFile(path);
		assertEquals(640, photo.getWidth());
		assertEquals(480, photo.getHeight());
		// The centre shows the default overlay's blue while the corner at (10, 10) keeps the
		// frame's grey, so the overlay is drawn over the photo and lets the photo through at that
		// corner.
		assertNear(Color.BLUE, photo.getPixel(320, 240));
		assertNear(DeviceCamera.PHOTO_COLOUR, photo.getPixel(10, 10));
		assertControlsReady(activity);
		assertEquals("", text(activity, R.id.waitmessage));
		assertTrue(((ShadowCamera) Shadow.extract(activity.camera)).isPreviewing());

		Image image = Robolectric.buildActivity(Image.class, opened).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) image.findViewById(R.id.picture)).getDrawable()).getBitmap();
		assertEquals(640, shown.getWidth());
	}

	@Test
	public void shotWithThePhoneUprightIsTurned() throws Exception {
		MainActivity activity = Launch.start(Environment.MEDIA_MOUNTED).get();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// Gravity of about 9.81 along the y axis is what the accelerometer reads with the phone
		// held upright; the saved picture then swaps its width and height to 480 × 640.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 0, SensorManager.GRAVITY_EARTH, 0 }).build());
		takePicture(activity);
		Bitmap photo = BitmapFactory.decodeFile(awaitImage(activity).getStringExtra("filename"));
		assertEquals(480, photo.getWidth());
		assertEquals(640, photo.getHeight());
		// After the turn, the centre of the picture is at (240, 320).
		assertNear(Color.BLUE, photo.getPixel(240, 320));
	}

	@Test
	public void pausedDuringAShotTheHandlerLeavesThePreviewStopped() throws Exception {
		ActivityController<MainActivity> controller = Launch.start(Environment.MEDIA_MOUNTED);
		takePicture(controller.get());
		// The pause falls after the shot has started and before its result comes back; once saving
		// ends, the preview must not be started again.
		controller.pause();
		awaitImage(controller.get());
		assertFalse(((ShadowCamera) Shadow.extract(controller.get().camera)).isPreviewing());
	}

	/** Clicks the shot control and runs the main looper until the picture is taken and the wait text shows. */
	static void takePicture(MainActivity activity) {
		activity.findViewById(R.id.shot).performClick();
		// Runs tasks one at a time, so the loop stops while the wait text is still shown, before
		// later posted work can clear it; ten tasks bound the loop if the text never appears.
		for (int i = 0; i < 10 && text(activity, R.id.waitmessage).isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	/** Waits for the worker thread to save the shot, and returns the intent that opens Image on it. */
	static Intent awaitImage(MainActivity activity) throws InterruptedException {
		// Up to 500 rounds 20 ms apart, about ten seconds, idling the main looper each round so
		// the result the worker thread posted gets handled; peek leaves the intent in place for a
		// later read.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(activity).peekNextStartedActivity();
			if (intent != null) {
				assertEquals(Image.class.getName(), intent.getComponent().getClassName());
				return intent;
			}
			Thread.sleep(20);
		}
		fail("the shot never came back");
		return null;
	}
}
