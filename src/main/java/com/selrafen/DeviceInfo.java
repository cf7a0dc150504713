/*
 * Static device facts that AdInitializer folds into every ad request's query.
 */
package com.selrafen;

final class DeviceInfo {
	static String model;
	static String osVersion;
	static long uid;
	static int networkType;
	static int simType;
}
