package com.cyvotia.app226086.storage;

public class StorageApiWrapper {

	private static boolean isGetExternalFilesDirMethodAvailable = false;

	static {
		// Probes by reflection, so callers can check for getExternalFilesDir before calling it on
		// platforms that lack it.
		try	{
			Class<?> contextClass = Class.forName("android.content.Context");
			contextClass.getDeclaredMethod("getExternalFilesDir",String.class);
			isGetExternalFilesDirMethodAvailable = true;
		} catch (ClassNotFoundException e) {
			// Context always exists on Android, so failing to find it is treated as fatal.
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			//this is OK
		}
	}
	
	public static void prepare() {
		//nothing to do here, calling this triggers the static check for Context.getExternalFilesDir
	}

	public static boolean GetIsGetExternalFilesDirMethodAvailable() {
		return isGetExternalFilesDirMethodAvailable;
	}
	
	
}
