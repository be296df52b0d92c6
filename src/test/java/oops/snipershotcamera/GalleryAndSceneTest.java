/*
 * Robolectric tests of the gallery and the overlay chooser, both reached from the camera screen.
 * The gallery tests write JPEG files with chosen modification times into DCIM/SniperCamera and
 * check the order, the filtering, the thumbnail size and the intent that opens Image. The chooser
 * test picks the fifth overlay and follows it through the stored preference and the background
 * after the surface comes back, and on into the next saved photo.
 */
package oops.snipershotcamera;

import static oops.snipershotcamera.CameraScreenTest.assertNear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GalleryAndSceneTest {
	@Test
	public void galleryListsThePicturesNewestFirst() throws Exception {
		MainActivity activity = Launch.start(Environment.MEDIA_MOUNTED).get();
		File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/SniperCamera");
		// The names run against the times: 1000.jpg is the older file, so the order must come from
		// lastModified and not from the names.
		File older = picture(new File(folder, "1000.jpg"), 1000000L);
		File newer = picture(new File(folder, "900.jpg"), 2000000L);
		// A file that is not a .jpg must not be listed, so the count stays at 2.
		new File(folder, "notes.txt").createNewFile();

		ImageViewer viewer = gallery(activity);
		ListView list = viewer.findViewById(R.id.imagelist);
		assertEquals(2, list.getCount());
		assertEquals(newer, list.getItemAtPosition(0));
		assertEquals(older, list.getItemAtPosition(1));
		ImageView thumbnail = (ImageView) list.getAdapter().getView(0, null, list);
		// A 640-pixel-wide picture read with inSampleSize 8 gives a thumbnail 80 pixels wide.
		assertEquals(80, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

		// Position 1 is the older picture, and its path must reach Image in the filename extra.
		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Image.class.getName(), intent.getComponent().getClassName());
		assertEquals(older.getAbsolutePath(), intent.getStringExtra("filename"));
	}

	@Test
	public void galleryOfAnEmptyOrMissingFolderIsEmpty() {
		// Built without Launch.start, so the picture folder does not exist and listFiles gives
		// null; the second case has storage set up but no pictures yet.
		ImageViewer missing = Robolectric.buildActivity(ImageViewer.class).setup().get();
		assertEquals(0, ((ListView) missing.findViewById(R.id.imagelist)).getCount());
		ImageViewer empty = gallery(Launch.start(Environment.MEDIA_MOUNTED).get());
		assertEquals(0, ((ListView) empty.findViewById(R.id.imagelist)).getCount());
	}

	@Test
	public void chosenOverlayIsTheBackgroundAndTheNextShot() throws Exception {
		ActivityController<MainActivity> controller = Launch.start(Environment.MEDIA_MOUNTED);
		MainActivity activity = controller.get();
		activity.findViewById(R.id.scene).performClick();
		scene chooser = Robolectric.buildActivity(scene.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		GridView grid = chooser.findViewById(R.id.scenegrid);
		assertEquals(8, grid.getCount());
		// Position 4 is gunshot5.png, and its centre is expected to be magenta.
		Bitmap fifth = ((BitmapDrawable) ((ImageView) grid.getAdapter().getView(4, null, grid)).getDrawable()).getBitmap();
		assertNear(Color.MAGENTA, fifth.getPixel(fifth.getWidth() / 2, fifth.getHeight() / 2));

		grid.performItemClick(null, 4, 4);
		assertTrue(chooser.isFinishing());
		assertEquals(4, activity.getSharedPreferences("SaveSate", Context.MODE_PRIVATE).getInt("shottypenumber", -1));

		// Pausing, stopping, hiding the surface, restarting and showing it again acts out leaving
		// the screen and coming back, so the new overlay choice is picked up.
		controller.pause().stop();
		Launch.hideSurface(activity);
		controller.restart().resume();
		Launch.showSurface(activity);
		Bitmap background = ((BitmapDrawable) activity.findViewById(R.id.mainlayout).getBackground()).getBitmap();
		assertNear(Color.MAGENTA, background.getPixel(background.getWidth() / 2, background.getHeight() / 2));
		ShotTest.takePicture(activity);
		Bitmap photo = BitmapFactory.decodeFile(ShotTest.awaitImage(activity).getStringExtra("filename"));
		// The centre of the saved photo comes from the overlay, since DeviceCamera's frame is
		// plain grey.
		assertNear(Color.MAGENTA, photo.getPixel(320, 240));
	}

	private static ImageViewer gallery(MainActivity activity) {
		activity.findViewById(R.id.gogallery).performClick();
		return Robolectric.buildActivity(ImageViewer.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	/**
	 * Writes a blank 640 × 480 JPEG and sets its modification time, so that the test decides the
	 * gallery's order.
	 */
	private static File picture(File file, long modified) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		file.setLastModified(modified);
		return file;
	}
}
