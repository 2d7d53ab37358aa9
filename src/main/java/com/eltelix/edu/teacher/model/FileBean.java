/*
 * Carries the file part of a file or voice message as mutable fields with no logic. It holds
 * identity and integrity data (id, name, size, MD5), where the file lives on the server and on the
 * device, and the transfer state. Progress and status are plain ints that callers update as a
 * transfer moves. Nothing here checks the ranges or status codes listed in the class comment, so
 * any int can be stored.
 */
package com.eltelix.edu.teacher.model;

import java.io.Serializable;

/**
 * The file part of a file/voice chat message (extType != 0). fileStatus: 1 waiting to send,
 * 2 sending, 3 sent, -1 download failed, -2 downloading, -3 downloaded; fileProgress in percent.
 */
public class FileBean implements Serializable {

	/**
	 * Kept at 1 so serialized file parts stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String fileId;
	private String fileName;
	/**
	 * Size is kept as text, not a number, so callers must parse it before any arithmetic or
	 * comparison.
	 */
	private String fileSize;
	private String fileMD5;
	private String serverPath;
	private String localPath;
	private int fileProgress;
	private int fileStatus;
	private int fileType;
	/**
	 * The voice length is also text and is stored as given, without parsing or checking.
	 */
	private String seconds;
	private int isAuto;
	private String fromId;
	private String fromNick;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileMD5() {
		return fileMD5;
	}

	public void setFileMD5(String fileMD5) {
		this.fileMD5 = fileMD5;
	}

	public String getServerPath() {
		return serverPath;
	}

	public void setServerPath(String serverPath) {
		this.serverPath = serverPath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getFileProgress() {
		return fileProgress;
	}

	public void setFileProgress(int fileProgress) {
		this.fileProgress = fileProgress;
	}

	public int getFileStatus() {
		return fileStatus;
	}

	public void setFileStatus(int fileStatus) {
		this.fileStatus = fileStatus;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getSeconds() {
		return seconds;
	}

	public void setSeconds(String seconds) {
		this.seconds = seconds;
	}

	public int getIsAuto() {
		return isAuto;
	}

	public void setIsAuto(int isAuto) {
		this.isAuto = isAuto;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getFromNick() {
		return fromNick;
	}

	public void setFromNick(String fromNick) {
		this.fromNick = fromNick;
	}
}
