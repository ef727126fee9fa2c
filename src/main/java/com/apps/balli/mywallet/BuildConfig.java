package com.apps.balli.mywallet;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
