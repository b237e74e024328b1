/*
 * Starts the camera or the gallery picker straight from onCreate and finishes as soon as
 * onActivityResult runs, whatever the outcome. The static fields are shared input and output
 * between this activity and its caller; m_iRunOption 1 means camera and any other value means
 * gallery. A cancelled pick, a failed read or a file that will not decode leaves resultBitmap as
 * it was, so the caller sees whatever value it held before.
 */
package com.mq.mq_manager.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拍照或从相册选图，按 scale_width:scale_height 裁剪并缩放到 width x height，结果放在 resultBitmap，
 * 由调用的页面在 onRestart 中显示。调用前先设置静态参数。
 */
public class CameraPhoto extends Activity {

	public static int m_iRunOption = 1; // 1:camera 2:picture
	public static String file_url = ""; // 拍照文件在 sd 卡下的目录
	public static String file_name = "";
	public static int scale_width = 1; // 宽度刻度
	public static int scale_height = 1; // 高度刻度
	public static int width = 600; // 缩放后
	public static int height = 600;
	public static Bitmap resultBitmap = null;

	private File cameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Plain concatenation, so file_url needs its own leading and trailing slashes, as in
		// /shop/ followed by a.jpg.
		cameraFile = new File(Environment.getExternalStorageDirectory().getPath() + file_url + file_name);
		if (m_iRunOption == 1) {
			// The camera app writes straight to the path given as EXTRA_OUTPUT, so the folder has
			// to exist first.
			cameraFile.getParentFile().mkdirs();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			startActivityForResult(intent, 1);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 2);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bitmap picture = null;
			if (requestCode == 1) {
				// With EXTRA_OUTPUT set, the photo is read back from that file and not from the
				// returned intent.
				picture = BitmapFactory.decodeFile(cameraFile.getPath());
			} else {
				try {
					InputStream in = getContentResolver().openInputStream(data.getData());
					picture = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
					Log.v(Common.TAG, "读取图片失败", e);
				}
			}
			if (picture != null) {
				resultBitmap = scale(picture);
			}
		}
		finish();
	}

	/**
	 * 居中裁剪到 scale_width:scale_height，再缩放到 width x height
	 */
	private static Bitmap scale(Bitmap picture) {
		int w = picture.getWidth();
		int h = picture.getHeight();
		int cropWidth = w;
		// Cropping is tried at full width first. A 1000x800 picture at 4:3 gives a height of 750,
		// which fits, so the crop is 1000x750 starting at y 25. At 1:1 the height would be 1000,
		// which is too tall, so the crop becomes 800x800 starting at x 100.
		int cropHeight = w * scale_height / scale_width;
		if (cropHeight > h) {
			cropHeight = h;
			cropWidth = h * scale_width / scale_height;
		}
		Bitmap cropped = Bitmap.createBitmap(picture, (w - cropWidth) / 2, (h - cropHeight) / 2, cropWidth, cropHeight);
		return Bitmap.createScaledBitmap(cropped, width, height, true);
	}
}
