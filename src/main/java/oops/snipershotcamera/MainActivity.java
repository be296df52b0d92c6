/*
 * Runs a full-screen camera screen that previews through a SurfaceView, takes a picture after
 * autofocus, lays one of eight PNG overlays from the assets over it, and saves the result as a
 * JPEG through MediaStore. The surface callbacks own the camera: surfaceCreated opens it, picks a
 * picture size and restores zoom and overlay choice from the "SaveSate" preferences;
 * surfaceChanged starts the preview or shows an error; surfaceDestroyed saves zoom and releases
 * it. A shot runs from the shot button to autoFocus, then mAutoFocus, takeShot and onPictureTaken,
 * then a worker thread that composites and saves, then the main-thread handler, which restores the
 * controls and opens the Image screen. The flags mNotShooting, mNotFocusing and isOnPause are
 * shared by these steps, onPause and the back key handler.
 */
package oops.snipershotcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.hardware.SensorManager;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Because the activity is its own PictureCallback, camera.takePicture(shutterCallback, null, this)
 * delivers the JPEG bytes to onPictureTaken.
 */
public class MainActivity extends Activity implements OnClickListener,
		SurfaceHolder.Callback, PictureCallback {
	/**
	 * Orientation buckets written by the listener in surfaceCreated and read by the save thread to
	 * pick a rotation; the numbers are only labels.
	 */
	private static final int ORIENTATION_PORTRAIT_NORMAL = 1;
	private static final int ORIENTATION_PORTRAIT_INVERTED = 2;
	private static final int ORIENTATION_LANDSCAPE_NORMAL = 3;
	private static final int ORIENTATION_LANDSCAPE_INVERTED = 4;
	Camera camera;
	SurfaceView cameraView;
	SurfaceHolder surfaceHolder;
	String imgPath;
	/**
	 * 1 means Camera.open threw and 2 means external storage is not mounted; surfaceChanged picks
	 * the message from it, and when both happen 2 wins because it is assigned later.
	 */
	int errorType;
	private TextView errorMessage;
	private TextView waitMessage;
	private ImageView gogallery;
	/**
	 * Picture size chosen by checkSupportedPictureSizeAtPreviewSize; the save thread also scales
	 * the overlay to it, with width and height swapped.
	 */
	private int resolutionWidth;
	private int resolutionHeight;
	/**
	 * Degrees the photo is turned before compositing; written on the save thread and kept from one
	 * shot to the next.
	 */
	private int rotation = 0;
	private TextView currentResolution;
	private TextView currentZoomLevel;
	private LinearLayout layout;
	private ImageView shot;
	private ImageView focus;
	private ImageView zoom;
	Parameters parameters;
	/**
	 * Zoom index from 0 up to getMaxZoom, loaded from preferences in surfaceCreated and written
	 * back in surfaceDestroyed.
	 */
	private int zoomValue;
	/**
	 * Set by onPause when the activity is paused mid-shot, so takeShot and the handler skip
	 * capture or preview restart; both clear it afterwards.
	 */
	private boolean isOnPause ;
	boolean errorCheck = false; // カメラエラーチェックフラグ
	private OrientationEventListener mOrientationEventListener;
	private int mOrientation = -1;
	private boolean mNotShooting = true;// 撮影処理中はfalse
	private boolean mNotFocusing = true;// フォーカス中はfalse
	/**
	 * Index into compositeImage, read from preferences with default 2, so it must stay between 0
	 * and 7.
	 */
	private int shottypeNumber;
	private String[] compositeImage;
	private ImageView scene;
	/**
	 * Decides whether the autofocus callback ends by restarting preview or by taking the picture.
	 */
	private boolean isFocusOnly;
	private AdView adView;

//フォーカス待ち受け リスナー
	Camera.AutoFocusCallback mAutoFocus = new Camera.AutoFocusCallback() {
		// Serves both the focus and the shot buttons; the success flag is not read, so the shot
		// branch proceeds whatever focus reports. The focus-only branch must re-enable the
		// controls because the focus button disabled them.
		public void onAutoFocus(boolean success, Camera camera) {
			if (isFocusOnly) {
				camera.startPreview();
				gogallery.setEnabled(true);
				focus.setEnabled(true);
				shot.setEnabled(true);
				zoom.setEnabled(true);
				scene.setEnabled(true);
			} else {
				takeShot();
			}
			// Cleared in both branches; in the shot branch mNotShooting stays false until the save
			// thread's message reaches the handler.
			mNotFocusing = true;
		}
	};
	// シャッター音用
	private final ShutterCallback shutterCallback = new ShutterCallback() {
		// One sound object is created with the callback and reused for every shutter event.
		MediaActionSound sound = new MediaActionSound();
		public void onShutter() {
			sound.play(MediaActionSound.SHUTTER_CLICK);// シャッター音を鳴らす
		}
	};
	// メインスレッドへのメッセージハンドラ　Bitmapを生成したのちの処理
	private Handler handler = new Handler() {
		// The handler is built on the main thread while the activity is constructed, so
		// handleMessage runs on the UI thread even though the save thread sends the message.
		@Override
		public void handleMessage(Message msg) {
			mNotShooting = true; // flag戻す
			if (!isOnPause) { // 撮影中に最小化された場合はプレビューを再開しない
				camera.startPreview();
			}
			isOnPause = false;
			gogallery.setEnabled(true);
			focus.setEnabled(true);
			shot.setEnabled(true);
			zoom.setEnabled(true);
			scene.setEnabled(true);

			gogallery.setVisibility(View.VISIBLE);
			focus.setVisibility(View.VISIBLE);
			shot.setVisibility(View.VISIBLE);
			zoom.setVisibility(View.VISIBLE);
			scene.setVisibility(View.VISIBLE);
			waitMessage.setBackgroundColor(Color.TRANSPARENT);
			waitMessage.setText("");
			// The save thread leaves imgPath null when the composite could not be made or written;
			// the Image screen is opened only with a real path, using request code 1.
			Intent intent = new Intent(MainActivity.this, Image.class); // 撮った画像を表示
			intent.putExtra("filename", imgPath);
			if (imgPath != null) {
				startActivityForResult(intent, 1);
			} else {// 保存できなかった時
				Toast.makeText(MainActivity.this, getString(R.string.saveerror), Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Needs the content view already set so adView1 can be found; assigning adView here is what
	 * the lifecycle methods check for null before pausing, resuming or destroying it.
	 */
	void comeOnAdmob(){
		//admob
				adView = findViewById(R.id.adView1);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
	}
//初期化
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = getWindow();
		// The no-title feature has to be requested before any content is set on the window, which
		// is why it precedes setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		win.setContentView(R.layout.main);

		// レイアウトの登録
		final LinearLayout linear = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.mainover, null);
		LinearLayout.LayoutParams paramlinear = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// The mainover layout is added over the main layout, so the buttons sit on top of the
		// camera preview.
		win.addContentView(linear, paramlinear);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 常に画面ON

		cameraView = findViewById(R.id.CameraView);
		surfaceHolder = cameraView.getHolder();
		// Push-buffer surfaces are the type the legacy Camera preview expects on older platform
		// versions.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(this);

		cameraView.setFocusable(true);
		cameraView.setFocusableInTouchMode(true);
		cameraView.setClickable(true);
		// The activity's onClick has an empty body, so taps on the preview are consumed without
		// effect.
		cameraView.setOnClickListener(this);

		// Overlay assets chosen by shottypeNumber, both for the on-screen layer in surfaceCreated
		// and for the saved composite.
		compositeImage = new String[] { "gunshot1.png", "gunshot2.png",
				"gunshot3.png", "gunshot4.png", "gunshot5.png", "gunshot6.png",
				"gunshot7.png", "gunshot8.png", };

		layout = findViewById(R.id.mainlayout);
		currentResolution = findViewById(R.id.currentresolution);
		currentZoomLevel = findViewById(R.id.currentzoomlevel);

		gogallery = findViewById(R.id.gogallery);
		gogallery.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				Intent intent = new Intent(MainActivity.this, ImageViewer.class); // ギャラリー
				startActivity(intent);
			}
		});
		scene = findViewById(R.id.scene);
		scene.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				// Opens the scene screen; the overlay index is read from preferences again the
				// next time the surface is created.
				Intent intent = new Intent(MainActivity.this, scene.class); // 撮影モード切り替え
				startActivity(intent);

			}
		});

		zoom = findViewById(R.id.zoom);
		zoom.setImageResource(R.drawable.zoom);
		zoom.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				showZoomControl();// ズームダイアログ表示
			}
		});
		shot = findViewById(R.id.shot);
		shot.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				// All controls are disabled and hidden for the whole capture; they come back in
				// the handler, or in takeShot when the activity was paused meanwhile.
				gogallery.setEnabled(false);
				focus.setEnabled(false);
				shot.setEnabled(false);
				zoom.setEnabled(false);
				scene.setEnabled(false);

				gogallery.setVisibility(View.INVISIBLE);
				focus.setVisibility(View.INVISIBLE);
				shot.setVisibility(View.INVISIBLE);
				zoom.setVisibility(View.INVISIBLE);
				scene.setVisibility(View.INVISIBLE);
				
				isFocusOnly=false;
				// The picture is taken later from mAutoFocus; from here until the handler or
				// onPause resets it, mNotShooting keeps the back key from quitting.
				camera.autoFocus(mAutoFocus);
				mNotShooting = false;
			}
		});
		focus = findViewById(R.id.focus);
		focus.setImageResource(R.drawable.focus);
		focus.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				gogallery.setEnabled(false);
				focus.setEnabled(false);
				shot.setEnabled(false);
				zoom.setEnabled(false);
				scene.setEnabled(false);
				
				// Focus-only mode disables the controls but leaves them visible; mAutoFocus
				// re-enables them.
				isFocusOnly =true;
				camera.autoFocus(mAutoFocus);
				mNotFocusing = false;
			}
		});
		errorMessage = findViewById(R.id.errormessage);// screenのエラーメッセージ
		waitMessage = findViewById(R.id.waitmessage);// screenの待機メッセージ
		// ディレクトリの作成 なければ
		File direct = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/DCIM/" + "SniperCamera" + '/');

		// mkdir creates only the last level, so the SniperCamera folder is made only when DCIM
		// already exists; the save thread writes its files here.
		if (!direct.exists()) {
			direct.mkdir();
		}

		// The three-dot menu has this single entry.
		final String[] items = new String[] { "Privacy Policy" };

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.list_row, items) {
			// One holder field shared across getView calls; it is overwritten on every call before
			// use.
			ViewHolder holder;

			class ViewHolder {
				TextView title;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final LayoutInflater inflater = (LayoutInflater) getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A recycled row keeps its holder in the tag, so the title view is looked up only
				// once per inflated row.
				if (convertView == null) {

					convertView = inflater.inflate(R.layout.list_row2, null);

					holder = new ViewHolder();
					holder.title = convertView
							.findViewById(R.id.title);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.title.setText(items[position]);

				return convertView;
			}
		};
		// The three-dot button shows the menu as a centered dialog; picking the entry opens the
		// privacy policy page in a browser and dismisses the dialog.
		ImageView threedotbutton = findViewById(R.id.threedotbutton);
		threedotbutton
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(android.view.View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MainActivity.this);
						builder.setAdapter(adapter,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int item) {
										//プライバシーポリシーを開く
								        String url = "https://policy.example/privacy";
								        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
								        startActivity(intent);
										dialog.dismiss();
									}
								});
						AlertDialog alert = builder.create();
						alert.getWindow().setGravity(Gravity.CENTER);
						alert.setCanceledOnTouchOutside(true);
						alert.show();

					}
				});
		// Ads load last, after every view the activity uses has been found.
		comeOnAdmob();
	}

//ズーム操作画面
	void showZoomControl() {
		
		// Builds a fullscreen, undimmed dialog whose seek bar controls zoomValue directly; it
		// relies on parameters having been filled by surfaceCreated.
		final Dialog zoomdialog = new Dialog(MainActivity.this);
		zoomdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		zoomdialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// ステータスバー消す
		zoomdialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		zoomdialog.getWindow().setGravity(Gravity.BOTTOM);
		zoomdialog.setContentView(R.layout.zoomdialog);
		zoomdialog.setCanceledOnTouchOutside(true);
		zoomdialog.setCancelable(true);
				int displayWidth = ((WindowManager) MainActivity.this
						.getSystemService(Context.WINDOW_SERVICE)) .getDefaultDisplay().getWidth();
				LayoutParams params = zoomdialog.getWindow().getAttributes();
				// The dialog takes 85 percent of the display width, for example 918 pixels on a
				// 1080-pixel-wide screen.
				params.width = (int) (displayWidth * 0.85);
				zoomdialog.getWindow().setAttributes(params);
				SeekBar sbBetVal = zoomdialog.findViewById(R.id.sbBetVal);
				if (parameters.isZoomSupported()) {
					// The seek bar range matches the camera's zoom steps, so progress is used as
					// the zoom index without conversion.
					sbBetVal.setMax(parameters.getMaxZoom());//ズーム最大値設定
					sbBetVal.setProgress(zoomValue);//今の状態反映
					currentZoomLevel.setText("ZOOM *" + zoomValue);
				} else {//ズームできないなら操作できなくする
					// A zero maximum pins the bar at 0, so dragging cannot produce a zoom value.
					sbBetVal.setMax(0);
					sbBetVal.setProgress(0);
					currentZoomLevel.setText("ZOOM No Supported");
					Context context = getApplicationContext();
					int duration = Toast.LENGTH_LONG;
					Toast toast = Toast.makeText(context,
							getString(R.string.zoommessage), duration);
					toast.show();
				}
				sbBetVal.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						seekBar.setProgress(seekBar.getProgress());
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser) {
						// Every change is applied to the camera at once, not only when the finger
						// lifts.
						zoomValue = progress;
						SetZoomCamera();//ズームの反映
						currentZoomLevel.setText("ZOOM *" + zoomValue);
					}
				});
				// This later gravity replaces the BOTTOM set above, so the dialog is shown
				// centered.
				zoomdialog.getWindow().setGravity(Gravity.CENTER);
				zoomdialog.show();
	}

	void SetZoomCamera() {//カメラに反映するメソッド
		
		// Writes into the shared parameters object and re-sends all of it, including the picture
		// size; nothing happens when zoom is unsupported.
		if (parameters.isZoomSupported()) {
			parameters.setZoom(zoomValue);
			camera.setParameters(parameters);
		}
	}

	
	//onClick　処理なし
	@Override
	public void onClick(View v) {

	}
//Cameraで撮影し保存する
	public void takeShot() {//camera.takePicture(shutterCallback, null, this)で行う
		// When onPause ran during autofocus, no picture is taken and the controls hidden by the
		// shot button are restored here instead.
		if (!isOnPause) {//最小化している状態では動作しない
			camera.takePicture(shutterCallback, null, this);
		} else {// 最小化で
			gogallery.setEnabled(true);
			focus.setEnabled(true);
			shot.setEnabled(true);
			zoom.setEnabled(true);
			scene.setEnabled(true);
			gogallery.setVisibility(View.VISIBLE);
			focus.setVisibility(View.VISIBLE);
			shot.setVisibility(View.VISIBLE);
			zoom.setVisibility(View.VISIBLE);
			scene.setVisibility(View.VISIBLE);
			waitMessage.setBackgroundColor(Color.TRANSPARENT);
			waitMessage.setText("");
		}
		// Cleared on both paths so the next shot behaves normally.
		isOnPause = false;
	}
	
//ここから画像作成処理用スレッド
	void createThreadAndSave(final byte[] data, final Camera camera) {
		// Decoding, compositing and saving run off the UI thread; the result is reported only
		// through handler.sendEmptyMessage, which always runs at the end.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
//端末の置き方で画像の回転方向を決める
				switch (mOrientation) {
				// mOrientation starts at -1 and no case matches that, so rotation keeps its last
				// value (0 before the first shot).
				case ORIENTATION_PORTRAIT_NORMAL:
					rotation = 90;
					break;
				case ORIENTATION_PORTRAIT_INVERTED:
					rotation = 270;
					break;
				case ORIENTATION_LANDSCAPE_NORMAL:
					rotation = 0;
					break;
				case ORIENTATION_LANDSCAPE_INVERTED:
					rotation = 180;
					break;
				}
//画像のバイナリデータをBitmapに変換
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 uses two bytes per pixel, and the composite copies this bitmap's config, so
			// the saved image is RGB_565 as well.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inSampleSize = 1;
			options.inDither = false;
			options.inPurgeable = false;
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,options);
//　Bitmapを回転
			bitmap = rotate(bitmap, rotation);
//透明画像の取得
				BitmapFactory.Options options2 = new BitmapFactory.Options();
				options2.inPreferredConfig = Bitmap.Config.RGB_565;
				options2.inSampleSize = 1;
				options2.inDither = false;
				options2.inPurgeable = false;
				AssetManager assetManager2 = getApplicationContext().getAssets();
				InputStream inputStream2 = null;
				try {
					// The overlay currently selected by shottypeNumber is loaded again at full
					// size for compositing.
					inputStream2 = assetManager2.open(compositeImage[shottypeNumber]);
				} catch (IOException e) {
				}
				Bitmap temp = BitmapFactory.decodeStream(inputStream2, null,options2);
				try {
					inputStream2.close();
				} catch (IOException e) {}
				// Width and height are passed swapped, so a 1600 by 1200 picture size gives a 1200
				// by 1600 overlay before it is turned. The scaling call can hand back the same
				// bitmap, which is why it is recycled only when a new one came back.
				Bitmap temp2 = Bitmap.createScaledBitmap(temp, resolutionHeight,resolutionWidth, true);// リサイズ
				if (temp != temp2) {
					temp.recycle();
				}
				// The overlay turn is always the photo turn plus 270, modulo 360: 0→270, 90→0,
				// 180→90, 270→180. Any other rotation value leaves it at 0.
				int compositeBitmapRotation = 0;
				if (rotation == 0) {
					compositeBitmapRotation = 270;
				} else if (rotation == 90) {
					compositeBitmapRotation = 0;
				} else if (rotation == 180) {
					compositeBitmapRotation = 90;
				} else if (rotation == 270) {
					compositeBitmapRotation = 180;
				}
//作成した画像を回転　
				Bitmap sizingBmp = rotate(temp2, compositeBitmapRotation);
//　2枚の画像を合成
			boolean errorOccur = false;//メモリ容量オーバーフラグ
			Bitmap drawingBitmap = null;//合成結果
			try {
				// The canvas takes the rotated photo's size and the overlay is drawn at the
				// origin. Example: a 1600 by 1200 photo at rotation 0 stays 1600 by 1200, and the
				// 1200 by 1600 overlay turned 270 becomes 1600 by 1200; at rotation 90 the photo
				// becomes 1200 by 1600 and the overlay stays 1200 by 1600.
				drawingBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap .getHeight(), bitmap.getConfig());
				Canvas canvas = new Canvas(drawingBitmap);
				Paint paint = new Paint();
					canvas.drawBitmap(bitmap, 0, 0, paint);
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
					canvas.drawBitmap(sizingBmp, 0, 0, paint);
					} catch (java.lang.OutOfMemoryError e) {
					errorOccur = true;
					}
					
			// On OutOfMemoryError or a failed write nothing is saved and imgPath is cleared. The
			// message below is still sent, so the UI is restored either way.
			if (errorOccur) {
				imgPath = null;
				bitmap.recycle();
				temp2.recycle();
				sizingBmp.recycle();
			}else{
//ここからメディアストアに名前をつけて保存
					long currentTimeMillisTemp = System.currentTimeMillis();
					// The file name is the current time in milliseconds plus ".jpg", also used as
					// the title and the date-taken value.
					String filename = String.valueOf(currentTimeMillisTemp) + ".jpg";
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.TITLE,filename);
					values.put(MediaStore.Images.ImageColumns.DATE_TAKEN,currentTimeMillisTemp);
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					String dataPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/" + "SniperCamera" + '/' + filename;
					// imgPath is set before the write and cleared again if opening or writing the
					// stream throws.
					imgPath = dataPath;
					values.put(MediaStore.Images.ImageColumns.DATA, dataPath);
					// The MediaStore row is inserted first, with DATA pointing at the path in the
					// SniperCamera folder; the JPEG is then written through the returned URI.
					Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					OutputStream outstream;
					try {
						outstream = getContentResolver().openOutputStream(uri);
						// Quality 100 is the highest JPEG setting.
						drawingBitmap.compress(Bitmap.CompressFormat.JPEG, 100,outstream);
						outstream.flush();
						outstream.close();
					} catch (FileNotFoundException e) {
						imgPath = null;
					} catch (IOException e) {
						imgPath = null;
					}
					// All four bitmaps are recycled only after the JPEG has been written.
					drawingBitmap.recycle();
					bitmap.recycle();
					temp2.recycle();
					sizingBmp.recycle();
				}
				// mNotShooting is set back by the handler on the main thread, so the back key stays
				// blocked until the whole save has finished and onPause sees the flag in order.
				handler.sendEmptyMessage(0);//ここで画像作成処理が終わる
			}
		});
		thread.start();
	}
//撮影画像のデータのとれる処理　ダイアログの準備を行う
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// The orange banner stays up while the worker thread runs; the handler clears it.
		waitMessage.setBackgroundColor(Color.parseColor("#FF4500"));
		waitMessage.setText(getString(R.string.waitmessage));
		createThreadAndSave(data, camera);

	}

//画像の回転
	public Bitmap rotate(Bitmap bitmap, int rotation) {
		// A zero angle or a null bitmap comes back unchanged.
		if (rotation == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		// Rotation is about the centre, and createBitmap with a matrix returns the rotated bounds,
		// so 90 or 270 swaps width and height.
		matrix.setRotate(rotation, (float) bitmap.getWidth() / 2,
				(float) bitmap.getHeight() / 2);
		Bitmap converted = null;
		try {
			converted = Bitmap
					.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
							bitmap.getHeight(), matrix, true);//ここでcreateBitmapしているので使用後はメモリクリアの必要あり
			// On success the input is recycled and the new bitmap returned, so callers must use
			// only the returned reference; on OutOfMemoryError the unrotated input is returned.
			if (bitmap != converted) {
				bitmap.recycle();
				bitmap = converted;
			}
		} catch (java.lang.OutOfMemoryError e) {
		}

		return bitmap;
	}

//画像サイズの設定
	public void setPictureSize(int w, int h) {
		// The size goes into the shared parameters and every stored setting is applied in one
		// call.
		parameters.setPictureSize(w, h);
		camera.setParameters(parameters);
	}

//プレビュー開始　エラー時はメッセージ表示
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

		// Relies on surfaceCreated having run first to set errorCheck and errorType; the controls
		// stay hidden so no button can reach a camera that failed to open.
		if (errorCheck) {//エラー発生時
			gogallery.setEnabled(false);
			focus.setEnabled(false);
			shot.setEnabled(false);
			zoom.setEnabled(false);
			scene.setEnabled(false);
			gogallery.setVisibility(View.INVISIBLE);
			focus.setVisibility(View.INVISIBLE);
			shot.setVisibility(View.INVISIBLE);
			zoom.setVisibility(View.INVISIBLE);
			scene.setVisibility(View.INVISIBLE);
			if (errorType == 1) {
				errorMessage.setText(getString(R.string.cameraopenerror));
			} else if (errorType == 2) {
				errorMessage.setText(getString(R.string.sdmounterror));
			}

		} else {// 前回のエラー表示を戻す
			for (View control : new View[] { gogallery, focus, shot, zoom, scene }) {
				control.setEnabled(true);
				control.setVisibility(View.VISIBLE);
			}
			errorMessage.setText("");
			// Preview is started here rather than in surfaceCreated, so it restarts on every
			// surface change.
			camera.startPreview();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
//端末の置き方を判断する　画像合成の部分でrotationを決めるのに使用
		if (mOrientationEventListener == null) {
			mOrientationEventListener = new OrientationEventListener(this,SensorManager.SENSOR_DELAY_NORMAL) {
				@Override
				public void onOrientationChanged(int orientation) {
					int lastOrientation = mOrientation;
					// Buckets: 315 to 44 gives portrait normal, 225 to 314 landscape normal, 135
					// to 224 portrait inverted, 45 to 134 landscape inverted. Example: 300 becomes
					// landscape normal, which gives rotation 0 on save. The unknown value -1 is
					// below 45, so it counts as portrait normal.
					if (orientation >= (360 - 45) || orientation < 45) {
						if (mOrientation != ORIENTATION_PORTRAIT_NORMAL) {
							mOrientation = ORIENTATION_PORTRAIT_NORMAL;
						}
					} else if (orientation >= (180 + 45)
							&& orientation < (360 - 45)) {
						if (mOrientation != ORIENTATION_LANDSCAPE_NORMAL) {
							mOrientation = ORIENTATION_LANDSCAPE_NORMAL;
						}
					} else if (orientation >= (90 + 45)
							&& orientation < (180 + 45)) {
						if (mOrientation != ORIENTATION_PORTRAIT_INVERTED) {
							mOrientation = ORIENTATION_PORTRAIT_INVERTED;
						}
					} else {
						if (mOrientation != ORIENTATION_LANDSCAPE_INVERTED) {
							mOrientation = ORIENTATION_LANDSCAPE_INVERTED;
						}
					}
					if (lastOrientation != mOrientation) {
						changeRotation(mOrientation, lastOrientation);
					}
				}
			};
		}
		if (mOrientationEventListener.canDetectOrientation()) {
			mOrientationEventListener.enable();
		}
//カメラオープンのエラーチェック
		errorCheck = false;
		try {
			camera = Camera.open();
		} catch (Exception e) {
			errorCheck = true;
			errorType = 1;
		}
		// Storage is checked even after the camera failed to open, which is why errorType 2
		// overrides 1.
		boolean isSDmount = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		
		if (!isSDmount) {
			errorCheck = true;
			errorType = 2;
		}
		
		if (!errorCheck) {//エラーが出ない時
			try {
				camera.setPreviewDisplay(holder);
				parameters = camera.getParameters();//カメラの設定を作る
				// The supported-size list is filtered in place by the next call.
				List<Size> ListPictureSize = parameters .getSupportedPictureSizes();// 使用できる画像サイズを一時格納
				checkSupportedPictureSizeAtPreviewSize(ListPictureSize);// プレビューと同じアスペクト比かチェック
				
//初期値の読み込み
				SharedPreferences pref = getSharedPreferences("SaveSate", MODE_PRIVATE);
				zoomValue = pref.getInt("zoomvalue", 0);
				shottypeNumber =pref.getInt("shottypenumber", 2);
				
//現在選択された透明画像のロード
//ボタン等のUIとは別レイヤーの背景として貼る
				AssetManager assetManager = getApplicationContext().getAssets();
				InputStream inputStream = null;
				try {
					inputStream = assetManager.open(compositeImage[shottypeNumber]);
				} catch (IOException e) {
				}
				BitmapFactory.Options options2 = new BitmapFactory.Options();
				// ARGB_4444 keeps the overlay's transparency for the on-screen layer, at half the
				// memory of full ARGB.
				options2.inPreferredConfig = Bitmap.Config.ARGB_4444;
				options2.inSampleSize = 1;
				options2.inDither = false;
				options2.inPurgeable = true;
				Bitmap temp = BitmapFactory.decodeStream(inputStream, null,options2);
				try {inputStream.close();} catch (IOException e) {}
				Drawable drawable = new BitmapDrawable(temp);
				// The overlay becomes the background of the main layout, a layer separate from the
				// buttons.
				layout.setBackgroundDrawable(drawable);
//カメラに反映させる
				SetZoomCamera();
				currentZoomLevel.setText("ZOOM *" + zoomValue);//ボタンに表示させる

				// Uses the size chosen during filtering; the resolution label shows the same
				// values.
				parameters.setPictureSize(resolutionWidth, resolutionHeight);
				currentResolution.setText(String.valueOf(resolutionWidth) + " * "+ String.valueOf(resolutionHeight));
				
				// In portrait the preview is turned 90 degrees to display upright; saved photos
				// are turned separately from mOrientation.
				if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
					camera.setDisplayOrientation(90);
				}
				// The picture size, zoom and other settings all reach the camera in this single
				// call.
				camera.setParameters(parameters);
			
			} catch (IOException e) {
			}
		}
	}

//撮影に使う解像度を選ぶ　プレビューサイズとアスペクト比が合わない画像サイズは除く
	private void checkSupportedPictureSizeAtPreviewSize(List<Size> ListPictureSize) {
		// Walks the picture sizes from the end so remove(i) never shifts a size still to be
		// visited. A size is kept when its width-to-height ratio is within 0.05 of any preview
		// size; among kept sizes with width from 640 to 1600, the one with the lowest index is
		// chosen last and wins. Example: 1600 by 1200 (1.333) matches a 640 by 480 preview and is
		// chosen, while 4000 by 3000 matches but is too wide to be chosen.
		List<Size> ListPreviewSize = parameters.getSupportedPreviewSizes();// 使用できるプレビューサイズ一時格納

		for (int i = ListPictureSize.size() - 1; i >= 0; i--) {
			Size picSize = ListPictureSize.get(i);
			double picRatio = (double) picSize.width / (double) picSize.height;

			boolean check = false;
			for (int j = ListPreviewSize.size() - 1; j >= 0; j--) {
				Size preSize = ListPreviewSize.get(j);
				double preRatio = (double) preSize.width / (double) preSize.height;
				double tolerance = 0.05;

				if (Math.abs(picRatio - preRatio) < tolerance) {
					check = true;

					int w = picSize.width;
					int h = picSize.height;

					if (w <= 1600 && w >= 640) {
						resolutionWidth = w;
						resolutionHeight = h;

					}
					// One matching preview size is enough to keep the picture size.
					break;
				}
			}
			if (!check) {
				ListPictureSize.remove(i);
			}
		}
	}

//終了時のクリアメソッド
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {//セーブしたりお片付けしている

		// Only the zoom value is saved here.
		SharedPreferences pref = getSharedPreferences("SaveSate", MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("zoomvalue", zoomValue);
		edit.commit();
		// The listener is never null here because surfaceCreated creates it before anything else.
		mOrientationEventListener.disable();
		// A camera that opened is released even when storage was not mounted. When opening
		// failed, camera is null.
		if(camera != null){//カメラが開いている場合
		camera.stopPreview();
		camera.release();
		camera = null;
		}
	}

//端末の置き方を変更するメソッド
	private void changeRotation(int newOrientation, int lastOrientation) {
		switch (newOrientation) {
		case ORIENTATION_PORTRAIT_NORMAL:
			break;
		case ORIENTATION_LANDSCAPE_NORMAL:
			break;
		case ORIENTATION_PORTRAIT_INVERTED:
			break;
		case ORIENTATION_LANDSCAPE_INVERTED:
			break;
		}
	}

//アクティビティイベント管理
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onRestart() {
		super.onRestart();
	}
	@Override
	public void onDestroy() {
		// The ad view is destroyed before the activity's own teardown.
		if(adView!=null)
			adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		  if(adView != null){
			  adView.resume();
		  }
	}

	@Override
	public void onPause() {
		// The ad is paused before the activity pauses.
		if(adView!=null)
			adView.pause();
		super.onPause();
		// If the activity pauses during a shot, isOnPause makes takeShot or the handler skip the
		// preview restart, and both busy flags are reset so the back key works again.
		if (!mNotShooting) {//画像作成中に最小化が呼ばれた場合
			isOnPause = true;
			mNotShooting = true;
			mNotFocusing = true;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);// 　これはデフォルトの処理
	}
//戻るキーの対策
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)//ビジー状態では戻るキーで終了しない
	{
		// Back asks for confirmation only when no shot or focus is in progress; returning true
		// after showing the dialog keeps the default back handling from finishing the activity
		// immediately.
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mNotShooting && mNotFocusing) {// ビジー状態でなければ
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.quittitle))
						.setMessage(getString(R.string.quitmessage))
						.setPositiveButton(getString(R.string.quitdialog),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int item) {
										finish();
									}
								})
						.setNegativeButton(getString(R.string.canceldialog),
								null).show();
				ret = true;
			} else {
				Toast.makeText(this, getResources()
						.getString(R.string.finishmessage), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
//オプションメニュー 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item IDs 1 and 2 are the ones handled in onOptionsItemSelected.
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.marketmenu);
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.moreappsmenu);
		return true;
	}
//メニュー処理
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// Opens this package's store page; if no app can handle the link, a toast is shown
			// instead, and true is returned either way.
			try {
				Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
				marketLaunch.setData(Uri.parse("market://details?id=oops.snipershotcamera"));
				startActivity(marketLaunch);
				return true;
			} catch (Exception e) {
				Context context = getApplicationContext();
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(context,
						getString(R.string.nolink), duration);
				toast.show();
				return true;
			}
		case 2:
			try {
				// Opens the publisher's search page in the store, with the same toast when nothing
				// can handle it.
				Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
				marketLaunch.setData(Uri.parse("market://search?q=pub:ExamplePublisher"));
				startActivity(marketLaunch);
				return true;
			} catch (Exception e) {
				Context context = getApplicationContext();
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(context,
						getString(R.string.nolink), duration);
				toast.show();
				return true;
			}
		}
		// Unknown items return false, so other handlers may process them.
		return false;
	}
}
