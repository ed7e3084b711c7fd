package com.cyvotia.app226086.cache;

/**
 * A factory for creating ICacheable objects
 * 
 * 
 */
public interface ICacheableFactory<K extends Comparable<K>, E extends ICacheable<K>>
{
	/**
	 * @return A new Cacheable Object
	 */
	public E create(K identifier);
}
