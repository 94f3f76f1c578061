/*
 * Wallpaper service whose engine overrides nothing, so it adds no drawing or callbacks of its own.
 */
package us.rennorex.pocketedition.animaltranslators;

import android.service.wallpaper.WallpaperService;

public class Zvgsre extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}
	
	class WallpaperEngine extends Engine {
		
		public WallpaperEngine() {
		}

	} 

}
