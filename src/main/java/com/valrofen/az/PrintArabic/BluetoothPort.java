/*
 * Manages one RFCOMM connection to a Bluetooth device given by its address: Open connects, Write
 * sends bytes and Close tears the link down. The socket, streams, adapter, success flag and last
 * address are static, so every instance shares the same connection. Open uses the first service
 * UUID the device reports, read through reflection on getUuids, and records the address that Write
 * uses to reconnect after a failed write. Callers run Open, check success or a 202 result, write,
 * then Close; 101 means a failed connect or close, 0 means success and 402 means a failed write.
 */
package com.valrofen.az.PrintArabic;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.ParcelUuid;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class BluetoothPort  extends Activity {
    public static InputStream in;
    public static OutputStream out;
    public static BluetoothSocket btSocket;
    public static BluetoothAdapter btAdapt;
    /**
     * Reset to true at the start of each Open and set false by any exception Open catches, so it
     * reports only the latest attempt.
     */
    public static boolean success = true;
    /**
     * Becomes 1 after a successful Open and goes back to 0 after Close.
     */
    private static int g_nConnect = 0;
    /**
     * Address from the latest Open call, which Write uses to reconnect.
     */
    private static String g_strAddress = "";
    public Context c = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //Disconnect bluetooth port
    public int Close() {
        // If no socket was ever opened, Close skips straight to resetting the state and reports 0.
        if (btSocket != null) {
            try {
                btSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
                return 101;
            }
        }
        g_nConnect = 0;
        return 0;
    }
//print
    public int Write(byte[] buffer, int offset, int count, int timeout) {
        try {
            if (out == null)
                out = btSocket.getOutputStream();
            out.write(buffer, offset, count);
        } catch (Exception exception) {
            exception.printStackTrace();
            // On failure the socket is closed, Open reconnects to the stored address without its
            // result being checked, and Write calls itself with timeout lowered by one; timeout 1
            // gives one retry, while timeout 0 gives none and returns 402 at once.
            if (timeout > 0) {
                try {
                    btSocket.close();
                    Open(g_strAddress);
                    return Write(buffer, offset, count, timeout - 1);
                } catch (IOException e) {
                    return 402;
                }
            }
            return 402;
        }

        return 0;
    }
//append message to a timestamped text file
	private void SavePortTextAsTextFile(String pstrMessage) {
		try {
			String path = "" + c.getExternalFilesDir(null);
			String fName = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
					.format(new Date()).toString().replace(':', '-') + ".txt";

			File fOut = new File(path + File.separator + fName);

			FileOutputStream stream = new FileOutputStream(fOut, true);
			PrintWriter out = new PrintWriter(stream);
			out.println(pstrMessage);
			out.flush();
			out.close();
			stream.close();
		} catch (Exception e) {

		}
	}

	public int Write(String string, boolean isEnd, boolean splitText, boolean isPause) {
		try {
			byte[] buf = "".getBytes();
			if (out == null)
				out = btSocket.getOutputStream();
			Integer SZ_PARTITIONSIZE = 500;
			Integer nOffset = 0;
			Integer nbuffersize = 0;
			Integer nLen = "".getBytes().length;
			Integer SZ_PACKETLIMITS = (nLen + SZ_PARTITIONSIZE - 1) / SZ_PARTITIONSIZE;
			if (!splitText)
				SZ_PACKETLIMITS = 1;
			for (int k = 0; k < SZ_PACKETLIMITS; k++) {
				if (k == SZ_PACKETLIMITS - 1)
					SZ_PARTITIONSIZE = nLen - SZ_PARTITIONSIZE * k;
				nbuffersize = SZ_PARTITIONSIZE;

				out.write(buf, nOffset, nbuffersize);
				if (isPause) {
					try{
						Thread.sleep(1000);
					}catch (InterruptedException ie){
						ie.printStackTrace();
					}
				}
				nOffset += nbuffersize;
			}

		} catch (IOException e) {
			e.printStackTrace();
			return 402; //Failed to write!
		}
		return 0;
	}

	//Connect to the device
	public int Open(String pDeviceAddress) {
		success = true;
		g_strAddress = pDeviceAddress;

		btAdapt = BluetoothAdapter.getDefaultAdapter();

		BluetoothDevice device = btAdapt.getRemoteDevice(pDeviceAddress);
		try {
			// getUuids is called through reflection, and only the first UUID it returns is used to
			// create the socket.
			Method m = device.getClass().getMethod("getUuids", null);
			ParcelUuid[] uuids = (ParcelUuid[]) m.invoke(device, null);
			UUID uuid = UUID.fromString(uuids[0].toString());
			btSocket = device.createRfcommSocketToServiceRecord(uuid);
			// Discovery is cancelled before connecting because an active scan slows down
			// connection attempts.
			btAdapt.cancelDiscovery();
			btSocket.connect();
			// Both streams are cached in the statics, so later Write calls reuse them.
			out = btSocket.getOutputStream();
			in = btSocket.getInputStream();
			g_nConnect = 1;
			return 202; //Port Connect Success!
		} catch (IOException e) {
			e.printStackTrace();
			success = false;
		} catch (SecurityException e) {
			e.printStackTrace();
			success = false;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			success = false;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			success = false;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			success = false;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			success = false;
		}
		return 101; //Failed Connect!
	}
}
