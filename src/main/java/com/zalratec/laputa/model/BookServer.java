/*
 * Holds one shared constant naming the server of locally stored books.
 */
package com.zalratec.laputa.model;

public class BookServer {
	/*
	 * 所有本地数据的 此变量为空字符串
	 */
	public final static String LOCAL_SERVER = "";
}
