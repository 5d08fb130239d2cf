/*
 * Maps category names to permission bit flags: the built-in All, Author and Recent Read categories
 * get none, My Favorites gets only edit, and any other name gets delete, edit and rename.
 */
package com.zalratec.laputa.client.business.impl;

import android.content.Context;
import android.text.TextUtils;

public class LibCategoryPermissionManager {

	public static final String CATEGORY_ALL = "All";
	public static final String CATEGORY_AUTHOR = "Author";
	public static final String CATEGORY_RECENT_READ = "Recent Read";
	public static final String CATEGORY_MY_FAVORITES = "My Favorites";
	
	private static LibCategoryPermissionManager sInstance;

	/**
	 * The context is not used.
	 */
	LibCategoryPermissionManager(Context context) {

	}

	public static LibCategoryPermissionManager getInstance(Context c) {
		if (sInstance == null)
			sInstance = new LibCategoryPermissionManager(c);
		return sInstance;
	}

	/**
	 * Bit flags meant to be ORed together: rename 1, edit 2, delete 4; PERMISSION_DISABLE is 0 and
	 * adds nothing to a combination.
	 */
	public class PermissionControl {

		public static final int PERMISSION_DISABLE = 0x0000;

		public static final int PERMISSION_ENABLE_DELETE = 0x0004;

		public static final int PERMISSION_ENABLE_RENAME = 0x0001;

		public static final int PERMISSION_ENABLE_EDIT = 0x0002;

	}

	/**
	 * Returns the permission flags for the given category name.
	 * 
	 * @param name
	 * @return Permission rule.
	 */
	public int queryPermissionMatchName(String name) {
		int permission = PermissionControl.PERMISSION_DISABLE;
		// Null or empty names get no permissions.
		if (name == null || TextUtils.isEmpty(name))
			return permission;
		if (name.equals(CATEGORY_ALL)) {
			permission |= PermissionControl.PERMISSION_DISABLE;
		} else if (name.equals(CATEGORY_AUTHOR)) {
			permission |= PermissionControl.PERMISSION_DISABLE;
		} else if (name.equals(CATEGORY_RECENT_READ)) {
			permission |= PermissionControl.PERMISSION_DISABLE;
		} else if (name.equals(CATEGORY_MY_FAVORITES)) {
			permission |= PermissionControl.PERMISSION_ENABLE_EDIT;
		} else {
			// Any unrecognized name gets all three bits: 4 | 2 | 1 = 7.
			permission |= PermissionControl.PERMISSION_ENABLE_DELETE
					| PermissionControl.PERMISSION_ENABLE_EDIT
					| PermissionControl.PERMISSION_ENABLE_RENAME;
		}
		return permission;
	}

}
