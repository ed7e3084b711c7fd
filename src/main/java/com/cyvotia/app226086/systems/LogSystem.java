/*
 * Holds one Android logger for the app and sets it to DEBUG level when the system is created. The
 * static getLogger fetches the LogSystem registered under LOG_SYSTEM in SystemManager and returns
 * its logger.
 */
package com.cyvotia.app226086.systems;

import android.content.Context;

import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.log.AndroidLogger;
import com.cyvotia.app226086.log.Logger;

public class LogSystem extends BaseSystem
{
    private AndroidLogger logger = new AndroidLogger();

    /* (non-Javadoc)
     * @see com.cyvotia.app226086.systems.BaseSystem#doOnCreate(android.content.Context)
     */
    @Override
    protected boolean doOnCreate(Context context) throws Exception
    {
        if (null != logger)
        {
            logger.setLogLevel(AndroidLogger.DEBUG);
        }
        return true;
    }
    
    public static final Logger getLogger()
    {
        // The cast assumes that the LOG_SYSTEM slot in SystemManager holds a LogSystem.
        return ((LogSystem)SystemManager.getInstance().getSystem(SystemManager.LOG_SYSTEM)).logger;
    }

}
