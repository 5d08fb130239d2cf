/*
 * Pairs a directory path with the NativeFileInfo entries found under it.
 */
package com.zalratec.laputa.model;

import java.util.ArrayList;

public class NativeDirInfo {
	private String dirPath; //存放目录路径 
	private ArrayList<NativeFileInfo> subFileList;
	
	public void setDirPath(String dirPath) {
		this.dirPath = dirPath;
	}
	
	public String getDirPath() {
		return this.dirPath;
	}
	
	public void setSubFileList(ArrayList<NativeFileInfo> subFileList) {
		this.subFileList = subFileList;
	}
	
	public ArrayList<NativeFileInfo> getSubFileList() {
		return this.subFileList;
	}
	
	public boolean equals(Object o) {
		return super.equals(o);
	}
	
	/**
	 * String.valueOf turns a null path into "null", so hashing never throws; equals stays Object
	 * identity.
	 */
	public int hashCode() {
		return String.valueOf(this.dirPath).hashCode();
	}
}
