/*
 * A collection screen listing every creature image in rows of three. Each image shows its "on"
 * drawable if preferences hold true for "cat"+index, set by CatCatching on a catch, and its "off"
 * drawable otherwise. Preferences are opened in onCreate before the adapter is attached, so
 * getView can read them. Tapping any row only calls ads(), which uses the same interstitial, Unity
 * and StartApp fallback as the catch screen.
 */
package us.rennorex.pocketedition.animaltranslators;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.appnext.ads.interstitial.Interstitial;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.unity3d.ads.UnityAds;

import us.calmevia.animaltranslators.R;

public class CatdexActivity extends Activity {
	/**
	 * Takes its images from the outer static arrays; the values array sets only the row count.
	 */
	class MySimpleArrayAdapter extends ArrayAdapter<Integer> {
		private final Context context;
		private final Integer[] values;

		public MySimpleArrayAdapter(Context context, Integer[] values) {
			super(context, -1, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public int getCount() {
			// Three images per row, so 27 images give 9 rows; any leftover after division by three
			// would not be shown.
			return values.length / 3;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.rowcatdex, parent, false);

			ImageView icon = rowView.findViewById(R.id.icon);
			ImageView icon2 = rowView.findViewById(R.id.icon2);
			ImageView icon3 = rowView.findViewById(R.id.icon3);

			// Row p covers indices 3p, 3p+1 and 3p+2. For example, row 2 shows cat keys 6, 7 and
			// 8, read from the outer activity's prefs.
			if (prefs.getBoolean("cat" + (position * 3), false)) {
				icon.setImageResource(imagesOn[position * 3]);
			} else {
				icon.setImageResource(imagesOff[position * 3]);
			}

			if (prefs.getBoolean("cat" + ((position * 3) + 1), false)) {
				icon2.setImageResource(imagesOn[(position * 3) + 1]);
			} else {
				icon2.setImageResource(imagesOff[(position * 3) + 1]);
			}

			if (prefs.getBoolean("cat" + ((position * 3) + 2), false)) {
				icon3.setImageResource(imagesOn[(position * 3) + 2]);
			} else {
				icon3.setImageResource(imagesOff[(position * 3) + 2]);
			}
			return rowView;
		}

	}

	/**
	 * Index i is the image saved as "cat"+i by CatCatching, which picks from this array.
	 */
	public static final Integer[] imagesOn = {R.drawable.cat01,
			R.drawable.cat02, R.drawable.cat03, R.drawable.cat04,
			R.drawable.cat05, R.drawable.cat06, R.drawable.cat07,
			R.drawable.cat08, R.drawable.cat09, R.drawable.cat10,
			R.drawable.cat11, R.drawable.cat12, R.drawable.cat13,
			R.drawable.cat14, R.drawable.cat15, R.drawable.cat16,
			R.drawable.cat17, R.drawable.cat18, R.drawable.cat19,
			R.drawable.cat21, R.drawable.cat22, R.drawable.cat23,
			R.drawable.cat24, R.drawable.cat25, R.drawable.cat26,
			R.drawable.cat27, R.drawable.cat28 };
	/**
	 * Must list the same images in the same order as imagesOn, as both are read by the same index.
	 */
	public static final Integer[] imagesOff = {R.drawable.cat01off,
			R.drawable.cat02off, R.drawable.cat03off, R.drawable.cat04off,
			R.drawable.cat05off, R.drawable.cat06off, R.drawable.cat07off,
			R.drawable.cat08off, R.drawable.cat09off, R.drawable.cat10off,
			R.drawable.cat11off, R.drawable.cat12off, R.drawable.cat13off,
			R.drawable.cat14off, R.drawable.cat15off, R.drawable.cat16off,
			R.drawable.cat17off, R.drawable.cat18off, R.drawable.cat19off,
			R.drawable.cat21off, R.drawable.cat22off, R.drawable.cat23off,
			R.drawable.cat24off, R.drawable.cat25off, R.drawable.cat26off,
			R.drawable.cat27off, R.drawable.cat28off };

	private SharedPreferences prefs;

	private Interstitial interstitial_Ad;
	Context c = this;

	private void ads() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (interstitial_Ad.isAdLoaded()) {
				interstitial_Ad.showAd();
				interstitial_Ad.loadAd();
			} else {
				if(UnityAds.isReady()){
					UnityAds.show(this);
				}else{
					StartAppAd.showAd(this);
				}
			}
		} else {
			if(UnityAds.isReady()){
				UnityAds.show(this);
			}else{
				StartAppAd.showAd(this);
			}
		}
	}

	@Override
	public void onBackPressed() {
		StartAppAd.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		UnityAds.initialize(this, "YOUR_UNITY_GAME_ID",
				null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			interstitial_Ad = new Interstitial(this,
					"YOUR_APPNEXT_PLACEMENT_ID");

			interstitial_Ad.loadAd();
		}
		setContentView(R.layout.catdex);
		prefs = this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

		ListView l = findViewById(R.id.listview);

		// Only the length of imagesOff is used by the adapter; it gives 9 rows.
		MySimpleArrayAdapter adapter = new MySimpleArrayAdapter(this,
				imagesOff);

		l.setAdapter(adapter);
		l.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position is not used; any tap just tries to show an ad.
				ads();

			}
		});
	}

}
