package com.mc.common.defines;

/**
 * The limit is 10 × 1024 × 1024 = 10 485 760 bytes.
 */
public class Defines {
	/** The largest file the access server accepts for upload: 10 MB. */
	public static final long MAXIMUM_UPLOAD_FILE_SIZE = 10L * 1024 * 1024;
}
