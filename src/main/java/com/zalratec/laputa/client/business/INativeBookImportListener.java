/*
 * Callbacks for browsing a storage directory tree and for importing the epub books marked there.
 */
package com.zalratec.laputa.client.business;

import com.zalratec.laputa.model.NativeDirInfo;

public interface INativeBookImportListener {
	
	void OnScanBegin(String selectedDirPath);
	
	void OnScanComplete(NativeDirInfo currentDir,boolean hasReachRootDir);
	
	void OnScanCancel();
	
	void OnSubmitImportBookComplete(NativeDirInfo currentDir,int count);
}
