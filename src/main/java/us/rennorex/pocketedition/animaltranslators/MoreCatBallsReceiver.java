/*
 * Adds 50 balls when the package named in the broadcast's data URI matches the stored "package"
 * value. The scheme-specific part of "package:com.a.b" is "com.a.b"; with no balls stored yet, 15
 * becomes 65.
 */
package us.rennorex.pocketedition.animaltranslators;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

public class MoreCatBallsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		if (prefs.getString("package", "").equals(intent.getData().getSchemeSpecificPart())) {
			prefs.edit().putInt("balls", (prefs.getInt("balls", 15) + 50)).commit();
			Toast.makeText(context, "You received 50 pokeballs!", Toast.LENGTH_LONG).show();
		}
	}

}
