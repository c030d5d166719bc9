package com.telvador.umi;

import android.content.Context;
import android.util.Log;

import com.lantebex.app.entity.Account;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.VersionHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * 本机 HTTP 服务(127.0.0.1): 手机上的网页由此读取应用状态,
 * 每次请求都重新计算: {"cid":登录会员的cid或null,"version":版本名}
 */
public class HttpServer {
	private static final String TAG = "HttpServer";

	/** 在本机端口上监听; 端口绑定失败时抛出异常, 之后在后台线程逐个应答 */
	public void execute(Context context, int port) throws IOException {
		final Context appContext = context.getApplicationContext();
		// Backlog of 10 pending connections; binding to the loopback address makes the port
		// reachable only from this device.
		final ServerSocket serverSocket = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs until the server socket is closed; an IOException on one connection is
				// logged and the loop goes back to accept.
				while (!serverSocket.isClosed()) {
					try {
						Socket socket = serverSocket.accept();
						answer(appContext, socket);
					} catch (IOException e) {
						Log.e(TAG, "异常:" + e.getMessage());
					}
				}
			}
		}, TAG);
		// A daemon thread does not keep the process alive on its own.
		thread.setDaemon(true);
		thread.start();
	}

	private void answer(Context context, Socket socket) throws IOException {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			// 读完请求行与请求头
			String line = reader.readLine();
			// Stops at the blank line that ends the headers, or at end of stream; any request body
			// is never read.
			while (line != null && line.length() > 0) {
				line = reader.readLine();
			}
			byte[] body = state(context).getBytes("UTF-8");
			StringBuilder head = new StringBuilder();
			head.append("HTTP/1.1 200 OK\r\n");
			head.append("Content-Type: application/json; charset=utf-8\r\n");
			// 允许手机上任意来源的网页读取
			head.append("Access-Control-Allow-Origin: *\r\n");
			// The length counts the UTF-8 bytes of the body, so a non-ASCII version name still
			// gets the right value.
			head.append("Content-Length: ").append(body.length).append("\r\n");
			head.append("Connection: close\r\n\r\n");
			OutputStream out = socket.getOutputStream();
			out.write(head.toString().getBytes("UTF-8"));
			out.write(body);
			out.flush();
		} finally {
			// The socket is closed even if writing fails; that IOException then reaches the loop
			// in execute and is logged.
			socket.close();
		}
	}

	/** 当前应用状态 */
	private String state(Context context) {
		JSONObject json = new JSONObject();
		try {
			Account account = SharePreferenceHelper.GetAccount(context);
			// JSONObject.NULL keeps the key and writes "cid":null, where a plain null value would
			// drop the key.
			json.put("cid", account != null ? account.getCid() : JSONObject.NULL);
			json.put("version", VersionHelper.getVersionName(context));
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		return json.toString();
	}
}
