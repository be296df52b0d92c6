// Stand-in for the phone's camera device, a Robolectric shadow of android.hardware.Camera. Like a
// device it offers zoom, answers autoFocus and takePicture later on the main looper, stops its
// preview for the picture, and hands the JPEG callback a real JPEG frame of the picture size set
// in the parameters. A test may set heldElsewhere, and open() then fails as it does when another
// app holds the camera.
package oops.snipershotcamera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
	static final int PHOTO_COLOUR = Color.rgb(64, 64, 64);
	static final int MAX_ZOOM = 30;
	static boolean heldElsewhere;
	@RealObject
	private Camera device;

	@Implementation
	protected static Camera open() {
		if (heldElsewhere) {
			throw new RuntimeException("Fail to connect to camera service");
		}
		return ShadowCamera.open();
	}

	@Implementation
	@Override
	protected Camera.Parameters getParameters() {
		Camera.Parameters parameters = super.getParameters();
		if (parameters.get("max-zoom") == null) {
			parameters.set("zoom-supported", "true");
			parameters.set("max-zoom", MAX_ZOOM);
		}
		return parameters;
	}

	@Implementation
	@Override
	protected void autoFocus(final Camera.AutoFocusCallback callback) {
		// Always reports success, where a real device can report a failed focus.
		new Handler(Looper.getMainLooper()).post(() -> callback.onAutoFocus(true, device));
	}

	@Implementation
	@Override
	protected void takePicture(final Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			final Camera.PictureCallback jpeg) {
		stopPreview();
		new Handler(Looper.getMainLooper()).post(() -> {
			if (shutter != null) {
				shutter.onShutter();
			}
			Camera.Size size = getParameters().getPictureSize();
			Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
			frame.eraseColor(PHOTO_COLOUR);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), device);
		});
	}
}
