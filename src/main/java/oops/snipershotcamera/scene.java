/*
 * Overlay chooser: shows the eight asset images gunshot1.png to gunshot8.png in a grid. A tap
 * stores the tapped position under "shottypenumber" in the "SaveSate" preferences and closes the
 * screen. The stored value is an index from 0 to 7, so the names built here must keep the order
 * the camera screen expects.
 */
package oops.snipershotcamera;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

//撮影モード切り替え　合成する透明画像を選ぶ
public class scene extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene);

		// MainActivityのcompositeImageと同じ並び gunshot1.png ～ gunshot8.png
		String[] compositeImage = new String[8];
		for (int i = 0; i < compositeImage.length; i++) {
			// Positions start at 0 and names at 1, so position 4 is gunshot5.png.
			compositeImage[i] = "gunshot" + (i + 1) + ".png";
		}

		GridView grid = findViewById(R.id.scenegrid);
		grid.setAdapter(new ArrayAdapter<String>(this, R.layout.thumbnail, compositeImage) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.thumbnail, parent, false);
				}
				try {
					InputStream inputStream = getAssets().open(getItem(position));
					((ImageView) convertView).setImageBitmap(BitmapFactory.decodeStream(inputStream));
					inputStream.close();
				} catch (IOException e) {
				}
				return convertView;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// MainActivityはsurfaceCreatedでこの番号を読む
				SharedPreferences pref = getSharedPreferences("SaveSate", MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
				edit.putInt("shottypenumber", position);
				// commit writes synchronously, so the value is stored before finish returns
				// control to the camera screen.
				edit.commit();
				finish();
			}
		});
	}
}
