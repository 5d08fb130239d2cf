/*
 * Package-private callback with one refresh hook, which BookCacheManager stores.
 */
package com.zalratec.laputa.manager;

interface BooksChangeListener {

	public void OnRefresh();
}
