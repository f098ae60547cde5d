/*
 * Shows a short toast on ZalbevoOfferActivity.activity with the bundle's "toast" text for messages
 * whose what is 7; other values are ignored.
 */
package com.zalbevo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class UiHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what) {
		case 7: // 显示提示消息
			Bundle bundle = msg.getData();
			String text = bundle.getString("toast");
			Toast.makeText(ZalbevoOfferActivity.activity, text, Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
