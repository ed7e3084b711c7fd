/*
 * Chooses an external storage manager by Android API level when the system is created and drops it
 * on destroy. getManager returns null before creation and after destruction.
 */
package com.cyvotia.app226086.systems;

import android.content.Context;
import android.os.Build;

import com.cyvotia.app226086.storage.ExternalStorageManager;
import com.cyvotia.app226086.storage.ExternalStorageManagerAPI8;
import com.cyvotia.app226086.storage.IStorageManager;

public class StorageSystem extends BaseSystem {
    private IStorageManager manager;
    
    @Override
    protected boolean doOnCreate(Context context) throws Exception {
        boolean result = true;
        // An existing manager is kept, so calling create twice builds it only once. A destroy
        // followed by a create builds a new one.
        if(manager==null){
            // SDK_INT above 7 means API 8 or later, which gets the API8 manager.
            if(Build.VERSION.SDK_INT > 7){
                manager = new ExternalStorageManagerAPI8();
            }
            else{
                manager = new ExternalStorageManager();
            }
        }
        return result;
    }
    @Override
    protected void doOnDestroy(Context context) throws Exception {
        manager=null;
    }
    /**
     * Get the Storage Manager for current phone.
     * 
     * @return The active Storage Manager
     */
    public IStorageManager getManager() {
        return manager;
    }
    
}
