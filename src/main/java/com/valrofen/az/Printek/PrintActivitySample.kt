/*
 * Connects to a paired Bluetooth printer over an RFCOMM socket and prints either typed text or a
 * picked document rendered page by page into bit-image bands. On start it loads the shared
 * Configuration and, on an IO coroutine, scans bonded devices; the chosen printer's name and MAC
 * are saved back into that configuration. The two buttons call connect(), which opens the socket
 * and fills outStream and inStream; every sender then writes through outStream, and close() ends
 * the connection after each job. A picked file arrives in onActivityResult, and printPDFDocument
 * turns each page into a bitmap that printImgES2 streams as 24-dot-high passes.
 */
package com.valrofen.az.Printek

import android.app.Activity
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.valrofen.az.R
import com.valrofen.az.utils.BitArray
import com.valrofen.az.utils.FileUtils
import com.valrofen.az.utils.RunLengthEncoding
import com.artifex.mupdf.MuPDFCore
import com.epapyrus.plugpdf.core.PDFDocument

import java.io.BufferedInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PrintActivitySample : Activity() {

    /**
     * Socket and its two streams are created only by connect(); every sending method reads
     * outStream, so nothing can be printed until a connect() call has succeeded.
     */
    private var m_bluetoothSocket: BluetoothSocket? = null
    private var outStream: OutputStream? = null
    private var inStream: InputStream? = null
    private var m_workerThread: Thread? = null
    private var m_fileList: CopyOnWriteArrayList<String>? = null
    private var m_printFileObserver: PrintFileObserver? = null
    /**
     * Holds the printer MAC and name written by chosenDev, plus paperWidth, paperHeight and
     * autoRotate read by the page-scaling and dithering code; later uses dereference it with !!
     * and so rely on getInstance having returned non-null.
     */
    private var m_configuration: Configuration? = null
    /**
     * Bonded device names in the order bondedDevices yields them; chosenDev uses the same index
     * into macAddress, so the two lists must be built in matching order.
     */
    var btArrayAdapter: ArrayAdapter<String>? = null
    var macAddress: ArrayAdapter<String>? = null
    var b: Bundle? = null
    var localAdapter: BluetoothAdapter? = null
    var device: BluetoothDevice? = null
    /**
     * Copy of the names in btArrayAdapter, sized to its count.
     */
    var text: Array<String?>? = null
    private val NOTIFICATION_ID_NO_CONNECTION = 111
    private val NOTIFICATION_ID_PRINT_IN_PROGRESS = 5424
    private val NOTOFICATION_ID_SERVICE_RUNNING = 565656
    private var m_NotificationManager: NotificationManager? = null
    var mContext: Context? = null
    var bundle :Bundle? = null
    private var captureCarImgUri: Uri? = null
    var printText = ""
    /**
     * Request code passed to the file chooser; onActivityResult does not compare against it.
     */
    private val CAMERA_REQUEST_CODE_CARIMAGE = 1000
    /**
     * Gray threshold for printImgES2: a pixel whose weighted gray value is below 200 prints a dot.
     */
    private val mGray = 200

     var tik: Bundle? = null
    public var mBound = false
      protected var stop = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_print_sample)
        // Configuration must be loaded before settingBluetooth runs, because chosenDev writes into
        // it and saves it.
        m_configuration = Configuration.getInstance(this)
        if (m_configuration != null) {
            m_configuration!!.load()
        }
        mContext = this
        // The bonded-device scan runs off the main thread, so the printer choice may still be
        // saving while the user can already press a button.
        CoroutineScope(Dispatchers.IO).launch {
            settingBluetooth()
        }

        bundle = intent.extras
        if (bundle != null) {
             // Stored in the field printText, but the sample button declares its own local
             // printText and never reads this value.
             printText = bundle!!.get("PrintText").toString()
        }
        findViewById<Button>(R.id.mPrintSample).setOnClickListener {


            CoroutineScope(Dispatchers.IO).launch {
                Log.i("TAG", "PrintekPrint Service Started! ")

                // connect() and the print run only when isConnected() is false; when a socket is
                // already connected, only the log line runs.
                if(!isConnected()){
                Log.e("TAG", "Keine VERBINDUNG!");
                connect()
               // Empty text field falls back to a fixed sample string; the result gets a leading
               // newline before sending.
               var  printText =  if(findViewById<EditText>(R.id.mEditText).text.isNotEmpty()) {
                    findViewById<EditText>(R.id.mEditText).text.toString()
                 } else    "HELLo world!!!! \n Printed successfully"

                printSample("\n"+printText)
                }else{
                    Log.e("TAG", "Not connected Keine VERBINDUNG!");
                }
            }

        }

        findViewById<Button>(R.id.mPrintFile).setOnClickListener {
            CoroutineScope(Dispatchers.IO).launch{
                Log.i("TAG", "PrintekPrint Service Started! ");

                if(!isConnected()) {
                    Log.e("TAG", "Keine VERBINDUNG!");
                    connect()
                    // isStoragePermissionGranted returns true unconditionally, so after connect()
                    // this always opens the chooser, and the print itself starts later in
                    // onActivityResult.
                    if (isStoragePermissionGranted()) {
                        chooseImageOption()
                    }
                }else
                    Log.e("TAG", "Not connected Keine VERBINDUNG!");

            }
        }

    }
    /**
     * Opens the system content picker for any MIME type; the chosen Uri is delivered to
     * onActivityResult.
     */
    internal fun chooseImageOption(){
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        startActivityForResult(intent, CAMERA_REQUEST_CODE_CARIMAGE)
    }

   /**
    * String.toByteArray() encodes as UTF-8. The connection is closed after every call, so the next
    * print must pass through connect() again.
    */
   suspend fun printSample(text: String) {
            sendByteBuffer(text.toByteArray())
            close()
            closeStream()
    }


    /**
     * ArrayAdapter with layout resource 0 serves only as a growable string list here, never as a
     * view adapter.
     */
    fun settingBluetooth(){

        btArrayAdapter = ArrayAdapter(
            this,
            0
        )
        val mBTAdapter = BluetoothAdapter.getDefaultAdapter()
        val pairedDevices = mBTAdapter.bondedDevices
        if (pairedDevices.size > 0) {
            // There are paired devices. Get the name of each paired device.
            var name: String

            for (device in pairedDevices) {

                name = device.name
                btArrayAdapter!!.add(name)

            }

            text = arrayOfNulls(btArrayAdapter!!.count)
            if (btArrayAdapter!!.count > 0) {
                var i = 0
                val size = btArrayAdapter!!.count
                while (i < size) {
                    text!![i] = btArrayAdapter!!.getItem(i)!!
                    // The match is a case-sensitive substring test, hence both "MtP" and "Mtp".
                    // chosenDev runs for each matching device and each call overwrites the saved
                    // printer, so the last match wins: with names ["Phone", "MIP480-A", "FP-2"],
                    // chosenDev(1) then chosenDev(2) run and "FP-2" is saved.
                    if (arrayOf("MIP480","DP-TAH","ASL","FP","MtP","Mtp","FA","LCM","-2BETA010").any { it in btArrayAdapter!!.getItem(i)!!}) {
                        chosenDev(i)
                    }
                    i++
                }
            }
        }
    }
    /**
     * Rebuilds the MAC list from a fresh bondedDevices query and pairs entry dev with name entry
     * dev; this is correct only while both queries return the devices in the same order.
     */
    fun chosenDev(dev: Int) {
        macAddress = ArrayAdapter(
            this,
            0
        )
        val mBTAdapter = BluetoothAdapter.getDefaultAdapter()
        val pairedDevices = mBTAdapter.bondedDevices
        if (pairedDevices.size > 0) {
            // There are paired devices. Get the address of each paired device.
            var name: String
            for (device in pairedDevices) {
                name = device.address
                macAddress!!.add(name)
            }
        }

            m_configuration!!.printerMACAddress = macAddress!!.getItem(dev)
            m_configuration!!.printerName = btArrayAdapter!!.getItem(dev)
            // Persists the choice so connect() later reads printerMACAddress from the
            // configuration.
            m_configuration!!.save()
        }

    /**
     * Closes the output stream and then the socket. IOExceptions are swallowed and the fields keep
     * their old references, so isConnected() afterwards reflects the closed socket's own state.
     */
    fun close() {
        Log.i("TAG", "Bluetooth closing... ")
        try {
            if (outStream != null)
                outStream!!.close()
            if (m_bluetoothSocket != null)
                m_bluetoothSocket!!.close()
            Log.i("TAG", "BT closed")
        } catch (e: IOException) {
        }
    }
    /**
     * Closes only the output stream; after close() this is a second close of the same stream.
     */
    fun closeStream() {
        try {
            if (outStream != null)
                outStream!!.close()
            Log.i("TAG", "Stream closed")
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun connect(): Boolean {
        // Uppercased because BluetoothAdapter.getRemoteDevice rejects an address with lowercase
        // hex digits by throwing IllegalArgumentException, handled below.
        val mac = m_configuration!!.printerMACAddress.uppercase()
        val m_bluetoothAdapter: BluetoothAdapter?
        m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (m_bluetoothAdapter == null || !m_bluetoothAdapter.isEnabled) {
            Log.e("TAG", "Bluetooth adapter NOT FOUND or NOT ENABLED!");
            return false
        } else {
            Log.i("TAG", "Bluetooth adapter found and enabled on phone. ");
        }
        if (m_bluetoothAdapter.isDiscovering)
            // Discovery is cancelled first because an ongoing scan slows down a socket connection.
            m_bluetoothAdapter.cancelDiscovery();
        Log.i("TAG", "Bluetooth connecting to $mac...");
        var device: BluetoothDevice? = null
        try {
            device = m_bluetoothAdapter.getRemoteDevice(mac)
        } catch (e: IllegalArgumentException) {
            Log.e("TAG", "Failed to get remote device with MAC address.Wrong format? MAC address must be upper case. ", e);
            return false
        }
        device?.uuids
        Log.i("TAG", "Creating RFCOMM socket...");
        try {
            val m: Method? = device?.javaClass?.getMethod("createInsecureRfcommSocket", Int::class.javaPrimitiveType)
            // The reflected insecure socket on channel 1 is overwritten by the next line, so the
            // socket connected below is the one created from the service-record UUID.
            m_bluetoothSocket = m?.invoke(device, 1) as BluetoothSocket
            m_bluetoothSocket = device?.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"))
            Log.i("TAG", "RFCOMM socket created.");
        } catch (e: NoSuchMethodException) {
            Log.i("TAG", "Could not invoke createRfcommSocket.");
            e.printStackTrace()
            return false
        } catch (e: IllegalArgumentException) {
            Log.i("TAG", "Bad argument with createRfcommSocket.");
            e.printStackTrace()
            return false
        } catch (e: IllegalAccessException) {
            Log.i("TAG", "Illegal access with createRfcommSocket.");
            e.printStackTrace()
            return false
        } catch (e: InvocationTargetException) {
            Log.i("TAG", "Invocation target exception: createRfcommSocket.");
            e.printStackTrace()
            return false
        } catch (e: IOException) {
            Log.i("TAG", "Error getting socket");
            e.printStackTrace()
            return false
        }

        Log.i("TAG", "Got socket for device " + m_bluetoothSocket?.remoteDevice);
        Log.i("TAG", "Connecting socket...");
        try {
            if (m_bluetoothSocket != null)
                // connect() blocks until the link is up or throws IOException, which is why the
                // callers run on Dispatchers.IO.
                m_bluetoothSocket!!.connect()
            Log.i("TAG", "Socket connected.");
            try {
                // Streams can be obtained only from a connected socket; on failure here the method
                // still returns true with outStream possibly null, which sendByteBuffer reports
                // with a toast.
                outStream = m_bluetoothSocket?.outputStream
                inStream = if (m_bluetoothSocket!=null) m_bluetoothSocket!!.inputStream else null
            } catch (e: IOException) {
                Log.e("TAG", "Fehler beim Erzeugen vom OutputStream")
            }
        } catch (e: IOException) {
            try {
                Log.e("TAG", "Failed to connect socket. ", e);
                if (m_bluetoothSocket != null)
                    m_bluetoothSocket!!.close()
                Log.e("TAG", "Socket closed because of an error. ", e);
            } catch (e1: IOException) {
                Log.e("TAG", "Also failed to close socket. ", e1);
                return false
            }
            return false
        }
        return true
    }
    /**
     * False before the first connect() and whenever the stored socket reports it is not connected.
     */
    internal fun isConnected(): Boolean {
        return if (m_bluetoothSocket != null) {
            m_bluetoothSocket!!.isConnected
        } else {
            false
        }
    }


    fun hideStatusNotification(id: Int) {
        m_NotificationManager!!.cancel(id)
    }
    private fun openFile(requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        startActivityForResult(intent, requestCode)
    }
    /**
     * Reads the MediaStore DATA column from the first row of the query; returns null only when the
     * query returns no cursor.
     */
    fun getAbsolutePath(uri: Uri): String? {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = managedQuery(uri,projection,null,null, null)
        if(cursor!=null)
        {
            var column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        else return null;
    }

    /**
     * Two passes over the stream: the first reads only dimensions, the second decodes with a
     * power-of-two inSampleSize. The loop halves while both halves stay at least 72: for 1000x800
     * it goes 500x400 (scale 2), 250x200 (4), 125x100 (8), then stops because 62 < 72, giving
     * inSampleSize 8.
     */
    private fun decodeUri(selectedImage: Uri): Bitmap? {

        // Decode image size
        val o = BitmapFactory.Options()
        o.inJustDecodeBounds = true
        BitmapFactory.decodeStream(contentResolver.openInputStream(selectedImage), null, o)



        // The new size we want to scale to
        val REQUIRED_WIDTH = 72
        val REQUIRED_HEIGTH = 72

        // Find the correct scaling factor
        var width_tmp = o.outWidth
        var height_tmp = o.outHeight
        var scale = 1
        while (true) {
            if (width_tmp / 2 < REQUIRED_WIDTH || height_tmp / 2 < REQUIRED_HEIGTH) {
                break
            }
            width_tmp /= 2
            height_tmp /= 2
            scale *= 2
        }

        // Decode with inSampleSize
        val o2 = BitmapFactory.Options()
        o2.inSampleSize = scale
        return BitmapFactory.decodeStream(contentResolver.openInputStream(selectedImage), null, o2)
    }
    /**
     * Any non-null result is treated as a file to print, whatever requestCode or resultCode is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(data!=null) {
            val pickedUri : Uri? = data.data

            val uri = data.data!!
            val uriString = uri.toString()
            val file = File(uriString)

            Log.d("TAG", "path of mew ${file.absolutePath} $file")

            var cursor: Cursor? = null

            // Content URI: read the display name
            if (uriString.startsWith("content://")) {
                try {
                    cursor = contentResolver.query(uri, null, null, null, null)
                    if (cursor != null && cursor.moveToFirst())
                        cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                } finally {
                    cursor!!.close()
                }
            }

            // Check for local file
            else if (uriString.startsWith("file://")) {
                file.name
            }

            // The path from FileUtils is handed to printPDFDocument, which renders it as a PDF
            // whatever file type was picked.
            val path = FileUtils(this).getPath(uri)
            // Printing runs on an IO coroutine because it blocks on socket writes; close()
            // afterwards ends the connection opened by the file button.
            CoroutineScope(Dispatchers.IO).launch {
                printPDFDocument(path)
                close()
            }
            Log.d("TAG", "onActivityResult: " + pickedUri)
        }
            super.onActivityResult(requestCode, resultCode, data)
        }

    /**
     * Decodes the image at full size in one pass, unlike decodeUri's downsampling.
     */
    fun getBitmap(context: Context, imageUri: Uri?): Bitmap? {
        var inputStream = contentResolver.openInputStream(imageUri!!)
        val bufferedInputStream = BufferedInputStream(inputStream)
        val bitmap = BitmapFactory.decodeStream(bufferedInputStream)
        Log.d("TAG", "getBitmap: bmp $bitmap bufferedinputstream $bufferedInputStream inputstream $inputStream")
        return bitmap
    }

    /*
     * Builds the raster print job: a fixed start sequence, one run-length encoded band per
     * bytecount * 24 bytes (or a short command for empty bands), and a form end with reset.
     * The job is then sent in 4096-byte chunks.
     */
    fun bitmapToESC2(outBuff: ByteArray, bytecount: Int): Boolean {
        var outBuf = ArrayList<Byte>();
        outBuf.clear();
        outBuf.add(0x1B.toByte())
        outBuf.add('x'.toByte());
        outBuf.add(0x00.toByte())

        outBuf.add(0x1B.toByte()) //ESC
        outBuf.add(0x32.toByte())  //2

        outBuf.add(0x1B.toByte()) //ESC
        outBuf.add(0x43.toByte())  //C
        outBuf.add(0x18.toByte())

        outBuf.add(0x0D.toByte())
        outBuf.add(0x0D.toByte())
        outBuf.add(0x0A.toByte())
        outBuf.add(0x1B.toByte())
        outBuf.add(0x2B.toByte())
        outBuf.add(0x30.toByte())

        outBuf.add(0x1B.toByte())
        outBuf.add(0x28.toByte())
        outBuf.add(0x47.toByte())
        outBuf.add(0x01.toByte())
        outBuf.add(0x00.toByte())
        outBuf.add(0x01.toByte())

        // Dots per raster row and their 16-bit split. Example: bytecount 72 gives cutByte 576,
        // high 2, low 64, and SEITENGRENZE (576+7)/8*24 = 1728 bytes per band.
        val cutByte = bytecount * 8
        val cutByteHigh = cutByte / 256
        val cutByteLow = cutByte % 256

        // Bytes per band (24 dot rows)
        val SEITENGRENZE = (cutByteHigh * 256 + cutByteLow + 7) / 8 * 24

        var bitmapByte = ArrayList<Byte>()
        val commandHeader = arrayListOf(0x1B.toByte(), 0x2E.toByte(), 0x01.toByte(), 0x14.toByte(), 0x14.toByte(), 0x18.toByte(), cutByteLow.toByte(), cutByteHigh.toByte())
        var bandIsEmpty = true;

        // Output is emitted only when a band completes, so bytes after the last full multiple of
        // SEITENGRENZE are gathered but never written.
        for (i in 0 until outBuff.size ) {
            if (i % (SEITENGRENZE) == 0) {
                bitmapByte.clear()
            }

            bitmapByte.add(outBuff[i]);

            if(!(outBuff[i].equals(0.toByte()))) {
                bandIsEmpty = false;
            }

            // Last byte of a band. An all-zero band sends a short fixed sequence instead of
            // encoded data; bandIsEmpty is then reset for the next band.
            if( (i % (SEITENGRENZE) == SEITENGRENZE-1)) {
                //es ist nichts gedruck im Bereich, als Optimierung wird kein Head mitversendet.
                if (bandIsEmpty){
                    outBuf.add(0x1B.toByte())
                    outBuf.add(0x28.toByte())
                    outBuf.add('v'.toByte())
                    outBuf.add('\u0002'.toByte())
                    outBuf.add(0x00.toByte())
                    outBuf.add(0x30.toByte())
                    outBuf.add(0x00.toByte())

                }
                else{
                    //Header senden
                    outBuf.addAll(commandHeader)
                    outBuf.addAll(RunLengthEncoding.encode(bitmapByte));
                    outBuf.add(0x0D.toByte())
                    outBuf.add(0x0A.toByte())
                }
                bandIsEmpty=true;
            }
        }//End For

        outBuf.add(0x0D.toByte())
        outBuf.add(0x0C.toByte())
        outBuf.add(0x1B.toByte()) //ESC
        outBuf.add(0x40.toByte())  //Reset

        // Copies the list into a plain array so OutputStream.write can take offset and length.
        val data = ByteArray(outBuf.size)
        val listIter = outBuf.iterator()
        var i = 0
        while (listIter.hasNext()) {
            data[i++] = listIter.next()
        }

        Log.i("TAG","RAW-Bytes: " + outBuff.size)
        Log.i("TAG","Printer-Bytes: " + data.size)

        var num = 0
        var sent = 0

        while (sent != data.size) {
            val offset = 4096 * num
            // Last chunk is whatever remains. For 10000 bytes the chunks are 4096, 4096 and 1808:
            // at offset 8192, 10000 - 8192 - 4096 < 0, so bufLen is 1808.
            val bufLen = if (data.size - offset - 4096 < 0) data.size - offset else 4096
            try {
                Log.d("TAG", "bitmapToESC2: tex $data")
                if (outStream != null) {
                    outStream!!.write(data, offset, bufLen)
                    outStream!!.flush()
                    // Drains up to 1024 bytes the printer has sent back so they are logged;
                    // inStream must have been set by connect().
                    if(inStream!!.available() > 0){
                        var returnStr = ByteArray(1024);
                        inStream!!.read( returnStr,0, 1024)
                        Log.e("TAG", "HIERRRRRRRRRRRRRRRRRRR: $returnStr");
                    }

                    Log.i("TAG", "Schreibe in den Puffer");
                    try {
                        // A 100 ms pause after each chunk paces the transfer; an interrupted sleep
                        // aborts the whole job with false.
                        Thread.sleep(100)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return false
                    }

                }
                else{
                    Toast.makeText(applicationContext,"Printer not setup properly please check Bluetooth", Toast.LENGTH_SHORT).show()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                return false
            }

            sent += bufLen
            num++
        }
        return true
    }


    // Converts the bitmap to grayscale and packs it into a 1-bit ordered-dither bitmap of the paper size.
    private fun getBytesFromBitmap(bmp: Bitmap): ByteArray {
        val width = bmp.width
        val height = bmp.height
        val picdata = IntArray(bmp.width * bmp.height)
        bmp.getPixels(picdata, 0, width, 0, 0, width, height)

        for (y in 0 until height) {
            for (x in 0 until width) {
                val index = y * width + x

                val pixel = picdata[index]
                // Weighted luminance: 30% red, 59% green, 11% blue.
                val gray = (0.11 * Color.blue(pixel) + 0.3 * Color.red(pixel) + 0.59 * Color.green(pixel)).toInt()
                // The returned value matches the input up to floating-point truncation, for
                // example 0 stays 0 and 255 stays 255.
                picdata[index] = transformBrithtness(gray)
            }

        }

        // The bit buffer is paperHeight * paperWidth bits and each row is paperWidth bits wide. The
        // bitmap must be no wider than paperWidth, or its pixels run into the next row.
        val blHeight = m_configuration!!.paperHeight
        val blWidth = m_configuration!!.paperWidth
        val data = BitArray(blWidth * blHeight)


        val Dither8x8 = arrayOf(intArrayOf(0, 32, 8, 40, 2, 34, 10, 42), intArrayOf(48, 16, 56, 24, 50, 18, 58, 26), intArrayOf(12, 44, 4, 36, 14, 46, 6, 38), intArrayOf(60, 28, 52, 20, 62, 30, 54, 22), intArrayOf(3, 35, 11, 43, 1, 33, 9, 41), intArrayOf(51, 19, 59, 27, 49, 17, 57, 25), intArrayOf(15, 47, 7, 39, 13, 45, 5, 37), intArrayOf(63, 31, 55, 23, 61, 29, 53, 21))
        for (y in 0 until height) {
            for (x in 0 until width) {
                val px = y * width + x
                // Row stride is the paper width
                val py = y * blWidth + x
                // Shifting right by 2 maps gray 0..255 onto 0..63, the range of the 8x8 threshold
                // matrix. Gray 100 becomes 25; at x%8 = 0 and y%8 = 1 the threshold is 32, so the
                // dot is set.
                val buffer = picdata[px] shr 2
                // Darker pixels fall below more thresholds and set more bits. Gray 255 becomes 63,
                // which is below no entry, so white never prints; black (0) is not below the 0
                // entry, so one dot per 8x8 tile stays blank.
                val result = buffer < Dither8x8[x % 8][y % 8]
                data.set(py, result)
            }
        }
        return data.toByteArray()
    }



    /**
     * Computes 255 minus 255 times (1 - pixel/255), truncated to an integer.
     */
    private fun transformBrithtness(pixel: Int): Int {
        return 255 - ((1 - pixel / 255.0) * 255.0).toInt()
    }

    /**
     * Splits the buffer into 1024-byte writes; 2500 bytes go out as 1024, 1024 and 452. An
     * IOException is only logged and the loop moves to the next chunk, while a null stream shows a
     * toast once per chunk on the main thread. An empty array sends nothing.
     */
    suspend fun sendByteBuffer(outBuff: ByteArray) {
        var num = 0
        var sent = 0
        val packageSize = 1024
        var bufLen = packageSize
        val byteCount = outBuff.size
        Log.i("TAG", "Byte-Gr\uFFFD\uFFFDe: $byteCount")
        while (sent != byteCount) {
            if (byteCount - packageSize * num - packageSize < 0) bufLen = byteCount - packageSize * num
            try {
                if (this.outStream != null) {
                    this.outStream!!.write(outBuff, num * packageSize, bufLen)
                    outStream!!.flush()
                } else{
                    withContext(Dispatchers.Main){
                        Toast.makeText(applicationContext,"Printer not setup properly please check Bluetooth", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            sent += bufLen
            num++
        }
    }

    /**
     * Renders pages at 2.5 times the document's page size, then divides by the larger of the two
     * ratios against the paper so the page fits both paper width and height. It stops at the first
     * page that fails and reports any exception as false.
     */
    fun printPDFDocumentBackUp(fileToPrint:String):Boolean{
        var success = true
        var doc: PDFDocument? = null
        try {
            Log.d("TAG", "printPDFDocumentBackUp: "+fileToPrint)
            //open file
             doc = PDFDocument(fileToPrint,"")
            Log.d("TAG", "printPDFDocumentBackUp: doc create "+doc.pageCount)
            val pageCount = doc.pageCount
            if (pageCount > 0) {
                for (i in 0 until pageCount) {
                    val bitmap : Bitmap
                    if(m_configuration!!.autoRotate
                        && (doc.getPageSize(i).x > doc.getPageSize(i).y)) {
                        val wi: Float = 2.5f * doc.getPageSize(i).x
                        val hi: Float = 2.5f * doc.getPageSize(i).y
                        //
                        var scl: Float = (hi) / (m_configuration!!.paperWidth)
                        val scl2: Float = (wi) / (m_configuration!!.paperHeight)
                        if (scl <= scl2)
                            scl = scl2
                        //
                        val w = (wi/scl).toInt()
                        val h = (hi/scl).toInt()
                        //
                        Log.d("----------bitmap 1", "$w/$h")
                        var bitmap2 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                        doc.drawPage(i, bitmap2, w, h, 0, 0, w, h)
                        val mat = Matrix()
                        mat.postRotate(90f)
                        bitmap = Bitmap.createBitmap(bitmap2, 0, 0, w, h, mat, false)
                    } else {
                        val wi: Float = 2.5f * doc.getPageSize(i).x
                        val hi: Float = 2.5f * doc.getPageSize(i).y
                        Log.d("----------bitmap 2-1", "${doc.getPageSize(i).x}/${doc.getPageSize(i).y}")
                        //
                        var scl: Float = (wi) / (m_configuration!!.paperWidth)
                        val scl2: Float = (hi) / (m_configuration!!.paperHeight)
                        if (scl <= scl2)
                            scl = scl2
                        //
                        val w = (wi/scl).toInt()
                        val h = (hi/scl).toInt()
                        //
                        Log.d("----------bitmap 2", "$w/$h")
                        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                        doc.drawPage(i, bitmap, w, h, 0, 0, w, h)
                    }
                    Log.d("----------bitmap 3xy ", "${bitmap.width}/${bitmap.height}")
                    val fbuf = getBytesFromBitmap(bitmap)
                    // paperWidth/8 is the number of bytes per paper row, which bitmapToESC2 turns
                    // back into dots per row.
                    success = bitmapToESC2(fbuf, (m_configuration!!.paperWidth)/8)
                    if(!success) {
                        Log.e("Printek Print", "Fehler in printPDFDocument:bitmapToESC2")
                        break
                    }
                }
            }
            System.gc()
        }
        catch (ee:Exception){
            success=false
            Log.e("Printek Print","Fehler in printPDF-Dokument"+ee)
            ee.printStackTrace()
        }
        return success;
    }

    /**
     * Same fit-to-paper scaling as the page path of printPDFDocumentBackUp, but with no
     * auto-rotation and output through printImgES2.
     */
    private fun printPDFDocument(fileToPrint:String):Boolean{
        var success = true
        var doc: MuPDFCore? = null
        try {
            //open file
            val original = fileToPrint.replace(".tmp","");
            doc = MuPDFCore(original)
            val pageCount = doc.totalPages
            if (pageCount > 0) {
                for (i in 0 until pageCount) {
                    val bitmap : Bitmap
                        doc.gotoPage(i)
                        val wi: Float = 2.5f *doc.pageWidth
                        val hi: Float = 2.5f *doc.pageHeight
                        //
                        var scl: Float = (wi) / (m_configuration!!.paperWidth)
                        val scl2: Float = (hi) / (m_configuration!!.paperHeight)
                        if (scl <= scl2)
                            scl = scl2
                        //
                       bitmap =  doc.getPageBitmap((wi/scl).toInt(),(hi/scl).toInt())!!;

                    // printImgES2 returns true in every case, so this loop runs through all pages
                    // unless an exception escapes.
                    success = printImgES2(bitmap,0,0)
                    if(!success) {
                        Log.e("Printek Print", "Fehler in printPDFDocument:bitmapToESC2")
                        break
                    }else{
                        // Byte 12 (ASCII form feed) after each page.
                        outStream!!.write(byteArrayOf(12))
                        outStream!!.flush()
                    }

                }
            }
            System.gc()
        }
        catch (ee:Exception){
            success=false
            Log.e("Printek Print","Fehler in printPDF-Dokument"+ee)
            ee.printStackTrace()
        }
        return success;
    }

    /**
     * Streams the bitmap in passes 24 dots high. Each pass sends an absolute horizontal position
     * from xP, a bit-image header carrying the width as low and high bytes, width*3 column bytes,
     * and a 24-dot paper feed. The yP argument is never read.
     */
    fun printImgES2(bitmap: Bitmap, xP:Int, yP:Int):Boolean {
        val width = bitmap.width
        val height = bitmap.height
        val bufferSize = width * 3
        val buffer = ByteArray(bufferSize)

        val SPI = 3

        val ESC_EBDA = byteArrayOf(0x1B.toByte(), 0x2A.toByte(), 39.toByte(), (width and 255).toByte(), (width shr 8 and 255).toByte())
        val ESC_ITLAS = byteArrayOf(0x1B.toByte(), 0x4A.toByte(), (SPI * 8).toByte())
        val ESC_abs_pos = byteArrayOf(0x1B.toByte(), 0x24.toByte(), (xP and 0xff).toByte(), (xP shr 8 and 0xff).toByte())

        var offset = 0;
        //Height divine by SPI, riding on very remainder, we can get the highest point position,
        //beyond the top position when you need to fill 0
        //Schleife10
        while (offset < height +  (SPI * 8 - height % (SPI * 8))) {
            try {
                var temp = 0
                //Schleife11
                for (x in 0 until width) {
                    for (k in 0 until SPI) {
                        var y = offset + 8 * k

                            // For each column x, three consecutive bytes cover rows
                            // offset..offset+7, +8..+15 and +16..+23, which is the order the
                            // header's width*3 byte count expects.
                            buffer[temp++] = calculateChar(bitmap, x,y)

                    }//k
                }//x

                outStream!!.write(ESC_abs_pos)
                outStream!!.write(ESC_EBDA)
                outStream!!.write(buffer)
                outStream!!.write(ESC_ITLAS)

            } catch (e: IOException) {
                // A write failure ends the pass loop, but the method still returns true.
                break
            }

            // Advances by the 24 rows the pass just covered.
            offset += SPI * 8
        } //i

        return true
    }
    /**
     * Packs 8 vertically stacked pixels starting at row y into one byte. Rows at or beyond the
     * bitmap height add 0, which pads the last pass. Example: if only row y+1 is dark the result
     * is 0x40.
     */
    protected fun calculateChar( bitmap:Bitmap,  x:Int,  y:Int):Byte {
        var ret:Byte = 0;
        val h = bitmap.height
        var yy = y
        // The topmost of the 8 dots goes into the highest bit
        //Schleife20
        for (j in 7 downTo 0) {
            ret = (ret.toInt() or ((if (yy >= h) 0 else isPrintPoint(bitmap.getPixel(x, yy++)).toInt()) shl j)).toByte()
        }
        return ret
    }

    /**
     * Alpha is ignored, so a fully transparent pixel with zero RGB has gray 0 and prints. Mid-gray
     * (128,128,128) gives 128, which is below 200 and prints; white gives 255 and does not.
     */
    protected fun isPrintPoint( color:Int):Byte {
        val r = color and 0xff0000 shr 16
        val g = color and 0xff00 shr 8
        val b = color and 255
        val gray = (0.3 * r + 0.59 * g + 0.11 * b).toInt()
        return if (gray < mGray) 1 else 0 //mGray = 200;
    }

    /**
     * Always true; no runtime permission is requested here.
     */
    fun isStoragePermissionGranted(): Boolean {
        return true
    }

}
