package com.android.cd.didiexpress.driver.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.cd.didiexpress.driver.DidiApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Names and places the photos (avatar, licences) and builds the camera, gallery and crop intents
 * that write them.
 */
public class PhotoSelectionTools {

	/**
	 * Computed once when the class loads, so DidiApplication.getContext() must already return a
	 * context by the first use of this class.
	 */
	public static final String NEW_PHOTO_DIR_PATH = photoDir();

	private static final int AVATAR_SIZE = 200;

	private static String photoDir() {
		Context context = DidiApplication.getContext();
		// getExternalFilesDir gives null when external storage is not available; the photos then
		// go under the app's internal files folder.
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
		}
		return dir.getAbsolutePath();
	}

	public static String generateTempPhotoFileName() {
		// The milliseconds keep two names made in the same second apart; the quoted IMG is literal
		// text.
		SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss_SSS");
		return format.format(new Date()) + ".jpg";
	}

	/** Makes the photo folder and gives the path of name in it. */
	public static String pathForNewCameraPhoto(String name) {
		File dir = new File(NEW_PHOTO_DIR_PATH);
		// Made again before each path because the folder can be removed while the app runs; the
		// result of mkdirs is not checked.
		dir.mkdirs();
		return new File(dir, name).getAbsolutePath();
	}

	public static Intent getTakePhotoIntent(String name) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pathForNewCameraPhoto(name))));
		return intent;
	}

	/** Picks an image from the gallery, cropped square into the file name. */
	public static Intent getPhotoPickIntent(String name) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		addCropExtras(intent, name);
		return intent;
	}

	/** Crops the photo the camera wrote to name, in place. */
	public static Intent getCropPhotoIntent(Context context, String name) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(pathForNewCameraPhoto(name))), "image/*");
		addCropExtras(intent, name);
		return intent;
	}

	private static void addCropExtras(Intent intent, String name) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", AVATAR_SIZE);
		intent.putExtra("outputY", AVATAR_SIZE);
		intent.putExtra("scale", true);
		// The crop writes its result to EXTRA_OUTPUT instead of returning a bitmap in the reply.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// For getCropPhotoIntent this is the same file the crop reads, so the cropped picture
		// replaces the camera's.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pathForNewCameraPhoto(name))));
	}
}
