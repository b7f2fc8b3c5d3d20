/*
 * Exposes the SDK's string ids as constants; openMarket uses storeNotFoundMessage for its toast,
 * and the rest label update and message UI.
 */
package com.priberia.splash_sdk;

public abstract class StringResourceIds {
    public static final int retry = R.string.retry;
    public static final int storeNotFoundMessage = R.string.store_not_found;
    public static final int updateNow = R.string.update_now;
    public static final int updateLater = R.string.update_later;
    public static final int defaultLinkText = R.string.default_link_text;
    public static final int forceUpdateMessage = R.string.force_update_message;
    public static final int updateMessage = R.string.update_message;
}
