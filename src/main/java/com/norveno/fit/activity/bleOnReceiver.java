/*
 * Starts BluetoothLeService for each broadcast it gets, then acts by action: screen on and off are
 * only logged, "btnet" refreshes the Bluetooth status and "sync" passes the message extra to
 * updateUI, both on the settings activity held by BleApp, skipped when it is null; "extradata"
 * does nothing.
 */
package com.norveno.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class bleOnReceiver extends BroadcastReceiver {  
	
	private  String TAG = "ScreenActionReceiver";  
	@Override  
	public void onReceive(Context context, Intent intent) {   
	
		// The start comes before any action check, so screen events start the service too.
		Intent gattServiceIntent = new Intent(context, BluetoothLeService.class);
		context.startService(gattServiceIntent);
		
		
		String action = intent.getAction();  
		if(action.equals(Intent.ACTION_SCREEN_ON)){  
			Log.d(TAG, "\ufffd\ufffd\u013b\ufffd\ufffd\ufffd\ufffd\ufffd\u3ca5...");  
		}else if(action.equals(Intent.ACTION_SCREEN_OFF)){  
			Log.d(TAG, "\ufffd\ufffd\u013b\ufffd\ufffd\ufffd\ufffd\ufffd\u3ca5...");  
		}  
		if(intent.getAction().equals("com.norveno.fit.btnet")){ 
			intent.getStringExtra("msg");
			SportsSettingsActivity sa  =((BleApp) context.getApplicationContext()).settingsActivity ;
			if(sa!=null)
				sa.UpdateBTStatus();
		}else	if(intent.getAction().equals("com.norveno.fit.extradata")){ 
		
		}else if(intent.getAction().equals("com.norveno.fit.sync")){ 
			// Passed to updateUI under ITEM_SYNC as received, which may be null.
			String  st =intent.getStringExtra("msg"); 
			SportsSettingsActivity sa  =((BleApp) context.getApplicationContext()).settingsActivity ;
			if(sa!=null)
				sa.updateUI(SportsSettingsActivity.ITEM_SYNC,st); 
		}
	
	}  
	
}
