/*
 * Gallery screen that lists the .jpg files of DCIM/SniperCamera on external storage, newest first,
 * as small thumbnails. onCreate lists and sorts the files once and hands the array to an
 * ArrayAdapter, whose getView decodes each row's thumbnail when the row is drawn. A tap starts
 * Image with the chosen file's absolute path in the "filename" extra. The list is fixed when the
 * screen is created, so pictures saved later show only after it is created again.
 */
package oops.snipershotcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

//ギャラリー　撮影した画像を新しい順にサムネイルで並べる
public class ImageViewer extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageviewer);

		File direct = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/DCIM/" + "SniperCamera" + '/');
		// Only the name's ending is checked, and the check is case-sensitive.
		File[] files = direct.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".jpg");
			}
		});
		if (files == null) {// フォルダがなければ空のリスト
			files = new File[0];
		}
		// The arguments are reversed, so files sort by descending modification time; Long.compare
		// gives the sign without subtracting two longs.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});

		ListView list = findViewById(R.id.imagelist);
		list.setAdapter(new ArrayAdapter<File>(this, R.layout.thumbnail, files) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.thumbnail, parent, false);
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Reads every eighth pixel in each direction, so a 640 × 480 photo becomes an 80 ×
				// 60 thumbnail.
				options.inSampleSize = 8;// サムネイルなので小さく読む
				((ImageView) convertView).setImageBitmap(BitmapFactory.decodeFile(
						getItem(position).getAbsolutePath(), options));
				return convertView;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ImageViewer.this, Image.class); // 選んだ画像を表示
				intent.putExtra("filename", ((File) parent.getItemAtPosition(position)).getAbsolutePath());
				startActivity(intent);
			}
		});
	}
}
