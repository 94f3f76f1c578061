/*
 * Shows the rating dialog chosen by MainActivity.onCreate. The accept button and the icon both
 * open this app's store page and set "rated" to true, which makes later launches show the splash
 * instead. The decline button only dismisses, so the dialog returns on the next launch whose run
 * count is a multiple of 3.
 */
package us.rennorex.pocketedition.animaltranslators;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import us.calmevia.animaltranslators.R;

public class RatingApps {
	private Dialog dialog;
	private ImageView check, image, notaccept;
	private Activity activity;
	/**
	 * Assigned in showDialog; the listeners rely on it being set before they fire.
	 */
	SharedPreferences prefs;

	public void showDialog(Activity activity) {
		prefs = activity.getSharedPreferences(activity.getPackageName(),
				Context.MODE_PRIVATE);
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.ratings);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		this.activity = activity;
		check = dialog.findViewById(R.id.accept);
		image = dialog.findViewById(R.id.iconmain);
		notaccept = dialog.findViewById(R.id.notaccept);
		TextView balls = dialog.findViewById(R.id.install);
		Typeface type = Typeface.createFromAsset(activity.getAssets(),
				"GROBOLD.ttf");
		balls.setTypeface(type);

		check.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id="
							+ RatingApps.this.activity.getPackageName()));
					RatingApps.this.activity.startActivity(intent);
				} catch (Exception e) {

				}
				// "rated" is set even when the store page could not be opened.
				prefs.edit().putBoolean("rated", true).commit();
				dialog.dismiss();
			}
		});
		image.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id="
							+ RatingApps.this.activity.getPackageName()));
					RatingApps.this.activity.startActivity(intent);
				} catch (Exception e) {
				}
				prefs.edit().putBoolean("rated", true).commit();
				dialog.dismiss();
			}
		});
		// Leaves "rated" unset, so MainActivity keeps offering the dialog.
		notaccept.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

}
