/*
 * Defines a no-argument callback interface notified when a share happens.
 */
package com.brasanix.share.android.activity.callback;

public interface ShareCallback {

    void onShare();
}
