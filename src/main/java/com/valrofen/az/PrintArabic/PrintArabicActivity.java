/*
 * Lets the user pick a paired Bluetooth device from a spinner and prints on it the text passed in
 * the "PrintText" extra. The Print button starts an AsyncTask that shows a progress dialog and
 * locks the button. On a background thread, the task takes the address from the selected entry,
 * opens a BluetoothPort, sends the text converted by arabic864, waits a second and closes the
 * port.
 */
package com.valrofen.az.PrintArabic;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.valrofen.az.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PrintArabicActivity extends AppCompatActivity {

    Spinner sDevices;
    Button btnPrint;

    /**
     * Stays empty when the activity was started without extras.
     */
    private String printText = "";
    /**
     * Each activity has its own BluetoothPort object, but the connection behind it is static and
     * shared.
     */
    private BluetoothPort port = new BluetoothPort();
    Bundle bundle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_arabic);
        sDevices = (Spinner) findViewById(R.id.devicesList);
        btnPrint = (Button) findViewById(R.id.print);
        FillDevices();
        bundle=getIntent().getExtras();
        if(bundle!=null){
            printText=bundle.getString("PrintText");
        }

        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no paired devices the spinner has no selection, so the click does nothing.
                if (sDevices.getSelectedItem() == null) return;
                try {
                    Print task = new PrintArabicActivity.Print(PrintArabicActivity.this);
                    task.execute();
                } catch (Exception ex) {
                    Log.e(ex.getMessage(), ex.getMessage());
                }
            }
        });
    }
    private void FillDevices() {
        try {
            Set<BluetoothDevice> pairedDevices = null;
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            pairedDevices = mBluetoothAdapter.getBondedDevices();
            List<String> s = new ArrayList<String>();
            for (BluetoothDevice bt : pairedDevices)
                s.add(bt.getName()+"@"+bt.getAddress());
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, s);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sDevices.setAdapter(dataAdapter);
        } catch (Exception ex) {
            Log.e(ex.getMessage(),ex.getMessage());
        }
    }
    private byte[] convertedDataForDascom(String text) {
        byte[] buf;

        arabic864 ar8 = new arabic864();
        buf = ar8.Convert(text, false);

        Log.e("dascom",text);
        return buf;
    }

    private void Print(String deviceAddress) {
        try {
            port.Open(deviceAddress);
            // success is the static flag Open just set; if the connect failed, nothing is written
            // and the port is not closed.
            if(port.success){
                // Three zero-length writes go out first, and each lets BluetoothPort.Write
                // reconnect and retry once if the stream throws.
                port.Write(new byte[]{}, 0, 0, 1);
                port.Write(new byte[]{}, 0, 0, 1);
                port.Write(new byte[]{}, 0, 0, 1);

                byte[] x = convertedDataForDascom(printText);
                port.Write(x, 0, x.length, 1);
                // Waits one second before Close tears the socket down, giving the written bytes
                // time to go out.
                Thread.sleep(1000);
                port.Close();
            }

        } catch (Exception ex) {
            Log.e(ex.getMessage(), ex.getMessage());
        }
    }
    private class Print extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;
        public Print(PrintArabicActivity activity) {
            this.dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            btnPrint.setClickable(false);
            dialog.setMessage("Printing..., Please wait");
            // The dialog can't be dismissed, so the user stays blocked until onPostExecute runs.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String deviceAddress = sDevices.getSelectedItem().toString().split("@")[1];
            Print(deviceAddress);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after Print returns, making the button usable again and
            // closing the dialog.
            btnPrint.setClickable(true);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
