/*
 * Describes one file offered for import: its name, its path, whether it is EPUB, whether it is
 * marked for import and whether it has already been imported.
 */
package com.zalratec.laputa.model;

public class NativeFileInfo {
	private boolean isEpubBook;
	private String fileName; //存放书籍名称
	private String filePath; //存放文件路径 
	private boolean isImportMarked; //该文件是否勾选需要导入
	private boolean hasAlreadyImported; //该文件是否导入
	
	public boolean equals(Object o) {
		// Matches on an exact, case-sensitive fileName. The argument must be a NativeFileInfo, and
		// this object's fileName must be non-null.
		NativeFileInfo nf = (NativeFileInfo)o;
		
		return this.fileName.equals(nf.fileName);
	}
	
	public int hashCode() {
		// String.valueOf lets a null name hash as "null" instead of throwing.
		return String.valueOf(fileName).hashCode();
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getFileName() {
		return this.fileName;
	}
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public String getFilePath() {
		return this.filePath;
	}
	
	public void setEpubBook(boolean isEpubBook) {
		this.isEpubBook = isEpubBook;
	}
	
	public boolean isEpubBook() {
		return this.isEpubBook;
	}
	
	public void setImportMarked(boolean isImportMarked) {
		this.isImportMarked = isImportMarked;
	}
	
	public boolean isImportMarked() {
		return this.isImportMarked;
	}
	
	public void setHasAlreadyImported(boolean hasAlreadyImported) {
		this.hasAlreadyImported = hasAlreadyImported;
	}
	
	public boolean isHasAlreadyImported() {
		return this.hasAlreadyImported;
	}
}
