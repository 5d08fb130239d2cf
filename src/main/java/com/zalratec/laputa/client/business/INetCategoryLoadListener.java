/*
 * Callbacks for loading network categories: when loading starts, finishes with the category list,
 * or is cancelled.
 */
package com.zalratec.laputa.client.business;

import com.zalratec.laputa.model.netdata.NetCategoryInfo;

import java.util.ArrayList;

public interface INetCategoryLoadListener {

	void OnNetCategoryLoadBegin(String selectedCategoryName);
	
	void OnNetCategoryLoadComplete(ArrayList<NetCategoryInfo> currentDir,boolean isPR);
	
	void OnNetCategoryLoadCancel();
}
