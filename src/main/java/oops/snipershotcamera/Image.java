/*
 * Shows one taken picture at full size: onCreate decodes the file whose path arrives in the
 * "filename" extra and puts the bitmap into the picture view.
 */
package oops.snipershotcamera;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

//撮った画像を表示する　ファイル名はextraの"filename"
public class Image extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image);
		ImageView picture = findViewById(R.id.picture);
		picture.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("filename")));
	}
}
