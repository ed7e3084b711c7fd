package com.cyvotia.app226086.util;

import com.cyvotia.app226086.SystemManager;

public class DisplayUtils {
	
	/**
	 * Multiplies by display density and truncates: 10 at density 1.5 gives 15, 3 gives 4; zero
	 * returns 0 without touching SystemManager.
	 */
	public static int getDIP(int pixels){
	    final int dip;
	    
	    if (pixels != 0)
	    	dip = (int) (pixels * SystemManager.getInstance().getDeviceSystem().getDisplayMetrics().density);
	    else
	    	dip = pixels;
	    return dip;
	}
	
}
