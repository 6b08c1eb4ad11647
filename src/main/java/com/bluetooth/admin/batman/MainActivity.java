/*
 * Shows a full-screen landscape control panel that finds a Bluetooth device, asks MyService to
 * connect to it, and then drives the device by broadcasting text frames such as
 * "$1,0,0,0,0,0,0,0,0,0,0,0,0#" through SendBlueToothProtocol. Commands come from three sources:
 * touch events on the direction, spin, beep and speed buttons, dialogs behind the four mode
 * buttons, and, while the gravity switch is on, tilt readings from the accelerometer listener.
 * Replies arrive as broadcasts to MyReceiver, which sets the static booleanConnect flag from
 * connect results and shows the distance parsed from data frames. g_languageNow, read by every
 * handler, selects Chinese (0) or English (1) text for labels, toasts and dialogs. Most wiring
 * happens in onCreate and only when a default Bluetooth adapter exists; onResume and onDestroy
 * register and release the receivers and the sensor listener.
 */
package com.bluetooth.admin.batman;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * All UI, connection and control state lives in fields here. The static fields booleanConnect,
 * g_carstate, g_speed and g_weightswitch are shared by every instance in the process, so they keep
 * their values when the activity is recreated.
 */
public class MainActivity extends Activity {
       //声明所有对象
    private BluetoothAdapter bluetoothAdapter;
    private Switch bluetoothSwitch;
    private Button bluetoothSearch;
    private Spinner bluetoothList;
    private Button bluetoothConnect;

    //重力开关
    private Switch switchWeight;

    private List<String> listlanguage = new ArrayList<String>();
    /**
     * Backs the language spinner with two fixed entries; the selection listener compares the item
     * text with "English" and treats anything else as Chinese.
     */
    private ArrayAdapter<String> glanguage;


    //Handler消息类型
    private static final int msgSendData = 3;
    /**
     * These are the what codes MyHandler.handleMessage reads: 1 for connect results and 2 for
     * received data frames. Any other code reaches its default branch and is ignored.
     */
    private static final int msgShowConnect = 1;
    private static final int msgReceiveData = 2;
    /**
     * True only between a success broadcast handled in MyReceiver and either a failure broadcast
     * or a user tap that disconnects. The connect button's click handler reads it to choose
     * between starting MyService and asking it to stop.
     */
    private static boolean booleanConnect = false;
    
    MyService mService;
    IBinder serviceBinder;

    /**
     * The address picked in bluetoothList. It stays null until the device spinner reports a
     * selection, and the connect button shows a toast and does nothing while it is null.
     */
    private String strMacAddress;//定义bluetooth变量
    /**
     * Backing list of the device spinner; the search handler and mReceiver fill it with address
     * strings, always through adapter so the spinner refreshes.
     */
    private List<String> list = new ArrayList<String>();//创建一个动态数组
    private ArrayAdapter<String> adapter;

    /**
     * Built during construction on the thread that creates the activity, so this Handler posts to
     * that thread's looper; it keeps the activity only through a WeakReference.
     */
    private MyHandler myHandler = new MyHandler(this);//创建Handler对象

    /**
     * 0 selects Chinese and 1 English for every label, toast and dialog. It starts at 0, which
     * matches position 0 of the language spinner.
     */
    private int g_languageNow = 0;

    //接收服务发出的广播
    MyReceiver receiver;
    Intent intent;

    private TextView tvLanguage;
    private Spinner spinLanguage;

    //运行模式
    public enum enCarState { enStop, enRun, enLeft, enRight, enBack }
    /**
     * The last motion the tilt control applied. Each tilt branch fires only when the new pose
     * differs from this state, so holding one pose sends its frame once instead of on every sensor
     * event.
     */
    private static enCarState g_carstate = enCarState.enStop;
    //四个按钮
    private Button mButtonRun;
    private Button mButtonBack;
    private Button mButtonLeft;
    private Button mButtonRight;
    //停止按钮
    private Button mButtonStop;
    //左旋、右旋按钮
    private Button mButtonLevo;
    private Button mButtonDextro;
    //蜂鸣器
    private Button mButtonBeep;
    //加速、减速按钮
    private Button mButtonAdd;
    private Button mButtonReduce;

    TextView tvSpeed;
    /**
     * The speed level drawn by SwitchSpeedPic. The add button caps it at 3 and the reduce button
     * floors it at 1, so level 0 exists only before the first speed press.
     */
    private static int g_speed = 0;

    /**
     * Only the write lock is ever taken: it wraps the writes to g_weightswitch in the gravity
     * switch handler and the whole tilt evaluation in onSensorChanged.
     */
    private ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    //超声波
    private TextView tvCSB;
    /**
     * tvCSBInfo holds the caption that the language spinner rewrites, while tvCSB receives the
     * distance parsed from incoming frames.
     */
    private TextView tvCSBInfo;

    private TextView tvProduct;

    //模式按钮
    private Button mButtonMode1;
    private Button mButtonMode2;
    private Button mButtonMode3;
    private Button mButtonMode4;


    /**
     * Builds the screen and attaches every listener. requestWindowFeature must run before
     * setContentView adds content, so the title removal, full-screen flag and landscape request
     * all come first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //默认全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //默认横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        //引用支持的布局
        setContentView(R.layout.activity_main);

        tvCSB = findViewById(R.id.textViewCSBLEN);
        tvCSBInfo = findViewById(R.id.textViewCSB);

        tvProduct = findViewById(R.id.textViewProduct);

        tvLanguage = findViewById(R.id.textViewLanguage) ;
        bluetoothSwitch = findViewById(R.id.bluetoothswitch);
        bluetoothSearch = findViewById(R.id.buttonSearchBluetooth);
        bluetoothList = findViewById(R.id.list_bluetooth);
        bluetoothConnect = findViewById(R.id.buttonConnect);
        switchWeight = findViewById(R.id.switchweight);
        tvSpeed = findViewById(R.id.textViewSpeed);
        spinLanguage = findViewById(R.id.list_sel_language);

        // A single listener instance serves every button: the four mode buttons get it as a click
        // listener and the ten control buttons as a touch listener, and it tells them apart by
        // view id.
        ButtonListener  b = new ButtonListener();
        mButtonRun = findViewById(R.id.button_run);
        mButtonBack = findViewById(R.id.button_back);
        mButtonLeft = findViewById(R.id.button_left);
        mButtonRight = findViewById(R.id.button_right);
        mButtonStop = findViewById(R.id.button_stop);
        mButtonLevo = findViewById(R.id.button_levo);
        mButtonDextro = findViewById(R.id.button_dextro);
        mButtonBeep = findViewById(R.id.button_beep);
        mButtonAdd = findViewById(R.id.button_add);
        mButtonReduce = findViewById(R.id.button_reduce);
        // 模式建立

        mButtonMode1 = findViewById(R.id.button_mode1);
        mButtonMode2 = findViewById(R.id.button_mode2);
        mButtonMode3 = findViewById(R.id.button_mode3);
        mButtonMode4 = findViewById(R.id.button_mode4);

        //定义选择模式
        mButtonMode1.setOnClickListener(b);
        mButtonMode2.setOnClickListener(b);
        mButtonMode3.setOnClickListener(b);
        mButtonMode4.setOnClickListener(b);
        
        // The control buttons use touch instead of click so they can act separately on press and
        // on release, sending a motion frame while held and the all-zero frame when let go.
        mButtonRun.setOnTouchListener(b);
        mButtonBack.setOnTouchListener(b);
        mButtonLeft.setOnTouchListener(b);
        mButtonRight.setOnTouchListener(b);
        mButtonStop.setOnTouchListener(b);
        mButtonLevo.setOnTouchListener(b);
        mButtonDextro.setOnTouchListener(b);
        mButtonBeep.setOnTouchListener(b);
        mButtonAdd.setOnTouchListener(b);
        mButtonReduce.setOnTouchListener(b);

        // Get local Bluetooth adapter
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // 如果值为空，那么这个设备就没有蓝牙适配器
        if (bluetoothAdapter == null) {
            // Without an adapter only this toast runs; the device and language spinners, both
            // switches, the search and connect buttons and the accelerometer listener are all set
            // up in the else branch and stay unwired.
            if(g_languageNow == 0)
                Toast.makeText(this, "未发现蓝牙设备!", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, "No bluetooth device is found!", Toast.LENGTH_SHORT).show();
        } else {

            // The switch is set here before its change listener is attached further down, so
            // reflecting an already enabled adapter shows no toast and sends no enable request.
            if (bluetoothAdapter.isEnabled()) {//蓝牙已启用则打开开关
                bluetoothSwitch.setChecked(true);
            }

            // The adapter wraps list directly, so adapter.add and adapter.remove change list and
            // refresh the spinner in one step.
            adapter = new ArrayAdapter<String>(MainActivity.this,
                    android.R.layout.simple_spinner_item, list);//bluetoothlist下拉列表
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bluetoothList.setAdapter(adapter);

            bluetoothList.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Each spinner item is the device address text itself, so the selected item is
                    // stored as the address to connect to.
                    strMacAddress = adapter.getItem(position);
                    parent.setVisibility(View.VISIBLE);//设置可见性为可见

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Position 0 is the Chinese entry and position 1 the English one; nothing else is ever
            // offered.
            String[] arr = new String[]{"简体中文", "English"};
            glanguage = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_single_choice,arr);
            spinLanguage.setAdapter(glanguage);

            // Rewrites every visible label and the mode, beep, add and reduce icons, and sets
            // g_languageNow, which later toasts, dialogs and the connect button labels read.
            spinLanguage.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    parent.setVisibility(View.VISIBLE);//设置可见性为可见

                    // In each branch the language label is written in the language that is not
                    // selected, while every other label uses the selected one. Icons switch
                    // between their _1 variant for English and the plain variant for Chinese.
                    if ("English".equals(glanguage.getItem(position))) {
                        g_languageNow = 1;
                        tvLanguage.setText("语言选择:");
                        bluetoothSwitch.setText("Bluetooth  Switch:");
                        bluetoothSearch.setText("BT Search");
                        bluetoothConnect.setText("Connect");
                        switchWeight.setText("Gravity");
                        tvProduct.setText("Acme_Arduino_Batcar_V2.0");
                        tvCSBInfo.setText("Ultrasonic distance: CM");


                        // setCompoundDrawables draws a drawable at its current bounds, so each
                        // icon first gets bounds of its minimum size at the origin; without
                        // setBounds it would have zero size. The icon is placed above the button
                        // text.
                        Drawable nav_up=getResources().getDrawable(R.drawable.mode1_1);
                        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                        //添加 setCompoundDrawables 即可
                        mButtonMode1.setCompoundDrawables(null, nav_up, null, null);


                        nav_up=getResources().getDrawable(R.drawable.mode2_1);
                        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                        mButtonMode2.setCompoundDrawables(null, nav_up, null, null);

                        nav_up=getResources().getDrawable(R.drawable.mode3_1);
                        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                        mButtonMode3.setCompoundDrawables(null, nav_up, null, null);

                        nav_up=getResources().getDrawable(R.drawable.mode4_1);
                        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                        mButtonMode4.setCompoundDrawables(null, nav_up, null, null);

                        nav_up=getResources().getDrawable(R.drawable.beep_1);
                        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                        mButtonBeep.setCompoundDrawables(null, nav_up, null, null);

                        nav_up=getResources().getDrawable(R.drawable.add_1);
                        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                        mButtonAdd.setCompoundDrawables(null, nav_up, null, null);

                        nav_up=getResources().getDrawable(R.drawable.reduce_1);
                        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                        mButtonReduce.setCompoundDrawables(null, nav_up, null, null);
                    }else{
                        g_languageNow = 0;
                        tvLanguage.setText("Language:");
                        bluetoothSwitch.setText("蓝牙开关:");
                        bluetoothSearch.setText("蓝牙\n搜索");
                        bluetoothConnect.setText("连接");
                        switchWeight.setText("重力:");
                        tvProduct.setText("艾可米_Arduino蝙蝠车_V2.0");
                        tvCSBInfo.setText("超声波距离: CM");

                        Drawable nav_up=getResources().getDrawable(R.drawable.mode1);
                        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                        mButtonMode1.setCompoundDrawables(null, nav_up, null, null);

                        nav_up=getResources().getDrawable(R.drawable.mode2);
                        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                        mButtonMode2.setCompoundDrawables(null, nav_up, null, null);

                        nav_up=getResources().getDrawable(R.drawable.mode3);
                        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                        mButtonMode3.setCompoundDrawables(null, nav_up, null, null);

                        nav_up=getResources().getDrawable(R.drawable.mode4);
                        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                        mButtonMode4.setCompoundDrawables(null, nav_up, null, null);

                        nav_up=getResources().getDrawable(R.drawable.beep);
                        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                        mButtonBeep.setCompoundDrawables(null, nav_up, null, null);

                        nav_up=getResources().getDrawable(R.drawable.add);
                        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                        mButtonAdd.setCompoundDrawables(null, nav_up, null, null);

                        nav_up=getResources().getDrawable(R.drawable.reduce);
                        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                        mButtonReduce.setCompoundDrawables(null, nav_up, null, null);
                    }

                    // Both branches end with a toast that echoes the selected item text.
                    Toast.makeText(MainActivity.this, glanguage.getItem(position), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Reacts to the user toggling the Bluetooth switch; the initial setChecked above ran
            // before this listener existed.
            bluetoothSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking the switch with the adapter off launches the system enable request
                    // as a separate activity; the switch stays checked whatever the user answers
                    // there. Unchecking calls disable() directly, with no confirmation.
                    if (isChecked) {
                        if (!bluetoothAdapter.isEnabled()) {
                            //请求开启蓝牙
                            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivity(enableIntent);
                        } else {
                            if(g_languageNow == 0)
                                Toast.makeText(MainActivity.this, "蓝牙已开启", Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(MainActivity.this, "Bluetooth device is already open!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        bluetoothAdapter.disable();
                        if(g_languageNow == 0)
                            Toast.makeText(MainActivity.this, "蓝牙已关闭", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(MainActivity.this, "Bluetooth device is already close!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Toggles tilt control: the flag set here is what onSensorChanged checks before
            // reading any values.
            switchWeight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The flag is written under the write lock, the same lock onSensorChanged
                    // holds while it evaluates a reading and changes g_carstate.
                    if (isChecked) {
                        //取得锁

                        readWriteLock.writeLock().lock();
                        g_weightswitch=  true;
                        readWriteLock.writeLock().unlock();
                        if(g_languageNow == 0)
                            Toast.makeText(MainActivity.this, "重力打开", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(MainActivity.this, " Gravity control is already open!", Toast.LENGTH_SHORT).show();

                        // With tilt in control the run, back, left, right and stop buttons are
                        // disabled; spin, beep, speed and mode buttons remain usable. Unchecking
                        // the switch re-enables the same five.
                        mButtonLeft.setEnabled(false);
                        mButtonRun.setEnabled(false);
                        mButtonBack.setEnabled(false);
                        mButtonRight.setEnabled(false);
                        mButtonStop.setEnabled(false);
                    } else {

                        readWriteLock.writeLock().lock();
                        g_weightswitch=  false;
                        readWriteLock.writeLock().unlock();
                        if(g_languageNow == 0)
                            Toast.makeText(MainActivity.this, "重力关闭", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(MainActivity.this, " Gravity control is already close!", Toast.LENGTH_SHORT).show();

                        mButtonLeft.setEnabled(true);
                        mButtonRun.setEnabled(true);
                        mButtonBack.setEnabled(true);
                        mButtonRight.setEnabled(true);
                        mButtonStop.setEnabled(true);
                    }
                }
            });

            // Fills the device spinner, either from bonded devices at once or, when there are
            // none, from a discovery scan reported to mReceiver.
            bluetoothSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bluetoothAdapter == null) {
                        if(g_languageNow == 0)
                            Toast.makeText(MainActivity.this, "未发现蓝牙设备", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(MainActivity.this, "No bluetooth device is found!", Toast.LENGTH_SHORT).show();
                    } else {
                        // A disabled adapter only raises a toast; the method still continues to
                        // the bonded-device lookup below.
                        if (!bluetoothAdapter.isEnabled()) {
                            if(g_languageNow == 0)
                                Toast.makeText(MainActivity.this, "蓝牙设备未开启", Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(MainActivity.this, "Bluetooth device is not enable!", Toast.LENGTH_SHORT).show();

                        }

                        // Bonded devices take priority: when any exist, only their addresses are
                        // listed and no discovery starts. Removing each address before adding it
                        // keeps one copy per device across repeated searches, moved to the end of
                        // the list.
                        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                        if (pairedDevices.size() > 0) {
                            for (BluetoothDevice device : pairedDevices) {
                                adapter.remove(device.getAddress());
                                adapter.add(device.getAddress());
                            }

                        } else {
                            // With no bonded devices the handler falls back to discovery:
                            // mReceiver gets ACTION_FOUND for each device and
                            // ACTION_DISCOVERY_FINISHED at the end, and mReceiverRegistered lets
                            // onDestroy undo the registration.
                            Log.i("seach", "hhhhhh");
                            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                            registerReceiver(mReceiver, filter);
                            mReceiverRegistered = true;
                            bluetoothAdapter.startDiscovery();
                        }

                    }
                }
            });
            
            // One button both connects and disconnects; booleanConnect chooses which, and its
            // label is switched by the connect result handlers.
            bluetoothConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // strMacAddress is non-null only after the device spinner has reported a
                    // selection, which needs at least one address in list.
                    if (strMacAddress == null) {

                        if(g_languageNow == 0)
                            Toast.makeText(MainActivity.this, "请先搜索设备", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(MainActivity.this, "Please search bluetooth device first!", Toast.LENGTH_SHORT).show();
                    } else {
                        // Connecting hands the address to MyService in the "Mac" extra and
                        // disables the button. MyReceiver re-enables it when a success or failure
                        // status broadcast arrives, so no second tap can start the service twice
                        // meanwhile.
                        if (!booleanConnect) {//未连接
                            Intent i = new Intent(MainActivity.this, MyService.class);
                            i.putExtra("Mac", strMacAddress);
                            startService(i);

                            bluetoothConnect.setEnabled(false);
                        } else {
                            // Disconnecting clears the flag and resets the label at once, then
                            // asks for the service to stop by broadcasting CMD_STOP_SERVICE; it
                            // does not wait for any reply.
                            booleanConnect = false;
                            if(g_languageNow == 0)
                                bluetoothConnect.setText("连接");
                            else
                                bluetoothConnect.setText("Connect");
                            Intent intent = new Intent();
                            // Action and "cmd" extra follow the same scheme as
                            // SendBlueToothProtocol, which uses this action with CMD_SEND_DATA
                            // instead.
                            intent.setAction("android.intent.action.cmd");
                            intent.putExtra("cmd", CMD_STOP_SERVICE);
                            sendBroadcast(intent);
                        }
                    }
                }
            });


            // The accelerometer listener stays registered at normal rate for the life of the
            // activity; readings are dropped inside onSensorChanged while the gravity switch is
            // off. Because this happens only on this branch, sm stays null without an adapter and
            // onDestroy skips it.
            sm = (SensorManager) getSystemService(SENSOR_SERVICE);
            sm.registerListener(myAccelerometerListener,
                    sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }

    }


    /**
     * Both orientation branches request landscape, so a portrait configuration is turned back to
     * landscape and a landscape one is simply confirmed.
     */
    @Override
    public void onConfigurationChanged(Configuration newCinfig) {
        super.onConfigurationChanged(newCinfig);

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("OnStart", "Start");
    }

    /**
     * Releases the three registrations the activity may hold. Each is guarded: receiver exists
     * after any onResume, sm only when an adapter was found, and mReceiver only after a search
     * fell back to discovery.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("onDestroy", "Destroy");

        if(receiver!=null) {
            unregisterReceiver(receiver);
        }
        if (sm != null) {
            sm.unregisterListener(myAccelerometerListener);
        }
        if (mReceiverRegistered) {
            unregisterReceiver(mReceiver);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // 注册广播接受者
        Log.i("onResume", "Resume");

        // The receiver from an earlier resume stays registered while paused; it is replaced here.
        if(receiver!=null) {
            unregisterReceiver(receiver);
        }
        // The new receiver listens for one action only, the same action string MyReceiver checks
        // before reading any extras.
        receiver=new MyReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("android.intent.action.bluetooth.admin.bluetooth");
        // On API 33 and later, RECEIVER_NOT_EXPORTED restricts delivery to broadcasts sent from
        // within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }

    }

    /**
     * Handles status broadcasts on android.intent.action.bluetooth.admin.bluetooth. It is
     * registered in onResume, replacing the one from an earlier resume, and unregistered in
     * onDestroy.
     */
    public class MyReceiver extends BroadcastReceiver {

        /**
         * Dispatches on the "cmd" extra: CMD_SHOW_TOAST updates the connection state,
         * CMD_SYSTEM_EXIT ends the process and CMD_RECEIVE_DATA updates the distance view.
         * CMD_STOP_SERVICE and CMD_SEND_DATA, which this activity sends on another action, reach
         * no branch.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.bluetooth.admin.bluetooth")) {

                Bundle bundle = intent.getExtras();

                // getInt gives 0 when "cmd" is absent, and 0 matches no branch, so such broadcasts
                // are ignored.
                int cmd = bundle.getInt("cmd");

                if(cmd == CMD_SHOW_TOAST)
                {

                    // A missing "str" extra gives null, which equals neither status text, so
                    // nothing changes.
                    String str = bundle.getString("str");
                    // The connection state changes only on these exact Chinese texts, whichever
                    // language is selected. Any other "str" under CMD_SHOW_TOAST is ignored.
                    if("连接成功建立，可以开始操控了!".equals(str))
                    {
                        booleanConnect = true;
                        // Success sets booleanConnect so the next tap disconnects, and re-enables
                        // the button that was disabled when MyService was started.
                        bluetoothConnect.setEnabled(true);
                        if(g_languageNow == 0 ) {
                            bluetoothConnect.setText("断开");
                            Toast.makeText(getApplicationContext(),"连接成功建立，可以开始操控了!", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            bluetoothConnect.setText("disconect");
                            Toast.makeText(getApplicationContext(),"Connect successfully, and control the robot!", Toast.LENGTH_SHORT).show();
                        }

                    }
                    else if("连接失败".equals(str))
                    {
                        // Failure clears booleanConnect, so the next tap starts MyService again
                        // with the currently selected address.
                        booleanConnect = false;
                        bluetoothConnect.setEnabled(true);
                        if(g_languageNow == 0 ) {
                            bluetoothConnect.setText("连接");
                            Toast.makeText(getApplicationContext(),"连接失败", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            bluetoothConnect.setText("Connect");
                            Toast.makeText(getApplicationContext(),"Connection failed!", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
                else if(cmd == CMD_SYSTEM_EXIT)
                {

                    // System.exit(0) ends the whole process at once rather than finishing this
                    // activity.
                    System.exit(0);
                } else if(cmd == CMD_RECEIVE_DATA)
                {
                    int start;
                    int end;
                    String str;
                    String strtemp;
                    String strCSB;
                    String strReceive;

                    strtemp = bundle.getString("str");
                    start = strtemp.indexOf("$");
                    end = strtemp.indexOf("#");
                    // A frame is accepted only when a '$' comes before the first '#' and the text
                    // is longer than 23 characters. The first 23 characters are skipped. The rest
                    // up to its first comma is the distance, and the part between that comma and
                    // '#' goes to strReceive. A remainder with no comma before '#' is ignored. For
                    // example, if the text from index 23 on is "37,5#", the view shows "37".
                    if (start >= 0 && end > 0 && end > start)
                    {
                        if(strtemp.length() > 23) {
                            // The length test guarantees at least 24 characters, so substring(23)
                            // always leaves at least one character to search.
                            str = strtemp.substring(23);
                            if (str.indexOf(",") >= 0 && str.indexOf("#") > str.indexOf(",")) {
                                strCSB = str.substring(0,str.indexOf(","));
                                strReceive = str.substring(str.indexOf(",") + 1, str.indexOf("#"));
                                tvCSB.setText(strCSB);
                            }

                        }
                    }
                }

            }
        }
    }

    public void showToast(String message){
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }


    // Set once the search registers mReceiver, so that onDestroy unregisters it.
    private boolean mReceiverRegistered;

    // Create a BroadcastReceiver for ACTION_FOUND
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("fond:", "mReceiver");
            // Runs for each broadcast matched by the filter built in the search handler, on the
            // main thread, so it can change the adapter directly.
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // If it's already paired, skip it, because it's been listed already
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    // Discovery starts only when getBondedDevices returned none, so this path
                    // lists unbonded devices; each reported address is added as it arrives.
                    adapter.add(device.getAddress());
                }
                // When discovery is finished, report if nothing was found
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

                Log.e("fond:", "ACTION_DISCOVERY_FINISHED");
                // The count covers the whole list, so addresses left from an earlier search also
                // suppress the empty-result toast.
                if (adapter.getCount() == 0) {
                    if(g_languageNow == 0)
                        Toast.makeText(MainActivity.this, "没有搜索到设备", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(MainActivity.this, "No bluetooth device is found!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


    /**
     * Wraps a command frame in a broadcast on android.intent.action.cmd with CMD_SEND_DATA, a
     * command byte of 0 and the frame in the "value" extra. sendBroadcast returns at once, whether
     * or not anything is connected or listening.
     */
    public void SendBlueToothProtocol(String value)
    {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.cmd");
        intent.putExtra("cmd", CMD_SEND_DATA);
        intent.putExtra("command", (byte) 0x00);
        intent.putExtra("value", value);

        sendBroadcast(intent);

    }

    /**
     * Maps speed levels 0 to 3 to four gauge images drawn left of tvSpeed's text; any other value
     * falls back to the level 0 image. For example, g_speed 2 shows speed80.
     */
    private void SwitchSpeedPic(int m_speed)
    {
        switch (m_speed)
        {
            case 0:
            {
                Drawable nav_up=getResources().getDrawable(R.drawable.speed0);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                //添加 setCompoundDrawables 即可
                tvSpeed.setCompoundDrawables(nav_up, null, null, null);
            }break;
            case 1:
            {
                Drawable nav_up=getResources().getDrawable(R.drawable.speed40);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                //添加 setCompoundDrawables 即可
                tvSpeed.setCompoundDrawables(nav_up, null, null, null);
            }break;
            case 2:
            {
                Drawable nav_up=getResources().getDrawable(R.drawable.speed80);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                //添加 setCompoundDrawables 即可
                tvSpeed.setCompoundDrawables(nav_up, null, null, null);
            }break;
            case 3:
            {
                Drawable nav_up=getResources().getDrawable(R.drawable.speed110);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                //添加 setCompoundDrawables 即可
                tvSpeed.setCompoundDrawables(nav_up, null, null, null);
            }break;
            default:
            {
                Drawable nav_up=getResources().getDrawable(R.drawable.speed0);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                //添加 setCompoundDrawables 即可
                tvSpeed.setCompoundDrawables(nav_up, null, null, null);
            }break;
        }

    }
    // Handler：接收线程的消息，进行UI更新
    private class MyHandler extends Handler 
    {
        // 定义Handler弱引用
        WeakReference<MainActivity> mActivity;

        /**
         * The activity is held weakly so a queued message does not keep it reachable;
         * handleMessage reads it back through theActivity.
         */
        MyHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        /**
         * Runs on the looper the handler was bound to, the thread that constructed the activity,
         * so it may update views directly.
         */
        @Override
        public void handleMessage(Message msg) {
            int start;
            int end;
            String str;
            String strtemp;
            String strCSB;
            String strReceive;
            // MyHandler is an inner class, so theActivity and the enclosing instance are the same
            // activity here; some lines reach views through theActivity and some directly.
            MainActivity theActivity = mActivity.get();
            switch (msg.what) 
            {
                // Expects msg.obj to read exactly "连接成功" or "连接失败"; any other text does nothing.
                // Unlike MyReceiver, this path sets the button's label and enabled state but
                // leaves booleanConnect unchanged.
                case msgShowConnect:             
                	if("连接成功".equals(msg.obj.toString()))
                	{
                		theActivity.bluetoothConnect.setEnabled(true);
                		if(g_languageNow == 0) {
                            theActivity.bluetoothConnect.setText("断开");
                            Toast.makeText(getApplicationContext(), "连接成功", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            bluetoothConnect.setText("break");
                            Toast.makeText(getApplicationContext(), "Connection successful!", Toast.LENGTH_SHORT).show();
                        }

                        
                	}
                	else if("连接失败".equals(msg.obj.toString()))
                	{

                		theActivity.bluetoothConnect.setEnabled(true);
                		// The Chinese label is set first and then replaced in the English branch,
                		// so the final label follows g_languageNow.
                		theActivity.bluetoothConnect.setText("连接");
                		if(g_languageNow == 0) {
                            theActivity.bluetoothConnect.setText("连接");
                            Toast.makeText(getApplicationContext(), "连接失败", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            bluetoothConnect.setText("Connect");
                            Toast.makeText(getApplicationContext(), "Connection failed!", Toast.LENGTH_SHORT).show();
                        }
                	}
                	
                    break;
                    
                case msgReceiveData:
                {
                    strtemp = msg.obj.toString();
                    start = strtemp.indexOf("$");
                    end = strtemp.indexOf("#");
                    // This is the same parse as the CMD_RECEIVE_DATA branch of MyReceiver: '$'
                    // before '#', more than 23 characters, and the distance taken from index 23 up
                    // to the first comma.
                    if (start >= 0 && end > 0 && end > start)
                    {
                    	// Same frame test as MyReceiver, but this path expects the text from index
                    	// 23 to hold a comma before '#'. Example: a frame whose tail from index 23
                    	// is "120,0#" shows "120" in tvCSB.
                    	if(msg.obj.toString().length() > 23) {
                            str = msg.obj.toString().substring(23);
                            strCSB = str.substring(0,str.indexOf(","));
                            strReceive = str.substring(str.indexOf(",") + 1, str.indexOf("#"));
                            theActivity.tvCSB.setText(strCSB);

                        }
                    }

                } break;
                default:                 	
                    break; 
            }
        }
    }

    private SensorManager sm;
    /**
     * Written only by the gravity switch handler under the write lock; onSensorChanged reads it
     * first to decide whether tilt drives the device.
     */
    private static boolean g_weightswitch = false;

    /**
     * Turns accelerometer readings into motion frames and button highlights while the gravity
     * switch is on, remembering the last motion in g_carstate.
     */
    final SensorEventListener myAccelerometerListener = new SensorEventListener() {

        //复写onSensorChanged方法
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // values[0], values[1] and values[2] are accelerations in m/s² along the device's x, y
            // and z axes with gravity included; at rest an axis pointing straight up reads about
            // 9.8.
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            {

                // While the switch is off readings are dropped and g_carstate keeps its last
                // value, so after turning tilt back on the same pose sends no new frame.
                if(g_weightswitch == true)
                {
                    // The write lock is held for all five pose tests. Their ranges are disjoint,
                    // so at most one matches a reading, and a reading that matches none leaves
                    // g_carstate and the highlighted button unchanged.
                    float X_lateral = sensorEvent.values[0];
                    float Y_longitudinal = sensorEvent.values[1];
                    float Z_vertical = sensorEvent.values[2];
                    String strInfo = "";

                    strInfo = String.format("X:%f, Y:%f, Z:%f", X_lateral, Y_longitudinal, Z_vertical);

                    //持有锁
                    readWriteLock.writeLock().lock();

                    //停止
                    if(!enCarState.enStop.equals( g_carstate))
                    {
                        // Stop matches two poses: x between 5 and 8.5 with y between -1 and 2 and
                        // z between -1 and 8.3, or the device face down with x within ±1, y within
                        // ±2 and z below -9. Example: x 7, y 0, z 6 stops.
                        if(((X_lateral > 5.0 && X_lateral < 8.5) && (Y_longitudinal  > -1.0 && Y_longitudinal  < 2.0) && Y_longitudinal > -2.0 && Z_vertical < 8.3 && Z_vertical > -1.0)
                                || ((X_lateral > -1.0 && X_lateral < 1.0) && (Y_longitudinal  > -2.0 && Y_longitudinal  < 2.0) && Z_vertical < -9.0))
                        {
                            g_carstate = enCarState.enStop;
                            mButtonRun.setBackgroundColor(Color.parseColor("#00000000"));


                            mButtonLeft.setBackgroundColor(Color.parseColor("#00000000"));

                            mButtonRight.setBackgroundColor(Color.parseColor("#00000000"));

                            mButtonBack.setBackgroundColor(Color.parseColor("#00000000"));

                            mButtonStop.setBackgroundColor(Color.parseColor("#CC000000"));
                            Log.e("Weight", "Stop");
                            // The stop frame is the same all-zero frame a released direction
                            // button sends.
                            SendBlueToothProtocol("$0,0,0,0,0,0,0,0,0,0,0,0,0#");

                        }
                    }

                    //前进
                    if(!enCarState.enRun.equals( g_carstate))
                    {
                        // Forward needs x between 0 and 5, y within ±2 and z above 7, closer to
                        // lying face up than the stop pose. Example: x 3, y 0.5, z 9 sends
                        // "$1,0,0,0,0,0,0,0,0,0,0,0,0#".
                        if((X_lateral > 0.0 && X_lateral  < 5) && Y_longitudinal < 2.0 && Y_longitudinal > -2.0 && Z_vertical > 7.0)
                        {
                            g_carstate = enCarState.enRun;
                            mButtonRun.setBackgroundColor(Color.parseColor("#CC000000"));


                            mButtonLeft.setBackgroundColor(Color.parseColor("#00000000"));

                            mButtonRight.setBackgroundColor(Color.parseColor("#00000000"));

                            mButtonBack.setBackgroundColor(Color.parseColor("#00000000"));

                            mButtonStop.setBackgroundColor(Color.parseColor("#00000000"));
                            SendBlueToothProtocol("$1,0,0,0,0,0,0,0,0,0,0,0,0#");
                            Log.e("Weight", "Right");
                        }

                    }

                    //左移
                    if(!enCarState.enLeft.equals( g_carstate))
                    {
                        // Left needs x between 5 and 8 with y between -7 and -3; z is not tested.
                        // Example: x 6, y -5 sends "$3,0,0,0,0,0,0,0,0,0,0,0,0#".
                        if((X_lateral > 5.0 && X_lateral  < 8.0)  && Y_longitudinal < -3.0 && Y_longitudinal > -7.0 )
                        {
                            g_carstate = enCarState.enLeft;
                            mButtonRun.setBackgroundColor(Color.parseColor("#00000000"));


                            mButtonLeft.setBackgroundColor(Color.parseColor("#CC000000"));

                            mButtonRight.setBackgroundColor(Color.parseColor("#00000000"));

                            mButtonBack.setBackgroundColor(Color.parseColor("#00000000"));

                            mButtonStop.setBackgroundColor(Color.parseColor("#00000000"));
                            SendBlueToothProtocol("$3,0,0,0,0,0,0,0,0,0,0,0,0#");
                            Log.e("Weight", "Left");
                        }

                    }

                    //右移
                    if(!enCarState.enRight.equals( g_carstate))
                    {
                        // Right mirrors left with y between 2 and 7; z is again not tested.
                        // Example: x 6, y 4 sends "$4,0,0,0,0,0,0,0,0,0,0,0,0#".
                        if((X_lateral > 5.0 && X_lateral  < 8.0)  && Y_longitudinal > 2.0 && Y_longitudinal < 7.0 )
                        {
                            g_carstate = enCarState.enRight;
                            mButtonRun.setBackgroundColor(Color.parseColor("#00000000"));


                            mButtonLeft.setBackgroundColor(Color.parseColor("#00000000"));

                            mButtonRight.setBackgroundColor(Color.parseColor("#CC000000"));

                            mButtonBack.setBackgroundColor(Color.parseColor("#00000000"));

                            mButtonStop.setBackgroundColor(Color.parseColor("#00000000"));
                            SendBlueToothProtocol("$4,0,0,0,0,0,0,0,0,0,0,0,0#");
                            Log.e("Weight", "Right");
                        }

                    }

                    //倒退
                    if(!enCarState.enBack.equals( g_carstate))
                    {
                        // Back needs x above 8.5, past the stop pose's upper x bound, with y
                        // within ±2 and z between -5 and 2.5. Example: x 9.5, y 0, z 1 sends
                        // "$2,0,0,0,0,0,0,0,0,0,0,0,0#".
                        if((X_lateral > 8.5)  && Y_longitudinal < 2.0 && Y_longitudinal > -2.0 && Z_vertical < 2.5 && Z_vertical > -5.0)
                        {
                            g_carstate = enCarState.enBack;
                            mButtonRun.setBackgroundColor(Color.parseColor("#00000000"));


                            mButtonLeft.setBackgroundColor(Color.parseColor("#00000000"));

                            mButtonRight.setBackgroundColor(Color.parseColor("#00000000"));

                            mButtonBack.setBackgroundColor(Color.parseColor("#CC000000"));

                            mButtonStop.setBackgroundColor(Color.parseColor("#00000000"));
                            SendBlueToothProtocol("$2,0,0,0,0,0,0,0,0,0,0,0,0#");
                            Log.e("Weight", "Back");

                        }
                    }

                    //放锁
    				readWriteLock.writeLock().unlock();  

                }

            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };
    
    //模式按钮的点击与方向按钮的触摸处理
    class ButtonListener implements View.OnClickListener,View.OnTouchListener
    {
        /**
         * Each mode button opens a dialog in the current language. Mode 1 only explains and sends
         * nothing; modes 2, 3 and 4 send "$MODE11#", "$MODE21#" and "$MODE31#" from START and
         * "$MODE10#", "$MODE20#" and "$MODE30#" from CLOSE.
         */
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                //模式一
                case R.id.button_mode1 :

                {
                    if(g_languageNow == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        builder.setIcon(R.drawable.mode1);
                        builder.setTitle("遥控模式");

                        //    设置Content来显示一个信息
                        builder.setMessage("说明：如果需要通过红外遥控控制，请按下小车底板上的K1键，Arduino板上13灯亮为蓝牙apk模式，灯灭为红外遥控模式");
                        //    设置一个PositiveButton
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {

                            }
                        });

                        // getButton returns the button only after show() has built the dialog, so
                        // the replacement listener must come after b.show(). It takes over the
                        // button's default action: the dialog closes only because the new listener
                        // calls dismiss, and the builder's listener never runs.
                        final AlertDialog b = builder.create();
                        b.show();

                        //接管确定按钮的点击
                        b.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                b.dismiss();

                            }
                        });
                    }
                    else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        builder.setIcon(R.drawable.mode1_1);
                        builder.setTitle("Remote Control");

                        //    设置Content来显示一个信息
                        builder.setMessage("Notice: If you crontol car with infrared remote control, please press K1 button at the car's baseplate. There are two modes , one is bluetooth control by the LED ON at arduino board, the other is IR control by the LED off.");
                        //    设置一个PositiveButton
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // This toast sits in the builder's listener, which the listener
                                // set after show() supersedes, so tapping OK only dismisses the
                                // dialog.
                                Toast.makeText(MainActivity.this, "Remote control start successfully!", Toast.LENGTH_SHORT).show();

                            }
                        });



                        final AlertDialog b = builder.create();
                        b.show();

                        //接管确定按钮的点击
                        b.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                b.dismiss();

                            }
                        });
                    }
                }break;

                case R.id.button_mode2  :

                {
                    if(g_languageNow == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        builder.setIcon(R.drawable.mode2);
                        builder.setTitle("巡线模式");

                        //    设置Content来显示一个信息
                        builder.setMessage("请先把智能小车放到黑线上，点击启动则小车会进入巡线模式，点击关闭，小车则退出巡线模式进入默认遥控模式！");
                        //    设置一个PositiveButton
                        builder.setPositiveButton("启动", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Toast.makeText(MainActivity.this, "巡线模式启动成功！", Toast.LENGTH_SHORT).show();


                            }
                        });
                        //    设置一个NegativeButton
                        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Toast.makeText(MainActivity.this, "巡线模式关闭，自动进入遥控模式！", Toast.LENGTH_SHORT).show();
                                //发送关闭巡线模式命令
                                SendBlueToothProtocol("$MODE10#");

                            }
                        });
                        // The START listener set after show() replaces the builder's one and does
                        // not dismiss, so the dialog stays open and each further START tap sends
                        // "$MODE11#" again. CLOSE keeps the builder's listener followed by the
                        // default dismissal.
                        final AlertDialog b = builder.create();
                        b.show();

                        //接管启动按钮的点击
                        b.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(MainActivity.this, "巡线模式启动成功", Toast.LENGTH_LONG).show();
                                //发送启动巡线模式命令
                                SendBlueToothProtocol("$MODE11#");
                            }
                        });
                    }
                    else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        builder.setIcon(R.drawable.mode2_1);
                        builder.setTitle("Tracking mode");

                        //    设置Content来显示一个信息
                        builder.setMessage("Please put the smart car on the black line first, click on START, the car will enter the line tracking mode, click CLOSE, and the car will exit the tracking mode to enter the default remote control mode!");
                        //    设置一个PositiveButton
                        builder.setPositiveButton("START", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Toast.makeText(MainActivity.this, "The tracking mode starts successfully!", Toast.LENGTH_SHORT).show();


                            }
                        });
                        //    设置一个NegativeButton
                        builder.setNegativeButton("CLOSE", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Toast.makeText(MainActivity.this, "The tracking mode close，then the car enter the default remote control mode!", Toast.LENGTH_SHORT).show();
                                //发送关闭巡线模式命令
                                SendBlueToothProtocol("$MODE10#");

                            }
                        });
                        final AlertDialog b = builder.create();
                        b.show();

                        //接管启动按钮的点击
                        b.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(MainActivity.this, "The tracking mode starts successfully!", Toast.LENGTH_LONG).show();
                                //发送启动巡线模式命令
                                SendBlueToothProtocol("$MODE11#");
                            }
                        });

                    }
                }break;
			
			//模式三
                case R.id.button_mode3  :

                {
                    // Same dialog pattern as mode 2, with the digit 2 in its frames; the Chinese
                    // and English branches send identical frames.
                    if(g_languageNow == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        builder.setIcon(R.drawable.mode3);
                        builder.setTitle("避障模式");

                        //    设置Content来显示一个信息
                        builder.setMessage("请先把智能小车放到避障区域，点击启动则小车会进入超声波避障模式，点击关闭，小车则退出避障模式进入默认遥控模式！");
                        //    设置一个PositiveButton
                        builder.setPositiveButton("启动", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Toast.makeText(MainActivity.this, "避障模式启动成功！", Toast.LENGTH_SHORT).show();


                            }
                        });
                        //    设置一个NegativeButton
                        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Toast.makeText(MainActivity.this, "避障模式关闭，自动进入遥控模式！", Toast.LENGTH_SHORT).show();
                                //发送关闭避障模式命令
                                SendBlueToothProtocol("$MODE20#");

                            }
                        });
                        final AlertDialog b = builder.create();
                        b.show();

                        //接管启动按钮的点击
                        b.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(MainActivity.this, "巡线模式启动成功", Toast.LENGTH_LONG).show();
                                //发送启动避障模式命令
                                SendBlueToothProtocol("$MODE21#");
                            }
                        });
                    }
                    else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        builder.setIcon(R.drawable.mode3_1);
                        builder.setTitle("Avoid obstacle");

                        //    设置Content来显示一个信息
                        builder.setMessage("Please put the smart car in the obstacle zone, click on the start, the car will enter the ultrasonic obstacle avoidance mode, click close, the car will exit the obstacle avoidance mode to the default remote control mode!");
                        //    设置一个PositiveButton
                        builder.setPositiveButton("START", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Toast.makeText(MainActivity.this, "The obstacle avoidance mode starts successfully!", Toast.LENGTH_SHORT).show();


                            }
                        });
                       //    设置一个NegativeButton
                        builder.setNegativeButton("CLOSE", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Toast.makeText(MainActivity.this, "The obstacle avoidance mode is close, then the car enter the default remote control mode!", Toast.LENGTH_SHORT).show();
                                //发送关闭避障模式命令
                                SendBlueToothProtocol("$MODE20#");

                            }
                        });
                        final AlertDialog b = builder.create();
                        b.show();

                        //接管启动按钮的点击
                        b.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(MainActivity.this, "The obstacle avoidance mode starts successfully!", Toast.LENGTH_LONG).show();
                                //发送启动避障模式命令
                                SendBlueToothProtocol("$MODE21#");
                            }
                        });

                    }
                }break;  

				//模式四
                case R.id.button_mode4  :

                {
                    // Same dialog pattern again, with the digit 3 in its frames for START and
                    // CLOSE.
                    if(g_languageNow == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        builder.setIcon(R.drawable.mode4);
                        builder.setTitle("跟随模式");

                        //    设置Content来显示一个信息
                        builder.setMessage("请先把智能小车放到跟随区域，点击启动则小车会进入跟随模式，点击关闭，小车则退出跟随模式进入默认遥控模式！");
                        //    设置一个PositiveButton
                        builder.setPositiveButton("启动", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Toast.makeText(MainActivity.this, "跟随模式启动成功！", Toast.LENGTH_SHORT).show();


                            }
                        });
                        //    设置一个NegativeButton
                        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Toast.makeText(MainActivity.this, "跟随模式关闭，自动进入遥控模式！", Toast.LENGTH_SHORT).show();
                                //发送关闭跟随模式命令
                                SendBlueToothProtocol("$MODE30#");

                            }
                        });
                        final AlertDialog b = builder.create();
                        b.show();

                        //接管启动按钮的点击
                        b.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(MainActivity.this, "巡线模式启动成功", Toast.LENGTH_LONG).show();
                                //发送启动跟随模式命令
                                SendBlueToothProtocol("$MODE31#");
                            }
                        });
                    }
                    else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        builder.setIcon(R.drawable.mode4_1);
                        builder.setTitle("Following mode");

                        //    设置Content来显示一个信息
                        builder.setMessage("Please first put the smart car in the following area, click start, then the car will enter the following mode, click close, and the car will exit the following mode and enter the default remote control mode!");
                        //    设置一个PositiveButton
                        builder.setPositiveButton("START", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Toast.makeText(MainActivity.this, "Following mode to start success!", Toast.LENGTH_SHORT).show();


                            }
                        });
                        //    设置一个NegativeButton
                        builder.setNegativeButton("CLOSE", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Toast.makeText(MainActivity.this, "Following mode close, then the car enter the default remote control mode!", Toast.LENGTH_SHORT).show();
                                //发送关闭跟随模式命令
                                SendBlueToothProtocol("$MODE30#");

                            }
                        });
                        final AlertDialog b = builder.create();
                        b.show();

                        //接管启动按钮的点击
                        b.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(MainActivity.this, "Following mode to start success!", Toast.LENGTH_LONG).show();
                                //发送启动跟随模式命令
                                SendBlueToothProtocol("$MODE31#");
                            }
                        });

                    }
                }break;
            default:
                break;
            }
        }

        /**
         * Each control button reacts to ACTION_DOWN and ACTION_UP only; moves and cancels change
         * nothing. Returning false leaves the event unconsumed, so the button's own press handling
         * still runs.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(v.getId()){
                case R.id.button_run :
                    // Frames hold thirteen comma-separated fields between '$' and '#'. The first
                    // field carries motion (1 run, 2 back, 3 left, 4 right, 0 none), the second
                    // spin (1 levo, 2 dextro), and beep, add and reduce set the third, fourth and
                    // fifth to 1. Releasing a motion or spin button sends the all-zero frame.
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        mButtonRun.setBackgroundColor(Color.parseColor("#00000000"));
                        //松开时发送停止命令
                        SendBlueToothProtocol("$0,0,0,0,0,0,0,0,0,0,0,0,0#");
                    }

                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        // A pressed button turns opaque "#CC0000" and a released one fully
                        // transparent "#00000000". Pressing also clears the left and right
                        // highlights, which an earlier press or tilt may have left set.
                        mButtonRun.setBackgroundColor(Color.parseColor("#CC0000"));
                        mButtonLeft.setBackgroundColor(Color.parseColor("#00000000"));
                        mButtonRight.setBackgroundColor(Color.parseColor("#00000000"));
                        SendBlueToothProtocol("$1,0,0,0,0,0,0,0,0,0,0,0,0#");
                    }
                    break;
                case R.id.button_left 	:
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        mButtonLeft.setBackgroundColor(Color.parseColor("#00000000"));
                        //松开时发送停止命令
                        SendBlueToothProtocol("$0,0,0,0,0,0,0,0,0,0,0,0,0#");
                    }

                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        mButtonLeft.setBackgroundColor(Color.parseColor("#CC0000"));
                        mButtonRight.setBackgroundColor(Color.parseColor("#00000000"));
                        SendBlueToothProtocol("$3,0,0,0,0,0,0,0,0,0,0,0,0#");
                    }
                    break;
                case R.id.button_stop 	:
                    // Releasing stop only clears its highlight, since the all-zero frame already
                    // went out on press.
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        mButtonStop.setBackgroundColor(Color.parseColor("#00000000"));

                    }

                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        mButtonStop.setBackgroundColor(Color.parseColor("#CC0000"));
                        mButtonLeft.setBackgroundColor(Color.parseColor("#00000000"));
                        mButtonRight.setBackgroundColor(Color.parseColor("#00000000"));
                        SendBlueToothProtocol("$0,0,0,0,0,0,0,0,0,0,0,0,0#");

                    }
                    break;
                case R.id.button_right 	:
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        mButtonRight.setBackgroundColor(Color.parseColor("#00000000"));
                        //松开时发送停止命令
                        SendBlueToothProtocol("$0,0,0,0,0,0,0,0,0,0,0,0,0#");
                    }

                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        mButtonRight.setBackgroundColor(Color.parseColor("#CC0000"));
                        mButtonLeft.setBackgroundColor(Color.parseColor("#00000000"));
                        SendBlueToothProtocol("$4,0,0,0,0,0,0,0,0,0,0,0,0#");
                    }
                    break;
                case R.id.button_back   :
                    if(event.getAction() == MotionEvent.ACTION_UP)
                    {
                        mButtonBack.setBackgroundColor(Color.parseColor("#00000000"));
                        //松开时发送停止命令
                        SendBlueToothProtocol("$0,0,0,0,0,0,0,0,0,0,0,0,0#");
                    }

                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        mButtonBack.setBackgroundColor(Color.parseColor("#CC0000"));
                        mButtonLeft.setBackgroundColor(Color.parseColor("#00000000"));
                        mButtonRight.setBackgroundColor(Color.parseColor("#00000000"));
                        SendBlueToothProtocol("$2,0,0,0,0,0,0,0,0,0,0,0,0#");
                    }
                    break;
                case R.id.button_levo:
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        mButtonLevo.setBackgroundColor(Color.parseColor("#00000000"));
                        //松开时发送停止命令
                        SendBlueToothProtocol("$0,0,0,0,0,0,0,0,0,0,0,0,0#");
                    }

                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        mButtonLevo.setBackgroundColor(Color.parseColor("#CC0000"));
                        mButtonLeft.setBackgroundColor(Color.parseColor("#00000000"));
                        mButtonRight.setBackgroundColor(Color.parseColor("#00000000"));
                        SendBlueToothProtocol("$0,1,0,0,0,0,0,0,0,0,0,0,0#");
                    }
                    break;
                case R.id.button_dextro :
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        mButtonDextro.setBackgroundColor(Color.parseColor("#00000000"));
                        //松开时发送停止命令
                        SendBlueToothProtocol("$0,0,0,0,0,0,0,0,0,0,0,0,0#");

                    }

                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        mButtonDextro.setBackgroundColor(Color.parseColor("#CC0000"));
                        mButtonLeft.setBackgroundColor(Color.parseColor("#00000000"));
                        mButtonRight.setBackgroundColor(Color.parseColor("#00000000"));
                        SendBlueToothProtocol("$0,2,0,0,0,0,0,0,0,0,0,0,0#");
                    }
                    break;
                case R.id.button_beep :
                    // Beep sends its frame on press only; release just clears the highlight.
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        mButtonBeep.setBackgroundColor(Color.parseColor("#00000000"));
                    }

                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        mButtonBeep.setBackgroundColor(Color.parseColor("#CC0000"));
                        mButtonLeft.setBackgroundColor(Color.parseColor("#00000000"));
                        mButtonRight.setBackgroundColor(Color.parseColor("#00000000"));
                        SendBlueToothProtocol("$0,0,1,0,0,0,0,0,0,0,0,0,0#");
                    }
                    break;

                case R.id.button_add 	:
                {
                    // The add frame goes out on every press even at level 3; only the displayed
                    // level is clamped. Example: at 3 a press computes 4, clamps to 3 and redraws
                    // the same image.
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        mButtonAdd.setBackgroundColor(Color.parseColor("#00000000"));
                    }

                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        mButtonAdd.setBackgroundColor(Color.parseColor("#CC0000"));
                        mButtonLeft.setBackgroundColor(Color.parseColor("#00000000"));
                        mButtonRight.setBackgroundColor(Color.parseColor("#00000000"));
                        SendBlueToothProtocol("$0,0,0,1,0,0,0,0,0,0,0,0,0#");
                        
                        g_speed++;
                        if(g_speed > 3)
                        {
                        	g_speed = 3;
                        }
                        SwitchSpeedPic( g_speed);

                    }
                }break;
                case R.id.button_reduce 	:
                {
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        mButtonReduce.setBackgroundColor(Color.parseColor("#00000000"));

                    }

                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        mButtonReduce.setBackgroundColor(Color.parseColor("#CC0000"));
                        mButtonLeft.setBackgroundColor(Color.parseColor("#00000000"));
                        mButtonRight.setBackgroundColor(Color.parseColor("#00000000"));
                        SendBlueToothProtocol("$0,0,0,0,1,0,0,0,0,0,0,0,0#");
                        
                        // Reduce floors at 1 rather than 0: at 1 a press computes 0, which becomes
                        // 1. The reduce frame is sent either way.
                        g_speed--;
                        if(g_speed <= 0)
                        {
                        	g_speed = 1;
                        }
                        SwitchSpeedPic( g_speed);
                    }

                }
                default:
                    break;
            }
            return false;
        }

    }


    /**
     * These command codes travel in the "cmd" extra of the broadcasts.
     */
    static final int CMD_STOP_SERVICE = 1;
    /**
     * CMD_STOP_SERVICE and CMD_SEND_DATA go out from this activity on android.intent.action.cmd;
     * CMD_SYSTEM_EXIT, CMD_SHOW_TOAST and CMD_RECEIVE_DATA are read by MyReceiver from the
     * bluetooth admin action.
     */
    static final int CMD_SEND_DATA = 2;
    static final int CMD_SYSTEM_EXIT = 3;
    static final int CMD_SHOW_TOAST = 4;
    static final int CMD_CONNECT_BLUETOOTH = 5;
    static final int CMD_RECEIVE_DATA = 6;
}
