/*
 * Keeps one shared registry of the app's subsystems, each filed under a fixed integer ID, and
 * passes Android lifecycle calls on to them. getInstance registers fresh system objects whenever
 * the registry is empty, and the typed getters look them up by ID. onCreate, onStart, onStop,
 * onPause and onResume walk the systems in registration order. onDestroy walks them in reverse and
 * then empties the registry, so the next getInstance call builds a new set. Each system's call
 * runs in its own try block, so a failing system is reported and the rest still run.
 */
package com.cyvotia.app226086;

import android.content.Context;

import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.systems.AdSystem;
import com.cyvotia.app226086.systems.AnalyticsSystem;
import com.cyvotia.app226086.systems.CacheSystem;
import com.cyvotia.app226086.systems.ConfigSystem;
import com.cyvotia.app226086.systems.ConnectionSystem;
import com.cyvotia.app226086.systems.DeviceSystem;
import com.cyvotia.app226086.systems.FeedSystem;
import com.cyvotia.app226086.systems.HistorySystem;
import com.cyvotia.app226086.systems.IAppSystem;
import com.cyvotia.app226086.systems.LocationSystem;
import com.cyvotia.app226086.systems.LogSystem;
import com.cyvotia.app226086.systems.MessageSystem;
import com.cyvotia.app226086.systems.ORMSystem;
import com.cyvotia.app226086.systems.SessionSystem;
import com.cyvotia.app226086.systems.StorageSystem;
import com.cyvotia.app226086.systems.ViewSystem;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SystemManager implements IAppSystem {
	/**
	 * Created when the class loads; its systems are registered later, by getInstance.
	 */
	private static SystemManager instance = new SystemManager();
	
	/**
	 * These IDs only key the map; lifecycle order comes from the order of the addSystem calls in
	 * init, not from these values.
	 */
	public static int LOG_SYSTEM = 10;
	public static int DEVICE_SYSTEM = 20;
	public static int CONFIG_SYSTEM = 30;
	public static int STORAGE_SYSTEM = 40;
	public static int CACHE_SYSTEM = 50;
	public static int MESSAGE_SYSTEM = 60;
	public static int HISTORY_SYSTEM = 70;
	public static int AD_SYSTEM = 80;
	public static int ANALYTICS_SYSTEM = 90;
	public static int VIEW_SYSTEM = 100;
	public static int SESSION_SYSTEM = 110;
	public static int CONNECTION_SYSTEM = 120;
	public static int ORM_SYSTEM = 130;
	public static int FEED_SYSTEM = 140;
	public static int LOCATION_SYSTEM = 150;
	
	/**
	 * Read by getSystem and the typed getters; the TreeMap keeps entries sorted by ID, though
	 * nothing here iterates it.
	 */
	private Map<Integer,IAppSystem> systemMap = new TreeMap<Integer,IAppSystem>(); 
	/**
	 * Registration order, which is the order onCreate, onStart, onStop, onPause and onResume visit
	 * systems.
	 */
	private List<IAppSystem> systemSet = Collections.synchronizedList(new LinkedList<IAppSystem>());
	/**
	 * Reversed copy used by onDestroy, rebuilt at the start of each onCreate, so changes to
	 * systemSet after that call reach it only on the next onCreate.
	 */
	private List<IAppSystem> systemSetReversed = Collections.synchronizedList(new LinkedList<IAppSystem>());
	/**
	 * Cleared by onDestroy; while false, the next getInstance call registers a new set of systems.
	 */
	private boolean initialized = false;
	
	private SystemManager(){		
	}

	/**
	 * Systems are registered on the first call, and again after onDestroy resets the flag. Background
	 * loads call this too, so the check and the registration are made under one lock: otherwise two
	 * threads could both register, and a second, uncreated config system would reload the settings.
	 */
	public static synchronized SystemManager getInstance(){
		if(!instance.initialized){
			instance.init();
		}
		
		return instance;
	}
	
	@Override
	public boolean isAutoInit() {
		return true;
	}
	
	private void init(){
		instance.addSystem(LOG_SYSTEM,new LogSystem());
		instance.addSystem(DEVICE_SYSTEM,new DeviceSystem());
		instance.addSystem(CONFIG_SYSTEM,new ConfigSystem());
		instance.addSystem(STORAGE_SYSTEM,new StorageSystem());
		instance.addSystem(CACHE_SYSTEM,new CacheSystem());
		// ORM is added right after cache despite its larger ID, so it is created before message,
		// history and the rest, and destroyed after them.
		instance.addSystem(ORM_SYSTEM,new ORMSystem());
		instance.addSystem(MESSAGE_SYSTEM,new MessageSystem());
		instance.addSystem(HISTORY_SYSTEM,new HistorySystem());
		instance.addSystem(AD_SYSTEM,new AdSystem());
		instance.addSystem(ANALYTICS_SYSTEM,new AnalyticsSystem());
		instance.addSystem(VIEW_SYSTEM,new ViewSystem());
		instance.addSystem(SESSION_SYSTEM,new SessionSystem());
		instance.addSystem(CONNECTION_SYSTEM,new ConnectionSystem());
		instance.addSystem(FEED_SYSTEM,new FeedSystem());
		instance.addSystem(LOCATION_SYSTEM,new LocationSystem());
		
		// Set last, so if a constructor above throws, the flag stays false and getInstance runs
		// init again on its next call.
		initialized = true;
	}
	
	/**
	 * Each getter returns null when its ID has no entry, as after onDestroy has cleared the map.
	 */
	public LogSystem getLogSystem(){ return this.<LogSystem>getSystem(LOG_SYSTEM); }
	public DeviceSystem getDeviceSystem(){ return this.<DeviceSystem>getSystem(DEVICE_SYSTEM); }
	public ConfigSystem getConfigSystem(){ return this.<ConfigSystem>getSystem(CONFIG_SYSTEM); }
	public StorageSystem getStorageSystem(){ return this.<StorageSystem>getSystem(STORAGE_SYSTEM); }
	public CacheSystem getCacheSystem(){ return this.<CacheSystem>getSystem(CACHE_SYSTEM); }
	public MessageSystem getMessageSystem(){ return this.<MessageSystem>getSystem(MESSAGE_SYSTEM); }
	public HistorySystem getHistorySystem(){ return this.<HistorySystem>getSystem(HISTORY_SYSTEM); }
	public AdSystem getAdSystem(){ return this.<AdSystem>getSystem(AD_SYSTEM); }
	public AnalyticsSystem getAnalyticsSystem(){ return this.<AnalyticsSystem>getSystem(ANALYTICS_SYSTEM); }
	public ViewSystem getViewSystem(){ return this.<ViewSystem>getSystem(VIEW_SYSTEM); }
	public SessionSystem getSessionSystem(){ return this.<SessionSystem>getSystem(SESSION_SYSTEM); }
	public ConnectionSystem getConnectionSystem(){ return this.<ConnectionSystem>getSystem(CONNECTION_SYSTEM); }
	public ORMSystem getORMSystem(){ return this.<ORMSystem>getSystem(ORM_SYSTEM); }
	public FeedSystem getFeedSystem(){ return this.<FeedSystem>getSystem(FEED_SYSTEM); }
	public LocationSystem getLocationSystem(){ return this.<LocationSystem>getSystem(LOCATION_SYSTEM); }
		
	private void addSystem(int id, IAppSystem system){
		systemMap.put(id, system);
		systemSet.add(system);
	}
	
	/**
	 * The new system keeps the old ID but moves to the end of the lifecycle order; for example,
	 * replacing the log system (ID 10) makes it start after the location system. The reversed list
	 * still holds the old object until the next onCreate.
	 */
	public void replaceSystem(int id, IAppSystem system){
		IAppSystem oldSys = systemMap.get(id);
		systemMap.put(id, system);
		
		// When no system had this ID, oldSys is null, nothing is removed, the warning is logged
		// and the new system is still added.
		if(!systemSet.remove(oldSys)){
			LogSystem.getLogger().warn("Could not locate existing system with ID ["+id+"] during replace");
		}
		
		systemSet.add(system);
	}
	
	/**
	 * Unchecked cast: a wrong T fails with ClassCastException where the caller uses the result,
	 * not here; an unknown ID returns null.
	 */
	public <T extends IAppSystem> T getSystem(int id){
		return (T)systemMap.get(id);
	}
	
	@Override
	public synchronized void onCreate(Context context) {
		// Snapshot the current order, reversed, so onDestroy tears systems down opposite to the
		// order they were created.
		systemSetReversed.clear();
		systemSetReversed.addAll(systemSet);
		Collections.reverse(systemSetReversed);
		for(IAppSystem system : systemSet){
			try{
				// Systems reporting false are skipped by every lifecycle loop in this class.
				if(system.isAutoInit()){
					LogSystem.getLogger().info("Creating " + system.getClass().getSimpleName());
					system.onCreate(context);
				}
			}catch(Exception e){
				// Caught per system so one failure does not stop later systems from being created.
				ErrorHandler.handleException(e);
			}
		}
		LogSystem.getLogger().info("System Manager Created");
	}

	@Override
	public synchronized void onDestroy(Context context) {
		for(IAppSystem system : systemSetReversed){
			try{
				if(system.isAutoInit()){
					LogSystem.getLogger().info("Destroying " + system.getClass().getSimpleName());
					system.onDestroy(context);
				}
			}catch(Exception e){
				ErrorHandler.handleException(e);
			}
		}
		// The reversed list is not cleared here; the next onCreate rebuilds it.
		systemMap.clear();
		systemSet.clear();
		// The next getInstance call then registers new system objects, which have not been through
		// onCreate.
		initialized = false;
		LogSystem.getLogger().info("System Manager Destroyed");
	}

	@Override
	public synchronized void onStart(Context context) {
		for(IAppSystem system : systemSet){
			try{
				if(system.isAutoInit()){
					system.onStart(context);
				}
			}catch(Exception e){
				ErrorHandler.handleException(e);
			}
		}
	}

	@Override
	public synchronized void onStop(Context context) {
		for(IAppSystem system : systemSet){
			try{
				if(system.isAutoInit()){
					system.onStop(context);
				}
			}catch(Exception e){
				ErrorHandler.handleException(e);
			}
		}
	}

	@Override
	public synchronized void onPause(Context context) {
		for(IAppSystem system : systemSet){
			try{
				if(system.isAutoInit()){
					system.onPause(context);
				}
			}catch(Exception e){
				ErrorHandler.handleException(e);
			}
		}
	}

	@Override
	public synchronized void onResume(Context context) {
		for(IAppSystem system : systemSet){
			try{
				if(system.isAutoInit()){
					system.onResume(context);
				}
			}catch(Exception e){
				ErrorHandler.handleException(e);
			}
		}
	}
}
