/*
 * Forwards system broadcasts only while the focus flag is set: connectivity changes trigger
 * PCNetwork.refreshNetState, and battery changes pass their status, level and scale extras to
 * PCCommHelper.setBatteryInfo. Broadcasts that arrive while unfocused are dropped, so regaining
 * focus refreshes the network state at once.
 */
package org.cocos2dx.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectionChangeReceiver extends BroadcastReceiver{
	private boolean hasFocus = true;
	
	public void setHasFocus(boolean _hasFocus)
	{
		hasFocus = _hasFocus;
		if(hasFocus)
		{
			PCNetwork.refreshNetState();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (hasFocus) {
			String action = intent.getAction();
			// The action is matched by substring, so any action whose name contains this text
			// counts.
			if (action.indexOf("CONNECTIVITY_CHANGE") != -1) // NET_STATE_CHANGED
			{
				PCNetwork.refreshNetState();

			} else if (action.indexOf("BATTERY_CHANGED") != -1) {

				int status = intent.getIntExtra("status", 0);
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 0);
				PCCommHelper.setBatteryInfo(status, level, scale);
			}
		}
	}
}
