/*
 * Shows a photo, passed as a URI string in the "photo" extra, in a gesture-zoomable view. The
 * button returns RESULT_OK to the caller and closes. The back action only closes, which leaves the
 * default cancelled result.
 */
package com.android.cd.didiexpress.driver;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.polites.android.GestureImageView;

public class PhotoReviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_review);
		// The caller must supply the URI string under this key.
		String file = getIntent().getStringExtra("photo");
		GestureImageView gesturePreview = (GestureImageView) findViewById(R.id.preview);
		gesturePreview.setImageURI(Uri.parse(file));
		Button newPhoto = (Button) findViewById(R.id.preview_new);
		newPhoto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		setActionbar();
	}
	
	private void setActionbar() {
		CustomActionBar cab = new CustomActionBar(this);
		cab.setDisplayHomeAsUpEnabled(true);
		cab.setActionBarTitle("预览");
		cab.setBackListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cab.show();
	}

}
