package com.eltelix.edu.teacher.main.entity;

import java.io.Serializable;

/**
 * A recorded micro-video: its local file path and a JPEG thumbnail.
 */
public class WeVideoEntity implements Serializable {

	private String path;
	private byte[] thumb;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public byte[] getThumb() {
		return thumb;
	}

	public void setThumb(byte[] thumb) {
		this.thumb = thumb;
	}
}
