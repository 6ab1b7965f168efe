/*
 * Shows one image, passed in the "photo" extra, full screen using Glide. It offers a zoom
 * animation, a save-to-gallery button and an OK button that closes the viewer with RESULT_OK. The
 * image source is kept in the static Photo, so when the intent has no extras, the value from the
 * previous viewer is shown again.
 */
package com.valrofen.az;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class PhotoViewer extends Activity {
	Context context = this;
	public static String  Photo="";
	public MainFunction mainFunction;
	Boolean IsbyteArray=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoviewer);
		mainFunction = new MainFunction();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			Photo = extras.getString("photo");
		}

	final ImageView imageView=(ImageView)findViewById(R.id.imageView);
	final Button zoomInBtn = (Button) findViewById(R.id.zoomInButton);
	final Button saveButton = (Button) findViewById(R.id.save);
		// Glide first shows a thumbnail at half the full size, then the full image. It caches both
		// the source and the resized data on disk.
		Glide.with(context).load(Photo).thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
		zoomInBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The animation only changes how the view is drawn. It does not alter the bitmap
				// that the save button writes.
				Animation loadAnimation = AnimationUtils.loadAnimation(context, R.anim.zoom_in);
				imageView.startAnimation(loadAnimation);
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Until the photo has loaded (or when it failed to load) there is no bitmap to save.
				if (!(imageView.getDrawable() instanceof BitmapDrawable)) return;
				Bitmap bitmap=((BitmapDrawable)imageView.getDrawable()).getBitmap();

				// insertImage returns the content URI string of the new gallery entry, which is
				// then shown and reported in the toast, or null when the gallery refused it.
				String path =
						MediaStore.Images.Media.insertImage(
								context.getContentResolver(), bitmap, "Image", "Image of TransAction");//save image to gallery
				if (path == null) {
					Toast.makeText(context,"تعذر حفظ الصورة.",Toast.LENGTH_SHORT).show();
					return;
				}

				// Swapping in the saved entry makes the view show the copy that was written to the
				// gallery.
				imageView.setImageURI(Uri.parse(path));
				Toast.makeText(context,"تم حفظ الصورة بنجاح."+"\n"+path,Toast.LENGTH_SHORT).show();
			}
		});
		Button bt = (Button) findViewById(R.id.btndialogok);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result intent carries no data, so callers learn only that the viewer closed
				// with RESULT_OK.
				Intent returnIntent = new Intent();
				setResult(Activity.RESULT_OK,returnIntent);
				finish();
			}
		});

	}
	}
