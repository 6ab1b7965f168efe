package com.valrofen.az.Printek;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.valrofen.az.MainActivity;
import com.valrofen.az.R;
import com.valrofen.az.utils.BitArray;
import com.valrofen.az.utils.RunLengthEncoding;
import com.artifex.mupdf.MuPDFCore;
import com.epapyrus.plugpdf.core.PDFDocument;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class  PrintekPrintService extends Service {

    /**
     * Distinct IDs let each notification be shown and hidden on its own. Posting the same ID again
     * replaces the previous one.
     */
    private static final int NOTOFICATION_ID_SERVICE_RUNNING = 565656;
    private static final int NOTIFICATION_ID_NO_CONNECTION = 111;
    private static final int NOTIFICATION_ID_PRINT_IN_PROGRESS = 5424;
    private BluetoothSocket m_bluetoothSocket = null;
    protected boolean stop = false;
    private final IBinder mBinder = new LocalBinder();
    private NotificationManager m_NotificationManager;
    private Configuration m_configuration;
    private Thread m_workerThread;
    private CopyOnWriteArrayList<String> m_fileList;
    private PrintFileObserver m_printFileObserver;
    private String TAG = "Printek Print";
    private OutputStream outStream = null;
    private InputStream inStream = null;
    /**
     * Threshold for isPrintPoint on the 0..255 luminance scale. Lower values print fewer dots.
     */
    private int mGray = 200;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        m_configuration = Configuration.getInstance(this);
        // Configuration must be loaded before the document folder is read for the observer.
        m_configuration.load();
        //Erzeuge Dateiliste, in der Dateinamen abgespeichert, bzw. aufgefüllt werden
        m_fileList = new CopyOnWriteArrayList<>();
        //Lege Observer an, der das Dokumentverzeichnis überwacht und Dokumentnamen in Liste einträgt
        m_printFileObserver = new PrintFileObserver(m_configuration.getDocumentFolder(), this, m_fileList);
        m_NotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Verbindungsaufbau findet erst im Arbeitsthread statt

        //Erzeuge Intent und Notification, damit Service nicht gleich beendet wird
        String CHANNEL_ONE_ID = "CHANNEL_ONE_ID";
        String CHANNEL_ONE_NAME = CHANNEL_ONE_ID;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        Intent m_intent = new Intent(this, MainActivity.class);
        PendingIntent pm_intent = PendingIntent.getActivity(this, 0, m_intent, Intent.FLAG_ACTIVITY_NEW_TASK);

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ONE_ID)
                .setChannelId(CHANNEL_ONE_ID)
                .setTicker("Nature")
                .setSmallIcon(R.drawable.simplelogo)
                .setContentTitle("Dascom Service: Running")
                .setContentIntent(pm_intent)
                .setContentText("Tap to Stop or Reconfigure").build();
        startForeground(NOTOFICATION_ID_SERVICE_RUNNING, notification);

        m_workerThread = new Thread("PrintekPrintService") {
            public void run() {

                Log.i(TAG, "PrintekPrint Service Started! ");
                // Watching starts on the worker thread, not in onCreate, so files are only
                // collected once the service has been started.
                m_printFileObserver.startWatching();
                while (!stop) {
                    //Prüfe, ob Drucker noch online...
                    if (!isConnected()) {
                        Log.e(TAG, "Keine VERBINDUNG!");
                        //...falls Verbindungsverlust, erzeuge Notification...
                        showStatusNotification(NOTIFICATION_ID_NO_CONNECTION, "Dascom Printer Service: No Connection", "Check Printer");
                        //...und versuche Verbindung wieder herzustellen
                        connect();
                    } else { //Verbindung steht
                        //nehme Benachrichtigung für Verlust der Druckerverbindung wieder aus der Statusleiste
                        hideStatusNotification(NOTIFICATION_ID_NO_CONNECTION);
                        //Sind Dateien für den Druck vorhanden???
                        int anzahl = m_fileList.size();
                        // The head entry is only peeked. It is removed after a successful print,
                        // or when its file is gone; a failed file stays first and is retried on
                        // every pass ahead of later files.
                        if (anzahl > 0) {
                            //Lese ersten Eintrag (Dateiname) ohne, dass dieser aus der Liste gelöscht wird.
                            //Der Eintrag wird erst gelöscht, wenn die Datei erfolgreich gedruckt wurde oder fehlt
                            String fileName = m_configuration.getDocumentFolder() + "/" + m_fileList.get(0);
                            // String.replace removes every ".tmp" in the path, not only a trailing
                            // one.
                            fileName = fileName.replace(".tmp", "");
                            //-------- DRUCKEN-------------
                            if (!(new File(fileName)).exists()) {
                                // Datei fehlt (gelöscht oder umbenannt): nichts zu drucken
                                m_fileList.remove(0);
                            } else if (printFile(fileName)) {
                                // Erfolgreich gedruckt, lösche Eintrag aus der Liste
                                m_fileList.remove(0);
                                try {
                                    if (m_configuration.getDeleteFileAfterPrinting()) {
                                        Thread.sleep(2000);
                                        // Lösche Quelldatei, wenn dies aktiviert wurde
                                        File myFile = new File(fileName);
                                        Log.i(TAG, "Path to delete: " + fileName);
                                        boolean deleted = myFile.delete();
                                        Log.i(TAG, "File deleted: " + deleted);
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "Fehler beim L\ufffdschen der Quelldatei: " + e.toString());
                                    e.printStackTrace();
                                }
                            } else {
                                // Druck fehlgeschlagen: beende Kommunikation,
                                // die Verbindung wird im nächsten Durchlauf neu aufgebaut
                                try {
                                    Log.e(TAG, "SOCKET wird geschlossen!");
                                    // The socket is non-null here because isConnected() was true.
                                    // Nulling it makes the next pass reconnect.
                                    m_bluetoothSocket.close();
                                    Thread.sleep(1000);
                                    m_bluetoothSocket = null;
                                } catch (Exception e) {
                                    //Fange Fehler ab, wenn Socket nicht geschlossen werden kann
                                    Log.e(TAG, "Fehler beim Schlie\ufffden vom Socket!");
                                }
                            }
                        }
                    }
                    //...und warte einige Sekunden bis zum nächsten Druckdurchlauf
                    try {
                        // The 5 s pause also follows a successful print, so at most one file is
                        // printed per pass.
                        Thread.sleep(5000);
                    } catch (Exception e) {
                        Log.e(TAG, "Fehler bei Sleep");
                    }
                }
                m_NotificationManager.cancelAll();
                close();
                closeStream();
            }
        };
        m_workerThread.start();
    }

    @Override
    public void onDestroy() {
        // The worker checks this flag only at the top of its loop, after up to 5 s of sleep plus
        // any print in progress. It may still be running when onDestroy returns.
        this.stop = true;
        Log.i(TAG, "onDestroy Stopping Print Service");
        try {
            Thread.sleep(2000);
        } catch (Exception e) {
        }
    }

    /*
This method shows a notification in the status bar. RequestCode is a unique identifier for the notification
You can use this value later to hide it with the method hideStatusNotification
 */
    public void showStatusNotification(int requestCode, String notificationTitle, String notificationText) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_dialog_alert)
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationText);

        m_NotificationManager.notify(requestCode, mBuilder.build());
    }

    /*
 This method will hide a notification from the status bar.
 Pass in the requestCode that you used to create it with showStatusNotification to hide the correct one
  */
    public void hideStatusNotification(int requestCode) {
        m_NotificationManager.cancel(requestCode);
    }

    private boolean isMyServiceRunning() {
        return isMyServiceRunning(this);
    }

    /**
     * Matches by class name among the running services. On newer Android versions the list holds
     * only this app's own services, which is enough for this check.
     */
    public static boolean isMyServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (PrintekPrintService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private boolean printImageDocument(String file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap image = BitmapFactory.decodeFile(file, options);
        if (image == null) // not (yet) a readable image
            return false;

        //Skaliere Bild herunter
        float widthPrint = (float) image.getWidth();
        float heightPrint = (float) image.getHeight();
        // The larger ratio is used so that both sides fit the paper; an image smaller than the
        // paper is enlarged. A 1600x2000 image on 800x1200 paper has ratios 2.0 and 1.67, so it
        // becomes 800x1000.
        float scaleWidth = widthPrint / (float) m_configuration.getPaperWidth();
        float scaleHeight = heightPrint / (float) m_configuration.getPaperHeight();

        float scaleFactor = scaleWidth;
        if (!(scaleWidth > scaleHeight))
            scaleFactor = scaleHeight;

        //Erzeuge das gescalte Bild
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(image, (int) (widthPrint / scaleFactor), (int) (heightPrint / scaleFactor), true);
        Log.i("Printek Print", "PageWidth " + image.getWidth() + " PageHeight: " + image.getHeight());
        //Erzeuge ESC/2 Bilddaten und gebe sie an Drucker weiter
        return bitmapToESC2(getBytesFromBitmap(scaledBitmap), m_configuration.getPaperWidth() / 8);
    }

    private boolean printPDFDocumentBackUp(String file) {
        try {
            Log.d(TAG, "printPDFDocumentBackUp: $file" + file);
            PDFDocument doc = new PDFDocument(file, "");
            boolean rotated = false;
            for (int i = 0; i < doc.getPageCount(); i++) {
                Bitmap bitmap = null;
                // A landscape page is rotated only when auto-rotate is on and the page is wider
                // than high.
                rotated = m_configuration.getAutoRotate() && doc.getPageSize(i).x > doc.getPageSize(i).y;
                if (rotated) {

                    // Landscape pages are fitted with their height against the paper width and
                    // their width against the paper height, then turned by 90°. Page 842x595 on
                    // 800x1200 paper gives factors 1.859 and 1.754. The larger one wins, producing
                    // 1132x800, which becomes 800x1132 after rotation.
                    float widthPrint = doc.getPageSize(i).x * 2.5f;
                    float heightPrint = doc.getPageSize(i).y * 2.5f;

                    float scaleHeight = heightPrint / (float) m_configuration.getPaperWidth();
                    float scaleWidth = widthPrint / (float) m_configuration.getPaperHeight();

                    float scaleFactor = scaleHeight;
                    if (!(scaleHeight > scaleWidth))
                        scaleFactor = scaleWidth;
                    int width = (int) (widthPrint / scaleFactor);
                    int height = (int) (heightPrint / scaleFactor);
                    //Erzeuge Bitmap, auf die gerendert werden soll
                    Log.d("----------bitmap 1", width + "/" + height);

                    Bitmap bitmapRoh = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    doc.drawPage(i, bitmapRoh, width, height, 0, 0, width, height);
                    Matrix matrix = new Matrix(); //Erzeuge ein Matrix-Objekt und setzte Orientierung auf 90 Grad
                    matrix.postRotate(90);
                    bitmap = Bitmap.createBitmap(bitmapRoh, 0, 0, width, height, matrix, false);

                } else {

                    // The 2.5 factor cancels in the division, so the size depends only on the
                    // page's aspect ratio and the paper size. Page 595x842 on 800x1200 paper gives
                    // factors 1.859 and 1.754, and so 800x1132.
                    float widthPrint = doc.getPageSize(i).x * 2.5f;
                    float heightPrint = doc.getPageSize(i).y * 2.5f;
                    Log.d("----------bitmap 2-1", doc.getPageSize(i).x + "/" + doc.getPageSize(i).y);

                    float scaleWidth = widthPrint / (float) m_configuration.getPaperWidth();
                    float scaleHeight = heightPrint / (float) m_configuration.getPaperHeight();

                    float scaleFactor = scaleWidth;
                    if (!(scaleWidth > scaleHeight))
                        scaleFactor = scaleHeight;
                    int width = (int) (widthPrint / scaleFactor);
                    int height = (int) (heightPrint / scaleFactor);
                    Log.d("----------bitmap 2", width + "/" + height);
                    //Skaliere je nach Parameter das PDF-Bild und erzeuge direkt eine ensprechend verkleinerte Bitmap
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    doc.drawPage(i, bitmap, width, height, 0, 0, width, height);
                }
                Log.d("----------bitmap 3xy ", bitmap.getWidth() + "/" + bitmap.getHeight());
                //Wandele Bitmap in ein Byte-Array im ESC/2-Mode und sende es an den Drucker
                boolean result = bitmapToESC2(getBytesFromBitmap(bitmap), m_configuration.getPaperWidth() / 8);
                // Stops at the first failed page; pages already sent are not recalled.
                if (!result) {
                    Log.e("Printek Print", "Fehler in printPDFDocument:bitmapToESC2");
                    System.gc();
                    return false;
                }
            }
            System.gc();
            return true;
        } catch (Exception e) {
            Log.e("Printek Print", "Fehler in printPDF-Dokument" + e.toString());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Prints a bitmap in bands of 24 dots.
     *
     * @param bm         bitmap to be printed
     * @param leftMargin horizontal start position of each band
     * @param topMargin  not used
     * @return always true; a write error ends the output early
     */
    public boolean printImgES2(Bitmap bm, int leftMargin, int topMargin) {
        // imgTmp holds three bytes (24 dots) per column, so a width of 600 needs 1800 bytes. The
        // width goes into the graphics command low byte first: 600 is sent as 0x58, 0x02.
        int mHeight = bm.getHeight(); //Highest Y-Coordinate in Bitmap
        int mWidth = bm.getWidth();     //Highest X-Coordinate in Bitmap

        //Three bytes (24 dots) per column of a band
        byte[] imgTmp = new byte[mWidth * 3];

        // Set graphics mode. Next 2 bytes are the width
        byte[] IMG_MODE = {0x1B, '*', 39, (byte) (mWidth & 0x00ff), (byte) ((mWidth >> 8) & 0x00ff)};
        // Feed paper by 24 dots
        byte[] IMG_MODE2 = {0x1B, 'J', 24};
        // Set horizontal start position
        byte[] IMG_MODE3 = {0x1B, '$', (byte) (leftMargin & 0x00ff), (byte) ((leftMargin >> 8) & 0x00ff)};

        // Rounds the height down to whole 24-dot bands and then adds one more band. A height of 50
        // gives 48 + 24 = 72 (three bands), and an exact 48 also gives 72, so one extra band is
        // always sent.
        int paddedMHeight = ((mHeight / 24) * 24) + 24;

        for (int y = 0; y < paddedMHeight; y += 24) {
            int index = 0;

            try {

                for (int x = 0; x < mWidth; ++x)
                {
                    for (int k = 0; k < 3; ++k)
                    {
                        imgTmp[index++] = calculateChar(bm, x, y + k * 8);
                    }
                }
                // Per band the order is: start position, graphics mode with width, column data,
                // then a 24-dot feed. An IOException stops at the current band, but the method
                // still returns true.
                outStream.write(IMG_MODE3);
                outStream.write(IMG_MODE);
                outStream.write(imgTmp);
                outStream.write(IMG_MODE2);
            } catch (IOException e) {
                break;
            }
        }
        return true;
    }

    // Appand a byte to a byte array
    public static byte[] appandByte(byte[] array, byte element) {
        // Copies the whole array on every call, so appending n bytes one by one costs O(n²).
        int pos = array.length;
        byte[] newArray = new byte[pos + 1];
        System.arraycopy(array, 0, newArray, 0, pos); //Copies the array from the given source array.
        newArray[pos] = element;
        return newArray;
    }

    // Packs 8 vertical pixels starting at (x, y) into one byte, top pixel in the highest bit
    protected byte calculateChar(Bitmap mBitmap, int x, int y) {
        byte printChar;

        byte printCharTemp;
        int temp;
        int imageHeight = mBitmap.getHeight();
        printCharTemp = 0;
        temp = 7;
        do {
            if (temp < 0) {
                printChar = printCharTemp;
                break;
            }
            // Rows at or below the bitmap height contribute 0 bits, so the last band is padded
            // with white. x is not checked, so it must stay below the bitmap width. Example: only
            // the first and eighth pixel dark gives 0b10000001 = 0x81.
            printCharTemp |= (y >= imageHeight ? (byte) 0 : this.isPrintPoint(mBitmap.getPixel(x, y))) << temp;
            --temp;
            ++y;
        } while (true);
        return printChar;
    }


    private boolean printPDFDocument(String file) {
        try {
            file = file.replace(".tmp", "");
            // Open the PDF

            MuPDFCore core = new MuPDFCore(file);
            int myTotal = core.getTotalPages();

            for (int i = 0; i < myTotal; i++) {
                core.gotoPage(i);
                float widthPrint = core.pageWidth * 2.5f;
                float heightPrint = core.pageHeight * 2.5f;

                float scaleWidth = widthPrint / (float) m_configuration.getPaperWidth();
                float scaleHeight = heightPrint / (float) m_configuration.getPaperHeight();

                float scaleFactor = scaleWidth;
                if (!(scaleWidth > scaleHeight))
                    scaleFactor = scaleHeight;
                int width = (int) (widthPrint / scaleFactor);
                int height = (int) (heightPrint / scaleFactor);

                core.getPageBitmap(width, height);
                boolean result = printImgES2(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), 0, 0);
                if (!result) {
                    Log.e("Printek Print", "Fehler in printPDFDocument:bitmapToESC2");
                    System.gc();
                    return false;
                }
                // Seitenvorschub
                outStream.write(new byte[]{(byte) 0x0C});
                outStream.flush();
            }
            System.gc();
            return true;
        } catch (Exception e) {
            Log.e("Printek Print", "Fehler in printPDF-Dokument" + e.toString());
            e.printStackTrace();
        }
        return false;

    }


    private boolean printTextDocument(String file) {
        if(!m_configuration.getRawMode()) //Sollen binäre Daten ohne Umwandlung verschickt werden (RAW) oder Textdatei in Byte-Array umgewandelt werden???
        {
            List<Byte> list = new ArrayList<Byte>();
            list.clear();
            //Setze Drucker in ESC/P Mode
            list.add(Byte.valueOf(Byte.parseByte("1B", 16)));//Default reset: 40
            list.add(Byte.valueOf(Byte.parseByte("40", 16)));//Default reset: 40

            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                String line;

                while ((line = reader.readLine()) != null) {
                    for (int i = 0; i < line.length(); i++) {
                        // The cast keeps only the low 8 bits of each char, so characters above
                        // 0xFF are truncated. FileReader decodes with the platform default
                        // charset.
                        list.add(Byte.valueOf((byte) line.charAt(i)));

                    }
                    // Every line ends with CR LF, and the whole text with CR and form feed.
                    list.add(Byte.valueOf(Byte.parseByte("0D", 16)));//0D
                    list.add(Byte.valueOf(Byte.parseByte("0A", 16)));//0A
                }
                list.add(Byte.valueOf(Byte.parseByte("0D", 16)));//0D
                list.add(Byte.valueOf(Byte.parseByte("0C", 16)));//0C
                reader.close();

                byte b[] = new byte[list.size()];
                for (int i = 0; i < list.size(); i++)
                    b[i] = list.get(i);
                if (!sendByteBuffer(b))
                    return false;

            } catch (FileNotFoundException e) {
                Log.e(TAG, "File not found" + e);
                list.clear();
                return false;
            } catch (IOException e) {
                Log.e(TAG, "Exception while reading file" + e);
                list.clear();
                return false;
            } finally {
                list.clear();
                //Call clear method of list to flush the memory of ArrayList.
            }
            return true;
        }else //Modus ist RAW
        {
            File myFile = new File(file);
            int size = (int) myFile.length();
            byte b[] = new byte[size + 4]; //Array mit Platz für alle Bytes der Datei plus 4
            //Beginne das Array mit Drucker-Reset (ESC @)
            b[0] = (byte) 0x1b;
            b[1] = (byte) 0x40;

            //Beende das Array mit Wagenrücklauf und Seitenvorschub
            b[b.length - 2] = (byte) 0x0d;
            b[b.length - 1] = (byte) 0x0c;
            //Dazwischen die Bytes der Datei
            try (DataInputStream in = new DataInputStream(new FileInputStream(myFile))) {
                in.readFully(b, 2, size);
            } catch (IOException e) {
                Log.e(TAG, "Exception while reading file" + e);
                return false;
            }
            return sendByteBuffer(b);
        }
    }

    /**
     * Determine type of file to print and call the corresponding routines.
     *
     * @param file fully qualified path name wehere the document is stored
     * @return true if print was successful; false in the case of an error
     */
    private boolean printFile(String file)
    {
        showStatusNotification(NOTIFICATION_ID_PRINT_IN_PROGRESS, "Dascom Print Service", "Printing in Progress");
        boolean result = false;
        // The routine is chosen by the configured extension, not by the file's own name. Anything
        // that is neither ".pdf" nor ".txt" is decoded as an image.
        if(m_configuration.getFileExtension().equalsIgnoreCase(".pdf"))
            result = printPDFDocumentBackUp(file);
        else if(m_configuration.getFileExtension().equalsIgnoreCase(".txt"))
            result = printTextDocument(file);
        else
            result = printImageDocument(file);

        hideStatusNotification(NOTIFICATION_ID_PRINT_IN_PROGRESS);
        System.gc();
        return result;
    }

    /**
     * @return true if bluetooth connection to printer is established
     */
    private boolean isConnected() {
        return (m_bluetoothSocket != null) && m_bluetoothSocket.isConnected();
    }

    /**
     * Establishes Bluetooth connection to printer
     *
     * @return false if the adapter, the device or the socket could not be obtained; true otherwise
     */

    public boolean connect() {
        // getRemoteDevice rejects lowercase hex digits, hence the conversion.
        String btAddress = m_configuration.getPrinterMACAddress().toUpperCase();

        final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

        if (btAdapter != null && btAdapter.isEnabled()) {
            Log.i(TAG, "Bluetooth adapter found and enabled on phone. ");

        } else {
            Log.e(TAG, "Bluetooth adapter NOT FOUND or NOT ENABLED!");
            return false;
        }

        // An ongoing discovery slows down connection attempts.
        if (btAdapter.isDiscovering()) {
            btAdapter.cancelDiscovery();
        }

        BluetoothDevice btDev = null;

        Log.i(TAG, "Bluetooth connecting to " + btAddress + "...");
        try {
            btDev = btAdapter.getRemoteDevice(btAddress);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Failed to get remote device with MAC address."
                    + "Wrong format? MAC address must be upper case. ", e);
            return false;
        }
        btDev.getUuids();

        Log.i(TAG, "Creating RFCOMM socket...");


        try {

            m_bluetoothSocket = (BluetoothSocket) btDev.getClass().getMethod("createInsecureRfcommSocket",new Class[]{int.class}).invoke(btDev, 1);

            m_bluetoothSocket = btDev.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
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

        Log.i(TAG, "Got socket for device "
                + m_bluetoothSocket.getRemoteDevice());

        Log.i(TAG, "Connecting socket...");

        try {
            // Blocks until the connection succeeds or fails, which is why this runs on the worker
            // thread.
            m_bluetoothSocket.connect();
            Log.i(TAG, "Socket connected.");
            try {
                // The streams are replaced only on a successful connect, and the printing methods
                // write to them without a null check.
                outStream = m_bluetoothSocket.getOutputStream();
                inStream = m_bluetoothSocket.getInputStream();
            } catch (IOException e) {
                Log.e(TAG, "Fehler beim Erzeugen vom OutputStream");
            }
            return true;

        } catch (IOException e) {

            try {
                Log.e(TAG, "Failed to connect socket. ", e);
                m_bluetoothSocket.close();
                Log.e(TAG, "Socket closed because of an error. ", e);
            } catch (IOException e2) {
                Log.e(TAG, "Also failed to close socket. ", e2);
                return false;
            }
            return true;
        }
    }

    /**
     * Sends in 1024-byte chunks. 2500 bytes go out as 1024, 1024 and 452, and an empty buffer
     * sends nothing. Write errors are logged and the remaining chunks are still attempted.
     *
     * @return false if any chunk failed to write
     */
    public boolean sendByteBuffer(byte[] byteBuffer) {
        boolean sent = true;
        //Teile das ByteArray in 1kb-Pakete auf und versende einzeln
        int bufLen = byteBuffer.length;
        Log.i(TAG, "Byte-Gr\ufffd\ufffde: " + bufLen);
        int counter = 0; //Counts over how many chunks it iterated over
        int i = 0; //Counts all bytes
        while (i != bufLen) {
            int chunkStart = counter * 1024;
            int chunkLength = 1024;
            //Letzter Chunk enthält nur die Restbytes
            if ((bufLen - chunkStart - 1024) < 0) chunkLength =  (bufLen - chunkStart);
            try {
                outStream.write(byteBuffer, chunkStart, chunkLength);
                outStream.flush();
            } catch (
                    IOException e) {
                e.printStackTrace();
                sent = false;
            }
            counter += 1;
            i += chunkLength;
        }// while
        return sent;
    }//sendByteBuffer

    /**
     * Converts dithered bitmap data into run-length encoded ESC/P2 raster bands
     * of 24 dot rows and sends them to the printer in chunks of 4 KB.
     *
     * @param bitmap    packed bit data of the image, one bit per dot
     * @param pageWidth bytes per image line
     * @return TRUE if successful or FALSE in the case of an error
     */
    public boolean bitmapToESC2(byte[] bitmap, int pageWidth) {

        List<Byte> listPrintData = new ArrayList<Byte>();
        listPrintData.clear();

        listPrintData.add(Byte.valueOf(Byte.parseByte("1B", 16)));
        listPrintData.add(Byte.valueOf(Byte.parseByte("78", 16)));
        listPrintData.add(Byte.valueOf(Byte.parseByte("00", 16)));
        listPrintData.add(Byte.valueOf(Byte.parseByte("1B", 16)));
        listPrintData.add(Byte.valueOf(Byte.parseByte("32", 16)));
        listPrintData.add(Byte.valueOf(Byte.parseByte("1B", 16)));
        listPrintData.add(Byte.valueOf(Byte.parseByte("43", 16)));
        listPrintData.add(Byte.valueOf(Byte.parseByte("18", 16)));
        listPrintData.add(Byte.valueOf(Byte.parseByte("0D", 16))); // Carriage Return
        listPrintData.add(Byte.valueOf(Byte.parseByte("0D", 16))); // Carriage Return
        listPrintData.add(Byte.valueOf(Byte.parseByte("0A", 16))); // Linefeed

        listPrintData.add(Byte.valueOf(Byte.parseByte("1B", 16)));  // Escape
        listPrintData.add(Byte.valueOf(Byte.parseByte("2B", 16)));
        listPrintData.add(Byte.valueOf(Byte.parseByte("30", 16)));

        listPrintData.add(Byte.valueOf(Byte.parseByte("1B", 16))); // Escape
        listPrintData.add(Byte.valueOf(Byte.parseByte("28", 16))); // (
        listPrintData.add(Byte.valueOf(Byte.parseByte("47", 16))); // G
        listPrintData.add(Byte.valueOf(Byte.parseByte("01", 16)));  //Parameter Länge 1
        listPrintData.add(Byte.valueOf(Byte.parseByte("00", 16)));  //Parameter Länge 2
        listPrintData.add(Byte.valueOf(Byte.parseByte("01", 16)));

        // Example: pageWidth 104 bytes gives 832 dots, msb 3, lsb 64. The band length below splits
        // and then recombines the same value, so it always equals pageWidth * 24, here 2496 bytes.
        int pageWidthInBits = (pageWidth * 8);
        int msb = pageWidthInBits / 256;
        int lsb = pageWidthInBits % 256;

        //Anzahl der Bytes pro Band (24 Zeilen)
        int length = ((((((pageWidthInBits) / 256) * 256) + ((pageWidthInBits) % 256)) + 7) / 8) * 24;
        List<Byte> listESC2 = new ArrayList<Byte>();
        List<Byte> listBandHeader = new ArrayList<Byte>();
        listBandHeader.clear();
        listBandHeader.add((byte) 0x1b);
        listBandHeader.add((byte) 0x2e);
        listBandHeader.add((byte) 0x01);
        listBandHeader.add((byte) 0x14);
        listBandHeader.add((byte) 0x14);
        listBandHeader.add((byte) 0x18); //(24 Zeilen)
        listBandHeader.add((byte) lsb); //first byte of the width in dots
        listBandHeader.add((byte) msb); //second byte of the width in dots
        listESC2.clear();
        boolean isEmpty = true;
        // Bytes are grouped into bands of exactly length bytes. A band is emitted only when its
        // last byte is reached, so trailing bytes that do not fill a whole band are not sent.
        for (int i = 0; i < bitmap.length; i++) {
            if ((i % length == 0)) {
                listESC2.clear();
            }

            if (bitmap[i] != 0)
                isEmpty = false;

            listESC2.add(bitmap[i]);

            if ((i + 1) % (length) == 0) {
                // A band with only zero bytes is replaced by a fixed 7-byte command instead of its
                // encoded data.
                if (isEmpty) {  //Nur Leerzeilen
                    listPrintData.add(Byte.valueOf(Byte.parseByte("1B", 16)));
                    listPrintData.add(Byte.valueOf(Byte.parseByte("28", 16))); // (
                    listPrintData.add(Byte.valueOf(Byte.parseByte("76", 16)));
                    listPrintData.add(Byte.valueOf(Byte.parseByte("02", 16)));  //Parameter Länge 1
                    listPrintData.add(Byte.valueOf(Byte.parseByte("00", 16)));  //Parameter Länge 2
                    listPrintData.add(Byte.valueOf(Byte.parseByte("30", 16)));
                    listPrintData.add(Byte.valueOf(Byte.parseByte("00", 16)));
                } else {
                    //Jedes Band wird mit 1B 2E 01 14 14 18 lsb msb gestartet
                    listPrintData.addAll(listBandHeader);
                    //Daten des Bandes RLE-kodiert anhängen
                    listPrintData.addAll(RunLengthEncoding.encode(listESC2));
                    //Band finished
                    listPrintData.add((byte) 0x0D);
                    //Move paper
                    listPrintData.add((byte) 0x0A);
                }
                // Reset per band, so a dark band does not mark the following bands as non-empty.
                isEmpty = true;

            }
        }

        //Seitenvorschub
        listPrintData.add(Byte.valueOf(Byte.parseByte("0D", 16)));
        listPrintData.add(Byte.valueOf(Byte.parseByte("0C", 16)));
        //Setze Drucker in ESC/P Mode
        listPrintData.add(Byte.valueOf(Byte.parseByte("1B", 16)));
        listPrintData.add(Byte.valueOf(Byte.parseByte("40", 16)));

        //Create a array with the size of the list of bytes that are to send
        byte r[] = new byte[listPrintData.size()];

        //Wandle ArrayList in Byte array um:
        for (int i = 0; i < listPrintData.size(); i++)
            r[i] = listPrintData.get(i);
        Log.i(TAG, "RAW-Bytes: " + bitmap.length);
        Log.i(TAG, "Printer-Bytes: " + r.length);

        //Teile das erzeugte ByteArray in 4kb-Pakete auf und versende einzeln
        final int chunkSize = 4096;
        int bufLen = listPrintData.size();
        int i = 0;  //Counts all bytes
        int counter = 0; //Counts over how many chunks it iterated over
        // Sends in 4096-byte chunks with a 100 ms pause after each. 10000 bytes go out as 4096,
        // 4096 and 1808. Any bytes waiting from the printer are read and logged. A write error or
        // an interrupted sleep returns false, and the chunks already sent stay sent.
        while (true) {
            if (i == bufLen)
                break;

            int chunkStart = counter * chunkSize;
            int chunkLength = chunkSize;
            //Letzter Chunk enthält nur die Restbytes
            if ((bufLen - chunkStart - chunkSize) < 0) chunkLength = listPrintData.size() - chunkStart;

            try {
                outStream.write(r, chunkStart, chunkLength);
                outStream.flush();
                if (inStream.available() > 0) {
                    byte[] buffer = new byte[1024];
                    inStream.read(buffer, 0, 1024);
                    Log.e(TAG, "HIERRRRRRRRRRRRRRRRRRR: " + buffer.toString());
                }

                Log.i(TAG, "Schreibe in den Puffer");
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            counter += 1;
            i += chunkLength;
        }

        return true;
    }

    public static String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for (byte b : a)
            sb.append(String.format("%02x", b) + ";");
        return sb.toString();
    }

    public void close() {
        Log.i(TAG, "Bluetooth closing... ");
        try {
            if (outStream != null) outStream.close();
            if (m_bluetoothSocket != null) m_bluetoothSocket.close();
            Log.i(TAG, "BT closed");
        } catch (IOException e) {
        }
    }

    public void closeStream() {
        try {
            if (outStream != null) outStream.close();
            Log.i(TAG, "Stream closed");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public class LocalBinder extends Binder {
        /**
         * Package-private, so only classes in this package can reach the service through the
         * binder.
         */
        PrintekPrintService getService() {
            return PrintekPrintService.this;
        }
    }

    protected int[][] m_matrix =
            {
                    {1, 16, 4, 20, 1, 18, 5, 20},
                    {11, 6, 15, 10, 12, 6, 16, 10},
                    {3, 20, 2, 19, 4, 20, 2, 18},
                    {14, 8, 12, 7, 15, 9, 13, 8},
                    {1, 17, 5, 20, 1, 17, 4, 20},
                    {12, 7, 15, 10, 11, 6, 15, 10},
                    {4, 20, 2, 18, 3, 20, 2, 18},
                    {15, 9, 13, 8, 14, 9, 12, 7}
            };

    /**
     * The matrix entry is scaled by weight and floored at 1, so the result is never below oval.
     * Weight 0.1 with entry 5 gives 0.5, which is truncated to 0 and then raised to 1.
     */
    private int newPixel(int oval, int x, int y, double weight) {
        int level = (int) (weight * m_matrix[x % 8][y % 8]);
        if (level < 1) level = 1;
        return oval * level;
    }

    private byte[] getBytesFromBitmapBackUp(Bitmap bitmap) {


        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        int imageWidth = bitmap.getWidth(), imageHeight = bitmap.getHeight();

        bitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        int image_width = bitmap.getWidth();
        int image_height = bitmap.getHeight();
        if (image_width % 8 == 0) image_width /= 8;
        else image_width = (image_width / 8) + 1;
        if (image_height % 24 == 0) image_height /= 24;
        else image_height = (image_height / 24) + 1;
        for (int y = 0; y < imageHeight; ++y) {
            for (int x = 0; x < imageWidth; ++x) {
                int index = y * imageWidth + x;
                int red = Color.red(pixels[index]);
                int green = Color.green(pixels[index]);
                int blue = Color.blue(pixels[index]);
                int gray = (int) (blue * 0.11 + red * 0.30 + green * 0.59);
                pixels[index] = transformBrithtness(gray);
            }

        }
        int pageHeight = m_configuration.getPaperHeight();
        int pageWidth = m_configuration.getPaperWidth();
        BitArray bitsPrinting = new BitArray(pageHeight * pageWidth);
        int[][] PATTERN =
                {
                        {0, 32, 8, 40, 2, 34, 10, 42},
                        {48, 16, 56, 24, 50, 18, 58, 26},
                        {12, 44, 4, 36, 14, 46, 6, 38},
                        {60, 28, 52, 20, 62, 30, 54, 22},
                        {3, 35, 11, 43, 1, 33, 9, 41},
                        {51, 19, 59, 27, 49, 17, 57, 25},
                        {15, 47, 7, 39, 13, 45, 5, 37},
                        {63, 31, 55, 23, 61, 29, 53, 21}
                };
        boolean isBlack = true;
        for (int y = 0; y < imageHeight; ++y) {
            for (int x = 0; x < imageWidth; ++x) {

                int index = y * imageWidth + x;
                int level = pixels[index] >> 2;
                isBlack = (level < PATTERN[x % 8][y % 8]);
                bitsPrinting.set(y * pageWidth + x, isBlack);

            }
        }
        return bitsPrinting.toByteArray();

    }

    private byte[] getBytesFromBitmap(Bitmap bitmap) {


        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        int imageWidth = bitmap.getWidth(), imageHeight = bitmap.getHeight();

        bitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        int image_width = bitmap.getWidth();
        int image_height = bitmap.getHeight();
        // Bytes pro Bildzeile
        if (image_width % 8 == 0) image_width /= 8;
        else image_width = (image_width / 8) + 1;
        if (image_height % 24 == 0) image_height /= 24;
        else image_height = (image_height / 24) + 1;
        for (int y = 0; y < imageHeight; ++y) {
            for (int x = 0; x < imageWidth; ++x) {
                int index = y * imageWidth + x;
                int red = Color.red(pixels[index]);
                int green = Color.green(pixels[index]);
                int blue = Color.blue(pixels[index]);
                // Luminance with weights 0.30/0.59/0.11. Pure red (255,0,0) gives 76.
                int gray = (int) (blue * 0.11 + red * 0.30 + green * 0.59);
                pixels[index] = transformBrithtness(gray);
            }

        }
        int pageHeight = m_configuration.getPaperHeight();
        int pageWidth = m_configuration.getPaperWidth();
        BitArray bitsPrinting = new BitArray(pageHeight * pageWidth);
        int[][] PATTERN =
                {
                        {0, 32, 8, 40, 2, 34, 10, 42},
                        {48, 16, 56, 24, 50, 18, 58, 26},
                        {12, 44, 4, 36, 14, 46, 6, 38},
                        {60, 28, 52, 20, 62, 30, 54, 22},
                        {3, 35, 11, 43, 1, 33, 9, 41},
                        {51, 19, 59, 27, 49, 17, 57, 25},
                        {15, 47, 7, 39, 13, 45, 5, 37},
                        {63, 31, 55, 23, 61, 29, 53, 21}
                };
        boolean isBlack = true;
        for (int y = 0; y < imageHeight; ++y) {
            for (int x = 0; x < imageWidth; ++x) {

                int index = y * imageWidth + x;
                // Ordered dithering with the 8x8 pattern
                int level = pixels[index] >> 2;
                // PATTERN holds thresholds 0..63, and the gray value is shifted down from 0..255
                // to 0..63 to match. Gray 128 gives level 32, which is black only where the
                // threshold is above 32, about half the cells. Gray 255 gives 63 and is never
                // black. Gray 0 is black in every cell except the one with threshold 0.
                isBlack = (level < PATTERN[x % 8][y % 8]);

                // The bit index uses the paper width as row stride, not the image width. The image
                // must not be wider than the paper, or its rows run into the next one. BitArray is
                // sized for a full page, so the image height must not exceed the paper height.
                bitsPrinting.set(y * pageWidth + x, isBlack);

            }
        }
        return bitsPrinting.toByteArray();
    }

    // Inverts the gray value and back; yields about the original value
    private int transformBrithtness(int gray) {
        return 255 - (int) ((1.0 - gray / 255.0) * 255.0);
    }

    ;

    /**
     * @param p color value
     * @return 1(black=print point) or 0(white)
     */
    protected byte isPrintPoint(int p) {
        // Luminance with the same weights, compared against mGray. Pure red gives 76.5 < 200, so
        // it is printed, while white gives 255 and is not. Alpha is ignored, so a fully
        // transparent black pixel (0) counts as a print point.
        return (byte) (((0x00ff0000 & p) >> 16) * 0.3 + ((0x0000ff00 & p) >> 8) * 0.59 + (p & 0x000000ff) * 0.11 < this.mGray ? 1 : 0);
    }

    ;

    private void saveByteArray(byte[] buffer) {
        saveByteArray(buffer, "/bytearray.hex");
    }

    private void saveByteArray(byte[] buffer, String filename) {
        try {
            FileOutputStream fos = new FileOutputStream(m_configuration.getDocumentFolder() + "/" + filename);
            fos.write(buffer);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.e(TAG, "Fehler beim Speichern des ByteArrays!");
        }
    }

    /**
     * @param bitmap converts a Bitmap image (multicolor or monochrome) into a monochrome data bitmap;
     *               every pixel that is neither white nor fully transparent black is set
     * @return monochrome encoded byte array of the image
     */
    private byte[] getBytesFromBitmapMonochrome(Bitmap bitmap) {
        int size = bitmap.getWidth() * bitmap.getHeight();
        int[] pixels = new int[size];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BitArray bits = new BitArray(bitmap.getWidth() * bitmap.getHeight());
        byte[] bytes = new byte[size / 8];
        for (int i = 0; i < size; i++) {
            // Only the exact values -1 (opaque white) and 0 (transparent black) count as empty;
            // near-white pixels are set. Bits use the image width as row stride, unlike
            // getBytesFromBitmap.
            if (pixels[i] == -1 || pixels[i] == 0)
                bits.set(i, false);
            else {
                bits.set(i, true);
            }

        }
        bytes = bits.toByteArray();
        return bytes;
    }

    /**
     * Creates a grayscale copy of a Bitmap
     *
     * @param bmpOriginal Multicolor Bitmap that has to be translated
     * @return desaturated copy of the original
     */
    public Bitmap toGrayscale(Bitmap bmpOriginal) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
        // Canvas needs a mutable bitmap, so a mutable copy is made and then drawn onto itself
        // through the zero-saturation filter.
        Bitmap bmpGrayscale = bmpOriginal.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColorFilter(colorMatrixFilter);
        Canvas c = new Canvas(bmpGrayscale);
        c.drawBitmap(bmpGrayscale, 0, 0, paint);
        return bmpGrayscale;
    }

    // scale and keep aspect ratio of the original image
    public Bitmap scaleBitmap(Bitmap bitmap) {

        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        int newWidth = m_configuration.getDotPerLine();

        // Integer arithmetic runs before scaling: 1000x1500 with 832 dots per line gives 1500 *
        // 832 / 1000 = 1248. A width of 0 throws ArithmeticException.
        int newHeight = originalHeight * m_configuration.getDotPerLine() / originalWidth;

        float scaleWidth = ((float) newWidth) / originalWidth;
        float scaleHeight = ((float) newHeight) / originalHeight;

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, true);
    }

    public static Bitmap scaleToFill(Bitmap b, int width, int height) {
        float factorH = height / (float) b.getHeight();
        float factorW = width / (float) b.getWidth();
        // The smaller factor is used, so the result fits inside the target while keeping the
        // aspect ratio. 400x300 into 200x200 uses 0.5 and gives 200x150.
        float factorToUse = (factorH > factorW) ? factorW : factorH;
        return Bitmap.createScaledBitmap(b, (int) (b.getWidth() * factorToUse),
                (int) (b.getHeight() * factorToUse), false);
    }

    public byte[] DSSetLegUnit() {
        byte[] chunk2 = {0x1B, (byte) 0x28, (byte) 0x55, 1, 0, 10};
        return chunk2;
    }

    public byte[] DSSetPageLenByUnit(double p) // p: page length in inches (rounded up!)
    {
        // Length in 1/360 inch, rounded up and sent low byte first. 11 inches gives 3960 = 0x0F78,
        // sent as 0x78, 0x0F. Two bytes cap the value at 65535, about 182 inches.
        int anzLines = (int) ((Math.ceil(p * 360.0)));
        byte[] chunk2 = {0x1B, (byte) 0x28, (byte) 0x43, 2, 0, (byte) ((anzLines) & 0xff), (byte) ((anzLines >> 8) & 0xff)};
        return chunk2;
    }

    public byte[] DSSetPageLen(double p) // p: page length in inches
    {
        // Unlike DSSetPageLenByUnit this truncates. 11.5 inches gives 4140 = 0x102C, sent as 0x2C,
        // 0x10.
        int anzLines = (int) ((p * 360.0));
        byte[] chunk2 = {0x1D, (byte) 0x04, (byte) 0x0C, (byte) ((anzLines) & 0xff), (byte) ((anzLines >> 8) & 0xff)};
        return chunk2;
    }
}
