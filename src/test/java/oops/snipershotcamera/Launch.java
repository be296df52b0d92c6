/*
 * Test host setup used by every test class. start prepares storage, a DCIM folder, an
 * accelerometer and a fake media store, launches MainActivity as the home screen would, and then
 * raises its surface. showSurface and hideSurface call the surface callbacks that a real
 * SurfaceView would call. The camera test uses start, prints the texts of the shown views and
 * saves an image of the screen as a PNG under target.
 */
package oops.snipershotcamera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The start: does the host's part and no more, as a phone's system would, then shows the camera
 * screen. Run it with {@code mvn -B test -Dtest=Launch}; the tests share its host part.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	/** Storage in the given state with the DCIM folder a phone has, an accelerometer, the media store, and MainActivity launched with its surface shown. */
	static ActivityController<MainActivity> start(String storageState) {
		// Set before launch so that MainActivity sees this state; MEDIA_UNMOUNTED leads to the
		// storage error.
		ShadowEnvironment.setExternalStorageState(storageState);
		// Only DCIM is made here, as on a phone; the folder the pictures go into is not.
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		Context context = RuntimeEnvironment.getApplication();
		// With an accelerometer added, getDefaultSensor finds one, which ShotTest uses to send an
		// upright reading.
		shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// MediaStoreProvider is registered under the media store's authority, so what the app
		// inserts and writes through MediaStore lands in real files.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		showSurface(controller.get());
		return controller;
	}

	/** The surface is created and sized, as when the screen comes up. */
	static void showSurface(MainActivity activity) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.cameraView).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			// Each registered callback gets surfaceChanged right after surfaceCreated, with a 1080
			// × 1920 size, the order a real SurfaceView uses.
			callback.surfaceChanged(holder, PixelFormat.OPAQUE, 1080, 1920);
		}
		// Runs whatever the callbacks posted to the main looper before the caller looks at the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The surface goes, as when the screen is left. */
	static void hideSurface(MainActivity activity) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.cameraView).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
	}

	@Test
	public void camera() throws Exception {
		MainActivity activity = start(Environment.MEDIA_MOUNTED).get();
		View root = activity.getWindow().getDecorView();
		print(root);
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		File png = new File("target/camera-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved as " + png.getAbsolutePath());
	}

	private static void print(View view) {
		// Walks the view tree depth first and prints only leaf views that are shown and have an
		// id, with their text for TextViews and a mark when disabled.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		} else if (view.getId() != View.NO_ID && view.isShown()) {
			String name = view.getResources().getResourceEntryName(view.getId());
			System.out.println(name + (view instanceof TextView ? ": " + ((TextView) view).getText() : "")
					+ (view.isEnabled() ? "" : " (disabled)"));
		}
	}
}
