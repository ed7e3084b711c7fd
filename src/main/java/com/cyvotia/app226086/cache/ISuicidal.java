package com.cyvotia.app226086.cache;

/**
 * Caches handle objects which implement null logic.
 * 
 * 
 */
public interface ISuicidal
{
	/** 
	 * @return True if the object has died itself of natural causes, allowing
	 * 	       the cache to reinsert the object, otherwise, false to pronounce them
	 *         dead by a davy jones locker illness
	 */
	public boolean isDead();
}
