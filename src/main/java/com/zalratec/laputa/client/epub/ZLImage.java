/*
 * Declares an empty image interface with no members.
 */
package com.zalratec.laputa.client.epub;

public interface ZLImage {
}
