/*
 * Keeps a long-running service linked to a Bluetooth LE wrist device. Settings, call, SMS and
 * notification events go out as short command frames written to the CTRL characteristic, and
 * frames notified on MEAS are decoded into static day buffers, live heart-rate values and database
 * rows. onCreate builds a BleWrapper whose callback finds the characteristics, registers the phone
 * and broadcast receivers, then starts LoadingTask, which syncs while connected and scans for the
 * saved address while not. Every outgoing frame passes through the synchronized writeData. The
 * buffers, device_ver and the old_day/old_week/old_hours markers are static and shared by the loop
 * thread, the BLE callback and the receivers.
 */
package com.norveno.fit.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.CallLog;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.norveno.fit.R;
import com.norveno.fit.ble.BleDefinedUUIDs;
import com.norveno.fit.ble.BleNamesResolver;
import com.norveno.fit.ble.BleWrapper;
import com.norveno.fit.ble.BleWrapperUiCallbacks;
import com.norveno.fit.blebracelet.ExerciseDB;
import com.norveno.fit.blebracelet.SoundManager;
import com.norveno.fit.blebracelet.sportsDB;
import com.norveno.fit.blebracelet.sportsDetailDB;
import com.norveno.fit.jobsch.MyJobService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.TreeMap;
import java.util.UUID;

@SuppressLint("NewApi")
public class BluetoothLeService extends Service {
    /**
     * Single BLE wrapper built in onCreate; every scan, connect, write, notification switch and
     * connection check goes through it, and writeData returns false while it is still null.
     */
    public BleWrapper m_ble = null;
    /**
     * Cleared and looked up again by configureLBService on every service discovery; writeData
     * always writes to mCTRLCharacteristic, and checkNotify and configureLBService turn on
     * notifications for mMEASCharacteristic, whose frames feed DecodeData.
     */
    BluetoothGattService mHpService = null;
    BluetoothGattCharacteristic mCTRLCharacteristic = null;
    BluetoothGattCharacteristic mMEASCharacteristic = null;
    BluetoothGattCharacteristic mReadCharacteristic = null;
    BluetoothGattService mANCSService = null;
    BluetoothGattCharacteristic mANCSNotifyChara = null;
    BluetoothGattCharacteristic mANCSControlChara = null;
    BluetoothGattCharacteristic mANCSDataChara = null;

    private final static String TAG = BluetoothLeService.class.getSimpleName();
    /**
     * Broadcast action sent for every MEAS frame before it is decoded, with the raw bytes in the
     * "data" extra, so other components see each frame unchanged.
     */
    public final static String UPUI_CAST = "com.norveno.fit.activity.upui";

    public static final int REQUEST_SETTINGS = 3;

    public static final byte EXE_TYPE_WALK = 0;
    public static final byte EXE_TYPE_RUN = 1;
    public static final byte EXE_TYPE_CLIMB = 2;
    public static final byte EXE_TYPE_BICYCLE = 3;
    public static final byte EXE_TYPE_SWIMMING = 4;
    public static final byte EXE_TYPE_AEROBIC = 5;
    public static final byte EXE_TYPE_RUN_INDOR = 6;
    public static final byte EXE_TYPE_DIVE = 7;
    public static final byte EXE_TYPE_BALL = 8;
    public static final byte EXE_TYPE_ALL = (byte)(0xff);

    public static final int RSSI_LOW_ALERT = -90;

    public static final byte LANG_CHINESE = 0x01;
    public static final byte LANG_ENGLISH = 0x02;
    public static final byte LANG_FRENCH = 0x03;
    public static final byte LANG_SPANISH = 0x04;
    public static final byte LANG_TW = 0x05;
    public static final byte LANG_POLAND = 0x06;

    /**
     * Second byte of the CMD_TYPE_OPEN_HR frame built by setMeasHr; they occupy a different byte
     * position from the command codes, so sharing a value with one of them does not clash.
     */
    public static final byte CMD_ON = 0x0b;
    public static final byte CMD_OFF = 0x16;

    /**
     * First byte of every frame; outgoing frames start with one of these, and DecodeData switches
     * on data[0] against the same table for frames coming back. FINDME_ON/OFF, INCOME and OFF_EN
     * only ever appear as a second byte.
     */
    public static final byte CMD_TYPE_NONE = 0x00;
    public static final byte CMD_TYPE_FACTORY = ((byte)0xb6);
    public static final byte CMD_TYPE_SENSITIVITY = 0x03;
    public static final byte CMD_TYPE_GETACTIVE = 0x27;
    public static final byte CMD_TYPE_BODYHEIGHT = 0x04;
    public static final byte CMD_TYPE_BODYWEIGHT = 0x05;
    public static final byte CMD_TYPE_LANGUAGE = 0x22;
    public static final byte CMD_TYPE_DATE = 0x08;
    public static final byte CMD_TYPE_ALLDAY_HEART = 0x35;
    public static final byte CMD_TYPE_ALERT_TIME = 0x0c;
    public static final byte CMD_TYPE_DISPLAY_TIME = 0x0b;
    public static final byte CMD_TYPE_TIME = 0x09;
    public static final byte CMD_TYPE_GOAL = 0x26;
    public static final byte CMD_TYPE_SEX = 0x2d;
    public static final byte CMD_TYPE_AGE = 0x2c;
    public static final byte CMD_TYPE_FINDME = 0x0a;
    public static final byte CMD_TYPE_FINDME_ON = 0x01;
    public static final byte CMD_TYPE_FINDME_OFF = 0x02;
    public static final byte CMD_TYPE_GET_VERSION = 0x17;

    public static final byte CMD_TYPE_TELIN = 0x06;
    public static final byte CMD_TYPE_TELIN_NUM = 0x23;
    public static final byte CMD_TYPE_ENDCALL = 0x3b;
    public static final byte CMD_TYPE_INCOME = ((byte)0xaa);
    public static final byte CMD_TYPE_MSGIN = 0x07;

    /**
     * Second byte of a CMD_TYPE_SOCIAL frame; SendSocialMsg checks the matching "Social..."
     * preference before sending one.
     */
    public static final byte CMD_SOCIAL_DETAIL_QQ = 0x01;
    public static final byte CMD_SOCIAL_DETAIL_WEIXIN = 0x02;
    public static final byte CMD_SOCIAL_DETAIL_FACEBOOK = 0x03;
    public static final byte CMD_SOCIAL_DETAIL_TWITTER = 0x04;
    public static final byte CMD_SOCIAL_DETAIL_SKYPE = 0x05;
    public static final byte CMD_SOCIAL_DETAIL_WHATSAPP = 0x06;
    public static final byte CMD_SOCIAL_DETAIL_VK = 0x07;
    public static final byte CMD_SOCIAL_DETAIL_OK = 0x08;

    public static final byte CMD_TYPE_INCOME_NAME = 62;
    public static final byte CMD_TYPE_SOCIAL = 0x31;
    public static final byte CMD_TYPE_SOCIAL_TXT = 0x43;
    public static final byte CMD_TYPE_SHUTDOWN = ((byte)0x5b);
    public static final byte CMD_TYPE_POWER_OFF = ((byte)0xc7);
    public static final byte CMD_TYPE_PRESENT = 0x1c;
    public static final byte CMD_TYPE_RESET = ((byte)0xa5);
    public static final byte CMD_TYPE_PROMPT_SIT = 30;
    public static final byte CMD_TYPE_PROMPT_MEAD = 31;

    public static final byte CMD_TYPE_SEND_VERSION = 24;
    public static final byte CMD_TYPE_SEND_SLEEP = 0x1a;
    public static final byte CMD_TYPE_GET_SLEEP = 0x19;

    public static final byte CMD_TYPE_NRCALLS_COUNT = 0x41;
    public static final byte CMD_TYPE_NRSMS_COUNT = 0x40;
    public static final byte CMD_TYPE_UPDATE_ACTIVE = 0x2f;
    public static final byte CMD_TYPE_UPDATE_SELFIE = 43;

    public static final byte CMD_TYPE_SET_ALARM = 0x30;

    public static final byte CMD_TYPE_UPDATE_CURRENT = 51;
    public static final byte CMD_TYPE_UPDATE_DAY = 52;

    public static final byte CMD_TYPE_OPEN_HR = 50;
    public static final byte CMD_TYPE_HRMS_EN = 40;
    public static final byte CMD_TYPE_UPDATE_DAY_EXT = 54;
    public static final byte CMD_TYPE_GETDAY_DATA = 21;
    public static final byte CMD_TYPE_GETCURR_DATA = 22;
    public static final byte CMD_TYPE_ACTIVE_EXT = 56;
    public static final byte CMD_TYPE_ACTIVE_ALL = 82;
    public static final byte CMD_TYPE_ACTIVE_BAT_EXT = 57;

    public static final byte CMD_TYPE_UNIT = 72;
    public static final byte CMD_TYPE_TIMEMODE = 71;
    public static final byte CMD_TYPE_WEEK = 0x2a;
    public static final byte CMD_TYPE_SHOW_WISH = 0x21;
    public static final byte CMD_TYPE_WISH = 0x1b;

    public static final byte CMD_TYPE_WRIST_LIGHT = 58;

    public static final byte CMD_TYPE_TX_LEVEL = 32;
    public static final byte CMD_TYPE_MODENUM_ID = 46;
    public static final byte CMD_TYPE_INCOME_NUMBER = 63;

    public static final byte CMD_TYPE_SEND_DEVICE_ID = 0x25;
    public static final byte CMD_TYPE_GET_DEVICE_ID = 0x24;

    public static final byte CMD_TYPE_EXERCISE = 77;
    public static final byte CMD_TYPE_MENSES = 76;
    public static final byte CMD_TYPE_BLOOD = 78;

    public static final byte CMD_TYPE_DEVICEID = 79;
    public static final byte CMD_TYPE_PARAM_GP1 = 80;
    public static final byte CMD_TYPE_PARAM_GP2 = 81;

    public static final byte CMD_TYPE_MAP = ((byte)(0x53));
    public static final byte CMD_TYPE_OFF_EN = 90;

    public static final short DEVICE_ID_H095D = 0x1601;
    public static final short DEVICE_ID_H066D = 0x1602;
    public static final short DEVICE_ID_YBT = 0x1607;

    public static final byte CMD_TYPE_CLEARCALL = 60;
    public static final byte CMD_TYPE_IMA_PHONE = 13;
    public static final byte CMD_TYPE_IMA_PHONE_ON = 14;
    public static final byte CMD_TYPE_ANCS_SWITCH = 75;

    public static final byte CMD_TYPE_HR_ONESHOTMODE = 61;

    /**
     * Shared state of a multi-frame map transfer decoded in DecodeData: the frame with curr equal
     * to 1 sets the timestamp and map_record_index, and these values are used again when the frame
     * with curr equal to total completes the track.
     */
    public static int index = 0;
    public static int total = 0;
    public static int curr = 0;
    public static int map_record_index = 0;
    public static int year,month,day,hour,minute,second;

    /**
     * Slots in the per-day activity buffers. isNotRecved reads 12 slots per hour, and the decoders
     * copy slot pos into real_hr[pos * 5], so slot 100 lines up with minute 500, which is 08:20.
     * a_status marks a slot as received with 1.
     */
    static  int active_buf_len =  288;
    public static short[] astep = new short[active_buf_len];
    public static short[] aactive = new short[active_buf_len];
    public static short[] ahrms = new short[active_buf_len];
    public static short[] atemp = new short[active_buf_len];
    public static int[] a_status = new int[active_buf_len];

    /**
     * One byte per minute of the day; realtime_hr_process indexes it by hour * 60 + minute, and
     * the activity decoders write every fifth minute from the slot buffers.
     */
    public static int hr_len =  1440;
    public static byte[] real_hr = new byte[hr_len];
    /**
     * Latest totals from the CMD_TYPE_UPDATE_CURRENT frame, overwritten on each one;
     * hr_total_distance is the raw value divided by 100.
     */
    public static int hr_step = 0;
    public static int hr_vbat = 0;
    public static int hr_temp = 0;
    public static float hr_total_distance = 0;
    public static int hr_total_calories = 0;
    public static int hr_total_burnCalories = 0;
    /**
     * Byte sent when the "alldayheart" preference is on; syncParam_gp1 and syncAlldayheart both
     * send 255 instead when it is off.
     */
    public static byte hr_meas_interval = 10;

    /**
     * While true, handleFoundDevice neither stops the scan nor connects, and processNetSuspend
     * skips its suspend teardown.
     */
    public static Boolean m_isDfuMode = false;
    /**
     * Counts CMD_TYPE_UPDATE_DAY_EXT and CMD_TYPE_SEND_SLEEP frames since the last version frame,
     * which sets both back to 0. With device_ver equal to 0x030a, the eleventh frame of either
     * kind sends CMD_TYPE_FACTORY and restarts its count.
     */
    public static int day_record = 0;
    public static int sleep_record = 0;
    /**
     * Filled from the version frame or bytes 9 and 10 of the model frame. Several checks turn it
     * into device_ver / 256 * 100 + device_ver % 256, so 0x0312 becomes 3 * 100 + 18 = 318.
     */
    public static short device_ver = 0;
    public static short devcie_type_id = 0;
    public static int map_type = 2;
    /**
     * Reset to false when services are discovered and set to true only once both CTRL and MEAS
     * were found and the first frame was written.
     */
    public static boolean m_bleReady = false;
    public static String m_func = "";
    /**
     * Chooses the charset for names and notification text: 0 encodes with GB2312, 1 with Java's
     * "Unicode" charset; set from byte 3 of the model frame.
     */
    public static byte font_type = 0;
    public static byte m_blood_meas = 0;
    public static byte m_gps_module = 0;
    public static byte m_map_type = 1;

    /**
     * Mask that turns a signed byte into its unsigned value 0 to 255.
     */
    private static final int HIDE_MSB_8BITS_OUT_OF_16BITS = 0x00FF;

    /**
     * m_mapString gathers "lat,lon" pairs of a track being received, and m_tmpMap maps fragment
     * number to coordinate text; because it is a TreeMap, iterating its keys gives ascending
     * fragment order whatever order the frames arrived in.
     */
    public String m_mapString;
    public Date m_mapTime;
    public TreeMap m_tmpMap;
    /**
     * Frames waiting to be decoded; processBLEInData drains it in first-in order.
     */
    public Queue<byte[]> m_recData;
    int m_lowRssiCount;
    int m_updateRssi;
    private NotificationManager mNM;

    /**
     * Parameter types used to look up startForeground(int, Notification) and
     * stopForeground(boolean) by reflection in onCreate.
     */
    @SuppressWarnings("rawtypes")
    private static final Class[] mStartForegroundSignature = new Class[]{
            int.class, Notification.class};
    @SuppressWarnings("rawtypes")
    private static final Class[] mStopForegroundSignature = new Class[]{
            boolean.class};
    /**
     * Null when the reflective lookup failed; the compat methods then fall back to posting or
     * cancelling a plain notification.
     */
    private Method mStartForeground;
    private Method mStopForeground;
    private LoadingTask mTask;

    private static final int NOTIFY_ID = 1;
    public static int hr_max = 0;
    public static int hr_real = 0;
    public static int hr_ave = 0;

    public static int blood_sbp = 0;
    public static int blood_dbp = 0;

    /**
     * Last weekday, month day and hour that a sync finished for. 0xff matches no real weekday (0
     * to 6), month day (1 to 31) or hour (0 to 23), so setting them to 0xff forces day_sync and
     * detailofday_sync to run again.
     */
    public static int old_day = 0xff;
    public static int old_week = 0xff;
    public static int old_hours = 0xff;

    /**
     * Written by NotificationReceiver.onReceive and read by the worker thread it starts.
     */
    String stTxt = "";
    String eventText = "";
    private static final int REQUEST_SELECT_DEVICE = 2;

    private NotificationReceiver NL_nReceiver;
    SoundManager SM;
    BleApp app;

    /**
     * Reference to the hidden telephony interface obtained by reflection in phoner; endPhoneCall
     * no longer uses it.
     */
    private IncomingCallReceiver mIncomeCallReceiver;
    private TelephonyManager telManager;
    private BroadcastReceiver smsReceiver;
    private MyPhoneStateListener mPhoneStateListener;
    private ITelephony iTelephony;

    /**
     * Returns the LocalBinder, so a client in the same process gets the service object itself.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public Boolean mAutoConnect = true;
    /**
     * Set to 2 by DecodeData after a day summary frame has been handled.
     */
    private int misSynced = 1;
    /**
     * Tracks system ACL connect and disconnect broadcasts, separate from BleWrapper's own
     * connection state.
     */
    public boolean ble_ext_connected = false;
    /**
     * Created while the service object is built on the main thread, so runnables posted to it,
     * such as the scan timeout, run on the main thread.
     */
    private Handler mHandler = new Handler();
    public int checkThreadStaus = 0;
    public boolean NetProcessEnd = true;
    private int cpu_lock_count = 0;
    public int mRefresh = 0;
    /**
     * Stop flag for LoadingTask's loop and the retry loops in day_sync; set by stopFMTask.
     */
    public Boolean exitThread = false;
    public int CODE_FOR_WRITE_PERMISSION = 10123;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startJobSch();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Calls startForeground through the method found in onCreate, passing the reused
     * mStartForegroundArgs array. Reflection errors are only printed, so the service can go on
     * without foreground status; with no method it only posts the notification.
     */
    private void startForegroundCompat(int id, Notification n) {
        if (mStartForeground != null) {
            mStartForegroundArgs[0] = Integer.valueOf(id);
            mStartForegroundArgs[1] = n;
            try {
                mStartForeground.invoke(this, mStartForegroundArgs);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return;
        }
        mNM.notify(id, n);
    }

    /**
     * Passes true so the notification is removed along with foreground status; without the method
     * it just cancels the notification by id.
     */
    private void stopForegroundCompat(int id) {
        if (mStopForeground != null) {
            mStopForegroundArgs[0] = Boolean.TRUE;
            try {
                mStopForeground.invoke(this, mStopForegroundArgs);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return;
        }
        mNM.cancel(id);
    }

    /**
     * The argument goes straight to Thread.sleep, so it is in milliseconds: wait_sleep(4500)
     * pauses 4.5 seconds. An interruption is swallowed and the pause ends early.
     */
    public void wait_sleep(int sec) {
        try {
            Thread.sleep(sec);
        } catch (Exception ed) {
        }
    }

    /**
     * Closes the link in two cases: when BleWrapper reports a net suspend and DFU mode is off, and
     * whenever the link is connected. Each teardown stops RSSI monitoring, disconnects, closes,
     * clears the net status and then waits 4.5 seconds.
     */
    private void processNetSuspend() {
        if (m_ble != null) {
            if (m_ble.isNetSuspend()) {
                Log.i("00000", "process Net suspend");
                if (m_isDfuMode == false) {
                    Log.i("0000", "stop, close");
                    m_ble.stopMonitoringRssiValue();
                    m_ble.disconnect();
                    m_ble.close();
                    m_ble.clearNetStatus();
                    wait_sleep(4500);
                }
            }
            if (m_ble.isConnected()) {
                wait_sleep(2000);
                m_ble.stopMonitoringRssiValue();
                m_ble.disconnect();
                m_ble.close();
                m_ble.clearNetStatus();
                wait_sleep(4500);
            }
        }
    }

    @SuppressLint("NewApi")
    public void startJobSch(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
            JobScheduler jobScheduler = (JobScheduler)this.getSystemService(Context. JOB_SCHEDULER_SERVICE);
            JobInfo jobInfo = new JobInfo.Builder(1,new ComponentName(this.getPackageName(), MyJobService.class.getName()))
                    .setPeriodic(10000).setPersisted(true)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                    .build();
            jobScheduler.schedule(jobInfo);
        }
    }

    public void startBLE() {
        new Thread(new Runnable() {
            public void run() {
            }
        }).start();

        // Sets a one-shot wake-up alarm 6000 ms of elapsed real time from now that broadcasts to
        // AlarmReceiver; the same request code and intent reuse one PendingIntent, so a later call
        // replaces the earlier alarm.
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        int delay = 6000;
        long triggerAtTime = SystemClock.elapsedRealtime() + delay;
        Intent i = new Intent(this, AlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
        manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pi);
    }

    /**
     * Stores the address of the paired device; getAddress, handleFoundDevice and the fallback in
     * startScanningTimeout read it back.
     */
    public void saveAddress(String addr) {
        SharedPreferences settings = getSharedPreferences("bleSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("address", addr);
        editor.commit();
    }

    public String getAddress() {
        SharedPreferences settings = getSharedPreferences("bleSettings", Context.MODE_PRIVATE);
        String addr = settings.getString("address", "");
        // An empty or missing value is returned as null, so callers test for null only;
        // handleFoundDevice then ignores every scan result.
        if ((addr == null) || addr.isEmpty()) {
            addr = null;
        }
        return addr;
    }

    /**
     * Starts a scan through startScan, which clears bFound, then 6000 ms later on the main thread
     * stops it, waits one second and, if handleFoundDevice has not set bFound, falls back to
     * findBondDevie with the saved address.
     * LoadingTask calls this on each pass while disconnected.
     */
    public void startScanningTimeout() {
        startScan();
        Runnable timeout = new Runnable() {
            public void run() {
                m_ble.stopScanning();
                wait_sleep(1000);
                if (isFoundDevice() == false) {
                    m_ble.findBondDevie(getAddress());
                }
            }
        };
        mHandler.postDelayed(timeout, 6000);
    }

    PowerManager.WakeLock wakeLock = null;

    /**
     * Created and acquired only when no lock is held; PARTIAL keeps the CPU running, and
     * ON_AFTER_RELEASE takes effect when it is released. releaseWakeLock sets the field back to
     * null so the next call makes a new lock.
     */
    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PostLocationService");
            if (wakeLock != null)
                wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    public void saveSyncStatus(String status) {
        SharedPreferences settings = getSharedPreferences("bleSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("syncstatus", status);
        editor.commit();
        sendBroadcast(new Intent("com.norveno.fit.sync").putExtra("msg", status));
    }

    public String getSyncStatus() {
        SharedPreferences settings = getSharedPreferences("bleSettings", Context.MODE_PRIVATE);
        return settings.getString("syncstatus", "");
    }

    /**
     * Reads a byte as unsigned: (byte)0xC8 is -56, and -56 & 0xFF gives 200. The decoders build
     * 16-bit values as low + high * 256, so bytes 0x10 and 0x27 give 16 + 39 * 256 = 10000.
     */
    public static short convertNegativeByteToPositiveShort(byte octet) {
        if (octet < 0) {
            return (short) (octet & HIDE_MSB_8BITS_OUT_OF_16BITS);
        } else {
            return (short) octet;
        }
    }

    int m_rssi=0;

    public void phoner() {
        // 电话呼入时会收到系统广播 ACTION_PHONE_STATE_CHANGED
        mIncomeCallReceiver = new IncomingCallReceiver();
        //  创建一个意图滤波器
        IntentFilter intentFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        //动态注册系统广播
        registerReceiver(mIncomeCallReceiver, intentFilter);
        // Failures of the reflective call below are only printed and leave iTelephony as it was.
        telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // 通过反射获取隐藏的 ITelephony 接口，用于挂断电话
        Class<TelephonyManager> c = TelephonyManager.class;
        try {
            Method getITelephonyMethod = c.getDeclaredMethod("getITelephony", (Class[]) null);// 获取声明的方法
            getITelephonyMethod.setAccessible(true);
            iTelephony = (ITelephony) getITelephonyMethod.invoke(telManager, (Object[]) null);
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        }catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Turns MEAS notifications back on when the characteristic is known; with a null
     * characteristic it does nothing.
     */
    public void checkNotify() {
        if (mMEASCharacteristic != null) {
            m_ble.setNotificationForCharacteristic(mMEASCharacteristic, true);
        }
    }

    /**
     * Runs the service's main loop on an AsyncTask worker thread until exitThread is set. While
     * connected it repeats day_sync once a second until it succeeds or the link drops, then
     * requests missing hourly records; while disconnected it starts a timed scan and polls for a
     * connection for up to ten seconds. The returned result is always 0.0.
     */
    private class LoadingTask extends AsyncTask<Void, Integer, Double> {

        @Override
        protected Double doInBackground(Void... params) {
            double result = 0.0;

            while (exitThread == false) {
                wait_sleep(1000);
                if (m_ble.isConnected()) {
                    // day_sync itself returns false when the link drops, so this inner loop leaves
                    // on disconnect either way.
                    while (day_sync() == false) {
                        wait_sleep(1000);
                        if (m_ble.isDisconnected()) {
                            break;
                        }
                    }
                    detailofday_sync();
                } else {
                    wait_sleep(1000);
                    startScanningTimeout();
                    // Waits up to ten one-second steps for handleFoundDevice or the bonded-device
                    // fallback to connect, then goes round the outer loop again.
                    for (int i = 0; i < 10; i++) {
                        if (m_ble.isConnected()) {
                            wait_sleep(1000);
                            break;
                        }
                        wait_sleep(1000);
                    }
                }
            }
            return result;
        }

    }

    /**
     * Order matters: foreground status is set first, the static buffers and real_hr are cleared,
     * phone hooks are registered, then BleWrapper is built and asked to reconnect to the saved
     * device, and only after m_ble exists is LoadingTask started, because its loop uses m_ble
     * straight away.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Restores the GPS flag saved when the last model frame was decoded, so it is known before
        // the device reports again.
        m_gps_module = (byte)getSharedPreferences("bleSettings", Context.MODE_PRIVATE).getInt("gpsmodule", 0);
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        try {
            mStartForeground = BluetoothLeService.class.getMethod("startForeground",
                    mStartForegroundSignature);
            mStopForeground = BluetoothLeService.class.getMethod("stopForeground",
                    mStopForegroundSignature);
        } catch (NoSuchMethodException e) {
            mStartForeground = mStopForeground = null;
        }
        // A bare notification just gets foreground status; showNotification and showNotification_a
        // build fuller ones.
        Notification notification = new Notification();
        startForegroundCompat(NOTIFY_ID, notification);

        m_bleReady = false;
        ble_ext_connected = false;
        m_lowRssiCount = 0;
        m_updateRssi = 0;
        m_rssi = 0;
        this.m_tmpMap = new TreeMap();
        this.m_recData = new LinkedList();
        app = ((BleApp) getApplicationContext());
        clearBuffer();
        for (int i = 0; i < hr_len; i++) {
            real_hr[i] = 0;
        }
        SM = SoundManager.getInstance();
        SM.initSounds(this);
        SM.addSound();

        exitThread = false;
        phoner();

        // Extends the Null callback, so only the events overridden here do any work.
        BleWrapperUiCallbacks callback = new BleWrapperUiCallbacks.Null() {
            boolean isSounding = false;
            public int rssi_count = 0;

            @Override
            public void uiDeviceFound(final BluetoothDevice device, int rssi, byte[] record) {
                handleFoundDevice(device, rssi, record);
            }

            // Clears the received marks so every activity slot is requested again, and resets the
            // sync markers so the next loop pass pushes parameters, requests day data and walks
            // all hours.
            @Override
            public void uiDeviceConnected(BluetoothGatt gatt, BluetoothDevice device) {
                clearBuffFlag();
                old_day = 0xff;
                old_hours = 0xff;
                old_week = 0xff;
            }

            @Override
            public void uiDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device) {
                sendBroadcast(new Intent("com.norveno.fit.btnet"));
            }

            // Marks the link not ready until configureLBService has found the characteristics
            // again.
            @Override
            public void uiAvailableServices(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services) {
                m_bleReady = false;
                configureLBService(gatt, device, services);
                // m_ble reports the link connected from here on.
                sendBroadcast(new Intent("com.norveno.fit.btnet"));
            }

            // Only frames from the MEAS characteristic pass this test. Each is broadcast raw first
            // and then decoded on the callback's thread, so decoding and its database writes hold
            // up that thread.
            @Override
            public void uiNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic, String strValue, int intValue, byte[] rawValue, String timestamp) {
                UUID uuid = characteristic.getUuid();
                if (!uuid.equals(BleDefinedUUIDs.Characteristic.CTRL_CHAR)
                        && !uuid.equals(BleDefinedUUIDs.Characteristic.READ_CHAR)
                        && uuid.equals(BleDefinedUUIDs.Characteristic.MEAS_CHAR)) {
                    Intent i = new Intent(UPUI_CAST);
                    i.putExtra("data", rawValue);
                    BluetoothLeService.this.sendBroadcast(i);
                    DecodeData(rawValue);
                }
            }

            @Override
            public void uiNewRssiAvailable(BluetoothGatt gatt, BluetoothDevice device, int rssi) {
            }

            // Looks at the wrapper's cached services, stops at the first one that resolves to
            // "HpService", and picks CTRL, MEAS and READ out of it by resolved characteristic
            // name. Fields are cleared first so a discovery without the service leaves them null.
            // When both CTRL and MEAS are present it enables MEAS notifications, sends the
            // device-id frame and sets m_bleReady.
            private void configureLBService(BluetoothGatt gatt,
                                            BluetoothDevice device,
                                            List<BluetoothGattService> services) {
                mHpService = null;
                mCTRLCharacteristic = null;
                mMEASCharacteristic = null;
                mReadCharacteristic = null;

                for (BluetoothGattService service : m_ble.getCachedServices()) {
                    String serviceName = BleNamesResolver.resolveServiceName(service.getUuid().toString());
                    if (serviceName.equals("HpService")) {
                        Log.i(TAG, "found HpService");
                        mHpService = service;
                        break;
                    } else if (serviceName.equals("ANCSNotify")) {
                    }
                }
                if (mHpService != null) {
                    for (BluetoothGattCharacteristic characteristic : mHpService.getCharacteristics()) {
                        String charName = BleNamesResolver.resolveCharacteristicName(characteristic.getUuid().toString());
                        if (charName.equals("MEAS Characteristic")) {
                            Log.i(TAG, "found meas characteristic");
                            mMEASCharacteristic = characteristic;
                            m_ble.setNotificationForCharacteristic(mMEASCharacteristic, true);
                        }
                        if (charName.equals("READ Characteristic")) {
                            Log.i(TAG, "found read characteristic");
                            mReadCharacteristic = characteristic;
                        }
                        if (charName.equals("CTRL Characteristic")) {
                            Log.i(TAG, "found ctrl characteristic");
                            mCTRLCharacteristic = characteristic;
                        }
                    }
                } else {
                    Log.i("------", "mHpService == null");
                }

                if ((mCTRLCharacteristic != null) &&
                        (mMEASCharacteristic != null)) {
                    Log.i("*****", "send notify");
                    m_ble.setNotificationForCharacteristic(mMEASCharacteristic, true);
                    m_ble.setNotificationForCharacteristic(mMEASCharacteristic, true);
                    byte[] dt = new byte[2];
                    // First frame after discovery: CMD_TYPE_DEVICEID with CMD_TYPE_OFF_EN, the
                    // same pair syncParam sends first.
                    dt[0] = CMD_TYPE_DEVICEID;
                    dt[1] = CMD_TYPE_OFF_EN;
                    writeData(dt);
                    m_bleReady = true;
                }
            }
        };
        /* initialize BLE wrapper with this service and its callbacks */
        m_ble = new BleWrapper(this, callback);
        // initialize must come before findBondDevie, which tries to reconnect to the saved
        // address, null when none is saved.
        m_ble.initialize();
        m_ble.findBondDevie(getAddress());
        telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // The listener and IncomingCallReceiver both react to a ringing call, so one call can
        // trigger the incoming-call frames twice.
        mPhoneStateListener = new MyPhoneStateListener();
        telManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // 短信监控广播接收器
        smsReceiver = new smsOnReceiver();
        // SMS_RECEIVED broadcasts reach smsOnReceiver, which sends the message alert frame.
        IntentFilter intent = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, intent);

        // 社交媒体广播接收器
        NL_nReceiver = new BluetoothLeService.NotificationReceiver();
        // Receives the app's own notification-listener broadcasts carrying source package and
        // text.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norveno.fit.activity.NOTIFICATION_LISTENER_EXAMPLE");
        registerReceiver(NL_nReceiver,filter);

        IntentFilter BTintent = new IntentFilter();
        BTintent.addAction(BluetoothDevice.ACTION_FOUND);
        BTintent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        BTintent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        BTintent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        BTintent.addAction(BluetoothDevice.EXTRA_PAIRING_KEY);
        BTintent.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);

        // The pairing receiver needs the ACL, bond and pairing actions added above; its other
        // branches run only for actions listed here.
        this.registerReceiver(mPairReceiver, BTintent);
        // Started last, once every hook above is in place; its background loop drives all syncing
        // and reconnecting.
        mTask = new LoadingTask();
        mTask.execute();
    }

    /**
     * Set by handleFoundDevice when the saved address shows up in a scan; only startScan sets it
     * back to false.
     */
    public boolean bFound = false;

    //蓝牙连接状态广播
    private final BroadcastReceiver mPairReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 从intent中获取设备
            BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                try {
                    abortBroadcast();
                } catch (Exception e) {
                }
                //配对请求
                m_ble.m_NeedPair = true;
                Log.i("-------", "pair request");
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                switch (device.getBondState()) {
                    default:
                        break;
                }
            }
            if (BluetoothDevice.ACTION_FOUND.equals(action)
                    || BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            }else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)){
                ble_ext_connected = true;
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
                ble_ext_connected = false;
            }else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)){
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            }else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.e("99999","bt off");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.e("99999","bt on");
                        break;
                    case BluetoothAdapter.STATE_CONNECTED:
                        Log.e("8888888","connected");
                        break;
                    case  BluetoothAdapter.STATE_DISCONNECTED:
                        Log.e("99999","disconnected");
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Builds a back stack for SportsMainActivity so navigating back from it follows its declared
     * parent, posts the notification and promotes the service under the same NOTIFY_ID.
     */
    private void showNotification_a() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setSmallIcon(R.drawable.ic_launcher)
        .setContentTitle(getText(R.string.app_name))
        .setContentText(getText(R.string.txt_main_background_run));
        Intent intent = new Intent(this, SportsMainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(SportsMainActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        mNotificationManager.notify(NOTIFY_ID, notification);
        startForeground(NOTIFY_ID, notification);
    }

    /**
     * Ongoing notification that opens SportsMainActivity; the string resource id serves as the
     * notification id, which only has to be non-zero.
     */
    public void showNotification() {

        Intent notificationIntent = new Intent(this, SportsMainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        Notification notification = builder
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setTicker(getText(R.string.app_name))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getText(R.string.app_name))
                .setContentText(getText(R.string.txt_main_background_run))
                .build();

        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        startForeground(R.string.app_name, notification);
    }

    /**
     * Acts only on the device whose address matches the saved one. On a new thread it stops the
     * scan, marks bFound, waits a second, connects and waits again, so the scan is stopped before
     * the connect attempt and the callback thread is not blocked. Nothing happens in DFU mode.
     */
    private void handleFoundDevice(BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        final String addr = getAddress();
        if ((addr != null) && (addr.equals(device.getAddress()))) {
            new Thread(new Runnable() {
                public void run() {
                    if (m_isDfuMode == false) {
                        m_ble.stopScanning();
                        bFound = true;
                        wait_sleep(1000);
                        m_ble.connect(getAddress());
                        wait_sleep(1000);
                    }
                }
            }).start();
        }
    }

    private boolean isFoundDevice() {
        return bFound;
    }

    private void startScan() {
        bFound = false;
        m_ble.startScanning();
    }

    /**
     * Ends this instance's loop and drops its receivers and phone listener, then after closing the
     * link it starts the service again, so stopping it leads to a fresh onCreate with a new
     * BleWrapper and loop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopFMTask();
        unregisterReceiver(NL_nReceiver);
        unregisterReceiver(mIncomeCallReceiver);
        unregisterReceiver(smsReceiver);
        unregisterReceiver(mPairReceiver);
        telManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        SM.stopSound();
        SoundManager.cleanup();
        m_ble.stopMonitoringRssiValue();
        m_ble.disconnect();
        m_ble.close();
        final Intent intent = new Intent(this, BluetoothLeService.class);
        startService(intent);
    }

    // Writes up to three times, polling for completion after each attempt; false when none is
    // acknowledged.
    public synchronized boolean writeData(byte[] data) {
        if (m_ble != null) {
            for (int i = 0; i < 3; i++) {
                m_ble.writeDataToCharacteristic(mCTRLCharacteristic, data);
                for (int j = 100; j > 0; j--) {
                    waitSync();
                    if (m_ble.isDisconnected()) return false;
                    if (m_ble.isWriteEnd()) return true;
                }
                waitSync();
            }
            return false;
        }
        return false;
    }

    /**
     * Gated by the "telIncome" preference, true by default; a two-byte frame of CMD_TYPE_TELIN and
     * CMD_TYPE_INCOME.
     */
    void SendTelIn() {
        Boolean val = getSharedPreferences("bleSettings", Context.MODE_PRIVATE).getBoolean("telIncome", true);
        if (val == true) {
            byte[] dt = new byte[2];
            dt[0] = CMD_TYPE_TELIN;
            dt[1] = CMD_TYPE_INCOME;    //0xaa
            writeData(dt);
        }
    }

    public String convert(String utfString){
        StringBuilder sb = new StringBuilder();
        int i = -1;
        int pos = 0;

        while((i=utfString.indexOf("\\u", pos)) != -1){
            sb.append(utfString.substring(pos, i));
            if(i+5 < utfString.length()){
                pos = i+6;
                sb.append((char)Integer.parseInt(utfString.substring(i+2, i+6), 16));
            } else break;
        }
        sb.append(utfString.substring(pos));
        return sb.toString();
    }

    /**
     * Two frame formats chosen by firmware version. When the hundreds-form version is below 180
     * and the type id below 0x1700, a single 13-byte CMD_TYPE_TELIN_NUM frame carries up to 12
     * number characters. Otherwise a CMD_TYPE_INCOME_NUMBER frame with the digits goes first, then
     * after 200 ms a CMD_TYPE_INCOME_NAME frame with the contact name, also padded to 13 bytes.
     */
    void SendIncomingNum(String strNum) {

        Boolean val = getSharedPreferences("bleSettings", Context.MODE_PRIVATE).getBoolean("telIncome", true);
        if (val == true) {
            byte[] dt = new byte[13];
            byte[] dt2 = new byte[13];
            // Example: device_ver 0x0150 gives 1 * 100 + 80 = 180, which is not below 180, so the
            // two-frame format is used.
            if(device_ver/256*100+ device_ver%256 < 180 && (devcie_type_id < 0x1700)) {
                if (strNum == null) return;
                char[] num = strNum.toCharArray();
                int len = strNum.length();
                if (len > 12) len = 12;
                dt[0] = CMD_TYPE_TELIN_NUM;
                for(int i = 0; i < len; i++) {
                    // Each char is cast to a byte, which keeps ASCII digits and '+' unchanged;
                    // unused bytes stay 0 from array creation.
                    dt[i + 1] = (byte) num[i];
                }
                writeData(dt);
            } else {
                if (strNum != null) {
                    char[] num = strNum.toCharArray();
                    String name = getContactNameByNumber(strNum);
                    int len = strNum.length();
                    if (len > 12) len = 12;
                    dt[0] = CMD_TYPE_INCOME_NUMBER;
                    for (int i = 0; i < len; i++) {
                        dt[i + 1] = (byte) num[i];
                    }
                    writeData(dt);
                    try {
                        Thread.sleep(200);
                    } catch (Exception de) {
                    }
                    // getContactNameByNumber returns "" when no contact matches, which selects the
                    // all-spaces name below.
                    if (!name.equals("")) {
                        try {
                            if (font_type == 0) {
                                // GB2312 takes two bytes per Chinese character, so the 12 name
                                // bytes hold up to six of them; a longer name is cut at byte 12,
                                // even in the middle of a character.
                                byte[] bs = name.getBytes("GB2312");
                                int j = 1;
                                for (byte b : bs) {
                                    int k = b & 0xFF;
                                    // Formatting k as hex and parsing it back gives k again, so
                                    // each name byte is copied unchanged.
                                    dt2[j] = (byte)Integer.parseInt(Integer.toHexString(k), 16);
                                    if (++j > 12) break;
                                }
                            } else {
                                // Java's "Unicode" charset starts with a two-byte byte-order mark,
                                // leaving 10 bytes, or five 16-bit characters, for the name.
                                byte[] bs = name.getBytes("Unicode");
                                int j = 1;
                                for (byte b : bs) {
                                    int k = b & 0xFF;
                                    dt2[j] = (byte)Integer.parseInt(Integer.toHexString(k), 16);
                                    if (++j > 12) break;
                                }
                            }
                        } catch (Exception e) {
                            Log.e("-------", "error");
                        }
                    } else {
                        for (int i = 0; i < 12; i++) {
                            dt2[i] = (byte)0x20;
                        }
                    }
                    // Written last because the all-spaces loop above also fills index 0.
                    dt2[0] = CMD_TYPE_INCOME_NAME;
                    writeData(dt2);
                }
            }
        }
    }

    /**
     * The count goes into one byte, so counts above 255 wrap: 300 is sent as 44.
     */
    void SendNRMsgCount(int count) {
        Boolean val = getSharedPreferences("bleSettings", Context.MODE_PRIVATE).getBoolean("msgIncome", true);
        if (val == true) {
            byte[] dt = new byte[2];
            dt[0] = CMD_TYPE_NRSMS_COUNT; //0x40;
            dt[1] = (byte)count;
            writeData(dt);
        }
    }

    void SendNRCallsCount(int count) {
        Boolean val = getSharedPreferences("bleSettings", Context.MODE_PRIVATE).getBoolean("telIncome", true);
        if (val == true) {
            byte[] dt = new byte[2];
            dt[0] = CMD_TYPE_NRCALLS_COUNT; //0x41;
            dt[1] = (byte)count;
            writeData(dt);
        }
    }

    void SendMsgIn() {
        Boolean val = getSharedPreferences("bleSettings", Context.MODE_PRIVATE).getBoolean("msgIncome", true);
        if (val == true) {
            byte[] dt = new byte[2];
            dt[0] = CMD_TYPE_MSGIN;
            dt[1] = CMD_TYPE_INCOME;    //0xaa
            writeData(dt);
        }
    }

    /**
     * Splits text into 20-byte frames: byte 0 is 67, the value of CMD_TYPE_SOCIAL_TXT, byte 1 the
     * total frame count, byte 2 the frame number starting at 1, and bytes 3 to 19 carry 17 payload
     * bytes. The count is len / 17 rounded up and capped at 8, so at most 136 bytes go out.
     * Example: 40 bytes give 3 frames; the first two are sent full inside the loop and the last 6
     * bytes go with number 3, zero padded.
     */
    void SendSocialTxt(String txt) {
        int len, s;
        byte[] dt2 = new byte[20];
        int j,x,y;
        for (x = 3; x < 20; x++) dt2[x] = 0;
        dt2[0] = CMD_TYPE_SOCIAL_TXT;
        try {
            getResources().getConfiguration().locale.getCountry();
            if (font_type == 0) {
                byte[] bs = txt.getBytes("GB2312");
                len = bs.length;
                s = len / 17;
                if ((len % 17) > 0) s++;
                if (s > 8) s = 8;
                x = 3;
                dt2[1] = (byte)s;
                j = 0;
                for (byte b : bs) {
                    int k = b & 0xFF;
                    dt2[x++] = (byte)Integer.parseInt(Integer.toHexString(k), 16);
                    if (x > 19) {
                        x = 3;
                        j++;
                        dt2[2] = (byte)j;
                        writeData(dt2);
                        for (y = 3; y < 20; y++) dt2[y] = 0;
                        // Returns once the capped number of frames has gone out, which also
                        // handles text that fills the last frame exactly: 17 bytes give one full
                        // frame and return here.
                        if (j >= s) return;
                    }
                }
                dt2[2] = (byte)s;
                writeData(dt2);
            } else {
                byte[] bs = txt.getBytes("Unicode");
                len = bs.length;
                s = len / 17;
                if ((len % 17) > 0) s++;
                if (s > 8) s = 8;
                x = 3;
                dt2[1] = (byte)s;
                j = 0;
                for (byte b : bs) {
                    int k = b & 0xFF;
                    dt2[x++] = (byte)Integer.parseInt(Integer.toHexString(k), 16);
                    if (x > 19) {
                        x = 3;
                        j++;
                        dt2[2] = (byte)j;
                        writeData(dt2);
                        for (y = 3; y < 20; y++) dt2[y] = 0;
                        if (j >= s) return;
                    }
                }
                dt2[2] = (byte)s;
                writeData(dt2);
            }
        } catch (Exception e) {
            Log.e("-------", "error");
            writeData(dt2);
        }
    }

    /**
     * Sends a two-byte CMD_TYPE_SOCIAL frame unless the preference for that type is off; every
     * preference defaults to true, and a type not listed here is always sent.
     */
    void SendSocialMsg(byte type) {
        SharedPreferences settings = getSharedPreferences("bleSettings", Context.MODE_PRIVATE);
        switch (type) {
            case CMD_SOCIAL_DETAIL_QQ:
                if (settings.getBoolean("SocialQQ", true) == false) return;
                break;
            case CMD_SOCIAL_DETAIL_WEIXIN:
                if (settings.getBoolean("SocialWeixin", true) == false) return;
                break;
            case CMD_SOCIAL_DETAIL_FACEBOOK:
                if (settings.getBoolean("SocialFacebook", true) == false) return;
                break;
            case CMD_SOCIAL_DETAIL_TWITTER:
                if (settings.getBoolean("SocialTwitter", true) == false) return;
                break;
            case CMD_SOCIAL_DETAIL_SKYPE:
                if (settings.getBoolean("SocialSkype", true) == false) return;
                break;
            case CMD_SOCIAL_DETAIL_WHATSAPP:
                if (settings.getBoolean("SocialWhatsapp", true) == false) return;
                break;
            case CMD_SOCIAL_DETAIL_VK:
                if (settings.getBoolean("SocialVk", true) == false) return;
                break;
            case CMD_SOCIAL_DETAIL_OK:
                if (settings.getBoolean("SocialOk", true) == false) return;
                break;
        }
        byte[] dt = new byte[2];
        dt[0] = CMD_TYPE_SOCIAL;
        dt[1] = type;
        writeData(dt);
    }

    /**
     * Sends the same heart-rate on/off frame twice, 300 ms apart.
     */
    public void setMeasHr(Boolean on) {
        byte[] data = new byte[2];
        data[0] = CMD_TYPE_OPEN_HR;
        if (on == true) {
            data[1] = CMD_ON;
        }
        else {
            data[1] = CMD_OFF;
        }
        writeData(data);
        try {
            Thread.sleep(300);
        } catch (Exception ed) {
        }
        writeData(data);
    }

    /**
     * Single-byte request frame; writeData's result is not checked.
     */
    public void getDeviceVersion() {
        byte[] dt7 = new byte[1];
        dt7[0] = CMD_TYPE_GET_VERSION;        //0x17
        writeData(dt7);
    }

    /**
     * Decodes one device frame by its first byte. Every case checks a minimum length before
     * indexing. Most multi-byte fields are low byte first, but the step and slot fields of
     * activity frames are high byte first. The result tells which kind was handled (1, 2, 3, 5, 6,
     * 7 or 25) and is 0 otherwise; the shown callers ignore it.
     */
    public int DecodeData(byte[] data)
    {
        int ret = 0;
        byte index;
        int len = data.length;

        if (len < 1) return ret;
        index = data[0];
        switch (index)
        {
            case CMD_TYPE_IMA_PHONE:
                if ((len > 1) && (data[1] == CMD_TYPE_IMA_PHONE_ON)) {
                }
                ret = 1;
                break;
            // Layout: bytes 1-2 year, 3 month, 4 day, 5-16 six 16-bit sleep fields, 17-18 start
            // hour and minute. The counter goes up before the length check, so short frames count
            // too.
            case CMD_TYPE_SEND_SLEEP: {
                sleep_record++;
                if(device_ver == 0x030a && sleep_record>10 ){
                    sleep_record =0 ;
                    byte[] dt2 = new byte[2];
                    dt2[0] = CMD_TYPE_FACTORY;
                    dt2[1] = CMD_TYPE_OFF_EN;
                    writeData(dt2);
                    Log.i("8888888","factor reset");
                }
                if (len < 19) break;

                int year = convertNegativeByteToPositiveShort(data[1]) + convertNegativeByteToPositiveShort(data[2]) * 256;
                int month = convertNegativeByteToPositiveShort(data[3]);
                int day = convertNegativeByteToPositiveShort(data[4]);


                int sleep_enter_time = convertNegativeByteToPositiveShort(data[5]) + convertNegativeByteToPositiveShort(data[6]) * 256;
                int sleep_spindles_time = convertNegativeByteToPositiveShort(data[7]) + convertNegativeByteToPositiveShort(data[8]) * 256;
                int sleep_deep_time = convertNegativeByteToPositiveShort(data[9]) + convertNegativeByteToPositiveShort(data[10]) * 256;
                int sleep_rem_time = convertNegativeByteToPositiveShort(data[11]) + convertNegativeByteToPositiveShort(data[12]) * 256;
                int sleep_wakeup_time = convertNegativeByteToPositiveShort(data[13]) + convertNegativeByteToPositiveShort(data[14]) * 256;
                int sleep_wakeup_count = convertNegativeByteToPositiveShort(data[15]) + convertNegativeByteToPositiveShort(data[16]) * 256;
                int sleep_start_hour = convertNegativeByteToPositiveShort(data[17]);
                int sleep_start_minute = convertNegativeByteToPositiveShort(data[18]);
                // The five durations are added and split into hours and minutes: a total of 455
                // gives 7 and 35, turned into the time "7:35:00".
                int total = sleep_enter_time + sleep_spindles_time + sleep_deep_time + sleep_rem_time + sleep_wakeup_time;
                int sleep_total_hour = total / 60;
                int sleep_total_minute = total % 60;

                String strTime = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                ParsePosition posa = new ParsePosition(0);
                // With a ParsePosition, SimpleDateFormat returns null instead of throwing when the
                // text cannot be parsed; its default lenient mode accepts one-digit months and
                // days.
                Date dtTime = formatter.parse(strTime, posa);

                strTime = String.valueOf(sleep_total_hour) + ":" + String.valueOf(sleep_total_minute) + ":00";
                SimpleDateFormat formatter1 = new SimpleDateFormat("HH:mm:ss");
                ParsePosition posb = new ParsePosition(0);
                Date dtTotal = formatter1.parse(strTime, posb);

                strTime = String.valueOf(sleep_start_hour) + ":" + String.valueOf(sleep_start_minute) + ":00";
                SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm:ss");
                ParsePosition pasc = new ParsePosition(0);
                Date dtStart = formatter2.parse(strTime, pasc);

                // A zero year marks an empty record, which is not stored.
                if (year != 0) {
                    sportsDB.getInstance(null).UpdateSleepData(dtTime, sleep_enter_time, sleep_spindles_time, sleep_deep_time, sleep_rem_time, sleep_wakeup_time, sleep_wakeup_count, dtTotal, dtStart);
                }
                ret = 6;
                break;
            }
            // Resets both record counters, then keeps the version as low + high * 256. Example:
            // bytes 0x12 and 0x03 give 0x0312, formatted as "3.18"; a low byte of 5 gives "3.05"
            // because a single-digit minor part is zero-padded.
            case CMD_TYPE_SEND_VERSION: {
                day_record = 0;
                sleep_record = 0;
                if (len < 3) break;
                short val = (short)(convertNegativeByteToPositiveShort(data[1]) + convertNegativeByteToPositiveShort(data[2])*256);
                device_ver=val;
                String v1 = String.valueOf(val/256);
                String v2 = String.valueOf(val%256);
                String vf;
                if (v2.length() == 1) vf = v1+".0"+v2;
                else vf = v1+"."+v2;
                ret = 3;
                break;
            }
            // Hangs up only for a two-byte frame whose second byte is 1.
            case CMD_TYPE_ENDCALL:
                if ((len == 2) && (data[1] == 1)) {
                    endPhoneCall();
                }
                break;
            case 73: {
                if (len < 2) break;
                break;
            }
            // Layout: byte 2 heart rate, bytes 3-4 steps and 5-6 slot index, both high byte first;
            // a 10-byte frame adds bytes 7-8 active value and byte 9 temperature. Slots from 288
            // up are ignored. The record is dated with the phone's current day, not a date from
            // the frame.
            case CMD_TYPE_GETACTIVE:
            case CMD_TYPE_UPDATE_ACTIVE: {
                if (len < 7) break;
                int pos = (convertNegativeByteToPositiveShort(data[6]) + convertNegativeByteToPositiveShort(data[5]) * 256);
                if (pos < active_buf_len) {
                    a_status[pos] = 1;
                    convertNegativeByteToPositiveShort(data[1]);
                    int hr = convertNegativeByteToPositiveShort(data[2]);
                    ahrms[pos] = (short) hr;
                    int step = (convertNegativeByteToPositiveShort(data[4]) + convertNegativeByteToPositiveShort(data[3]) * 256);
                    astep[pos] = (short) step;
                    real_hr[pos * 5] = (byte) ahrms[pos];

                    Time t = new Time();
                    t.setToNow();
                    // Time.month counts from 0, hence the +1 to build a 1-based month.
                    String strTime = String.valueOf(t.year) + "-" + String.valueOf(t.month+1) + "-" + String.valueOf(t.monthDay);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    ParsePosition pars = new ParsePosition(0);
                    Date dt = formatter.parse(strTime, pars);
                    if (len == 10) {
                        short val = (short) (convertNegativeByteToPositiveShort(data[8]) + convertNegativeByteToPositiveShort(data[7]) * 256);
                        aactive[pos] = val;
                        atemp[pos] = convertNegativeByteToPositiveShort(data[9]);
                        // Only the reply to a CMD_TYPE_GETACTIVE request is saved to the database;
                        // an UPDATE_ACTIVE frame only refreshes the in-memory buffers.
                        if (index == CMD_TYPE_GETACTIVE) {
                            sportsDetailDB.getInstance(null).UpdateDB(step, hr, atemp[pos], aactive[pos], dt, pos);
                        }
                    } else {
                        if (index == CMD_TYPE_GETACTIVE) {
                            sportsDetailDB.getInstance(null).UpdateDB(step, hr, (short) 0, (short) 0, dt, pos);
                        }
                    }
                    ret = 7;
                }
                break;
            }
            // Live totals: bytes 1-2 steps, 3-4 distance in hundredths (1234 gives 12.34), 5-6
            // burned and 7-8 resting calories added into hr_total_calories, 9 battery, 11 heart
            // rate. Readings of 170 or more are not passed to realtime_hr_process.
            case CMD_TYPE_UPDATE_CURRENT: {
                if (len < 15) break;
                int sp = convertNegativeByteToPositiveShort(data[3]) + convertNegativeByteToPositiveShort(data[4]) * 256;
                hr_total_distance = (float)sp / (float)100;
                hr_step = convertNegativeByteToPositiveShort(data[1]) + convertNegativeByteToPositiveShort(data[2]) * 256;
                hr_vbat = convertNegativeByteToPositiveShort(data[9]);
                hr_temp = convertNegativeByteToPositiveShort(data[10]);
                hr_total_burnCalories = convertNegativeByteToPositiveShort(data[5]) + convertNegativeByteToPositiveShort(data[6]) * 256;
                int restcal = convertNegativeByteToPositiveShort(data[7]) + convertNegativeByteToPositiveShort(data[8]) * 256;
                hr_total_calories = hr_total_burnCalories+restcal;
                int hr = convertNegativeByteToPositiveShort(data[11]);
                if (hr < 170) realtime_hr_process(hr);
                blood_sbp = convertNegativeByteToPositiveShort(data[10]);
                blood_dbp = convertNegativeByteToPositiveShort(data[12]);
                ret = 25;
                break;
            }
            // Day summary: steps, distance, burned and resting calories, date and active time.
            // Distance is divided by 100 and truncated, so 1234 is stored as 12. The sync status
            // is marked complete even when a zero year skips the database write.
            case CMD_TYPE_UPDATE_DAY: {
                if (len < 15) break;
                short step = (short) (convertNegativeByteToPositiveShort(data[1]) + convertNegativeByteToPositiveShort(data[2]) * 256);
                float dst = convertNegativeByteToPositiveShort(data[3]) + convertNegativeByteToPositiveShort(data[4]) * 256;
                dst /= 100.0F;
                short distance = (short) dst;
                short calories = (short) (convertNegativeByteToPositiveShort(data[5]) + convertNegativeByteToPositiveShort(data[6]) * 256);
                short restcal = (short) (convertNegativeByteToPositiveShort(data[7]) + convertNegativeByteToPositiveShort(data[8]) * 256);
                int year = convertNegativeByteToPositiveShort(data[9]) + convertNegativeByteToPositiveShort(data[10]) * 256;
                int month = convertNegativeByteToPositiveShort(data[11]);
                int day = convertNegativeByteToPositiveShort(data[12]);
                short activetime = (short) (convertNegativeByteToPositiveShort(data[13]) + convertNegativeByteToPositiveShort(data[14]) * 256);
                String strTime = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                ParsePosition posq = new ParsePosition(0);
                Date strtodate = formatter.parse(strTime, posq);
                if (year != 0) {
                    sportsDB.getInstance(null).UpdateDB(step, distance, calories, restcal, strtodate, activetime);
                }
                saveSyncStatus(getString(R.string.txt_sync_complete));
                misSynced = 2;
                ret = 2;
                break;
            }
            // Extended day summary that adds max and min heart rate plus, for device_ver 0x330 and
            // above with more than 19 bytes, an average from byte 19, else 0. The step goal saved
            // in preferences, default 10000, is stored with the day.
            case CMD_TYPE_UPDATE_DAY_EXT: {
                day_record++;
                if(device_ver == 0x030a && day_record>10 ){
                    day_record =0 ;
                    byte[] dt2 = new byte[2];
                    dt2[0] = CMD_TYPE_FACTORY;
                    dt2[1] = CMD_TYPE_OFF_EN;
                    writeData(dt2);
                    Log.i("8888888","factor reset");
                }
                if (len < 19) break;
                short step = (short) (convertNegativeByteToPositiveShort(data[1]) + convertNegativeByteToPositiveShort(data[2]) * 256);
                float dst = convertNegativeByteToPositiveShort(data[3]) + convertNegativeByteToPositiveShort(data[4]) * 256;
                dst /= 100.0F;
                short distance = (short) dst;
                short calories = (short) (convertNegativeByteToPositiveShort(data[5]) + convertNegativeByteToPositiveShort(data[6]) * 256);
                short restcal = (short) (convertNegativeByteToPositiveShort(data[7]) + convertNegativeByteToPositiveShort(data[8]) * 256);
                int year = convertNegativeByteToPositiveShort(data[9]) + convertNegativeByteToPositiveShort(data[10])*256;
                int month = convertNegativeByteToPositiveShort(data[11]);
                int day = convertNegativeByteToPositiveShort(data[12]);
                short activetime = (short) (convertNegativeByteToPositiveShort(data[13]) + convertNegativeByteToPositiveShort(data[14])*256);
                short max_hr = convertNegativeByteToPositiveShort(data[15]);
                short min_hr = convertNegativeByteToPositiveShort(data[16]);
                short ave_hr;
                if ((device_ver >= 0x330) && (len > 19)) {
                    ave_hr = convertNegativeByteToPositiveShort(data[19]);
                } else {
                    ave_hr = 0;
                }
                SharedPreferences sett = getSharedPreferences("bleSettings", Context.MODE_PRIVATE);
                short sp1 = (short) sett.getInt("goal", 10000);
                String strTime = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                ParsePosition posq = new ParsePosition(0);
                Date strtodate = formatter.parse(strTime, posq);
                if (year != 0) {
                    sportsDB.getInstance(null).UpdateDB_HR(step, distance, calories, restcal, strtodate, activetime, sp1, max_hr, min_hr, ave_hr);
                }
                saveSyncStatus(getString(R.string.txt_sync_complete));
                misSynced = 2;
                break;
            }
            // Compact record with a slot half-index in bytes 4-5, high byte first; values 0 to 143
            // are doubled, so only even slots are filled: 50 gives slot 100 and real_hr[500]. Byte
            // 7, when present, is the active value, otherwise 0. Both variants are saved to the
            // database.
            case CMD_TYPE_ACTIVE_EXT:
            case CMD_TYPE_ACTIVE_BAT_EXT:
                if (len >= 7) {
                    int pos1 = (convertNegativeByteToPositiveShort(data[5]) + convertNegativeByteToPositiveShort(data[4]) * 256);
                    if (pos1 < 144) {
                        int pos = pos1*2;
                        a_status[pos]=1;
                        int hr = convertNegativeByteToPositiveShort(data[1]);
                        ahrms[pos] = (short) hr;
                        int step = (convertNegativeByteToPositiveShort(data[3]) + convertNegativeByteToPositiveShort(data[2]) * 256);
                        astep[pos] = (short) step;
                        atemp[pos] = convertNegativeByteToPositiveShort(data[6]);
                        real_hr[pos * 5] = (byte) ahrms[pos];
                        if (len > 7) {
                            short val = convertNegativeByteToPositiveShort(data[7]);
                            aactive[pos] = val;
                        } else {
                            aactive[pos] = 0;
                        }
                        Time t = new Time();
                        t.setToNow();
                        String strTime = String.valueOf(t.year) + "-" + String.valueOf(t.month+1) + "-" + String.valueOf(t.monthDay);
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        ParsePosition pars = new ParsePosition(0);
                        Date dt = formatter.parse(strTime, pars);
                        sportsDetailDB.getInstance(this).UpdateDB(step, hr, atemp[pos], aactive[pos], dt, pos);
                        ret = 7;
                    }
                }
                break;
            // Exercise record: steps, distance, calories, lap and type in bytes 1-8, start time in
            // 9-15 and duration hours, minutes and seconds in 17-19. Only years after 2000 are
            // stored.
            case CMD_TYPE_EXERCISE: {
                if (len < 20) break;
                int year = convertNegativeByteToPositiveShort(data[9]) + convertNegativeByteToPositiveShort(data[10]) * 256;
                int month = convertNegativeByteToPositiveShort(data[11]);
                int day = convertNegativeByteToPositiveShort(data[12]);
                int hour = convertNegativeByteToPositiveShort(data[13]);
                int minute = convertNegativeByteToPositiveShort(data[14]);
                int second = convertNegativeByteToPositiveShort(data[15]);
                convertNegativeByteToPositiveShort(data[16]);
                int h = convertNegativeByteToPositiveShort(data[17]);
                int m = convertNegativeByteToPositiveShort(data[18]);
                int s = convertNegativeByteToPositiveShort(data[19]);
                short step = (short) (convertNegativeByteToPositiveShort(data[1]) + convertNegativeByteToPositiveShort(data[2]) * 256);
                short dist = (short) (convertNegativeByteToPositiveShort(data[3]) + convertNegativeByteToPositiveShort(data[4]) * 256);
                short cals = (short) (convertNegativeByteToPositiveShort(data[5]) + convertNegativeByteToPositiveShort(data[6]) * 256);
                short lap = (convertNegativeByteToPositiveShort(data[7]));
                short type = convertNegativeByteToPositiveShort(data[8]);
                String strTime = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day) + " " + String.valueOf(hour) + ":" + String.valueOf(minute) + ":" + String.valueOf(second);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                ParsePosition posa = new ParsePosition(0);
                Date dtTime = formatter.parse(strTime, posa);
                if (year > 2000) {
                    ExerciseDB.getInstance(this).UpdateDB(step, dist, cals, lap, type, dtTime, h, m, s);
                }
                ret = 5;
                break;
            }
            // Track frames: byte 1 index, 2 total, 3 fragment number. Fragment 1 carries the start
            // time, record index (byte 11) and one coordinate in bytes 12-19 and starts a new
            // track; later fragments carry two coordinates, in bytes 4-11 and 12-19. When the
            // fragment number equals the total, the collected points are joined and stored.
            case CMD_TYPE_MAP: {
                if (len < 20) break;
                BluetoothLeService.index = convertNegativeByteToPositiveShort(data[1]);
                BluetoothLeService.total = convertNegativeByteToPositiveShort(data[2]);
                curr = convertNegativeByteToPositiveShort(data[3]);
                Log.i("UUUUUUUUUUUUUUU","curr="+String.valueOf(curr)+",index="+String.valueOf(BluetoothLeService.index));
                int la,lo;
                if (curr == 1) {
                    BluetoothLeService.year = convertNegativeByteToPositiveShort(data[4]) + convertNegativeByteToPositiveShort(data[5]) * 256;
                    BluetoothLeService.month = convertNegativeByteToPositiveShort(data[6]);
                    BluetoothLeService.day = convertNegativeByteToPositiveShort(data[7]);
                    BluetoothLeService.hour = convertNegativeByteToPositiveShort(data[8]);
                    BluetoothLeService.minute = convertNegativeByteToPositiveShort(data[9]);
                    BluetoothLeService.second = convertNegativeByteToPositiveShort(data[10]);
                    map_record_index = convertNegativeByteToPositiveShort(data[11]);

                    // Four bytes low first make a 32-bit int; a top byte of 0x80 or more overflows
                    // into a negative value. The int is divided by 1,000,000, so 22543210 becomes
                    // 22.54321.
                    la = convertNegativeByteToPositiveShort(data[12]) +
                            convertNegativeByteToPositiveShort(data[13])*256 +
                            convertNegativeByteToPositiveShort(data[14])*256*256 +
                            convertNegativeByteToPositiveShort(data[15])*256*256*256;
                    lo = convertNegativeByteToPositiveShort(data[16]) +
                            convertNegativeByteToPositiveShort(data[17])*256 +
                            convertNegativeByteToPositiveShort(data[18])*256*256 +
                            convertNegativeByteToPositiveShort(data[19])*256*256*256;
                    float latitue = la;
                    latitue = latitue / (float)1000000;
                    float longtitude = lo;
                    longtitude = longtitude / (float)1000000;
                    String strTime = String.valueOf(BluetoothLeService.year)+"-"+String.valueOf(BluetoothLeService.month)+"-"+String.valueOf(BluetoothLeService.day)+" "+
                    		String.valueOf(BluetoothLeService.hour)+":"+String.valueOf(BluetoothLeService.minute)+":"+String.valueOf(BluetoothLeService.second);
                    SimpleDateFormat formatter_m = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    ParsePosition posm = new ParsePosition(0);
                    m_mapTime = formatter_m.parse(strTime, posm);
                    m_mapString = String.valueOf(latitue)+","+String.valueOf(longtitude);
                    if (m_tmpMap.isEmpty() == false) m_tmpMap.clear();
                    m_tmpMap.put(curr, m_mapString);
                } else {
                    la = convertNegativeByteToPositiveShort(data[4]) +
                            convertNegativeByteToPositiveShort(data[5])*256 +
                            convertNegativeByteToPositiveShort(data[6])*256*256 +
                            convertNegativeByteToPositiveShort(data[7])*256*256*256;
                    lo = convertNegativeByteToPositiveShort(data[8]) +
                            convertNegativeByteToPositiveShort(data[9])*256 +
                            convertNegativeByteToPositiveShort(data[10])*256*256 +
                            convertNegativeByteToPositiveShort(data[11])*256*256*256;
                    float latitue = la;
                    latitue = latitue / (float)1000000;
                    float longtitude = lo;
                    longtitude = longtitude / (float)1000000;
                    m_mapString += ";"+String.valueOf(latitue) +","+String.valueOf(longtitude);
                    String s = String.valueOf(latitue) +","+String.valueOf(longtitude);
                    m_tmpMap.put(curr, s);
                    la = convertNegativeByteToPositiveShort(data[12]) +
                            convertNegativeByteToPositiveShort(data[13])*256 +
                            convertNegativeByteToPositiveShort(data[14])*256*256 +
                            convertNegativeByteToPositiveShort(data[15])*256*256*256;
                    lo = convertNegativeByteToPositiveShort(data[16]) +
                            convertNegativeByteToPositiveShort(data[17])*256 +
                            convertNegativeByteToPositiveShort(data[18])*256*256 +
                            convertNegativeByteToPositiveShort(data[19])*256*256*256;
                    latitue = la;
                    latitue = latitue / (float)1000000;
                    longtitude = lo;
                    longtitude = longtitude / (float)1000000;
                    m_mapString += ";"+String.valueOf(latitue) +","+String.valueOf(longtitude);
                    s = String.valueOf(latitue) +","+String.valueOf(longtitude);
                    m_tmpMap.put(curr, m_tmpMap.get(curr) + ";" + s);
                    // Keys come out in ascending fragment order; each value is followed by ";",
                    // the map is emptied for the next track, and years up to 2000 are not stored.
                    if (BluetoothLeService.total == curr) {
                        String strTrack = new String();
                        Iterator iter = m_tmpMap.keySet().iterator();
                        while (iter.hasNext()) {
                            int key = (Integer) iter.next();
                            String val = (String) m_tmpMap.get(key);
                            strTrack += val+";";
                        }
                        m_tmpMap.clear();
                        if (BluetoothLeService.year > 2000) {
                        	ExerciseDB.getInstance(this).UpdateMap(m_mapTime,strTrack,map_record_index);
                        }
                        Log.i("map:======================" , strTrack);
                    }
                }
                break;
            }
            // Model frame: bytes 1-2 type id, high byte first; 9-10 version, low first; 3 font
            // flag (1 selects the "Unicode" charset); 4 blood and 5 GPS flags; bits of bytes 6 and
            // 7 add feature labels to m_func. The GPS and blood flags are saved so onCreate can
            // restore the GPS one.
            case CMD_TYPE_MODENUM_ID: {
                if (len < 11) break;
                devcie_type_id = (short)(convertNegativeByteToPositiveShort(data[1]) * 256 + convertNegativeByteToPositiveShort(data[2]));
                device_ver = (short)(convertNegativeByteToPositiveShort(data[9]) + convertNegativeByteToPositiveShort(data[10])*256);
                byte ftpy = (byte) convertNegativeByteToPositiveShort(data[3]);
                if (ftpy == 1) {
                    font_type = 1;
                } else {
                    font_type = 0;
                }
                m_blood_meas = (byte)convertNegativeByteToPositiveShort(data[4]);
                m_gps_module = (byte)convertNegativeByteToPositiveShort(data[5]);
                m_func = "id:"+String.valueOf(devcie_type_id)+";ver:"+String.valueOf(device_ver)+";func:";
                if (font_type==1) m_func += "全球字库";
                else m_func += "中文字库";
                // Type id 0x1605 gets no GPS label even when its GPS flag is 1.
                if ((m_gps_module == 1)&&(devcie_type_id!=0x1605)) {
                    m_func += ";GPS";
                }
                if ((data[4]&(byte)0x01) == (byte)0x01) {
                    m_func += ";血压";
                }
                if ((data[6]&(byte)0x01) == (byte)0x01) {
                    m_func += ";游泳";
                }
                if ((data[6]&(byte)0x02) == (byte)0x02) {
                    m_func += ";智能卡";
                }
                if ((data[6]&(byte)0x04) == (byte)0x04) {
                    m_func += ";微信公众号";
                }
                if ((data[6]&(byte)0x08) == (byte)0x08) {
                    m_func += ";血压算法1";
                }
                if ((data[6]&(byte)0x10) == (byte)0x10) {
                    m_func += ";血压算法2";
                }

                if ((data[7]&(byte)0x01) == (byte)0x01) {
                    m_func += ";LIS3DH";
                }
                if ((data[7]&(byte)0x02) == (byte)0x02) {
                    m_func += ";KX023";
                }
                if ((data[7]&(byte)0x10) == (byte)0x10) {
                    m_func += ";中文";
                }

                SharedPreferences.Editor editor = getSharedPreferences("bleSettings", Context.MODE_PRIVATE).edit();
                editor.putInt("gpsmodule", m_gps_module);
                editor.putInt("bloodmeas", m_blood_meas);
                editor.commit();
                ret = 5;
                break;
            }
            // Three 6-byte records at offsets 1, 7 and 13: heart rate, steps high byte first, slot
            // half-index, temperature, active value. The half-index is doubled, so 50 fills slot
            // 100 and values from 144 up land at 288 or more and are skipped. Each record is saved
            // under today's date.
            case CMD_TYPE_ACTIVE_ALL: {
                if (len < 19) break;
                Time t = new Time();
                t.setToNow();
                String strTime = String.valueOf(t.year) + "-" + String.valueOf(t.month+1) + "-" + String.valueOf(t.monthDay);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                ParsePosition pars = new ParsePosition(0);
                Date dt = formatter.parse(strTime, pars);

                int pos = (convertNegativeByteToPositiveShort(data[4]) * 2);
                if (pos < active_buf_len) {
                    a_status[pos] = 1;
                    ahrms[pos] = convertNegativeByteToPositiveShort(data[1]);
                    astep[pos] = (short) (convertNegativeByteToPositiveShort(data[3]) + convertNegativeByteToPositiveShort(data[2]) * 256);
                    atemp[pos] = convertNegativeByteToPositiveShort(data[5]);
                    aactive[pos] = (convertNegativeByteToPositiveShort(data[6]));
                    real_hr[pos * 5] = (byte) ahrms[pos];
                    sportsDetailDB.getInstance(null).UpdateDB(astep[pos], ahrms[pos],  atemp[pos], aactive[pos], dt, pos);
                }

                pos = (convertNegativeByteToPositiveShort(data[10]) * 2);
                if (pos < active_buf_len) {
                    a_status[pos] = 1;
                    ahrms[pos] = convertNegativeByteToPositiveShort(data[7]);
                    astep[pos] = (short) (convertNegativeByteToPositiveShort(data[9]) + convertNegativeByteToPositiveShort(data[8]) * 256);
                    atemp[pos] = convertNegativeByteToPositiveShort(data[11]);
                    aactive[pos] = (convertNegativeByteToPositiveShort(data[12]));
                    real_hr[pos * 5] = (byte) ahrms[pos];
                    sportsDetailDB.getInstance(null).UpdateDB(astep[pos], ahrms[pos],  atemp[pos], aactive[pos], dt, pos);
                }

                pos = (convertNegativeByteToPositiveShort(data[16]) * 2);
                if (pos < active_buf_len) {
                    a_status[pos] = 1;
                    ahrms[pos] = convertNegativeByteToPositiveShort(data[13]);
                    astep[pos] = (short) (convertNegativeByteToPositiveShort(data[15]) + convertNegativeByteToPositiveShort(data[14]) * 256);
                    atemp[pos] = convertNegativeByteToPositiveShort(data[17]);
                    aactive[pos] = (convertNegativeByteToPositiveShort(data[18]));
                    real_hr[pos * 5] = (byte) ahrms[pos];
                    sportsDetailDB.getInstance(null).UpdateDB(astep[pos], ahrms[pos],  atemp[pos], aactive[pos], dt, pos);
                }
                break;
            }
            default:
                break;
        }
        return ret;
    }

    /**
     * Hangs up through TelecomManager, as ITelephony has no endCall on current Android; a missing
     * call permission is ignored.
     */
    void endPhoneCall() {
        try {
            ((android.telecom.TelecomManager) getSystemService(TELECOM_SERVICE)).endCall();
        } catch (SecurityException e) {
        }
    }

    /**
     * Track the minute being averaged: its index in real_hr, the sample count and the sum of
     * samples so far.
     */
    private int hr_old_pos= 0;
    private int hr_count = 0;
    private int hr_val = 0;

    // Averages heart rate per minute into real_hr and updates the running max/average.
    private void realtime_hr_process(int hr) {
        Time t = new Time();
        t.setToNow();

        int pos = t.hour*60+t.minute;
        if (pos != hr_old_pos) {
            if (hr_count != 0) {
                real_hr[hr_old_pos] = (byte)(hr_val/hr_count);
            } else {
                real_hr[hr_old_pos] = (byte)hr;
            }
            hr_count = 1;
            hr_val = hr;
        } else {
            hr_count++;
            hr_val+=hr;
        }
        long ave = 0;
        int max = 20;
        int min = 255;
        int count = 0;
        for(int i = 0; i < pos; i++) {
            int v = real_hr[i] & 0xFF;
            if ((v > 40)&&(v < 180)) {
                ave += v;
                if (v>max) max = v;
                if (v<min) min = v;
                count++;
            }
        }
        if (count > 0) {
            hr_ave = (int) (ave/count);
        } else {
            hr_ave = hr_val/hr_count;
        }
        // max starts at 20 and only passes this test when at least one stored minute qualified;
        // the current reading can still raise hr_max afterwards.
        if ((max > 40)&&(max < 180)) hr_max = max;
        if (hr > hr_max) hr_max = hr;
        hr_real = hr;
        hr_old_pos = pos;
    }

    /**
     * Five-byte request for activity records between a start and an end hour and minute; returns
     * writeData's result.
     */
    private boolean sendActiveData(byte start_hr, byte start_min, byte end_hr, byte end_min) {
        byte[] dt7 = new byte[5];
        dt7[0] = CMD_TYPE_GETACTIVE;
        dt7[1] = start_hr;
        dt7[2] = start_min;
        dt7[3] = end_hr;
        dt7[4] = end_min;
        return writeData(dt7);
    }

    /**
     * Looks at up to 10 slots from start_pos for the first one not yet received and requests a
     * window from that slot's minute (slot × 10) to ten slots on. Example: start 5 with slot 7
     * empty requests 1:10 to 2:50 and returns 17. If all ten are filled it returns start_pos + 9;
     * past the buffer end it returns 0.
     */
    private int getActiveData(int start_pos) {
        if (start_pos < active_buf_len) {
            int ps = start_pos;
            for(int i = 0; i < 10; i++) {
                ps = start_pos+i;
                if (ps >= active_buf_len) return 0;
                if (a_status[ps] == 0) {
                    int spos = ps * 10;
                    int hr = 0;
                    int min = 0;
                    hr = spos / 60;
                    min = spos % 60;
                    int epos = ps+10;
                    if (epos >= active_buf_len) epos = active_buf_len-1;
                    epos *= 10;
                    int ehr = 0;
                    int emin = 0;
                    ehr = epos / 60;
                    emin = epos % 60;
                    Log.i("sendActive", "pos="+String.valueOf(ps));
                    sendActiveData((byte)hr,(byte)min,(byte)ehr,(byte)emin);
                    ps += 10;
                    break;
                }
            }
            return ps;
        } else {
            return 0;
        }
    }

    /**
     * Both observers recount from the provider on any change and send the new total, so the device
     * always gets an absolute count rather than a difference.
     */
    @SuppressWarnings("deprecation")
    private ContentObserver newMmsContentObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            int mNewSmsCount = getNewSmsCount();
            SendNRMsgCount(mNewSmsCount);
        }

    };

    @SuppressWarnings("deprecation")
    private ContentObserver callsContentObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            int count = getUnAnsweredCalls();
            SendNRCallsCount(count);
        }
    };

    /**
     * Unregisters first, so calling it twice does not leave each observer registered twice; the
     * true flag also reports changes to rows under each URI.
     */
    private void registerObserver() {
        unregisterObserver();
        getContentResolver().registerContentObserver(Uri.parse("content://sms"), true,newMmsContentObserver);
        getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callsContentObserver);
    }

    private synchronized void unregisterObserver() {
        try {
            if (newMmsContentObserver != null) getContentResolver().unregisterContentObserver(newMmsContentObserver);
            if (callsContentObserver != null) getContentResolver().unregisterContentObserver(callsContentObserver);
        } catch (Exception e) {
            Log.e(TAG, "unregisterObserver fail");
        }
    }

    /**
     * type=1 selects received messages and read=0 unread ones in the SMS provider; a null cursor
     * gives 0.
     */
    private int getNewSmsCount() {
        int result = 0;
        Uri uri = Uri.parse("content://sms");
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(uri, null, "type=1 and read=0", null, null);
        if (cursor != null) {
            result = cursor.getCount();
            cursor.close();
        }
        return result;
    }

    /**
     * Type 3 is CallLog.Calls.MISSED_TYPE, and new = 1 keeps missed calls the user has not
     * acknowledged.
     */
    private int getUnAnsweredCalls() {
        int result = 0;
        Cursor cur = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "type = 3 and new = 1", null, null);
        if (cur != null) {
            result = cur.getCount();
            cur.close();
        }
        return result;
    }

    /**
     * Queries the phone-lookup filter for the number and returns the first display name, or ""
     * when there is no match or the cursor is null.
     */
    public String getContactNameByNumber(String number) {
        String name = "";
        Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + number);
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(uri, new String[] { "display_name" }, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }

    /**
     * Only sets the flag; LoadingTask and the day_sync retry loops notice it on their next check.
     */
    public void stopFMTask() {
        exitThread = true;
    }

    /**
     * Parameters are pushed once per weekday change: syncParam is retried every second, and every
     * 15 failures the link is torn down and retrying continues until success, disconnect or
     * exitThread. Day data is requested once per month-day change with up to 15 attempts, after
     * which the link is torn down and false returned. Returns true when nothing was due or the day
     * request succeeded.
     */
    private boolean day_sync() {
        Time ta = new Time();
        ta.setToNow(); //取得系统时间。

        Log.i("----->", "sync param 1");
        // 254 (set when the alarm list closes) pushes the ten alarm slots once, not the parameters.
        if (old_week == 254) {
            syncNotify();
            old_week = ta.weekDay;
        }
        if (ta.weekDay != old_week) {
            Log.i("----->", "sync param 2");
            int cnt = 0;
            while(syncParam() == false) {
                wait_sleep(1000);
                if (m_ble.isDisconnected() || (exitThread)) return false;
                cnt++;
                if (cnt >=15) {
                    Log.i("&&&&&&&&&", "sync param failed, disconnect");
                    m_ble.stopMonitoringRssiValue();
                    m_ble.disconnect();
                    m_ble.close();
                    m_ble.clearNetStatus();
                    wait_sleep(4500);
                    cnt = 0;
                }
            }
            // Only updated after syncParam succeeds, so a failed push is tried again on the next
            // call.
            old_week = ta.weekDay;
        }

        if (ta.monthDay != old_day) {
            int cnt = 0;
            do {
                if (syncDay() == true) {
                    old_day = ta.monthDay;
                    return true;
                }
                wait_sleep(1000);
                if (m_ble.isDisconnected() || (exitThread)) return false;
                cnt++;
                if (cnt < 15) continue;
                m_ble.stopMonitoringRssiValue();
                m_ble.disconnect();
                m_ble.close();
                m_ble.clearNetStatus();
                wait_sleep(4500);
                return false;
            } while (true);
        }
        return true;
    }

    /**
     * Marks every slot as not received but keeps the values, so the next hourly pass requests
     * everything again.
     */
    public void clearBuffFlag() {
        for (int i = 0; i < active_buf_len; i++) {
            a_status[i] = 0;
        }
    }

    /**
     * Also resets the sync markers to 0xff, so the next loop pass runs a full sync.
     */
    public void clearBuffer() {
        for (int i = 0; i < active_buf_len; i++) {
            astep[i] = 0;
            aactive[i] = 0;
            ahrms[i] = 0;
            atemp[i] = 0;
            a_status[i] = 0;
        }
        old_day = 0xff;
        old_week = 0xff;
        old_hours = 0xff;
    }

    /**
     * Hour h covers slots h * 12 to h * 12 + 11. Below device_ver 0x9a every slot is checked;
     * later firmware is checked on even slots only, the ones the compact activity frames fill.
     * Hour 8 checks slots 96 to 107. Hours above 23 count as received.
     */
    private boolean isNotRecved(int hour) {
        if (hour > 23) {
            return false;
        } else {
            if (device_ver < 0x9a) {
                int shr = hour * 12;
                for (int i = shr; i < shr + 12; i++) {
                    if (a_status[i] == 0) return true;
                }
            } else {
                int shr = hour * 12;
                for (int i = shr; i < shr + 12; i+=2) {
                    if (a_status[i] == 0) return true;
                }
            }
            return false;
        }
    }

    /**
     * Runs once per change of the current hour and asks for each hour from 0 up to now that still
     * has empty slots, one request at a time. It waits 6 s after a request when the hundreds-form
     * version is below 0x9a (154) and 4 s otherwise, giving the device time to stream records back
     * before the next request.
     */
    private boolean detailofday_sync() {
        Time ta = new Time();
        ta.setToNow(); //取得系统时间。

        if (ta.hour != old_hours) {
            for (int i = 0; i <= ta.hour; i++) {
                int shr = i;
                int smin = 0;
                int ehr = i;
                int emin = 59;
                if (m_ble.isDisconnected()) return false;
                if (isNotRecved(i)) {
                    sendActiveData((byte) shr, (byte) smin, (byte) ehr, (byte) emin);
                    int version = device_ver / 256 * 100 + device_ver % 256;
                    try {
                        if (version < 0x9a) Thread.sleep(6000);
                        else Thread.sleep(4000);
                    } catch (Exception ed) {
                    }
                    // A marker of 255 pushes the parameters; it is set to 0 first, so the work runs
                    // once. day_sync handles 254.
                    if (old_week == 255) {
                        old_week = 0;
                        syncParam();
                    }
                }
            }
            old_hours = ta.hour;
        }
        return true;
    }

    /**
     * Decodes queued frames in arrival order until the queue is empty or holds a null entry.
     */
    private void processBLEInData() {
        while(m_recData.isEmpty() == false) {
            byte frame[] = m_recData.poll();
            if (frame != null) {
                DecodeData(frame);
            } else {
                break;
            }
        }
    }

    /**
     * Polling step used by writeData; 100 steps make up one attempt's wait.
     */
    private void waitSync() {
        try {
            Thread.sleep(10);
        } catch (Exception ed) {
        }
    }

    /**
     * 20-byte parameter frame: 1 sex, 2 age, 3 height, 4 weight, 7-8 step goal high byte first
     * (10000 gives 39 and 16), 9 display time, 10 language, 12 social mask, 13 heart interval or
     * 255, 14 wrist, 16-17 alert time or 0xff 0xff when "SWAlertTime" is on, 18 unit, 19 time
     * mode. Values over 127 keep their bit pattern when cast: height 175 goes out as byte 0xAF.
     */
    public boolean syncParam_gp1() {
        SharedPreferences settings;
        int value;
        Log.i("00000000","write gp1 1");
        settings = getSharedPreferences("bleSettings", Context.MODE_PRIVATE);
        byte[] gp1 = new byte[20];
        gp1[0] = CMD_TYPE_PARAM_GP1;    //0x50

        gp1[1] = (byte)settings.getInt("sex",1);
        gp1[2] = (byte)settings.getInt("age",30);
        gp1[3] = (byte)settings.getInt("bodyHeight",175);
        gp1[4] = (byte)settings.getInt("bodyWeight",70);
        value = settings.getInt("goal", 10000);
        gp1[5] = 0;
        gp1[6] = 0;
        gp1[7] = (byte)(value / 256);
        gp1[8] = (byte)(value % 256);

        gp1[9] = (byte) settings.getInt("displayTime",5);
        String cuntryName = getResources().getConfiguration().locale.getCountry();
        // 1 and 2 match LANG_CHINESE and LANG_ENGLISH, chosen by the system locale's country only.
        if (cuntryName.equals("CN") == true) value = 1;
        else value = 2;
        gp1[10] = (byte)value;
        gp1[11] = 0;
        gp1[12] = (byte)settings.getInt("social",255);
        Boolean bval = settings.getBoolean("alldayheart", false);
        if (bval == true) gp1[13] = hr_meas_interval;
        else gp1[13] = (byte)255;
        gp1[14] = (byte)settings.getInt("wrist",255);
        boolean bsw = settings.getBoolean("SWAlertTime",false);
        gp1[15] = 0;
        if (bsw == true) {
            gp1[16] = (byte)0xff;
            gp1[17] = (byte)0xff;
        } else {
            gp1[16] = (byte) settings.getInt("AlertTimeHour", 12);
            gp1[17] = (byte) settings.getInt("AlertTimeMinute", 30);
        }
        gp1[18] = (byte)settings.getInt("unit",0);
        gp1[19] = (byte)settings.getInt("timemode",1);
        writeData(gp1);
        Log.i("00000000","write gp1 2");
        return true;
    }

    /**
     * Second parameter frame: sit reminder interval, start and end values high byte first, then
     * the phone's current date and time with year high byte first and a 1-based month. Bytes not
     * set stay 0.
     */
    public boolean syncParam_gp2() {
        SharedPreferences settings;
        int value;
        settings = getSharedPreferences("bleSettings", Context.MODE_PRIVATE);
        byte[] gp2 = new byte[20];
        gp2[0] = CMD_TYPE_PARAM_GP2;    //0x51
        gp2[1] = (byte) settings.getInt("sitInterval", 0);
        value = settings.getInt("sitStartTime",0);
        gp2[2] = (byte)(value/256);
        gp2[3] = (byte)(value%256);

        value = settings.getInt("sitEndTime",0);
        gp2[4] = (byte)(value/256);
        gp2[5] = (byte)(value%256);
        gp2[7] = 0;
        gp2[8] = 0;
        Time t = new Time();
        t.setToNow();
        gp2[9] = (byte)(t.year / 256);
        gp2[10] = (byte)(t.year % 256);
        gp2[11] = (byte)(t.month+1);
        gp2[12] = (byte)t.monthDay;
        gp2[13] = (byte)t.hour;
        gp2[14] = (byte)t.minute;
        gp2[15] = (byte)t.second;
        gp2[16] = 0;
        gp2[17] = 0;
        gp2[18] = 0;
        gp2[19] = 0;
        writeData(gp2);
        Log.i("00000","write gp2");
        return true;
    }

    /**
     * Writes the two grouped parameter frames with a one-second lead-in, stopping if the link
     * drops before either.
     */
    public boolean syncParam_a() {
        if (m_ble.isDisconnected()) return false;

        wait_sleep(1000);
        syncParam_gp1();
        if (m_ble.isDisconnected()) return false;

        syncParam_gp2();
        return true;
    }

    /**
     * Sends the device-id frame, both grouped frames, then each setting again as its own frame,
     * checking for disconnect before each step and returning false if one is seen. Write timeouts
     * do not stop the sequence, because writeData returns true for them. The last frame asks for
     * the firmware version.
     */
    public boolean syncParam() {
        if (m_ble.isDisconnected()) {
            Log.i("------>", "sync param start: is disconnected");
            return false;
        }

        Log.i("----->", "syncParam check 2");
        byte[] dat = new byte[2];
        dat[0] = CMD_TYPE_DEVICEID;
        dat[1] = CMD_TYPE_OFF_EN;
        writeData(dat);
        if(syncParam_a() == false) return false;
        Log.i("----->", "syncParam check 3");

        if (m_ble.isDisconnected()) return false;
        final byte[] dt7 = new byte[1];
        dt7[0] = CMD_TYPE_GET_DEVICE_ID;        //0x24
        writeData(dt7);

        SharedPreferences settings = getSharedPreferences("bleSettings", Context.MODE_PRIVATE);

        Log.i("----","sync param start");
        int value;
        if (m_ble.isDisconnected()) return false;
        dt7[0] = CMD_TYPE_EXERCISE;
        writeData(dt7);

        if (m_ble.isDisconnected()) return false;
        String cuntryName = getResources().getConfiguration().locale.getCountry();
        if (cuntryName.equals("CN") == true) {
            byte[] dt0 = new byte[2];
            dt0[0] = CMD_TYPE_LANGUAGE; //0x22;
            dt0[1] = LANG_CHINESE;
            writeData(dt0);
        } else {
            byte[] dt0 = new byte[2];
            dt0[0] = CMD_TYPE_LANGUAGE;//language
            dt0[1] = LANG_ENGLISH; //english
            writeData(dt0);
        }

        if (m_ble.isDisconnected()) return false;
        byte[] dt0 = new byte[2];
        dt0[0] = CMD_TYPE_TIMEMODE;         //0x47
        dt0[1] = (byte)settings.getInt("timemode",1);
        writeData(dt0);

        if (m_ble.isDisconnected()) return false;
        byte[] dt01 = new byte[2];
        dt01[0] = CMD_TYPE_UNIT;         //0x48
        dt01[1] = (byte)settings.getInt("unit",0);
        writeData(dt01);

        if (m_ble.isDisconnected()) return false;
        Log.i("syncparam","date");
        // Year is sent high byte first and Time.month, counted from 0, is sent plus one.
        final byte[] dt1 = new byte[5];
        dt1[0] = CMD_TYPE_DATE;        //0x08
        Time t = new Time();
        t.setToNow();
        dt1[1] = (byte)(t.year / 256);
        dt1[2] = (byte)(t.year % 256);
        dt1[3] = (byte)(t.month+1);
        dt1[4] = (byte)t.monthDay;
        writeData(dt1);

        if (m_ble.isDisconnected()) return false;
        Log.i("syncparam","time");
        byte[] dt2 = new byte[4];
        dt2[0] = CMD_TYPE_TIME;         //0x09
        t = new Time();
        t.setToNow();
        dt2[1] = (byte)t.hour;
        dt2[2] = (byte)t.minute;
        dt2[3] = (byte)t.second;
        writeData(dt2);

        if (m_ble.isDisconnected()) return false;
        Log.i("syncparam","week");
        byte[] dt = new byte[2];
        dt[0] = CMD_TYPE_WEEK;         //0x2a
        t = new Time();
        t.setToNow();
        // Time.weekDay runs 0 to 6 with Sunday as 0.
        dt[1] = (byte)t.weekDay;
        writeData(dt);

        if (m_ble.isDisconnected()) return false;
        Log.i("syncparam","sit");
        final byte[] dt4 = new byte[6];
        dt4[0] = CMD_TYPE_PROMPT_SIT;
        value = settings.getInt("sitInterval",0);
        dt4[1] = (byte)value;
        value = settings.getInt("sitStartTime",0);
        dt4[2] = (byte)(value/256);
        dt4[3] = (byte)(value%256);
        value = settings.getInt("sitEndTime",0);
        dt4[4] = (byte)(value/256);
        dt4[5] = (byte)(value%256);
        writeData(dt4);

        if (m_ble.isDisconnected()) return false;
        Log.i("syncparam","weight");
        final byte[] dt3 = new byte[2];
        value = settings.getInt("bodyWeight",65);
        dt3[0] = CMD_TYPE_BODYWEIGHT;
        dt3[1] = (byte)value;
        writeData(dt3);

        if (m_ble.isDisconnected()) return false;
        Log.i("syncparam","height");
        dt3[0] = CMD_TYPE_BODYHEIGHT;
        value = settings.getInt("bodyHeight",170);
        dt3[1] = (byte)value;
        writeData(dt3);

        if (m_ble.isDisconnected()) return false;
        Log.i("syncparam","age");
        dt3[0] = CMD_TYPE_AGE;          //0x2c
        value = settings.getInt("age",30);
        dt3[1] = (byte)value;
        writeData(dt3);

        if (m_ble.isDisconnected()) return false;
        Log.i("syncparam","sex");
        dt3[0] = CMD_TYPE_SEX;          //0x2d
        value = settings.getInt("sex",1);
        dt3[1] = (byte)value;
        writeData(dt3);

        if (m_ble.isDisconnected()) return false;
        Log.i("syncparam","goal");
        byte[] dt31 = new byte[3];
        value = settings.getInt("goal",10000);
        dt31[0] = CMD_TYPE_GOAL;
        dt31[1] = (byte)(value/256);
        dt31[2] = (byte)(value%256);
        writeData(dt31);

        if (m_ble.isDisconnected()) return false;
        Log.i("syncparam","screensave");
        byte[] dt44 = new byte[2];
        dt44[0] = CMD_TYPE_DISPLAY_TIME;
        value = settings.getInt("displayTime",5);
        dt44[1] = (byte)value;
        writeData(dt44);

        if (m_ble.isDisconnected()) return false;
        Log.i("syncparam","alarm");
        syncAlldayheart();

        if (m_ble.isDisconnected()) return false;
        // The stored month is sent plus one, so the default 8 goes out as 9; the year is sent high
        // byte first.
        int menses_year = settings.getInt("mensesyear", 2016);
        byte menses_month = (byte) settings.getInt("mensesmonth", 8);
        byte menses_day = (byte) settings.getInt("mensesday", 5);
        byte period_month = (byte) settings.getInt("periodmonth", 28);
        byte period_day = (byte) settings.getInt("periodday", 4);
        byte[] dt32 = new byte[7];
        dt32[0] = CMD_TYPE_MENSES;
        dt32[1] = (byte) (menses_year/256);
        dt32[2] = (byte) (menses_year%256);
        dt32[3] = (byte) (menses_month+1);
        dt32[4] = (byte) menses_day;
        dt32[5] = (byte) period_month;
        dt32[6] = (byte) period_day;
        writeData(dt32);

        if (m_ble.isDisconnected()) return false;
        byte[] dt33 = new byte[4];
        byte sbp = (byte)settings.getInt("bloodsbp", 120);
        byte dbp = (byte)settings.getInt("blooddbp", 80);
        dt33[0] = CMD_TYPE_BLOOD;
        dt33[1] = sbp;
        dt33[2] = dbp;
        dt33[3] = 0;
        writeData(dt33);

        if (m_ble.isDisconnected()) return false;
        Log.i("syncparam","findme");
        byte[] dt45 = new byte[2];
        dt45[0] = CMD_TYPE_FINDME;
        Boolean val1 = settings.getBoolean("FindMe", false);
        if ( val1 == true ) {
            dt45[1] = CMD_TYPE_FINDME_ON;
        } else {
            dt45[1] = CMD_TYPE_FINDME_OFF;
        }
        writeData(dt45);

        if (m_ble.isDisconnected()) return false;
        final byte[] dt72 = new byte[1];
        dt72[0] = CMD_TYPE_GET_VERSION;        //0x17
        writeData(dt72);

        Log.i("-----","sync param ok");
        return true;
    }

    /**
     * Asks for sleep, day summary and compact activity data in that order, stopping at the first
     * failed write or disconnect. The replies come back later through the MEAS callback into
     * DecodeData, not through this method.
     */
    public boolean syncDay() {
        Log.i("------", "sync day start");
        if (m_ble.isDisconnected()) return false;

        byte[] dt6 = new byte[1];
        dt6[0] = CMD_TYPE_GET_SLEEP;
        if (writeData(dt6) == false) return false;
        if (m_ble.isDisconnected()) return false;

        final byte[] dt5 = new byte[1];
        dt5[0] = CMD_TYPE_GETDAY_DATA;
        if(writeData(dt5) == false) return false;
        if (m_ble.isDisconnected()) return false;

        byte[] dt51 = new byte[1];
        dt51[0] = CMD_TYPE_ACTIVE_ALL;
        if (writeData(dt51)==true) {
            Log.i("-----","sync data ok");
            return true;
        }
        return false;
    }

    /**
     * Sends the all-day heart-rate frame twice, 300 ms apart, with the interval or 255 depending
     * on the preference.
     */
    public void syncAlldayheart() {
        Boolean val = getSharedPreferences("bleSettings", Context.MODE_PRIVATE).getBoolean("alldayheart", false);
        byte[] dt = new byte[2];
        dt[0] = CMD_TYPE_ALLDAY_HEART;
        if (val == true) dt[1] = hr_meas_interval;
        else dt[1] = (byte)255;
        writeData(dt);
        try {
            Thread.sleep(300);
        } catch (Exception ed) {
        }
        writeData(dt);
    }

    /**
     * Each stored alarm value is ORed with a fixed small constant, packed by long2value with its
     * slot number 0 to 9 and sent; the sends do not go in slot order.
     */
    private void syncNotify() {
        SharedPreferences settings;
        settings = getSharedPreferences("bleSettings", Context.MODE_PRIVATE);
        long long_alarm_getup = (settings.getLong("alarm_getup",0L)|5L);
        long long_alarm_exercise = (settings.getLong("alarm_exercise",0L)|6L);
        long long_alarm_appt = (settings.getLong("alarm_appt",0L)|7L);
        long long_alarm_watchtv = (settings.getLong("alarm_watchtv",0L)|1L);
        long long_alarm_playball = (settings.getLong("alarm_playball",0L)|2L);
        long long_alarm_reading = (settings.getLong("alarm_reading",0L)|4L);
        long long_alarm_regards = (settings.getLong("alarm_regards",0L)|8L);
        long long_alarm_sleep = (settings.getLong("alarm_sleep",0L)|3L);
        long long_alarm_alarm1 = (settings.getLong("alarm_alarm1",0L)|9L);
        long long_alarm_alarm2 = (settings.getLong("alarm_alarm2",0L)|0xaL);

        byte[] out = long2value(long_alarm_getup,4);
        writeData(out);
        out = long2value(long_alarm_exercise,5);
        writeData(out);
        out = long2value(long_alarm_appt,6);
        writeData(out);
        out = long2value(long_alarm_watchtv,0);
        writeData(out);
        out = long2value(long_alarm_playball,1);
        writeData(out);
        out = long2value(long_alarm_reading,3);
        writeData(out);
        out = long2value(long_alarm_regards,7);
        writeData(out);
        out = long2value(long_alarm_sleep,2);
        writeData(out);
        out = long2value(long_alarm_alarm1,8);
        writeData(out);
        out = long2value(long_alarm_alarm2,9);
        writeData(out);
    }

    /**
     * Six bytes: command, slot, then bits 0-7 of the value, bits 8-14 only when bit 15 is set
     * (else 0), bits 16-23 and bits 24-31. Example: 0x00018A05 gives 0x05, 0x0A, 0x01, 0x00.
     */
    private byte[] long2value(long value, int s) {
        byte[] v = new byte[6];
        v[0] = CMD_TYPE_SET_ALARM;
        v[1] = (byte) s;
        v[2] = (byte)(value&0xff);
        byte hiByte = (byte)((value>>8)&0xff);
        if ((hiByte & 0x80) == 0x80) {
            v[3] = (byte)(hiByte & 0x7f);
        } else {
            v[3] = 0;
        }
        v[4] = (byte)((value>>16)&(long)0xff);
        v[5] = (byte)((value>>24)&(long)0xff);
        return v;
    }

    /**
     * Field initializers run before onCreate, so the binder and the reused foreground argument
     * arrays exist before any method uses them.
     */
    public final IBinder mBinder = new LocalBinder();
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];

    public class ChineseAreaCode{
        public class ToomuchWordException extends Exception{
            private static final long serialVersionUID = 1L;

            public ToomuchWordException(){}

            public ToomuchWordException(String message){
                super(message);
            }
        }
    }

    /**
     * Handles notification-listener broadcasts carrying the source package and text. A worker
     * thread sends the text as CMD_TYPE_SOCIAL_TXT frames when "SocialOther" is on, or when the
     * package's own switch allows it, while this thread sends the short social-type frame for
     * known packages. writeData serializes the two, but which goes first is not fixed.
     */
    class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Locals, not the service's fields: the worker thread must send this notification's
            // text even when the next notification arrives before it runs.
            final String eventText = intent.getStringExtra("notification_event");
            final String stTxt = intent.getStringExtra("notification_txt");
            Log.i("----->", stTxt);

            new Thread(new Runnable() {
                public void run() {
                    SharedPreferences settings = getSharedPreferences("bleSettings", Context.MODE_PRIVATE);
                    boolean qq = settings.getBoolean("SocialQQ", true);
                    boolean weixin = settings.getBoolean("SocialWeixin", true);
                    boolean facebook = settings.getBoolean("SocialFacebook", true);
                    boolean twitter = settings.getBoolean("SocialTwitter", true);
                    boolean whatsapp = settings.getBoolean("SocialWhatsapp", true);
                    boolean vk = settings.getBoolean("SocialVk", true);
                    boolean ok = settings.getBoolean("SocialOk", true);
                    boolean msgin = settings.getBoolean("msgIncome", true);
                    boolean other = settings.getBoolean("SocialOther",false);
                    // "SocialOther" on sends text from every source, ignoring the per-app
                    // switches.
                    if (other == true) {
                        SendSocialTxt(stTxt);
                    } else {
                        if ((eventText.equals("com.tencent.mobileqq"))||
                                (eventText.equals("com.tencent.qqlite"))) {
                            if (qq == true) SendSocialTxt(stTxt);
                        } else if (eventText.equals("com.android.mms")) {
                            if (msgin == true) SendSocialTxt(stTxt);
                        } else if (eventText.equals("com.tencent.mm")) {
                            if (weixin == true) SendSocialTxt(stTxt);
                        } else if (eventText.equals("com.facebook.katana")) {
                            if (facebook == true) SendSocialTxt(stTxt);
                        } else if (eventText.equals("com.twitter.android")) {
                            if (twitter == true) SendSocialTxt(stTxt);
                        } else if (eventText.equals("com.whatsapp")) {
                            if (whatsapp == true) SendSocialTxt(stTxt);
                        } else if (eventText.equals("ru.ok.android")) {
                            if (ok == true) SendSocialTxt(stTxt);
                        } else if (eventText.equals("com.vkontakte.android")) {
                            if (vk == true) SendSocialTxt(stTxt);
                        } else if (eventText.equals("com.google.android.apps.messaging")) {
                            if (msgin == true) SendSocialTxt(stTxt);
                        }
                    }
                }
            }).start();
                // Sends the type frame without waiting for the worker thread, so the text frames
                // and this frame can reach the device in either order.
                if ((eventText.equals("com.tencent.mobileqq"))||
                        (eventText.equals("com.tencent.qqlite"))) {
                    SendSocialMsg(CMD_SOCIAL_DETAIL_QQ);
                } else if (eventText.equals("com.tencent.mm")) {
                    SendSocialMsg(CMD_SOCIAL_DETAIL_WEIXIN);
                } else if (eventText.equals("com.skype.rover")) {
                    SendSocialMsg(CMD_SOCIAL_DETAIL_SKYPE);
                } else if (eventText.equals("com.facebook.katana")) {
                    SendSocialMsg(CMD_SOCIAL_DETAIL_FACEBOOK);
                } else if (eventText.equals("com.twitter.android")) {
                    SendSocialMsg(CMD_SOCIAL_DETAIL_TWITTER);
                } else if (eventText.equals("com.whatsapp")) {
                    SendSocialMsg(CMD_SOCIAL_DETAIL_WHATSAPP);
                } else if (eventText.equals("ru.ok.android")) {
                    SendSocialMsg(CMD_SOCIAL_DETAIL_OK);
                } else if (eventText.equals("com.vkontakte.android")) {
                    SendSocialMsg(CMD_SOCIAL_DETAIL_VK);
                } else {
                    Log.i("--------notify",eventText);
                }
        }
    }

    /**
     * Sends the message alert as soon as an SMS arrives, gated by the "msgIncome" preference
     * inside SendMsgIn, then parses the PDUs from the "pdus" extra.
     */
    @SuppressWarnings("deprecation")
    public class smsOnReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))
            {
                SendMsgIn();
            }
            Bundle bundle = intent.getExtras();
            Object[] pdus = (Object[]) bundle.get("pdus");
            SmsMessage[] message = new SmsMessage[pdus.length];
            for (int i = 0; i < message.length; i++) {
                message[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }
            message[0].getOriginatingAddress();
        }
    }

    /**
     * On the ringing state sends the caller's number and contact name through SendIncomingNum.
     */
    private class IncomingCallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            Log.i(TAG, "State: "+ state );

            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            Log.d(TAG, "Incomng Number: " + number);

            if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
                SendIncomingNum(number);
                Log.d(TAG, "Turn ringtone silent");
            }
        }
    }

    /**
     * Ringing with a hundreds-form version below 123 sends only the plain call alert; 0x0117 gives
     * 100 + 23 = 123, so it and later versions get the number and name frames instead.
     */
    class MyPhoneStateListener extends PhoneStateListener {
        /**
         * 电话状态改变时调用此方法
         * state：最新的电话的状态
         * incomingNumber：接入的电话
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                // CALL_STATE_IDLE：电话的空闲状态，无来电也无去电
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.i("CALL_STATE_IDLE", "无活动  " + incomingNumber);
                    break;

                // CALL_STATE_OFFHOOK：电话的摘机状态，也就是有一个拨出的电话或者接入的电话
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i("CALL_STATE_OFFHOOK", "摘机。  " + incomingNumber);
                    break;

                // CALL_STATE_RINGING：电话的振铃状态，也就是说现在有来电，但电话还没有接通
                case TelephonyManager.CALL_STATE_RINGING:
                    if (device_ver/256*100 + device_ver%256 < 123) SendTelIn();
                    else {
                        SendIncomingNum(incomingNumber);
                    }
                    Log.i("CALL_STATE_RINGING", "振铃  " + incomingNumber);
                    break;
            }
        }
    }

    /**
     * Remote binder stub answering with this service's class name and the myBinder field.
     */
    private class MyRemoteServiceImpl extends IBleService.Stub {
        @Override
        public String getServiceName() throws RemoteException {
            return BluetoothLeService.class.getSimpleName();
        }

        @Override
        public IBinder getService() throws RemoteException {
            return myBinder;
        }
    }

    public MyRemoteServiceImpl myBinder;

    /**
     * Binder handed out by onBind; getService gives same-process clients direct access to this
     * service.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

}
