/*
 * Shows a dialog that promotes one package with an icon; tapping the accept button or the icon
 * opens that package's store details page and then dismisses the dialog. The caller writes the
 * "package" preference itself, and MoreCatBallsReceiver later credits balls when that package is
 * added.
 */
package us.rennorex.pocketedition.animaltranslators;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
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

public class MoreCatBalls {
	private Dialog dialog;
	private ImageView check, image;
	private Activity activity;
	/**
	 * Kept in a field so both listeners read it; each showDialog call overwrites it, along with
	 * dialog and activity.
	 */
	private String packageNameFinal;

	public void showDialog(Activity activity, String packageName, Bitmap bmp) {

		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.moreballs);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		this.activity = activity;
		packageNameFinal = packageName;
		check = dialog.findViewById(R.id.accept);
		image = dialog.findViewById(R.id.iconmain);
		TextView balls = dialog.findViewById(R.id.install);
		Typeface type = Typeface.createFromAsset(activity.getAssets(),
				"GROBOLD.ttf");
		balls.setTypeface(type);

		check.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id="
							+ packageNameFinal));
					// If no store app is present, the exception is swallowed and the dialog still
					// closes.
					MoreCatBalls.this.activity.startActivity(intent);
				} catch (Exception e) {

				}
				dialog.dismiss();
			}
		});
		image.setImageBitmap(bmp);
		image.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id="
							+ packageNameFinal));
					MoreCatBalls.this.activity.startActivity(intent);
				} catch (Exception e) {

				}
				dialog.dismiss();
			}
		});

		dialog.show();
	}

}
