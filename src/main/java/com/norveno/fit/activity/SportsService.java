/*
 * Extends the Bluetooth LE service so that, while it runs, it watches phone call state and logs
 * each ringing, answered and idle change with the reported number. The listener registered in
 * onCreate is unregistered in onDestroy.
 */
package com.norveno.fit.activity;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class SportsService extends BluetoothLeService{
    private TelephonyManager telManager;
    private MyPhoneStateListener phoneStateListener;

    public void onCreate() {
        super.onCreate();
        telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        phoneStateListener = new MyPhoneStateListener();
        telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    public void onDestroy()         {
        super.onDestroy();
        // Passing the same listener instance as in onCreate is what stops its call-state callbacks
        // after the service ends.
        telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }



    void SendTelIn() {
        // Reads telIncome from the private bleSettings preferences, and an absent key counts as
        // enabled.
        Boolean val = getSharedPreferences("bleSettings", MODE_PRIVATE).getBoolean("telIncome", true);
        if (val) {
            // Overwriting the first byte gives the pair {0x06, 0xaa}.
            byte[] dt = new byte[]{0, (byte) 0xaa};
            dt[0] = 0x06;
        }
    }

    void SendMsgIn()
    {
        // Same pattern as SendTelIn, but with the msgIncome flag and first byte 0x07.
        Boolean val = getSharedPreferences("bleSettings", MODE_PRIVATE).getBoolean("msgIncome", true);
        if (val) {
            byte[] dt = new byte[]{0, (byte) 0xaa};
            dt[0] =  0x07;
        }

    }
    class MyPhoneStateListener extends PhoneStateListener {
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Any other state value matches no case and is not logged.
            switch (state) {
                //电话等待接听
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i("CALL_STATE_RINGING", "Ring  " + incomingNumber);
                    break;
                //电话接听
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i("CALL_STATE_OFFHOOK", "off  " + incomingNumber);
                    break;
                //电话挂机
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.i("CALL_STATE_IDLE", "idle  " + incomingNumber);
                    break;
            }
        }
    }

}
