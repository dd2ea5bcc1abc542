/*
 * Loads country flag PNGs from the app assets by upper-cased code and caches them statically so
 * successful loads are reused; getFlag falls back to a shared no-country image, and getFlagBitmap
 * converts getFlag's result.
 */
package com.renrerio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class FlagManager {
	private static final Map<String, Drawable> flags = new HashMap<String, Drawable>();
	private static Drawable noCountryFlag;

	public static Drawable getFlag(Context context, String countryCode){
		Drawable flag = null;
		
		if (countryCode != null){
			// Upper-casing lets "us" and "US" share one entry and asset, flags/US.png.
			flag = flags.get(countryCode.toUpperCase());
		} else {
			flag = getNoCountryFlag(context);
		}
		
		// Cache miss, or the no-country image itself failed to load.
		if (flag == null)
			try {
				String filePath = (countryCode != null ? "flags" + File.separator+ countryCode.toUpperCase() + ".png" : "flags/no-country.png");
				InputStream stream = context.getAssets().open(filePath);
			    flag=Drawable.createFromStream(stream, null);
			    stream.close();
			    // cache under the same upper-case key used for lookups
			    flags.put(countryCode != null ? countryCode.toUpperCase() : null, flag);
			} catch(IOException ex) {
			    ex.printStackTrace();
			    // Failures are not cached, so a missing asset is retried on every later call.
			    return getNoCountryFlag(context);
			}

		return flag;
	}
	
	public static Bitmap getFlagBitmap(Context context, String countryCode){
		Drawable flag = getFlag(context, countryCode);
		return Utils.drawableToBitmap(flag);	
	}
	
	public static Drawable getNoCountryFlag(Context context){
		// Lazily loaded; a failed load leaves it null so the next call retries.
		if (noCountryFlag == null){
			try {
				String filePath = "flags/no-country.png";
				InputStream stream = context.getAssets().open(filePath);
				noCountryFlag=Drawable.createFromStream(stream, null);
				stream.close();
			} catch(IOException ex) {
				ex.printStackTrace();
			}
		}
		return noCountryFlag;
	}
}
