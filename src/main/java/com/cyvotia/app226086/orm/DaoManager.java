/*
 * Has no members and is final, so it offers nothing to call or extend.
 */
package com.cyvotia.app226086.orm;

public final class DaoManager  {
}
