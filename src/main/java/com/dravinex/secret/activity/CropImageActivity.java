/*
 * Loads the image named by the imagePath extra in the background, shows it in a CropImageView for
 * cropping, and on confirm saves the crop to a new file. The new path goes back to the caller as
 * the imagePath extra with RESULT_OK. A failed load or save shows a toast, and a failed save
 * leaves the activity open so the user can choose again or cancel.
 */
package com.dravinex.secret.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.dravinex.secret.R;
import com.dravinex.secret.utils.Utils;
import com.dravinex.secret.view.CropImageView;
import com.dravinex.secret.view.ProgressDialog;

import java.io.IOException;

public class CropImageActivity extends Activity {

	private CropImageView imgView;
	private DisplayMetrics dm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_crop_image);
		super.onCreate(savedInstanceState);

		dm = getResources().getDisplayMetrics();

		imgView = (CropImageView) findViewById(R.id.crop_image);
		String path = getIntent().getStringExtra("imagePath");
		new ProcessImageTask().execute(path);
	}

	public void clickOnCancel(View view) {
		finish();
	}

	public void clickOnChoose(View view) {
		new SaveImageTask().execute();
	}

	private class ProcessImageTask extends AsyncTask<String, Void, Bitmap> {

		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CropImageActivity.this);
			pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Dismissing the dialog cancels the load without interrupting it, and a
					// cancelled task skips onPostExecute, so no image is set. The dismiss inside
					// onPostExecute also triggers this, but by then the result is already being
					// delivered, so the image is still set.
					cancel(false);
				}
			});
			pDialog.show();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Passes the screen width along with the path; a null result is reported in
			// onPostExecute.
			return Utils.getBitmapByPath(params[0], dm.widthPixels);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			pDialog.dismiss();
			if(bitmap != null){
				imgView.setBitmap(bitmap);
			} else {
				Toast.makeText(CropImageActivity.this, "图片加载失败！", Toast.LENGTH_SHORT).show();
			}
		}

	}

	private class SaveImageTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			Bitmap bitmap = imgView.getCroppedImage();
			String path = Utils.getSavePath() + Utils.getImageName();
			try {
				// Saved at quality 80; an IOException turns the path into null, which
				// onPostExecute reports as a failed save.
				Utils.saveImageToSD(path, bitmap, 80);
			} catch (IOException e) {
				e.printStackTrace();
				path = null;
			}
			return path;
		}

		@Override
		protected void onPostExecute(String savePath) {
			super.onPostExecute(savePath);
			if (savePath != null) {
				Intent intent = new Intent();
				intent.putExtra("imagePath", savePath);
				// The caller reads the new file's path from the imagePath extra.
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(CropImageActivity.this, "图片保存失败",
						Toast.LENGTH_SHORT).show();
			}
		}
		
	}
}
