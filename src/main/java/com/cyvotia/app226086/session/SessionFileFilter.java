package com.cyvotia.app226086.session;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files Session saves, which are named with the session_ prefix. NewDownload's record
 * is left out: it stays as the mark of the download, and SessionSystem queues it itself until sent.
 */
public class SessionFileFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		return file.isFile() && file.getName().startsWith("session_") && !file.getName().equals("session_download");
	}
}
