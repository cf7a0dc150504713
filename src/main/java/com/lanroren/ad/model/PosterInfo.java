package com.lanroren.ad.model;

/** One app the poster service offers: type 1 is an APK to install, 2 a plain file. */
public class PosterInfo {
	private int id;
	private int type;
	private String name;
	private String apkName;

	/**
	 * Built from one element of the poster list; the fields never change afterwards.
	 */
	public PosterInfo(int id, int type, String name, String apkName) {
		this.id = id;
		this.type = type;
		this.name = name;
		this.apkName = apkName;
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getApkName() {
		return apkName;
	}
}
