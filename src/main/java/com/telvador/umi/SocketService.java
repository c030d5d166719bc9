/*
 * Starts a local HTTP server on port 8711 unless something already accepts connections there.
 * Binding is not offered, since onBind returns null.
 */
package com.telvador.umi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class SocketService extends Service {
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// An HttpServer is started only when checkPort finds no listener; exceptions from execute
		// are printed, not rethrown.
		int port = 8711;
		if (!checkPort(port)) {
			HttpServer hs = new HttpServer();
			try {
				hs.execute(this, port);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true only when a TCP connection to the loopback port succeeds. Any failure,
	 * including a refused connection, is logged and gives false.
	 */
	public static boolean checkPort(int port) {
		try {
			InetAddress theAddress = InetAddress.getByName("127.0.0.1");
			try {
				Socket theSocket = new Socket(theAddress, port);
				theSocket.close();
				return true;
			} catch (IOException e) {
				Log.e("SocketService", "异常:" + e.getMessage() + "检查端口号已被占用");
			} catch (Exception e) {
				Log.e("SocketService", "异常:" + e.getMessage() + "检查端口号已被占用");
			}
		} catch (Exception e) {
			Log.e("SocketService", "异常:" + e.getMessage() + "检查端口号已被占用");
		}
		return false;
	}
}
