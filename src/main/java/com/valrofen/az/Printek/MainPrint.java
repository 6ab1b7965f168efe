/*
 * Lets the user configure a Bluetooth print service and print a picked PDF directly from this
 * screen. Settings flow from the views through listeners into the shared Configuration object,
 * which is saved after each change and read back into the views by updateComponents. A one-second
 * Handler loop polls whether PrintekPrintService is running and re-enables the start/stop controls
 * once the service reaches the requested state. Printing works in three stages. A document picker
 * returns a URI; a worker thread then connects an RFCOMM socket and renders each PDF page with
 * MuPDF; the page is packed into 24-dot bands on outStream, and finally the stream and socket are
 * closed. A folder browser built on onCreateDialog stores the folder chosen for the service.
 */
package com.valrofen.az.Printek;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;

import com.valrofen.az.R;
import com.valrofen.az.utils.BitArray;
import com.valrofen.az.utils.FileUtils;
import com.valrofen.az.utils.PermissionUtil;
import com.valrofen.az.utils.RunLengthEncoding;
import com.artifex.mupdf.MuPDFCore;
import com.epapyrus.plugpdf.core.PDFDocument;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Main configuration screen of the app.
 */
public class MainPrint extends Activity {
    private CopyOnWriteArrayList<String> m_fileList;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Permission set requested in onCreate when WRITE_EXTERNAL_STORAGE is not yet granted;
     * REQUEST_EXTERNAL_STORAGE is the request code handed back with the result.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String TAG = "Printek Print";
    Button m_buttonSelectFolder;
    Button m_buttonSelectFileExtension;
    Button m_buttonSelectPrinter;
    Button m_buttonStartStopService;
    Button m_buttonRestartService;
    Button m_buttonExit;
    ToggleButton m_toggleButtonDeleteAfterPrint;
    TextView m_textFolder;
    TextView m_textExtension;
    TextView m_textPrinter;
    Switch m_switchServiceOnOff;
    Switch m_switchServiceAutostartOnOff;
    TextView m_labelFolder;
    TextView m_labelExtension;
    TextView m_labelPrinter;
    private EditText mEdtPageL;

    /**
     * Shared settings object obtained in onCreate; each listener writes to it and then calls
     * save() so the stored values match the views.
     */
    Configuration m_configuration;
    /**
     * Tracks a pending start or stop request; checkService resets it to normal and re-enables the
     * service controls once the service reaches the requested state.
     */
    ButtonAction m_buttonAction;
    Switch m_switchDeleteFileAfterPrintOnOff;
    Switch m_switchAutoRotate;
    Switch m_switchRawMode;
    /**
     * Extension currently highlighted in the selFileType dialog; written on each choice but saved
     * only when OK is pressed.
     */
    String filEx;
    String fileEx;
    String pdfDthr;
    private static final int DIALOG_LOAD_FILE = 1000;
    /**
     * Request code for the PairedDevices screen; its result only triggers a refresh of the views.
     */
    private static final int PAIRED_DEVICES_ACTIVITY_RESULT = 3000;
    private static final int NOTIFICATION_ID_NO_CONNECTION = 111;
    private static final int CLOSE_DIALOG = 2000;
    private static final int NOTIFICATION_ID_PRINT_IN_PROGRESS = 5424;
    private static final int NOTOFICATION_ID_SERVICE_RUNNING = 565656;
    private static final int REQUEST_PAIRED_DEVICE = 0;
    private PrintFileObserver m_printFileObserver;
    private NotificationManager m_NotificationManager;
    /**
     * Socket opened by connect() on the print thread; isConnected() reads it to decide whether a
     * new document may be picked.
     */
    private BluetoothSocket m_bluetoothSocket = null;
    private Thread m_workerThread;
    protected boolean stop = false;
    /**
     * Streams taken from the connected socket; the print routines write to outStream, and
     * bitmapToESC2 also reads status bytes from inStream.
     */
    private OutputStream outStream = null;
    private InputStream inStream = null;
    protected int[][] m_matrix = {{1, 16, 4, 20, 1, 18, 5, 20}, {11, 6, 15, 10, 12, 6, 16, 10},
            {3, 20, 2, 19, 4, 20, 2, 18}, {14, 8, 12, 7, 15, 9, 13, 8}, {1, 17, 5, 20, 1, 17, 4, 20},
            {12, 7, 15, 10, 11, 6, 15, 10}, {4, 20, 2, 18, 3, 20, 2, 18}, {15, 9, 13, 8, 14, 9, 12, 7}};

    /**
     * Created on the UI thread, so checkService runs there and may touch views directly.
     */
    Handler m_handlerCheckService = new Handler();
    private Item[] fileList;
    /**
     * Current folder of the directory browser, starting at the external storage root; the dialog
     * moves it down and up.
     */
    private File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
    private String chosenFile;

    /**
     * Stack of folder names entered below the starting path; its size tells how many Up steps lead
     * back to the first level.
     */
    ArrayList<String> enteredFolders = new ArrayList<>();
    /**
     * True while the browser is at the starting folder, where no Up entry is added to the list.
     */
    private Boolean firstLvl = true;
    File sel;
    /**
     * Polls the service state once per second and mirrors it in the switch position and the button
     * text.
     */
    private Runnable checkService = new Runnable() {
        public void run() {


            if (PrintekPrintService.isMyServiceRunning(com.valrofen.az.Printek.MainPrint.this)) {
                m_switchServiceOnOff.setChecked(true);
                m_buttonStartStopService.setText("Stop Service");

                // The controls were disabled when a start was requested; they become usable again
                // only after the service is seen running.
                if (m_buttonAction == ButtonAction.starting) {
                    m_buttonAction = ButtonAction.normal;
                    m_buttonStartStopService.setEnabled(true);
                    m_switchServiceOnOff.setEnabled(true);
                }
            } else {
                m_switchServiceOnOff.setChecked(false);
                m_buttonStartStopService.setText("Start Service");

                if (m_buttonAction == ButtonAction.stopping) {
                    m_buttonAction = ButtonAction.normal;
                    m_buttonStartStopService.setEnabled(true);
                    m_switchServiceOnOff.setEnabled(true);
                }
            }

            // Re-posting itself keeps the poll alive until onDestroy removes the callback.
            m_handlerCheckService.postDelayed(checkService, 1 * 1000);
        }
    };

    /**
     * Grey threshold for isPrintPoint: pixels whose weighted grey is below 200 print as dots.
     */
    private int mGray = 200;

    /**
     * This method manages, if the delete file after print option is switched on or off.
     */
    View.OnClickListener toggleListener = new View.OnClickListener() {

        // Shared by the switch and the toggle button; updateComponents then sets both from the
        // saved value so they stay in step.
        public void onClick(View v) {
            m_configuration.setDeleteFileAfterPrinting(((CompoundButton) v).isChecked());
            m_configuration.save();
            updateComponents();
            Log.i(TAG, "toogle: " + ((CompoundButton) v).isChecked());
        }
    };

    /**
     * This is the onClickButtonExit-Handler which closes this application.
     */
    View.OnClickListener onClickButtonExit = new View.OnClickListener() {
        public void onClick(View v) {
            com.valrofen.az.Printek.MainPrint.this.finish();
        }
    };
    /**
     * This is the onClickButtonSelectPrinter-Handler which invokes the list of paired devices.
     */
    View.OnClickListener onClickButtonSelectPrinter = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(com.valrofen.az.Printek.MainPrint.this, PairedDevices.class);
            // The result arrives in onActivityResult under PAIRED_DEVICES_ACTIVITY_RESULT.
            MainPrint.this.startActivityForResult(intent, PAIRED_DEVICES_ACTIVITY_RESULT);
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the one-second poll; without this, the posted runnable would keep running and keep
        // referencing this activity after it is destroyed.
        m_handlerCheckService.removeCallbacks(checkService);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * This method is invoked whenever the application is launched.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PermissionUtil.requestPermissions(this, 0,
                PermissionUtil.READ_EXTERNAL_STORAGE,PermissionUtil.WRITE_EXTERNAL_STORAGE,PermissionUtil.ACCESS_COARSE_LOCATION,
                PermissionUtil.ACCESS_FINE_LOCATION);


        // Configuration must be loaded before initComponents and updateComponents, because the
        // page-length listener receives it and every view is filled from it.
        m_configuration = Configuration.getInstance(this);
        m_configuration.load();

        setContentView(R.layout.configprint);
        initComponents();
        updateComponents();
        // Starts the service poll one second after creation.
        m_handlerCheckService.postDelayed(checkService, 1 * 1000);

        // Asking for permissions
        int permission = ActivityCompat.checkSelfPermission(com.valrofen.az.Printek.MainPrint.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Checks the write permission separately and asks for both storage permissions if it is
        // still missing.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    com.valrofen.az.Printek.MainPrint.this,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
        // Wires the file-picker button, which has no field and is looked up by id here.
        clickListener();

    }

    /**
     * Opens the picker only when not already connected; with a live socket the call does nothing.
     * connect() blocks until the socket connects or fails, so it runs on the print thread once a
     * document is picked.
     */
    public void PrintPdf(){

        if (!isConnected()) {

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            startActivityForResult(intent, 101);

        }


    }


    private void clickListener() {
        ((Button) findViewById(R.id.buttonSelectFile)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as PrintPdf: with a live socket the tap is ignored; the picker result
                // returns with request code 101.
                if (!isConnected()) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    startActivityForResult(intent, 101);

                }
            }
        });
    }


    /**
     * This method initializes all views of the window.
     */
    protected void initComponents() {
        // Reset so that checkService starts with no pending start or stop.
        m_buttonAction = ButtonAction.normal;
        m_labelFolder = (TextView) findViewById(R.id.labelFolder);
        m_textFolder = (TextView) findViewById(R.id.textFolder);
        m_labelExtension = (TextView) findViewById(R.id.labelExtension);
        m_textExtension = (TextView) findViewById(R.id.textExtension);
        m_labelPrinter = (TextView) findViewById(R.id.labelPrinter);
        m_textPrinter = (TextView) findViewById(R.id.textPrinter);
        mEdtPageL = (EditText)findViewById(R.id.edt_page_inch);
        // Edits to the page-length field go to a listener that is given the configuration object.
        mEdtPageL.addTextChangedListener(new MyTextChangedListener(m_configuration));

        m_buttonSelectFolder = (Button) findViewById(R.id.buttonSelectFolder);
        m_buttonSelectFolder.setOnClickListener(btnListener);
        m_buttonSelectFileExtension = (Button) findViewById(R.id.buttonSelectFileExtension);
        m_buttonSelectFileExtension.setOnClickListener(btnListener);
        m_buttonSelectPrinter = (Button) findViewById(R.id.buttonSelectPrinter);
        m_buttonSelectPrinter.setOnClickListener(onClickButtonSelectPrinter);
        m_switchServiceOnOff = (Switch) findViewById(R.id.switchServiceOnOff);
        // The service switch and the start/stop button share btnListener and are handled by the
        // same branch there.
        m_switchServiceOnOff.setOnClickListener(btnListener);
        m_switchServiceAutostartOnOff = (Switch) findViewById(R.id.switchServiceAutostartOnOff);
        m_switchServiceAutostartOnOff.setOnClickListener(btnListener);

        m_switchDeleteFileAfterPrintOnOff = (Switch) findViewById(R.id.switchDeleteFileAfterPrintOnOff);
        m_switchDeleteFileAfterPrintOnOff.setOnClickListener(toggleListener);

        m_switchAutoRotate = (Switch) findViewById(R.id.switchAutoRotate);
        m_switchAutoRotate.setOnClickListener(btnListener);

        m_switchRawMode = (Switch) findViewById(R.id.switchRAWMode);
        m_switchRawMode.setOnClickListener(btnListener);

        m_buttonStartStopService = (Button) findViewById(R.id.buttonStartStopService);
        m_buttonStartStopService.setOnClickListener(btnListener);
        m_buttonExit = (Button) findViewById(R.id.buttonExit);
        m_buttonExit.setOnClickListener(onClickButtonExit);
        // A second control for the same delete-after-print setting, sharing toggleListener with
        // the switch.
        m_toggleButtonDeleteAfterPrint = (ToggleButton) findViewById(R.id.toggleButton2);
        m_toggleButtonDeleteAfterPrint.setOnClickListener(toggleListener);


    }

    /**
     * This method updates all views according to the values which were previously loaded from the configuration file.
     */
    protected void updateComponents() {
        m_textFolder.setText(m_configuration.getDocumentFolder());
        m_textExtension.setText(m_configuration.getFileExtension());
        m_textPrinter.setText(m_configuration.getPrinterName());
        m_toggleButtonDeleteAfterPrint.setChecked(m_configuration.getDeleteFileAfterPrinting());
        m_switchDeleteFileAfterPrintOnOff.setChecked(m_configuration.getDeleteFileAfterPrinting());
        m_switchServiceAutostartOnOff.setChecked(m_configuration.getServiceAutostart());
        m_switchAutoRotate.setChecked(m_configuration.getAutoRotate());
        m_switchRawMode.setChecked(m_configuration.getRawMode());
        // getPageLength() returns an object, so toString() gives its text form; the field is then
        // disabled and serves as a display only.
        mEdtPageL.setText(m_configuration.getPageLength().toString());
        mEdtPageL.setEnabled(false);


    }

    /**
     * This is the btnListener-Handler which distinguishes which button was clicked and invokes a method for further actions.
     */
    View.OnClickListener btnListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.i(TAG, "onClickListener");

            // Each branch compares the clicked view with a fresh findViewById lookup; the checks
            // are separate ifs, but a click matches at most one branch.
            if (v == findViewById(R.id.buttonSelectFolder)) {
                // fileList and adapter must be built before showDialog, because onCreateDialog
                // reads both.
                loadFileList();
                showDialog(DIALOG_LOAD_FILE);
            }

            if (v == findViewById(R.id.buttonSelectFileExtension)) {
                selFileType();
            }

            if (v == findViewById(R.id.buttonStartStopService) || v == findViewById(R.id.switchServiceOnOff)) {
                // The controls stay disabled until checkService sees the service in the requested
                // state, so taps meanwhile do not issue another start or stop.
                m_buttonStartStopService.setEnabled(false);
                m_switchServiceOnOff.setEnabled(false);
                // The decision uses the live service state rather than the switch position, which
                // the switch has already flipped by the time onClick runs.
                if (PrintekPrintService.isMyServiceRunning(com.valrofen.az.Printek.MainPrint.this)) {
                    stopService();
                    m_buttonAction = ButtonAction.stopping;
                } else {
                    startService();
                    m_buttonAction = ButtonAction.starting;
                }
            }


            if (v == findViewById(R.id.switchServiceAutostartOnOff)) {

                // Unlike the delete option, these three switches save without calling
                // updateComponents, since the switch already shows the new state.
                m_configuration.setServiceAutostart(m_switchServiceAutostartOnOff.isChecked());
                if (m_switchServiceAutostartOnOff.isChecked())
                    Log.i(TAG, "Autostart an");
                else
                    Log.i(TAG, "Autostart aus");
                m_configuration.save();
            }
            if (v == findViewById(R.id.switchAutoRotate)) {
                m_configuration.setAutoRotate(m_switchAutoRotate.isChecked());
                if (m_switchAutoRotate.isChecked())
                    Log.i(TAG, "Autostart an");
                else
                    Log.i(TAG, "Autostart aus");
                m_configuration.save();
            }

            if (v == findViewById(R.id.switchRAWMode)) {
                m_configuration.setRawMode(m_switchRawMode.isChecked());
                if (m_switchRawMode.isChecked())
                    Log.i(TAG, "rawMode an");
                else
                    Log.i(TAG, "rawMode off");
                m_configuration.save();
            }
        }
    };


    /**
     * onActivityResult is used to track the results of different activities which were started.
     *
     * @param requestCode   - request code
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 101:
                // Captured for the worker thread, which needs a Context for the content resolver
                // and for FileUtils.
                final Context activity = this;
                // Connecting and printing run off the UI thread because both block. The stream and
                // socket are closed at the end even when no document was picked.
                m_workerThread = new Thread("PrintekPrintService"){

                    public void run() {
                        Log.i(TAG, "PrintekPrint Service Started! ");

                        // a document was picked: connect, then print it
                        if (data != null) {
                            // connect() runs first so that outStream is set before
                            // printPDFDocument writes to it.
                            connect();
                            Uri uri = data.getData();
                            File myFile = new File(data.getData().toString());
                            String displayName = null;
                            Log.d("TAG", "path of mew $path $myFile");

                            // For content URIs the name is read from the provider's DISPLAY_NAME
                            // column on the first row; the cursor is closed in finally even if the
                            // query throws.
                            if (uri.toString().startsWith("content://")){
                                Cursor cursor = null;
                                try {
                                    cursor = activity.getContentResolver()
                                            .query(uri, null, null, null, null);
                                    if (cursor != null && cursor.moveToFirst()) {
                                        displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                                    }
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            } else if (uri.toString().startsWith("file://")) {
                                // For file URIs the name is the last path segment of the URI
                                // string.
                                displayName = myFile.getName();
                            }
                            FileUtils fileUtils = new FileUtils(activity);

                            // FileUtils turns the URI into a file-system path, because the MuPDF
                            // core here is constructed from a path string.
                            String Fpath = fileUtils.getPath(uri);
                             printPDFDocument(Fpath);

                            Log.d("TAG", "onActivityResult: $Fpath");
                        }
                        close();
                        closeStream();

                    }
                };
                m_workerThread.start();

                break;
            case PAIRED_DEVICES_ACTIVITY_RESULT:
                // Re-reads the configuration into the views so the printer name and other fields
                // show what the configuration now holds.
                updateComponents();
                break;
        }

    }

    /**
     * The printPDFDocument method renders every page of the pdf to a bitmap and prints it.
     * The page size is fitted into the paper width and height of the configuration.
     *
     * @param file String - file name of the pdf document to be printed.
     * @return boolean - true: okay, false: error.
     *
     */
    private boolean printPDFDocument(String file) {
        try {
            // 1. create an MuPDFCore from specified path
            String path =  file.replace(".tmp","");
            MuPDFCore core = new MuPDFCore(path);
            // 2. get total page number of opened pdf document
            int totalPages = core.getTotalPages();
            boolean error = false;
            for (int i = 0; i < totalPages; i++) {
                // 3. get specific page
                core.gotoPage(i);

                // Page units are scaled by 2.5 before fitting, which sets the rendering size
                // before the reduction to paper size.
                float width = core.pageWidth * 2.5f;
                float height = core.pageHeight * 2.5f;

                // The larger ratio wins, so the page fits both paper width and height with its
                // aspect ratio kept. Example: a 612 x 792 page becomes 1530 x 1980; with paper 576
                // x 800 the ratios are 2.656 and 2.475, so the bitmap is 576 x 745.
                float factorP = width / m_configuration.getPaperWidth();
                float factorL = height/ m_configuration.getPaperHeight();
                float factor = factorP > factorL ? factorP : factorL;
                // 4. get page's bitmap scaled to the paper size
                Bitmap pageBmp = core.getPageBitmap((int)(width/factor), (int)(height/factor));

                // 5. send the bitmap to the printer

                if(!printImgES2(pageBmp,0,0)) {
                    Log.e(TAG, "Fehler in printPDFDocument:bitmapToESC2");
                    error = true;
                    break;
                }

                this.outStream.write(new byte[] {0xC});         // form feed
                // Flushing after each page pushes the page and its form feed out before the next
                // page is rendered.
                this.outStream.flush();
            }


            // Requests a collection after all pages, since each page produced a full-size bitmap.
            System.gc();
            return !error;
        } catch (Exception ex) {
            // The exception comes from the worker thread, so the toast is posted to the UI thread,
            // where Toast has a Looper.
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    Toast.makeText(MainPrint.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
            Log.e(TAG, "Fehler in printPDF-Dokument" + ex.toString());
            ex.printStackTrace();
        }
        // Reached only after an exception.
        return false;
    }

    /**
     * The printImgES2 method sends a bitmap to the printer in bands of 24 dot lines.
     *
     * @param bmp, xOffset, yOffset
     * @return boolean - always true; a write error is shown as a toast.
     *
     */

    public boolean printImgES2(Bitmap bmp, int xOffset, int yOffset)
    {

        int nWidth = bmp.getWidth();
        int nHeight = bmp.getHeight();
        int nBitmapWidth = nWidth;
        int nBitmapHeight = nHeight;



        // Three bytes per column: the 24 rows of a band are split into three 8-row groups, top
        // group first.
        byte[] data = new byte[3 * nBitmapWidth];
        // The width travels as a low byte then a high byte; a 576-pixel bitmap gives 0x40 and
        // 0x02.
        byte[] cmdCursor = { 0x1B, 0x2A, 0x27,
                (byte) (nBitmapWidth & 0xFF), (byte) ((nBitmapWidth >> 8) & 0xFF) };
        byte[] cmdSend = { 0x1B, 0x4A, 24 };
        // xOffset is split into low and high bytes the same way as the width.
        byte[] cmdCursor2 = { 0x1B, 0x24, (byte) (xOffset & 0xFF), (byte) ((xOffset >> 8) & 0xFF) };
        // Height is rounded up to whole bands. Example: height 50 gives len 72 and bands at 0, 24
        // and 48; rows 50 to 71 fall outside the bitmap and calculateChar turns them into 0 bits.
        int len = nBitmapHeight + 24 - (nBitmapHeight % 24);
        for (int i = 0; i < len; i += 24)
        {
            // k restarts at 0, so each band overwrites data from its first byte.
            int k = 0;

            // send one Bitmap-line 24Pins
            try
            {
                for (int j = 0; j < nBitmapWidth; j++)
                {

                    for (int m = 0; m < 3; m++)
                    {
                        // nByte is the top row of the 8-row group: for the band at 24, m = 2 reads
                        // rows 40 to 47.
                        int nByte = i + m * 8;
                        data[k++] = calculateChar(bmp, j, nByte);
                    }

                }

                // Each band sends the offset, the header carrying the width, the 3 x width data
                // bytes and then the advance command, in that order.
                outStream.write(cmdCursor2);
                outStream.write(cmdCursor);
                outStream.write(data);
                outStream.write(cmdSend);


            }
            catch (Exception ex)
            {
                // A write failure shows its message and stops sending further bands.
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        Toast.makeText(MainPrint.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
                break;
            }
        }

        return true;
    }

    /**
     * Packs 8 vertical pixels of column x, from row nByte downward, into one byte; rows past the
     * bitmap count as white.
     */
    protected byte calculateChar(Bitmap bmp, int x, int nByte)
    {
        byte byteTmp;
        byte result = 0;

        int nHeight = bmp.getHeight();

        // the topmost of the 8 pixels becomes the highest bit
        for (int i = 7; i >= 0; i--)
        {
            // i runs from 7 down to 0, so y runs from nByte up to nByte + 7.
            int y = nByte + 7 - i;
            byteTmp = 0;
            if (y >= nHeight)
            {
                byteTmp = 0;
            }
            else
            {
                byteTmp = isPrintPoint(bmp.getPixel(x, y));
            }
            if (byteTmp == 1)
            {
                result |= 1;
            }
            // Shifting after every bit but the last moves the first pixel to bit 7. Example: only
            // the top pixel dark gives 0x80; only the bottom one dark gives 0x01.
            if (i > 0)
            {
                result <<= 1;
            }
        }
        return result;
    }

    protected byte isPrintPoint(int rgb) {
        // Weighted luminance from the RGB channels, with alpha masked off. Example: pure red gives
        // 76, below 200, so it prints; white gives 255 and stays blank.
        int grey = (int) (((rgb & 0x00ff0000) >> 16) * 0.3
                + ((rgb & 0x0000ff00) >> 8) * 0.59
                + (rgb & 0x000000ff) * 0.11);

        if (grey < mGray) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * This method closes the OutputStream and the Bluetooth socket.
     */
    public void close(){
        Log.i(TAG, "Bluetooth closing... ");
        try{

            // Closes the stream first, then the socket; an IOException from either ends the method
            // without logging.
            if(outStream != null)
                outStream.close();
            if(m_bluetoothSocket != null)
                m_bluetoothSocket.close();
            Log.i(TAG, "BT closed");
        }catch(IOException e){}
    }

    public void closeStream() {
        try {
            // Closes only the output stream and logs any IOException; the socket is left alone.
            if (outStream != null)
                outStream.close();
            Log.i(TAG, "Stream closed");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * This method offers the configured selectable file extensions.
     */
    private void selFileType(){
        // The order here must match the which-to-extension mapping in the choice listener below.
        String[] values = { ".bmp", ".png", ".jpg",".pdf", ".txt"};
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Select File Extension To Watch");
        // Defaults to 0, so an extension not in the list preselects .bmp.
        int index = 0;
        for (int i = 0; i < values.length; i++) {
            if(values[i].equals(m_configuration.getFileExtension())) {
                index = i;
                break;
            }
        }
        // filEx is preset to the highlighted item, so pressing OK without touching the list saves
        // the current value.
        filEx = values[index];
        builderSingle.setSingleChoiceItems(values, index,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) filEx = ".bmp";
                        else if (which == 1) filEx = ".png";
                        else if (which == 2) filEx = ".jpg";
                        else if (which == 3) filEx = ".pdf";
                        else if (which == 4) filEx = ".txt";
                    }
                });
        // Only OK writes to the configuration; closing the dialog any other way keeps the old
        // extension.
        builderSingle.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                m_configuration.setFileExtension(filEx);
                m_configuration.save();
                updateComponents();
            }
        });
        builderSingle.show();


    }


    /**
     * Wraps Context.startService; the call inside resolves to the Intent overload because this
     * method takes no arguments.
     */
    private void startService(){
        Intent intent = new Intent(com.valrofen.az.Printek.MainPrint.this, PrintekPrintService.class);
        startService(intent);
    }

    private void stopService(){
        Intent intent = new Intent(com.valrofen.az.Printek.MainPrint.this, PrintekPrintService.class);
        stopService(intent);
    }


    /* Loads the visible sub folders of the current path into the list adapter.
     */
    private void loadFileList() {
        try {
            // mkdirs creates the browsed folder if it is missing; only a SecurityException is
            // caught here.
            path.mkdirs();
        } catch (SecurityException e) {
            Log.e(TAG, "unable to write on the sd card ");
        }

        // Checks whether path exists
        if (path.exists()) {
            // Only visible directories pass the filter, so the browser lists folders rather than
            // plain files.
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String filename) {

                    // Filters based on whether the file is a directory and not hidden
                    File sel = new File(dir, filename);
                    return sel.isDirectory() &&  !sel.isHidden();

                }
            };


            String[] fList = path.list(filter);
            // list returns null on an I/O error or when path is not a directory; fileList and
            // adapter then keep their previous values.
            if(fList == null) {
                return;
            }

            // Each entry starts with the documents icon and gets the folder icon when it is a
            // directory.
            this.fileList = new Item[fList.length];
            for (int i = 0; i < fList.length; i++) {
                // Create the list entry
                this.fileList[i] = new Item(fList[i], R.drawable.documents_icon);

                // Set drawables
                if (new File(path, fList[i]).isDirectory())
                {
                    this.fileList[i].icon = R.drawable.folder;
                    Log.d("DIRECTORY", this.fileList[i].file);
                }

                else {
                    Log.d("FILE", this.fileList[i].file);
                }
            }

            // Below the first level, an Up entry is prepended at index 0, shifting the real
            // folders by one. Example: [A, B] becomes [Up, A, B].
            if(!firstLvl)
            {
                Item temp[] = new Item[fileList.length + 1];
                for(int i=0; i < fileList.length; i++)
                {
                    temp[i + 1] = fileList[i];
                }
                temp[0] = new Item("Up", R.drawable.up_icon);
                fileList = temp;
            }
        } else {
            Log.e(TAG, "path does not exist");
        }

        // The adapter is rebuilt on every load and wraps the current fileList array; getView reads
        // icons from the same field, so both must stay in step.
        adapter = new ArrayAdapter<Item>(this,
                android.R.layout.select_dialog_item,android.R.id.text1,fileList){
            public View getView(int position, View convertView, ViewGroup parent) {
                // creates view
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view
                        .findViewById(android.R.id.text1);
                // put the image on the text view
                textView.setCompoundDrawablesWithIntrinsicBounds(fileList[position].icon, 0, 0, 0);

                // Converts 5 dp to pixels with rounding: density 2.0 gives 10, and density 1.5
                // gives 8.
                textView.setCompoundDrawablePadding(
                        (int) (5 * getResources().getDisplayMetrics().density + 0.5f));

                return view;
            }
        };

    }

    /**
     * Adapter for the folder dialog; each loadFileList call replaces it, and onCreateDialog reads
     * it.
     */
    ListAdapter adapter ;
    /* Creates the folder chooser dialog.
     * (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Without a loaded list, an empty dialog is returned so that showDialog still has
        // something to display.
        if(fileList == null) {
            Log.e(TAG, "No files loaded");
            dialog = builder.create();
            return dialog;
        }

        switch(id) {



            case DIALOG_LOAD_FILE:
                builder.setTitle("Choose your Directory");



                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes fileList, and that list includes the Up entry at index 0
                        // below the first level.
                        chosenFile = fileList[which].file;

                        // sel is resolved against the current path before path changes.
                        sel = new File(path + "/" + chosenFile);

                        // if directory click, expand the directory ( set the chosen file as path)
                        if (sel.isDirectory()) {
                            // Entering a folder pushes its name, moves path into it, reloads and
                            // recreates the dialog; removeDialog is needed because showDialog
                            // otherwise reuses the cached dialog with the old adapter. A real
                            // folder named Up exists on disk and so is entered here, not treated
                            // as the Up entry.
                            firstLvl = false;
                            enteredFolders.add(chosenFile);
                            fileList = null;
                            path = new File(""+sel);
                            Log.i(TAG,"PATH "+path);
                            loadFileList();

                            removeDialog(DIALOG_LOAD_FILE);
                            showDialog(DIALOG_LOAD_FILE);
                            Log.d(TAG, path.getAbsolutePath());

                        }

                        // else user selects the "up" folder
                        else if (chosenFile.equalsIgnoreCase("up") && !sel.exists()) {
                            // enteredFolders is a stack of the folder names entered. For example, path
                            // /storage/emulated/0/Docs/Inv with enteredFolders [Docs, Inv] becomes
                            // "/storage/emulated/0/Docs/" after Up.
                            String currentFolderName = enteredFolders.remove(enteredFolders.size()-1);
                            // lastIndexOf finds the last occurrence of the entered name, so the
                            // cut removes that name and everything after it.
                            path = new File(path.toString().substring(0, path.toString().lastIndexOf(currentFolderName)));
                            fileList = null;
                            // Back at the starting folder, the Up entry disappears on the next
                            // load.
                            if (enteredFolders.isEmpty()) {
                                firstLvl = true;
                            }
                            loadFileList();
                            removeDialog(DIALOG_LOAD_FILE);
                            showDialog(DIALOG_LOAD_FILE);
                            Log.d(TAG, path.getAbsolutePath());
                        } else
                 // check the extension of the chosen file
                {

                    // The extension is the text after the last dot; a name without a dot yields
                    // the whole name.
                    String[] extensions = sel.getName().split("\\.");
                    String extension = extensions[extensions.length - 1];
                    if (extension.contains("pdf") || extension.contains("PDF"))             // a PDF document
                    {
                    } else if (extension.contains("jpg") || extension.contains("JPG")|| extension.contains("png") || extension.contains("PNG")|| extension.contains("bmp"))             // a JPG, PNG or BMP image
                    {
                        // nothing to do for images
                    } else {

                        // Any other extension gets a warning dialog; PDFs and images pass without
                        // action here.
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(MainPrint.this);
                        builder1.setTitle("Caution!");
                        builder1.setIcon(R.drawable.ic_dialog_alert);
                        builder1.setMessage("Sorry this file type is not supported");

                        builder1.show();

                    }
                }
                }

                });

                // OK stores the folder currently shown, not a clicked entry; navigation only
                // changes path.
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Log.d(TAG,"onClick: absolute path "+ path.getAbsolutePath());
                        m_configuration.setDocumentFolder(path.getAbsolutePath());
                        m_configuration.save();
                        updateComponents();


                    }
                });
        // Cancel leaves the configuration untouched; path keeps the browsed folder for the next
        // opening.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                break;


        }
        // show() both creates and displays the dialog; showDialog caches the returned dialog under
        // its id.
        dialog = builder.show();
        return dialog;
    }

    // list entry: file name and icon
    private class Item {

        public String file;
        /**
         * Drawable resource id that the adapter's getView places to the left of the name.
         */
        public int icon;

        public Item(String file, Integer icon) {
            this.file = file;
            this.icon = icon;
        }

        /**
         * ArrayAdapter shows this text in android.R.id.text1, so the row label is the folder name.
         */
        public String toString() {
            return file;
        }
    }



    /**
     * The printPDFDocumentBackUp method opens the pdf document with PlugPDF.
     *
     * @param file String - file name of the pdf document.
     * @return boolean - true: okay, false: error.
     *
     */
    private boolean printPDFDocumentBackUp(String file) {
        try {
            Log.d(TAG, "printPDFDocumentBackUp: $file"+file);
            // Opening either succeeds or throws; on success, true is returned without anything
            // being sent to the printer.
            PDFDocument doc = new PDFDocument(file, "");

            return true;
        } catch (Exception ex) {

            Log.e(TAG, "Fehler in printPDF-Dokument" + ex.toString());
            ex.printStackTrace();
        }
        return false;
    }


    /**
     * Turns a bitmap into a 1-bit image with ordered dithering, one bit per pixel, in a grid sized
     * by the configured paper width and height.
     */
    private byte[] getBytesFromBitmap(Bitmap bitMapOriginal) {
        int[] pixels;

        int pixelIndex = 0;

        int bWidth = bitMapOriginal.getWidth();
        int bHeight = bitMapOriginal.getHeight();
        int imageWidth = bWidth;
        int imageHeight = bHeight;
        pixels = new int[bitMapOriginal.getWidth() * bitMapOriginal.getHeight()];
        // Reads all pixels row by row, with a stride equal to the width.
        bitMapOriginal.getPixels(pixels, 0, imageWidth, 0, 0, bWidth, bHeight);

        if (bitMapOriginal.getWidth() % 8 != 0) imageWidth = bWidth / 8;
        if (bitMapOriginal.getHeight() % 24 != 0) imageHeight = bHeight / 24;

        for (int y = 0; y < (bHeight); y++) {
            for (int x = 0; x < (bWidth); x++) {

                // Row-major index: x = 3, y = 2 in a 10-pixel-wide bitmap gives 23.
                pixelIndex = (y * bWidth) + x;

                int grey = pixels[pixelIndex];

                // Channels are split from the packed ARGB int and then weighted 0.30, 0.59 and
                // 0.11 into a brightness from 0 to 255.
                int red = ((grey & 0x00FF0000) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = ((grey & 0x000000FF));

                //Calculate weighted brightness
                int brightness = (int) ((blue * 0.11) + (red * 0.30) + (green * 0.59));
                //Is between 0 - 255 value for source

                pixels[pixelIndex] = transformBrithtness(brightness);
            }
        }

        // Bit-grid rows come from the paper height and row length from the paper width, so pixel
        // (x, y) lands at paperWidth * y + x whatever the bitmap width.
        int line = m_configuration.getPaperHeight();
        int bits = m_configuration.getPaperWidth();

        BitArray bitArray = new BitArray(line * bits);

        int[][] matrix = {{0, 32, 8, 40, 2, 34, 10, 42}, /* 8x8 Bayer ordered dithering  */
                {48, 16, 56, 24, 50, 18, 58, 26},        /* pattern.  Each input pixel   */
                {12, 44, 4, 36, 14, 46, 6, 38},          /* is scaled to the 0..63 range */
                {60, 28, 52, 20, 62, 30, 54, 22},        /* before looking in this table */
                {3, 35, 11, 43, 1, 33, 9, 41},           /* to determine the action.     */
                {51, 19, 59, 27, 49, 17, 57, 25},
                {15, 47, 7, 39, 13, 45, 5, 37},
                {63, 31, 55, 23, 61, 29, 53, 21}

        };

        for (int y = 0; y < (bHeight); y++) {
            for (int x = 0; x < (bWidth); x++) {
                // The bit is set when the value scaled to 0 to 63 is below the matrix entry at [x
                // % 8][y % 8]. Example: brightness 100 scales to 25; at (0, 0) the entry is 0, so
                // no dot; at (1, 0) it is 48, so a dot.
                bitArray.set((bits * y) + x, (pixels[y * bWidth + x] >> 2) < matrix[x % 8][y % 8]);
            }
        }
        return bitArray.toByteArray();
    }


    private boolean isConnected() {
        // Both checks are needed: the field is null before the first connect, and a socket can
        // exist without being connected.
        return m_bluetoothSocket != null && m_bluetoothSocket.isConnected();
    }

    /**
     * This method connects the Android device with a Bluetooth thermal printer.
     * @return false if no socket could be created, else true
     */
    public boolean connect() {
        boolean result = false;
        String macAddr = m_configuration.getPrinterMACAddress();
        // getRemoteDevice accepts only upper-case addresses, so the stored address is normalised
        // first.
        macAddr = macAddr.toUpperCase();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter != null && adapter.isEnabled()) {
            Log.i(TAG, "Bluetooth adapter found and enabled on phone. ");
            // before connection, make sure to cancel device discovery
            if (adapter.isDiscovering())
                adapter.cancelDiscovery();

            // now we start to connect
            Log.i(TAG, "Bluetooth connecting to " + macAddr + "...");
            BluetoothDevice device = null;

            try {
                 // An invalid address throws IllegalArgumentException, which is caught below, so
                 // device is non-null after this block.
                 device = adapter.getRemoteDevice(macAddr);
                result = true;
            } catch (IllegalArgumentException e) // invalid MAC address
            {
                Log.e(TAG, "Failed to get remote device with MAC address.Wrong format? " +
                        "MAC address must be upper case. ", e);
                return false;
            }

            device.getUuids();
            Log.i(TAG, "Creating RFCOMM socket...");
            try
            {
                // Three sockets are created in turn, and each assignment replaces the previous
                // one, so the socket used afterwards comes from createRfcommSocketToServiceRecord.
                // The middle call reaches a method taking channel 1 through reflection, which is
                // why reflection exceptions are caught.
                m_bluetoothSocket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
                m_bluetoothSocket = (BluetoothSocket) device.getClass().getMethod("createInsecureRfcommSocket", int.class).invoke(device,1);
                m_bluetoothSocket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
                Log.i(TAG, "RFCOMM socket created.");
            } catch (NoSuchMethodException e) {
                Log.i(TAG, "Could not invoke createRfcommSocket.");
                e.printStackTrace();
                return false;
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "Bad argument with createRfcommSocket.");
                e.printStackTrace();
                return false;
            } catch (IllegalAccessException e) {
                Log.i(TAG, "Illegal access with createRfcommSocket.");
                e.printStackTrace();
                return false;
            } catch (InvocationTargetException e) {
                Log.i(TAG, "Invocation target exception: createRfcommSocket.");
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                Log.i(TAG, "Error getting socket");
                e.printStackTrace();
                return false;
            }


            Log.i(TAG, "Got socket for device " + m_bluetoothSocket.getRemoteDevice());
            // Connect the device through the socket. This will block
            // until it succeeds or throws an exception
            Log.i(TAG, "Connecting socket...");
            try {
                // On a failed connect the socket is closed and the streams are not reassigned.
                m_bluetoothSocket.connect(); // this will block until connected or failed
                Log.i(TAG, "Socket connected.");
                try {
                    // The streams exist only after a successful connect, and the print routines
                    // depend on outStream being set here.
                    this.outStream = m_bluetoothSocket.getOutputStream();
                    this.inStream = m_bluetoothSocket.getInputStream(); // receive status
                }
                catch(IOException e) {
                    Log.e(TAG, "Fehler beim Erzeugen vom OutputStream");
                }
            } catch (IOException connectException) {
                try {
                    Log.e(TAG, "Failed to connect socket. ", connectException);
                    m_bluetoothSocket.close();
                    Log.e(TAG, "Socket closed because of an error. ", connectException);
                } catch (IOException closeException) {
                    Log.e(TAG, "Also failed to close socket. ", closeException);
                    return false;
                }
            }
            result = true;
        } else {
            Log.e(TAG, "Bluetooth adapter NOT FOUND or NOT ENABLED!");
        }

        return result;
    }


    /**
     * Writes buffer in 1024-byte chunks with a flush after each. Example: 2500 bytes go out as
     * 1024, 1024 and 452. A failed write is logged and the next chunk is still sent; an empty
     * buffer sends nothing.
     */
    public void sendByteBuffer(byte[] buffer)
    {
        int count;
        int offset=0;
        int chunk=0;
        int pfs; // packetsize
        int bs=buffer.length;
        Log.i(TAG, "Byte-Gr\ufffd\ufffde: "+bs);
        while (bs !=offset){
            pfs=1024;
            count = pfs*chunk;
            // The last chunk is cut down to the bytes left.
            if(bs-count-pfs<0) pfs=bs-count;
            try {
                outStream.write(buffer, count, pfs);
                outStream.flush();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            offset += pfs;
            chunk++;
        }

    }




    /**
     * This method converts a bit image to an ESC/P command sequence and sends it to the printer.
     *
     * @param bitImg     bit image in bytes
     * @param imageWidth the width of the image in bytes
     *
     * @return any success or failure
     */
    public boolean bitmapToESC2(byte[] bitImg, int imageWidth) {

        // Builds the whole command stream in a byte list, then sends it in chunks.
        List<Byte> binary = new ArrayList<>();
        List<Byte> row = new ArrayList<>();
        binary.clear();


        {   //Header
            // Byte.parseByte with radix 16 accepts only 00 to 7F; a higher hex value here would
            // throw NumberFormatException.
            binary.add(Byte.parseByte("1B", 16));
            binary.add(Byte.parseByte("78", 16));
            binary.add(Byte.parseByte("00", 16));

            binary.add(Byte.parseByte("1B", 16));
            binary.add(Byte.parseByte("32", 16));

            binary.add(Byte.parseByte("1B", 16));     //set page length
            binary.add(Byte.parseByte("43", 16));
            binary.add(Byte.parseByte("18", 16));

            binary.add(Byte.parseByte("0D", 16));
            binary.add(Byte.parseByte("0D", 16));
            binary.add(Byte.parseByte("0A", 16));


            binary.add(Byte.parseByte("1B", 16));
            binary.add(Byte.parseByte("2B", 16));
            binary.add(Byte.parseByte("30", 16));

            binary.add(Byte.parseByte("1B", 16));
            binary.add(Byte.parseByte("28", 16));
            binary.add(Byte.parseByte("47", 16));
            binary.add(Byte.parseByte("01", 16));
            binary.add(Byte.parseByte("00", 16));
            binary.add(Byte.parseByte("01", 16));
        }


        // Width in dots comes from the width in bytes and is split into high and low bytes.
        // Example: 72 bytes give 576 dots, high 2 and low 64.
        int widthDots = imageWidth * 8;
        int widthHigh = widthDots / 256;
        // maxBlockLength then equals imageWidth * 24, the byte count of one 24-line band: 1728 for
        // 72 bytes.
        int widthLow = widthDots % 256;
        //Limit size for Block: bytes of 24 dot lines
        int maxBlockLength = (widthHigh * 256 + widthLow + 7) / 8 * 24;

        //Buffer for Block header, will be reused
        List<Byte> blockHeader = new ArrayList<Byte>();

        // This header is written before each non-white band; its last two bytes carry the width
        // computed above.
        blockHeader.add(Byte.parseByte("1B", 16));
        blockHeader.add(Byte.parseByte("2E", 16));
        blockHeader.add(Byte.parseByte("01", 16));
        blockHeader.add(Byte.parseByte("14", 16));
        blockHeader.add(Byte.parseByte("14", 16));
        blockHeader.add(Byte.parseByte("18", 16));  // 24 dot lines
        blockHeader.add((byte) widthLow);
        blockHeader.add((byte) widthHigh);

        boolean success = true;
        int blockCounter = 0;
        // true while the current block holds only white (0) bytes
        boolean blockIsWhite = true;

        for (int s = 0; s < bitImg.length; s++)
        {
            // s and blockCounter reach a multiple of maxBlockLength together, so row is cleared
            // exactly at the start of each band.
            if(s%maxBlockLength==0)
            {
                row.clear();
            }
            //If not white (0)
            if(bitImg[s] != 0)
                blockIsWhite = false;
            row.add(bitImg[s]);
            blockCounter++;
            // A band is emitted each time blockCounter completes maxBlockLength bytes. Example:
            // 2000 input bytes with 1728-byte bands emit one band.
            if((blockCounter)%maxBlockLength==0)
            {
                if(!blockIsWhite)
                {
                    // Non-white bands are run-length encoded and ended with CR LF.
                    binary.addAll(blockHeader);
                    binary.addAll(RunLengthEncoding.encode(row));
                    binary.add(Byte.parseByte("0D", 16));
                    binary.add(Byte.parseByte("0A", 16));
                }
                else
                {
                    // All-white bands get this fixed 7-byte sequence instead of image data.
                    binary.add(Byte.parseByte("1B", 16));
                    binary.add(Byte.parseByte("28", 16));
                    binary.add(Byte.parseByte("76", 16));
                    binary.add(Byte.parseByte("02", 16));
                    binary.add(Byte.parseByte("00", 16));
                    binary.add(Byte.parseByte("30", 16));
                    binary.add(Byte.parseByte("00", 16));
                }
                // Reset for the next band.
                blockIsWhite = true;
                blockCounter = 0;
            }
        }
        binary.add(Byte.parseByte("0D", 16));
        binary.add(Byte.parseByte("0C", 16));

        binary.add(Byte.parseByte("1B", 16));  //initialize printer
        binary.add(Byte.parseByte("40", 16));


        byte[] buffer = new byte[binary.size()];
        // Unboxes the list into the array that is written.
        for (int i = 0; i < binary.size(); i++) buffer[i] = binary.get(i);

        Log.i(TAG, "RAW-Bytes: "+ bitImg.length);
        Log.i(TAG, "Printer-Bytes: "+ buffer.length);


        int count;
        int offset=0;
        int chunk=0;
        int pfs;
        int bs=binary.size();
        // Sends in 4096-byte chunks with a 100 ms pause after each. Example: 10000 bytes go out as
        // 4096, 4096 and 1808.
        while (bs !=offset){
            pfs = 4096;
            count = pfs*chunk;
            if(bs-count-pfs<0) pfs=bs-count;
            try {
                outStream.write(buffer, count, pfs);
                outStream.flush();
                // Any status bytes the printer has sent are read, up to 1024 at a time, and
                // logged.
                if(inStream.available() > 0){
                    byte[] data = new byte[1024];
                    int bytes = this.inStream.read(data, 0, data.length);
                    Log.e(TAG, "HIERRRRRRRRRRRRRRRRRRR: " + data.toString());
                }
                Log.i(TAG, "Schreibe in den Puffer");
                try {
                    // An interrupt during the pause ends sending, and false is returned.
                    Thread.sleep(100);
                }catch (Exception e){
                    e.printStackTrace();
                    success = false;
                    break;
                }

            } catch (IOException e1) {
                // A write failure stops sending; the rest of the buffer is dropped and false is
                // returned.
                e1.printStackTrace();
                success = false;
                break;
            }
            offset += pfs;
            chunk++;

        }



        return success;
    }

    /**
     * This method transforms the brightness of a pixel.
     *
     * @param brightness integer - value of pixel brightness.
     * @return integer - transformed value of pixel brightness.
     */
    private int transformBrithtness(int brightness) {
        int value = 255;
        int threshold = 255;
        // Maps 0 to 0 and 255 to 255; between them the result stays within one of the input
        // because of int truncation.
        double a = 1.0 - (brightness / 255.0);
        value = value - (int) (a * threshold);
        return value;
    }



    /**
     * State of the service controls: starting or stopping while a request is pending, normal
     * otherwise; initComponents and checkService set it to normal.
     */
    enum ButtonAction{
        normal,
        starting,
        stopping,
    }





}
