// Stand-in for the Socialize SDK's ConfigUtils, written from this app's callers: hands out the one
// configuration that is set up before Socialize starts.
package com.socialize;

import com.socialize.config.SocializeConfig;

public class ConfigUtils {

	private static final SocializeConfig preInitConfig = new SocializeConfig();

	public static SocializeConfig getPreInitConfig() {
		return preInitConfig;
	}
}
