/*
 * Holds the product key as a mutable public static field.
 */
package com.zalratec.laputa.model.subscription;

public class SubscriptionConfiguration {
    public static String LAPUTA_PRODUCT_KEY = "YOUR_PRODUCT_KEY";
}
