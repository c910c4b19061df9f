package com.dravinex.secret;

public final class Manifest {
	public static final class permission {
		/**
		 * Allows an application to receive JPush messages.
		 */
		public static final String JPUSH_MESSAGE = "com.dravinex.secret.permission.JPUSH_MESSAGE";
	}
}
