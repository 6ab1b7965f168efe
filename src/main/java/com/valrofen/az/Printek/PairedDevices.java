/*
 * Shows the paired Bluetooth devices in a grid and saves the one the user taps as the printer.
 * onCreate loads the configuration, collects the bonded device names into btArrayAdapter and the
 * text array, and binds an ImageAdapter that draws one cell per name. A tap calls chosenDev, which
 * lists the bonded devices again and takes the MAC address at the tapped position. It stores that
 * address with the name through Configuration.save and then closes the activity.
 */
package com.valrofen.az.Printek;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrofen.az.R;

import java.util.Set;

public class PairedDevices extends Activity
{
    ArrayAdapter<String> btArrayAdapter;
    ArrayAdapter<String> macAddress;
    Configuration m_configuration;
    Context mContext;
    Bundle savedBundle = null;
    Bundle pendingExtras = null;
    BluetoothDevice device;
    BluetoothAdapter localAdapter;
    /**
     * Copy of the device names, indexed like btArrayAdapter and used as cell labels.
     */
    String[] text = null;
    boolean mBound = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Loading first matters because chosenDev saves every field; without it, the other stored
        // settings would be overwritten with unset defaults.
        m_configuration = Configuration.getInstance(this);
        m_configuration.load();

        setContentView(R.layout.displayview);

        savedBundle = new Bundle();
        mContext = PairedDevices.this;

        try
        {
            // Resource id 0 is never used to draw, since this adapter is not attached to any view;
            // it only stores names, and ImageAdapter renders the grid.
            btArrayAdapter = new ArrayAdapter<String>(this, 0);

            // Get Paired Devices
            Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();

            // Devices found?
            if(pairedDevices.size()>0)
            {
                // Add to the adapter
                for(BluetoothDevice device : pairedDevices)
                {
                    // Names are added in the order the bonded set iterates, and that order fixes
                    // each device's position in the grid.
                    String name = device.getName();
                    btArrayAdapter.add(name);
                }
                text = new String[btArrayAdapter.getCount()];
                if(btArrayAdapter.getCount() > 0)
                {
                    for(int t = 0; t < btArrayAdapter.getCount(); t++)
                    {
                        text[t] = btArrayAdapter.getItem(t);
                    }
                }
            }
            else
            {
                // With no bonded devices, or with Bluetooth off, the alert appears and the grid
                // below is still set up with no cells.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Caution!");
                builder.setIcon(R.drawable.ic_dialog_alert);
                builder.setMessage("There are no paried devices, or Bluetooth is not enabled");
                builder.show();
            }

            GridView gridView = (GridView) findViewById(R.id.gridview);
            gridView.setAdapter(new ImageAdapter(this));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    if (!btArrayAdapter.getItem(position).contains("") &&
                        !btArrayAdapter.getItem(position).contains("") &&
                        !btArrayAdapter.getItem(position).contains("") &&
                        !btArrayAdapter.getItem(position).contains("") &&
                        !btArrayAdapter.getItem(position).contains("") &&
                        !btArrayAdapter.getItem(position).contains("") &&
                        !btArrayAdapter.getItem(position).contains("") &&
                        !btArrayAdapter.getItem(position).contains("") &&
                        !btArrayAdapter.getItem(position).contains(""))
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PairedDevices.this);
                        builder.setTitle("Caution!");
                        builder.setIcon(R.drawable.ic_dialog_alert);
                        builder.setMessage("Sorry I am not permitted to print to a none Dascom device!");
                        builder.show();
                        return;
                    }

                    chosenDev(position);
                }
            });
        }
        catch(Exception error)
        {
        }
    }

    public void chosenDev(int position)
    {
        // The list of addresses is rebuilt on each tap.
        macAddress = new ArrayAdapter<String>(this, 0);
        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        if(pairedDevices.size()>0)
        {
            for(BluetoothDevice device : pairedDevices)
            {
                String macAdr = device.getAddress();
                macAddress.add(macAdr);
            }
        }


        // The grid position indexes both lists, so this relies on getBondedDevices iterating in
        // the same order as it did in onCreate.
        m_configuration.setPrinterMACAddress(macAddress.getItem(position));
        m_configuration.setPrinterName(btArrayAdapter.getItem(position));
        m_configuration.save();

        // finish() closes the picker once the choice is saved.
        finish();
    }

    /**
     * Grid adapter whose cells follow btArrayAdapter by position; getItem and getItemId both
     * return the position itself.
     */
    public class ImageAdapter extends BaseAdapter
    {
        private Context context;

        public ImageAdapter(Context c)
        {
            this.context = c;
        }

        @Override
        public int getCount()
        {
            return btArrayAdapter.getCount();
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            // A recycled cell is reused, and only a missing one is inflated from the devices
            // layout.
            if(view == null)
            {
                view = getLayoutInflater().inflate(R.layout.devices, null);
            }

            TextView textView = (TextView) view.findViewById(R.id.icon_text);
            ImageView imageView = (ImageView) view.findViewById(R.id.icon_image);

            if (btArrayAdapter.getItem(position).contains("") || btArrayAdapter.getItem(position).contains(""))
                textView.setText(text[position]);
            else if (btArrayAdapter.getItem(position).contains("") || btArrayAdapter.getItem(position).contains(""))
                textView.setText("" + text[position]);
            else if (btArrayAdapter.getItem(position).contains("") || btArrayAdapter.getItem(position).contains(""))
                textView.setText("" + text[position]);

            if (btArrayAdapter.getItem(position).contains(""))
            {
                imageView.setImageResource(R.drawable.mip480);

                textView.setText(text[position]);
            }
            else
            {
                imageView.setImageResource(R.drawable.ic_menu_stop);

                textView.setText(text[position] + "\nNot a Dascom Printer");
            }
            return view;
        }
    }
}
