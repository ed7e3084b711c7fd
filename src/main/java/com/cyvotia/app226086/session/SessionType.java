package com.cyvotia.app226086.session;

/**
 * Different types of sessions
 *
 */
public enum SessionType {
    /**
     * Stored by name, so renaming a constant makes older stored sessions fall back to OPEN.
     */
    DOWNLOAD, // If this represents a new download
    OPEN      // This is an app open session
}
