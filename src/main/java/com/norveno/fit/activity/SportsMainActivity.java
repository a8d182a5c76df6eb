/*
 * Hosts the app's main tabbed screen and ties it to the Bluetooth LE service. onCreate starts and
 * binds BluetoothLeService, whose binder fills the static mBLeService, then starts Service1,
 * checks location providers, verifies BLE support and builds four tabs, each hosting another
 * activity. onResume reloads the gps module setting, relabels the fourth tab, asks to enable
 * Bluetooth and requests runtime permissions. Back and the background menu item send the user to
 * the home launcher instead of finishing, while the exit item tears down the BLE link and service
 * before ending the process. Static fields let other classes reach the service, the tab host and
 * this activity.
 */
package com.norveno.fit.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.norveno.fit.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SportsMainActivity extends TabActivity {

    public static final String EXTRA_OPEN_DFU = "no.nordicsemi.android.nrfbeacon.extra.open_dfu";
    /**
     * Request code for the enable-Bluetooth prompt in onResume; onActivityResult finishes the
     * activity when that prompt comes back cancelled.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private BluetoothAdapter mBluetoothAdapter;
    private AudioManager mAudioManager;
    private String TAG = "SportsMainActivity";
    /**
     * Set true in onPause and false in onResume, so it reflects whether this activity is currently
     * paused.
     */
    public boolean isAppInBackground = false;
    private final String LIST_NAME = "NAME";
    private final String LIST_UUID = "UUID";
    private static Boolean isQuit = false;
    /**
     * Static so other classes can reach the service; it stays null until mServiceConnection
     * receives the binder, and the exit path sets it back to null.
     */
    public static BluetoothLeService mBLeService;
    /**
     * Static handle assigned in setupTabHost; refTaskBar reads child 3 of its tab widget, so the
     * tabs must be built first.
     */
    public static TabHost tabHost;
    public int g_rssi = 0;
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    public static Activity m_context;
    /**
     * Application object; onCreate stores this activity in its mainActivity field, which
     * syncNotify reads back.
     */
    BleApp app;
    /**
     * Intent for BluetoothLeService, reused for start, bind and stopService; the receiver replaces
     * it on each broadcast.
     */
    Intent gattServiceIntent;


    /**
     * Promotes BluetoothLeService to the foreground with an ongoing notification whose tap reopens
     * this activity; FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same request.
     * mBLeService must already be bound, because the call goes through it.
     */
    public void  showNotification()
    {
        Intent notificationIntent = new Intent(this,SportsMainActivity.class);
        PendingIntent contentItent = PendingIntent.getActivity(this,0,notificationIntent,PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        Notification notification = builder.setContentIntent(contentItent)
                .setWhen(System.currentTimeMillis())
                .setTicker(getText(R.string.app_name))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getText(R.string.app_name))
                .setContentText(getText(R.string.txt_main_background_run)).build();
        // Marks the notification as ongoing so the user cannot swipe it away.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // The string resource id doubles as the notification id, so repeated calls update the same
        // notification.
        mBLeService.startForeground(R.string.app_name,notification);
    }

    /**
     * Sends a start command with a custom action to BluetoothLeService; what the service does with
     * that action is decided there.
     */
    public void startNotification() {
        Intent i = new Intent(this, BluetoothLeService.class);
        i.setAction("com.norveno.fit.activity.SportsMainActivity.START");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(i);
    }

    /**
     * Resolves the current home launcher activity and starts it, moving the user to the home
     * screen while this task keeps running. It assumes a home activity resolves, since homeInfo is
     * dereferenced directly. Same steps as background_run, but routed through
     * startActivitySafelyA.
     */
    private void mainservice(){
        PackageManager pm = getPackageManager();

        ResolveInfo homeInfo = pm.resolveActivity(new Intent(
                Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
        ActivityInfo ai = homeInfo.activityInfo;
        Intent startIntent = new Intent(Intent.ACTION_MAIN);
        startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        startIntent.setComponent(new ComponentName(ai.packageName, ai.name));

        startActivitySafelyA(startIntent);
    }
    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so the launcher activity starts in its own task, and turns a
     * missing activity or a permission refusal into a short toast instead of a crash.
     */
    private void startActivitySafelyA(Intent intent)
    {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            startActivity(intent);
        }
        catch(ActivityNotFoundException ex)
        {
            Toast.makeText(this, "未发现该activity", Toast.LENGTH_SHORT).show();
        }
        catch (SecurityException ex){
            Toast.makeText(this, "SecurityException", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives a bucket index from showBattery, from 0 for the lowest level up to 6 for the 0xff
     * case.
     */
    public void setBatteryIcon(int level){
    }

    /**
     * Must run before any addTab call, because TabHost.setup() wires the tab widget and content
     * frame found in the layout.
     */
    private void setupTabHost() {
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
    }
    /**
     * Delay before STOPSPLASH fires; LoadingTask runs 100 steps of 20 ms, roughly the same span.
     */
    public static final long SPLASHTIME = 2000;
    private LinearLayout splash;
    private static final int STOPSPLASH = 0;
    private ProgressBar mProgressBar;
    private LoadingTask mTask;
    private Double mResult = Double.NaN;
    /**
     * On STOPSPLASH it hides the splash layout and builds the tabs, so while a splash is shown the
     * tabs appear only after the delay.
     */
    private Handler splashHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STOPSPLASH:
                    splash.setVisibility(View.GONE);

                    showTab();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * With true, starts LoadingTask to animate the progress bar and posts STOPSPLASH after
     * SPLASHTIME; the handler then calls showTab, so a caller passing true must not build the tabs
     * itself. With false the splash is hidden at once, as onCreate does before calling showTab.
     */
    private void showSplash(Boolean bShow){
        splash = (LinearLayout) findViewById(R.id.splash_a);
        if(bShow) {
            mProgressBar = (ProgressBar) findViewById(R.id.progress_bar_a);
            mTask = new LoadingTask();
            mTask.execute();
            Message msg = new Message();
            msg.what = STOPSPLASH;
            splashHandler.sendMessageDelayed(msg, SPLASHTIME);
        }else{
            splash.setVisibility(View.GONE);
        }
    }

    /**
     * Location uses its own request code so its result can be told apart from the other permission
     * requests, which all share REQUEST_CODE_ASK_PERMISSIONS.
     */
    public int REQUEST_CODE_LOCATION_SETTINGS = 10124;
    public int REQUEST_CODE_ASK_PERMISSIONS = 1121;
    /**
     * Checks each permission separately and asks only for those not yet granted, one request per
     * permission; nothing is requested once all are granted. Runs on every onResume.
     */
    public void reqestPerm(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_PERMISSIONS);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, REQUEST_CODE_ASK_PERMISSIONS);
        }
        // Location access is needed for Bluetooth LE scanning, so a toast explains the request
        // before it is made.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)  {
            Toast.makeText(getApplicationContext(), "Need to open location permission to search for Bluetooth device", Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION_SETTINGS);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_ASK_PERMISSIONS);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALL_LOG}, REQUEST_CODE_ASK_PERMISSIONS);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    /**
     * Returns true when either the GPS or the network provider is enabled, so a device with only
     * network location passes.
     */
    public final static boolean isGpsEnable(Context context) {
        LocationManager locationmanager = (LocationManager)context.getSystemService( Context.LOCATION_SERVICE );
        boolean gps = locationmanager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network= locationmanager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    /**
     * Shows a non-cancelable dialog whose only button launches the settings action named in the
     * intent, started for a result with FLAG_ACTIVITY_NO_HISTORY so that screen does not stay in
     * the back stack.
     */
    void Notify_Gps(){
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.txt_notify_settings_title))
                .setCancelable(false)
                .setMessage("Please open GPS for bluetooth LE.")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int i){
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivityForResult(intent, 118);
                    }
                })
                .show();
    }

    private SensorManager sensorManager = null;
    private LocationManager lm;
    /**
     * Works only with location services: it caches the sensor manager, warns when no provider or
     * no GPS is on, and registers locationListener for GPS updates once fine location is granted.
     * Returns true only when GPS is among the enabled providers and the updates are registered;
     * with GPS off it shows the dialog, opens the location source settings and returns false.
     */
    public boolean checkBarometerSensor(){
        boolean bError = false;
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // This first check also accepts network location, so this toast shows only when both
        // providers are off.
        if (!isGpsEnable(this)) {
            Toast.makeText(this,"Please open GPS for bluetooth LE.", Toast.LENGTH_LONG).show();
        }
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS模块是否开启，如果没有则提示开启
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Log.i(TAG, "请先开启GPS");
            Toast.makeText(this,"Please open GPS for bluetooth LE.", Toast.LENGTH_LONG).show();
            Notify_Gps();
        }

        List<String> providers;
        providers = lm.getProviders(true);

        String provider;
        // getProviders(true) lists only enabled providers, so this branch means GPS is switched
        // on.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
            // GPS reads and updates throw without fine location, which may not be granted yet.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                return false;

            // When GPS has no cached fix, the last network fix is looked up instead.
            Location location = lm.getLastKnownLocation(provider);
            if (location == null) {
                provider = LocationManager.NETWORK_PROVIDER;
                location = lm.getLastKnownLocation(provider);
            }
            // Delivers updates to locationListener at most every 1000 ms and only after at least 1
            // metre of movement.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, locationListener);
            bError = true;
        } else {
            // GPS is off here, so both the dialog and the location settings screen are opened,
            // with the settings activity starting on top.
            Toast.makeText(this,"Please open GPS for bluetooth LE.", Toast.LENGTH_LONG).show();
            Notify_Gps();
            Intent i = new Intent();
            i.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(i);
            bError = false;
        }

        return bError;
    }

    /**
     * Only logs the altitude of each new fix; provider changes are ignored.
     */
    LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            // 位置发生改变后调用
            Log.i("-----",String.valueOf(location.getAltitude()));
        }

        @Override
        public void onProviderDisabled(String provider) {
            // provider被禁用后调用
        }

        @Override
        public void onProviderEnabled(String provider) {
            // provider被开启后调用
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // provider的转态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
        }
    };
    /**
     * Order matters: the static context and app.mainActivity are set first so other classes can
     * reach this activity. The service is started before binding, so it keeps running after unbind
     * until stopService. The BLE checks end with finish() when BLE is unsupported.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sports_main);
        m_context = this;
        app = (BleApp) getApplicationContext();
        app.mainActivity = this;
        gattServiceIntent = new Intent(this, BluetoothLeService.class);
        startService(gattServiceIntent);
        checkBarometerSensor();

        // Binding completes asynchronously in mServiceConnection, so mBLeService is still null for
        // the rest of onCreate.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

        Intent intent1 = new Intent(this,Service1.class);
        startService(intent1);

        // finish() does not return from onCreate, so the adapter lookup below still runs on a
        // device without BLE.
        if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }

        final BluetoothManager bluetoothManager =(BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        if(mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The splash is skipped and the tabs are built at once.
            showSplash(false);
            showTab();
        }
    }

    /**
     * Packs a value into a 6-byte command: 0x30, the slot id, then bytes 0, 1, 2 and 3 of data.
     * Byte 1 is sent with its top bit cleared only when that bit is set, and as 0 otherwise.
     * Example: data 0x01028305 with id 4 gives {0x30, 4, 0x05, 0x03, 0x02, 0x01}, while data
     * 0x01020305 gives 0 in place of 0x03. Bits above 31 are dropped.
     */
    private byte[] long2value(long data,int s_id) {
        byte[] v = new byte[6];
        v[0] = (byte) 0x30;
        v[1] = (byte) s_id;
        v[2] = (byte) (data & 0xff);
        byte a = ((byte) ((data >> 8) & 0xff));
        // a is a signed byte, but a & 0x80 promotes it to int and masks the sign bit, so the test
        // is true exactly when bit 15 of data is set.
        if ((a & 0x80) == 0x80) {
            v[3] = (byte) ((a & 0x7f));
        } else {
            v[3] = (byte) (0);
        }

        v[4] = (byte) ((data >> 16) & 0xff);
        v[5] = (byte) ((data >> 24) & 0xff);
        return v;
    }

    /**
     * Reads ten stored longs from the bleSettings preferences, 0 when a key is absent, ORs a fixed
     * small value into the low bits of each and writes one long2value packet per entry to the
     * service. mBLeService must already be bound. Example: with nothing stored, alarm_getup
     * becomes 5 and is sent as {0x30, 4, 0x05, 0, 0, 0}.
     */
    private void syncNotify(){
        SharedPreferences settings =
                getSharedPreferences("bleSettings", Context.MODE_PRIVATE);
        long data = settings.getLong("alarm_getup", 0);
        // The OR sets bits only in the low byte, so it changes v[2] of the packet and never the
        // flagged byte v[3].
        data |= 0x00000005;
        long data1 = settings.getLong("alarm_exercise", 0);
        data1 |= 0x00000006;
        long data2 = settings.getLong("alarm_appt", 0);
        data2 |= 0x00000007;
        long data3 = settings.getLong("alarm_watchtv", 0);
        data3 |= 0x00000001;
        long data4 = settings.getLong("alarm_playball", 0);
        data4 |= 0x00000002;
        long data5 = settings.getLong("alarm_reading", 0);
        data5 |= 0x00000004;
        long data6 = settings.getLong("alarm_regards", 0);
        data6 |= 0x00000008;
        long data7 = settings.getLong("alarm_sleep", 0);
        data7 |= 0x00000003;
        long data8 = settings.getLong("alarm_alarm1", 0);
        data8 |= 0x00000009;
        long data9 = settings.getLong("alarm_alarm2", 0);
        data9 |= 0x0000000a;

        byte[] out;
        // Slot ids are written in the order 4, 5, 6, 0, 1, 3, 7, 2, 8, 9, each paired with the
        // value read for it above.
        out = long2value(data, 4);
        this.app.mainActivity.mBLeService.writeData(out);
        out = long2value(data1, 5);
        this.app.mainActivity.mBLeService.writeData(out);
        out = long2value(data2, 6);
        this.app.mainActivity.mBLeService.writeData(out);
        out = long2value(data3, 0);
        this.app.mainActivity.mBLeService.writeData(out);
        out = long2value(data4, 1);
        this.app.mainActivity.mBLeService.writeData(out);
        out = long2value(data5, 3);
        this.app.mainActivity.mBLeService.writeData(out);
        out = long2value(data6, 7);
        this.app.mainActivity.mBLeService.writeData(out);
        out = long2value(data7, 2);
        this.app.mainActivity.mBLeService.writeData(out);
        out = long2value(data8, 8);
        this.app.mainActivity.mBLeService.writeData(out);
        out = long2value(data9, 9);
        this.app.mainActivity.mBLeService.writeData(out);
    }

    /**
     * Builds the four tabs in a fixed order: charts, heart, settings, contents. refTaskBar
     * relabels index 3, so inserting a tab before the contents tab changes which label it
     * rewrites. Tab 0 is selected, and the change listener does nothing.
     */
    private void showTab(){
        setupTabHost();

        Intent intenta = new Intent().setClass(this,SportsDataChartsActivity.class);
        setupTab(new TextView(this),getString(R.string.data_charts_activity_title),R.drawable.hp_tab_data, intenta);

        Intent intentb = new Intent().setClass(this,SportsHeartLineActivity.class);
        setupTab(new TextView(this),getString(R.string.data_heart_activity_title),R.drawable.hp_tab_heart, intentb);

        Intent intentc = new Intent().setClass(this, SportsSettingsActivity.class);
        setupTab(new TextView(this),getString(R.string.setting_activity_title),R.drawable.hp_tab_settings, intentc);

        Intent intentd = new Intent().setClass(this,SportsContentsActivity.class);
        setupTab(new TextView(this),getString(R.string.userinfo_activity_title),R.drawable.hp_tab_userinfo, intentd);

        tabHost.setCurrentTab(0);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String arg0) {

            }
        });

    }


    /**
     * Uses the title as both the tab tag and the indicator text, and hosts the given activity
     * intent as the tab content.
     */
    private void setupTab(final View view, final String tag, final int drawable, final Intent intent) {
        View tabview = createTabView(tabHost.getContext(), tag, drawable);

        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tabview).setContent(intent));

    }

    /**
     * Inflates tabs_bg with no parent, then fills its tabsText label and icon image; the layout
     * must contain both ids.
     */
    private static View createTabView(final Context context, final String text,final int drawable) {
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        ImageView iv = (ImageView) view.findViewById(R.id.icon);
        iv.setImageResource(drawable);
        return view;
    }

    /**
     * Restarts BluetoothLeService on every broadcast it receives. For the upui action with at
     * least 15 bytes of data, it then converts byte 9 through BluetoothLeService. Registered in
     * onResume.
     */
    private final BroadcastReceiver mUPUIReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            gattServiceIntent = new Intent(SportsMainActivity.this, BluetoothLeService.class);
            startService(gattServiceIntent);
            if (intent.getAction().equals("com.norveno.fit.activity.upui")) {
                byte[] b = intent.getByteArrayExtra("data");

                // The length check keeps index 9 in bounds and skips short or missing payloads.
                if(b != null && b.length >= 15){
                    short fg  = BluetoothLeService.convertNegativeByteToPositiveShort(b[9]);
                }
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        lm.removeUpdates(locationListener);
        unbindService(mServiceConnection);
    }

    /**
     * Always uses notification id 0, so each call replaces the previous alert.
     */
    private void showAlertNotification(String title, String text)
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.padlock_small_closed)
                .setContentTitle(title)
                .setContentText(text);
        NotificationManager m = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        m.notify(0, builder.build());
    }

    /**
     * Requires txt_title in the current layout.
     */
    public void setTitleName(String strName){
        TextView title = (TextView) findViewById(R.id.txt_title);
        title.setText(strName);
    }

    /**
     * The Ok button only shows a toast before the dialog closes.
     */
    private void showAlertBox(String title, String msg){
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setMessage(msg);
        alertbox.setTitle(title);
        alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getApplicationContext(), "rssi lost", Toast.LENGTH_LONG).show();
            }
        });
        alertbox.show();
    }


    /**
     * Runs 100 steps of 20 ms, about two seconds, setting mProgressBar to the step number and
     * summing square roots; an interruption ends it early with null.
     */
    private class LoadingTask extends AsyncTask<Void, Integer, Double> {

        @Override
        protected Double doInBackground(Void... params) {
            double result = 0;
            long sleepTime = 20;
            for (int i = 0; i < 100; i++) {
                try {
                    result += Math.sqrt(i);
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    return null;
                }
                mProgressBar.setProgress(i);
            }
            return result;
        }

    }


    /**
     * Only a cancelled enable-Bluetooth request closes the activity; every other result gets the
     * default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // User chose not to enable Bluetooth.
        if(requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sports_main, menu);
        return true;
    }

    /**
     * The background item goes to the home screen, and the exit item asks for confirmation first.
     * invalidateOptionsMenu runs after any item, and the event is always reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case R.id.app_background:
                background_run();
                break;
            case R.id.app_exit:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.app_exit_sure));
                builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Teardown order: the task is stopped and the service leaves the
                                // foreground, then comes a 100 ms pause. RSSI monitoring,
                                // disconnect and close then run on the BLE object before the
                                // service is stopped and unbound. mBLeService is set to null only
                                // after its last use, and System.exit ends the whole process.
                                mBLeService.stopFMTask();

                                // stop background service
                                mBLeService.stopForeground(true);
                                try {
                                    Thread.sleep(100);
                                } catch (Exception e) {
                                }

                                mBLeService.m_ble.stopMonitoringRssiValue();
                                mBLeService.m_ble.disconnect();
                                mBLeService.m_ble.close();
                                stopService(gattServiceIntent);
                                unbindService(mServiceConnection);
                                mBLeService = null;

                                System.exit(0);
                            }
                        })
                        .setNegativeButton(getString(R.string.dialog_cancel), null)
                        .show();
                break;
        }

        invalidateOptionsMenu();
        return true;
    }

    /**
     * Chooses the label of tab index 3: the user info title, unless m_gps_module is 1 and
     * devcie_type_id differs from 0x1605, in which case the exercise title. Example: module 1 with
     * type 0x1605 keeps the user info title. The tabs must be built first.
     */
    public void refTaskBar() {
        if( BluetoothLeService.m_gps_module != 1 ){
            View vv = tabHost.getTabWidget().getChildAt( 3 );
            TextView tt = (TextView) vv.findViewById(R.id.tabsText);
            tt.setText(getString(R.string.userinfo_activity_title));
        } else {
            if ( BluetoothLeService.devcie_type_id == 0x1605 ){
                View vv = tabHost.getTabWidget().getChildAt( 3 );
                TextView tt = (TextView) vv.findViewById(R.id.tabsText);
                tt.setText(getString(R.string.userinfo_activity_title));
            } else {
                View vv = tabHost.getTabWidget().getChildAt( 3 );
                TextView tt = (TextView) vv.findViewById(R.id.tabsText);
                tt.setText(getString(R.string.title_activity_sports_exercise));
            }
        }
    }

    /**
     * Maps a level to buckets 0 to 6: 0xff gives 6, above 95 gives 5, above 75 gives 4, above 55
     * gives 3, above 35 gives 2, above 15 gives 1, otherwise 0. Example: 80 gives 4 and 15 gives
     * 0. The 0xff test must stay first, since 255 would otherwise land in bucket 5.
     */
    private void showBattery(short battery){
        if(battery == 0xff){
            setBatteryIcon(6);
        }else if(battery > 95){
            setBatteryIcon(5);
        }else if(battery > 75){
            setBatteryIcon(4);
        }else if(battery > 55){
            setBatteryIcon(3);
        }else if(battery > 35){
            setBatteryIcon(2);
        }else if(battery > 15){
            setBatteryIcon(1);
        }else{
            setBatteryIcon(0);
        }
    }

    /**
     * Listens only for the upui action.
     */
    private void setRegisterReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norveno.fit.activity.upui");
        registerReceiver(mUPUIReceiver, intentFilter);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        unregisterReceiver(mUPUIReceiver);
        isAppInBackground = true;
    }

    /**
     * The gps module setting is loaded into the static field before refTaskBar, which reads it to
     * pick the tab label. The permission requests run on every resume.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        setRegisterReceiver();

        SharedPreferences settings = getSharedPreferences("bleSettings", Context.MODE_PRIVATE);
        // Stored as an int and narrowed to a byte; 0 when the key is absent.
        BluetoothLeService.m_gps_module = (byte) settings.getInt("gpsmodule", 0);

        refTaskBar();
        // With Bluetooth off, the system prompt opens and its result reaches onActivityResult
        // under REQUEST_ENABLE_BT.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

        isAppInBackground = false;
        if (mBLeService != null && mBLeService.m_ble.isDisconnected()) {
        }
        reqestPerm();
    }


    /**
     * The binder is a BluetoothLeService.LocalBinder, from which the service instance is taken and
     * kept in the static field.
     */
    public ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mBLeService = ((BluetoothLeService.LocalBinder) iBinder).getService();

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * Starts the resolved home launcher activity so the app moves to the background without being
     * finished; used by the menu and by onKeyDown.
     */
    public void background_run() {
        PackageManager pm = getPackageManager();
        ResolveInfo homeInfo = pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
        ActivityInfo ai = homeInfo.activityInfo;
        Intent startIntent = new Intent(Intent.ACTION_MAIN);
        startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
        startActivitySafely(startIntent);
    }

    /**
     * Back and Home are consumed by returning true and send the user to the home screen, so Back
     * never finishes this activity; other keys get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) { //back
            background_run();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same as startActivitySafelyA except for the toast text.
     */
    private void startActivitySafely(Intent intent)
    {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            startActivity(intent);
        }
        catch(ActivityNotFoundException ex)
        {
            Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
        }
        catch (SecurityException ex){
            Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
        }
    }
}
