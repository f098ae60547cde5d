/*
 * Keeps a notice row's message, time and flag views, found once in ServerNotifyAdapter.createView.
 */
package com.obritor.paipaidianjoy.adapter;

import android.view.View;
import android.widget.TextView;

final class ServerNotifyHolder {
	ServerNotifyHolder(ServerNotifyAdapter owner) {
		this.owner = owner;
	}

	private ServerNotifyAdapter owner;
	TextView message;
	TextView time;
	View flag;

}
