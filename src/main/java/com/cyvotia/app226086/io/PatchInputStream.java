package com.cyvotia.app226086.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A stream whose skip() skips all the requested bytes unless the stream ends first; network
 * streams may skip fewer, which BitmapFactory cannot handle.
 */
public class PatchInputStream extends FilterInputStream {

	public PatchInputStream(InputStream in) {
		super(in);
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0L;
		while (skipped < n) {
			long step = in.skip(n - skipped);
			if (step <= 0L) {
				// skip made no progress: read one byte to tell a slow stream from its end
				if (read() < 0) {
					break;
				}
				step = 1L;
			}
			skipped += step;
		}
		return skipped;
	}
}
