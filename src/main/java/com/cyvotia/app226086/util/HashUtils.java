package com.cyvotia.app226086.util;

import com.cyvotia.app226086.error.ErrorHandler;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes MD5 hex digests using one MessageDigest shared across calls.
 */
public final class HashUtils{
	static MessageDigest md = null;
	static{
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			ErrorHandler.handleException(e);
		}
		
	}
	
    public static String getMd5Hash(String s) {
        try {
        	// Retries creating the digest if the static block failed.
        	if(md == null)
	            md = MessageDigest.getInstance("MD5");
            // Create MD5 Hash
            byte[] digest = md.digest(s.getBytes());
            // BigInteger drops leading zero digits, so the loop pads back to 32 hex characters: a
            // digest starting with byte 0x0f yields 31 digits and gets one zero.
            s = new BigInteger(1,digest).toString(16);
            while (s.length() < 32)
                s = "0" + s;    
        } catch (NoSuchAlgorithmException e) {
			ErrorHandler.handleException(e);
		}
        // If MD5 is unavailable, the input string comes back unchanged.
        return s;
    }
}
