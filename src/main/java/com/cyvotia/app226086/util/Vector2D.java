package com.cyvotia.app226086.util;

/**
 * Class to represent an x,y location.
 */
public final class Vector2D {
	/**
	 * Both coordinates start at 0 and are set directly.
	 */
	public int x;
	public int y;
}
