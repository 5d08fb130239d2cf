package com.zalratec.laputa.client.epub.util;

/**
 * A reading timer. The contents screen only declares a field of this type.
 */
public class Calculagraph {
}
