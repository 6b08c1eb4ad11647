/*
 * Runs the car link as a started service: onStartCommand starts one thread that opens an RFCOMM
 * socket to the given address and then keeps reading from it, turning each $...# frame into a
 * broadcast back to the activity. Commands arrive on a receiver registered in onCreate. That
 * receiver either writes to the socket on the main thread, or closes the socket and stops the
 * service. The socket field is the only state the two threads share. It is volatile, and each user
 * reads it once into a local, so a concurrent closeSocket that nulls it cannot turn a null check
 * into a null dereference.
 */
package com.bluetooth.admin.batman;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Holds the Bluetooth link to the car. MainActivity starts it with the device address as "Mac"
 * and talks to it only by broadcasts: commands come on android.intent.action.cmd, and the
 * connection status and the frames that the car sends go back on
 * android.intent.action.bluetooth.admin.bluetooth.
 */
public class MyService extends Service {
    //串口服务 (serial port profile)
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Set by the reader thread before connecting and cleared by closeSocket from either thread;
     * null means there is nothing to write to or close.
     */
    private volatile BluetoothSocket socket;
    private CommandReceiver cmdReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so there is no binder to hand out.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 注册命令广播接收者, the same way MainActivity.onResume registers its receiver
        cmdReceiver = new CommandReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.cmd");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a runtime receiver must declare whether other apps may reach it; not
            // exported limits it to broadcasts from this app, such as MainActivity's commands.
            registerReceiver(cmdReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(cmdReceiver, intentFilter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String mac = intent.getStringExtra("Mac");
        // Connecting blocks, so it runs off the main thread, and the same thread then reads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                connectAndRead(mac);
            }
        }).start();
        // Not sticky: if the process is killed, the system does not recreate the service unless a
        // start intent is still pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(cmdReceiver);
        // Closing the socket makes the reader's blocked read throw, which ends that thread through
        // the catch at the end of connectAndRead.
        closeSocket();
    }

    private void connectAndRead(String mac) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        BluetoothSocket s;
        try {
            s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // Published before the blocking connect, so a stop command or onDestroy during the
            // attempt can close the socket, and closing from another thread aborts connect.
            socket = s;
            s.connect();
        } catch (IOException e) {
            Log.e("MyService", "connect", e);
            // Clearing the field here makes later send commands return early instead of writing to
            // a dead socket.
            closeSocket();
            sendToActivity(MainActivity.CMD_SHOW_TOAST, "连接失败");
            return;
        }
        sendToActivity(MainActivity.CMD_SHOW_TOAST, "连接成功建立，可以开始操控了!");

        // 接收数据: each frame from '$' to '#' goes to the activity
        StringBuilder frame = null;
        try {
            InputStream in = s.getInputStream();
            int c;
            // read yields one byte as 0 to 255, or -1 at end of stream; the cast below maps each
            // byte to the char of the same value, so only single-byte text arrives unchanged.
            while ((c = in.read()) != -1) {
                // A '$' always starts a fresh frame, dropping any unfinished one, and bytes
                // outside a frame are ignored; for example "$1#xx$2#" yields "$1#" then "$2#", and
                // "$1$2#" yields only "$2#".
                if (c == '$') {
                    frame = new StringBuilder();
                }
                if (frame != null) {
                    frame.append((char) c);
                    if (c == '#') {
                        // The frame sent includes both the '$' and the '#' delimiters.
                        sendToActivity(MainActivity.CMD_RECEIVE_DATA, frame.toString());
                        frame = null;
                    }
                }
            }
        } catch (IOException e) {
            // The socket was closed: the link is over.
            Log.i("MyService", "read ended", e);
        }
    }

    /**
     * cmd tells MainActivity's status receiver what str holds, a toast text or a received frame.
     */
    private void sendToActivity(int cmd, String str) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.bluetooth.admin.bluetooth");
        intent.putExtra("cmd", cmd);
        intent.putExtra("str", str);
        sendBroadcast(intent);
    }

    private void closeSocket() {
        // Reads the field once and clears it before closing, so writers that run afterwards see
        // null rather than a closed socket.
        BluetoothSocket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                Log.e("MyService", "close", e);
            }
        }
    }

    //接收 MainActivity 发出的命令
    private class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int cmd = intent.getIntExtra("cmd", 0);
            if (cmd == MainActivity.CMD_SEND_DATA) {
                BluetoothSocket s = socket;
                if (s == null) {
                    return;
                }
                try {
                    // Runs on the main thread, because the receiver was registered without a
                    // handler; getBytes encodes with the platform default charset.
                    s.getOutputStream().write(intent.getStringExtra("value").getBytes());
                } catch (IOException e) {
                    Log.e("MyService", "send", e);
                }
            } else if (cmd == MainActivity.CMD_STOP_SERVICE) {
                closeSocket();
                // The socket is closed first, so the reader thread's read fails and that thread
                // ends along with the service.
                stopSelf();
            }
        }
    }
}
