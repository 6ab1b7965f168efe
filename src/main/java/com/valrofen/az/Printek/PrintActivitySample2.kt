/*
 * Drives a Bluetooth printer from an Android screen: it picks a paired printer by name, opens an
 * RFCOMM socket to it, and sends either text or PDF pages turned into images. On create it loads
 * Configuration, then scans bonded devices on an IO coroutine and stores the matching printer's
 * address and name, which the print buttons use when they connect. Text goes out through
 * sendByteBuffer in 1024-byte chunks, while files chosen in a picker come back through
 * onActivityResult and are rendered page by page with MuPDF or PlugPDF. The MuPDF path sends
 * 24-dot image bands through printImgES2; the PlugPDF path dithers each page into a bit array and
 * wraps it in run-length-encoded bands through bitmapToESC2. outStream and m_bluetoothSocket are
 * shared by all senders and are closed after each job, so each job has to call connect first.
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
import android.widget.Toast

import com.valrofen.az.R
import com.valrofen.az.utils.BitArray
import com.valrofen.az.utils.FileUtils
import com.valrofen.az.utils.PdfDocumentAdapter
import com.valrofen.az.utils.RunLengthEncoding
import com.artifex.mupdf.MuPDFCore
import com.epapyrus.plugpdf.core.PDFDocument
import com.epapyrus.plugpdf.core.PlugPDF
import com.epapyrus.plugpdf.core.PlugPDFException

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Keeps connection, configuration and adapter state in plain fields that are written from IO
 * coroutines and read from main-thread callbacks such as onActivityResult.
 */
class PrintActivitySample2 : Activity() {
    var mContext: Context? = null
    /**
     * Set by connect from the socket; every sender writes here. close and closeStream close the
     * stream but keep the reference, so a later send needs a fresh connect.
     */
    private var outStream: OutputStream? = null
    /**
     * Read only in bitmapToESC2, which takes up to 1024 bytes the printer has already sent after a
     * chunk.
     */
    private var inStream: InputStream? = null
    var localAdapter: BluetoothAdapter? = null
    /**
     * Names of bonded devices, filled by settingBluetooth; chosenDev relies on these positions
     * lining up with macAddress.
     */
    var btArrayAdapter: ArrayAdapter<String?>? = null
    var text: Array<String?>? = null
    /**
     * Bonded device addresses, rebuilt on every chosenDev call.
     */
    var macAddress: ArrayAdapter<String?>? = null
    var device: BluetoothDevice? = null
    private val NOTIFICATION_ID_NO_CONNECTION = 111
    private val NOTIFICATION_ID_PRINT_IN_PROGRESS = 5424
    private val NOTOFICATION_ID_SERVICE_RUNNING = 565656
    private var m_fileList: CopyOnWriteArrayList<String>? = null
    private var m_NotificationManager: NotificationManager? = null
    private var m_workerThread: Thread? = null
    /**
     * Loaded in onCreate before anything else reads it; supplies the printer MAC and name, the
     * paper width and height in dots, and the autoRotate flag. Every use dereferences it with !!.
     */
    private var m_configuration: Configuration? = null
    /**
     * Created in connect; isConnected reports on it and close shuts it.
     */
    private var m_bluetoothSocket: BluetoothSocket? = null
    private var m_printFileObserver: PrintFileObserver? = null
    protected var stop: Boolean = false
    var b: Bundle? = null
    var tik: Bundle? = null
    var bundle: Bundle? = null
    var printText: String = ""
    var mBound: Boolean = false
    /**
     * onActivityResult picks the renderer by these codes: 1000 leads to printPDFDocument (MuPDF),
     * 2000 to printPDFDocumentBackUp (PlugPDF).
     */
    private val CAMERA_REQUEST_CODE_CARIMAGE = 1000
    private val CAMERA_REQUEST_CODE_CARIMAGE2 = 2000
    private var captureCarImgUri: Uri? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_print_sample)
        try {
            PlugPDF.init(this, "YOUR_PLUGPDF_LICENSE_KEY")
        } catch (e: PlugPDFException.InvalidLicense) {
            e.printStackTrace()
        }
        // Extras may be absent; then printText stays empty and the sample button falls back to its
        // built-in text.
        bundle = intent.extras
        if (bundle != null) {
            // Bundle.get returns null for a missing key, and the string template turns that into
            // the text "null", which is then printed.
            printText = "${bundle!!.get("PrintText")}"
        }
        // Has to run before the coroutine below: settingBluetooth calls chosenDev, which writes to
        // m_configuration through !!.
        m_configuration = Configuration.getInstance(this)
        m_configuration?.load()
        mContext = this
        // The bonded-device scan runs off the main thread; a print started before it finishes
        // connects to whatever address the loaded configuration already held.
        CoroutineScope(Dispatchers.IO).launch {
            settingBluetooth()
        }

        findViewById<Button>(R.id.mConfiguration).setOnClickListener {
            startActivity(Intent(this, MainPrint::class.java))
            return@setOnClickListener
        }

        // Connecting and printing run on an IO coroutine because socket connect and writes block.
        // Printing happens only when no socket is connected yet; printSample then closes the
        // socket, so each press reconnects.
        findViewById<Button>(R.id.mPrintSample).setOnClickListener { (CoroutineScope(Dispatchers.IO).launch {
            Log.i("TAG", "PrintekPrint Service Started! ")
            if(!isConnected()) {
                Log.e("TAG", "Keine VERBINDUNG!")
                connect()

                // An empty printText falls back to the fixed sample; a newline is put in front
                // before sending.
                var sampleText : String = if(printText.length > 0) printText else "HELLo world!!!! \n Printed successfully"

                printSample("\n" + sampleText)
            }
            else {
                Log.e("TAG", "Not connected Keine VERBINDUNG!")

            }
        })}

        // Connects first so that outStream is open when the picked file comes back to
        // onActivityResult, then opens the picker with request code 1000.
        findViewById<Button>(R.id.mPrintFile).setOnClickListener {

            (CoroutineScope(Dispatchers.IO).launch {
                Log.i("TAG", "PrintekPrint Service Started! ")
                if(!isConnected()) {
                    Log.e("TAG", "Keine VERBINDUNG!")
                    connect()
                    if (isStoragePermissionGranted()) {
                        chooseImageOption()
                    }
                }
                else {
                    Log.e("TAG", "Not connected Keine VERBINDUNG!")

                }
            })
        }
        // Same flow with request code 2000, so the result goes to the PlugPDF renderer.
        findViewById<Button>(R.id.mPrintFile2).setOnClickListener {

            (CoroutineScope(Dispatchers.IO).launch {
                Log.i("TAG", "PrintekPrint Service Started! ")
                if(!isConnected()) {
                    Log.e("TAG", "Keine VERBINDUNG!")
                    connect()
                    if (isStoragePermissionGranted()) {
                        chooseImageOption2()
                    }
                }
                else {
                    Log.e("TAG", "Not connected Keine VERBINDUNG!")

                }
            })
        }
    }

    /**
     * Any MIME type is accepted; onActivityResult still treats the result as a PDF path.
     */
    fun chooseImageOption() {
        val photoIntent = Intent(Intent.ACTION_GET_CONTENT)
        photoIntent.type = "*/*"

        startActivityForResult(photoIntent, CAMERA_REQUEST_CODE_CARIMAGE)

    }

    fun chooseImageOption2() {
        val photoIntent = Intent(Intent.ACTION_GET_CONTENT)
        photoIntent.type = "*/*"

        startActivityForResult(photoIntent, CAMERA_REQUEST_CODE_CARIMAGE2)

    }

    /**
     * Reverses the character order, then encodes with the ISO 8859-6 charset; characters it cannot
     * map become the encoder's replacement byte. Both close calls run right after the write, so
     * the socket is shut once the bytes are out.
     */
    public suspend fun printSample(data :String) {
        sendByteBuffer(data.reversed().toByteArray(charset("ISO8859_6")))
        close()
        closeStream()
    }

    /**
     * Sends the bytes unchanged, then tears the connection down the same way as printSample.
     */
    public suspend fun printSampleFile(data :ByteArray) {

        sendByteBuffer(data)
        close()
        closeStream()
    }

    /**
     * Reads the file with a single read into a buffer sized by file.length(), echoes every byte to
     * standard output as a character, and hands the buffer to printSampleFile on an IO coroutine,
     * which closes the connection afterwards. If opening or reading throws, the error is printed
     * and nothing is sent.
     */
    fun convertingFileToByteArray(file: File) {
        val bytearray = ByteArray(file.length().toInt())
        try {
            val `in` = FileInputStream(file)
            `in`.read(bytearray)
            for (i in bytearray.indices) {
                print(bytearray[i].toChar())
            }
            CoroutineScope(Dispatchers.IO).launch {
                printSampleFile(bytearray)

            }

        } catch (fileNotFound: FileNotFoundException) {
            println("File Not Found.")
            fileNotFound.printStackTrace()
        } catch (ioException: IOException) {
            println("Error Reading The File.")
            ioException.printStackTrace()
        }
    }

    /**
     * Lists bonded device names, copies them into text, and calls chosenDev with the index of each
     * name that contains one of the printer substrings. With no bonded devices the stored
     * configuration stays as loaded.
     */
    fun settingBluetooth() : Unit {
        btArrayAdapter = ArrayAdapter(this, 0)
        // Names of the paired devices
        val bt = BluetoothAdapter.getDefaultAdapter().bondedDevices

        if (bt.size > 0) {
            for (bd in bt) {
                val deviceName = bd.getName()
                btArrayAdapter !!.add(deviceName)
            }
            // One slot per name, filled by the loop below in the same order.
            text = arrayOfNulls(btArrayAdapter!!.count)

            if (btArrayAdapter   !!.count > 0) {
                val count = btArrayAdapter !!.count
                if (count > 0) {
                    var i = 0
                    do {
                        text!![i] = btArrayAdapter!!.getItem(i)!!
                        // Every paired device named like a supported printer model is stored; the last match stays configured
                        if (btArrayAdapter!!.getItem(i)!!.contains("MIP480") || btArrayAdapter!!.getItem(i)!!.contains("DP-TAH") || btArrayAdapter!!.getItem(i)!!.contains("ASL") || btArrayAdapter!!.getItem(i)!!.contains("FP") || btArrayAdapter!!.getItem(i)!!.contains("MtP") || btArrayAdapter!!.getItem(i)!!.contains("Mtp") || btArrayAdapter!!.getItem(i)!!.contains("FA") || btArrayAdapter!!.getItem(i)!!.contains("LCM") || btArrayAdapter!!.getItem(i)!!.contains("-2BETA010")) {
                            // The substring tests are case-sensitive, so a name containing FA or
                            // FP anywhere counts, while lower-case forms other than Mtp do not.
                            chosenDev(i)
                        }
                        i++
                    } while (i < count)
                }
            }

        }
    }

    /**
     * Takes the address at position dev from a fresh bondedDevices read, pairs it with the name at
     * the same position and persists both with save(); each call overwrites what the previous call
     * saved.
     */
    fun chosenDev(dev: Int) {
        macAddress = ArrayAdapter(this, 0)
        // Addresses of the paired devices, in the same order as their names
        val bt = BluetoothAdapter.getDefaultAdapter().bondedDevices

        if (bt.size > 0) {
            for (bd in bt) {
                val deviceMAC = bd.getAddress()
                macAddress !!.add(deviceMAC)

            }
        }

        m_configuration!!.printerMACAddress = macAddress!!.getItem(dev)
        m_configuration!!.printerName = btArrayAdapter!!.getItem(dev)
        m_configuration!!.save()
    }

    /**
     * Closes the output stream and then the socket, swallowing IOExceptions. The fields keep their
     * references, so the next job has to go through connect, which replaces the socket.
     */
    fun close() : Unit{
        Log.i("TAG", "Bluetooth closing... ")
        try {
            if(outStream != null)
                outStream?.close()
            if(m_bluetoothSocket != null)
                m_bluetoothSocket?.close()
            Log.i("TAG", "BT closed")
        }
        catch(connectException: IOException) { }
    }
    /**
     * Closes only outStream; after close() this closes the same stream a second time, and any
     * IOException is printed.
     */
    fun closeStream() {
        try {
            if(outStream != null)
                outStream?.close()
            Log.i("TAG", "Stream closed")
        }
        catch(connectException: IOException) { connectException.printStackTrace() }
    }
    /**
     * Returns false when the adapter is missing or off, the stored MAC is malformed, socket
     * creation fails or connect throws; otherwise true, even when getting the streams failed, in
     * which case a toast shows the error. Discovery is cancelled first because a running discovery
     * slows down an RFCOMM connect.
     */
    fun connect() : Boolean {
        var resultBool : Boolean = true
        // getRemoteDevice rejects lower-case hex, so the stored MAC is upper-cased first: letters
        // a to f become A to F.
        val m_macAdress = m_configuration!!.printerMACAddress.uppercase(Locale.getDefault())
        var bTAdapter : BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

        if(bTAdapter != null && bTAdapter.isEnabled) {
            Log.i("TAG", "Bluetooth adapter found and enabled on phone. ")
            if(bTAdapter.isDiscovering())
                bTAdapter.cancelDiscovery()

            Log.i("TAG", "Bluetooth connecting to ${m_macAdress}...")
            var btDevice : BluetoothDevice?
            try {
                btDevice = bTAdapter?.getRemoteDevice(m_macAdress)
            }
            catch(illegalArgumentException: IllegalArgumentException) {
                Log.e("TAG", "Failed to get remote device with MAC address.Wrong format? MAC address must be upper case. ", illegalArgumentException)
                return false
            }

            if (btDevice != null) {
                btDevice.getUuids()
            }

            try {
                Log.i("TAG", "Creating RFCOMM socket...")
                // Reflection looks up createInsecureRfcommSocket(int) and calls it with channel 1.
                // If the method is missing, its NoSuchMethodException ends connect with false
                // before the service-record socket below is made.
                val m: Method? = btDevice?.javaClass?.getMethod(
                    "createInsecureRfcommSocket",
                    Integer.TYPE
                )
                m_bluetoothSocket = m?.invoke(btDevice, 1) as BluetoothSocket

                // The reflected socket is replaced by a socket for the serial port profile UUID
                m_bluetoothSocket = btDevice?.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"))

                Log.i("TAG", "RFCOMM socket created.")
            } catch (noSuchMethodException: NoSuchMethodException) {
                Log.i("TAG", "Could not invoke createRfcommSocket.")
                noSuchMethodException.printStackTrace()
                return false
            } catch (illegalArgumentException: IllegalArgumentException) {
                Log.i("TAG", "Bad argument with createRfcommSocket.")
                illegalArgumentException.printStackTrace()
                return false
            } catch (illegalAccessException: IllegalAccessException) {
                Log.i("TAG", "Illegal access with createRfcommSocket.")
                illegalAccessException.printStackTrace()
                return false
            } catch (invocationTargetException: InvocationTargetException) {
                Log.i("TAG", "Invocation target exception: createRfcommSocket.")
                invocationTargetException.printStackTrace()
                return false
            }
            catch(ioException: IOException) {
                Log.i("TAG", "Error getting socket")
                ioException.printStackTrace()
                return false
            }

            Log.i("TAG", "Got socket for device ${m_bluetoothSocket?.remoteDevice}")
            Log.i("TAG", "Connecting socket...")
            resultBool = true
            try {
                // Blocks until the RFCOMM link is up or fails, which is why every caller runs
                // connect on an IO coroutine.
                m_bluetoothSocket?.connect()
                Log.i("TAG", "Socket connected.")
                try {
                    outStream = m_bluetoothSocket?.outputStream

                    inStream = m_bluetoothSocket?.inputStream
                }
                catch(e: Exception) {
                    // A toast has to be shown on the main thread, so the error is posted to
                    // Dispatchers.Main.
                    CoroutineScope(Dispatchers.Main).launch {
                        Toast.makeText(this@PrintActivitySample2, e.message, Toast.LENGTH_SHORT).show()
                    }

                    Log.e("TAG", "Fehler beim Erzeugen vom OutputStream $")
                }
            }
            catch(connectException: IOException) {
                // A failed connect closes the socket and sets the result to false; a later connect
                // creates a new socket.
                try {
                    Log.e("TAG", "Failed to connect socket. ", connectException)
                    m_bluetoothSocket?.close()
                    Log.e("TAG", "Socket closed because of an error. ", connectException)
                }
                catch(closeException: IOException) {
                    Log.e("TAG", "Also failed to close socket. ", closeException)
                }
                resultBool = false


            }
        }
        else {

            Log.e("TAG", "Bluetooth adapter NOT FOUND or NOT ENABLED!")
            resultBool = false
        }

        return resultBool
    }

    /**
     * False when connect has never made a socket; otherwise it reports the socket's own state.
     */
    fun isConnected() : Boolean {
        if(m_bluetoothSocket != null) {
            return(m_bluetoothSocket!!.isConnected())
        }
        else {
            return(false)
        }
    }

    /**
     * m_NotificationManager has to be set first; the !! throws otherwise.
     */
    fun hideStatusNotification(id: Int) {
        m_NotificationManager!!.cancel(id);
    }

    /**
     * Same picker as chooseImageOption, with the request code chosen by the caller.
     */
    private fun openFile(requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.setType("*/*")
        startActivityForResult(intent, requestCode)
    }

    /**
     * Queries the MediaStore DATA column for the uri and returns the value from its first row, or
     * null when there is no cursor. managedQuery ties the cursor's lifetime to this activity, so
     * it is not closed here.
     */
    fun getAbsolutePath(uri: Uri?): String? {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor: Cursor? = managedQuery(uri, projection, null, null, null)
        return if (cursor != null) {
            val column_index: Int = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            cursor.getString(column_index)
        } else null
    }

    /**
     * Decodes twice: first only the bounds, then the pixels, subsampled by the largest power of
     * two that keeps both halved sides at least 72. E.g. 600x400 halves to 300x200 and then
     * 150x100 with scale 4; halving again would give 50 rows, under 72, so the image decodes at
     * about 150x100. Any image under 144 on either side decodes at scale 1.
     */
    @Throws(FileNotFoundException::class)
    private fun decodeUri(selectedImage: Uri): Bitmap? {
        val o = BitmapFactory.Options()
        o.inJustDecodeBounds = true
        BitmapFactory.decodeStream(contentResolver.openInputStream(selectedImage), null, o)
        val width_tmp: Int = o.outWidth
        val height_tmp: Int = o.outHeight
        val REQUIRED_SIZE = 72

        var width_tmp2 = width_tmp
        var height_tmp2 = height_tmp

        var scale = 1
        var b = true
        while(b) {
            if (width_tmp2/ 2 < REQUIRED_SIZE || height_tmp2/ 2 < REQUIRED_SIZE) {
                b = false
                break
            }
            width_tmp2/= 2
            height_tmp2/= 2
            scale *= 2
        }

        val o2 = BitmapFactory.Options()
        o2.inSampleSize = scale
        return BitmapFactory.decodeStream(
            contentResolver.openInputStream(selectedImage), null, o2
        )
    }

    /**
     * Runs on the main thread for every request, whatever the resultCode; a null intent goes
     * straight to super. The uri is turned into a filesystem path by FileUtils.getPath and the job
     * runs on an IO coroutine, with close() after it to release the connection the button opened.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data != null) {
            var uri2 = data.data
            val uri: Uri = data.data!!
            var uriString: String = uri.toString()
            var myFile = File(uriString)
            Log.d("TAG", "path of mew " + myFile.absolutePath + " " + myFile)
            var displayName: String? = null
            if (uriString.startsWith("content://")) {
                var cursor: Cursor? = null
                try {
                    // An empty cursor leaves displayName null.
                    cursor = contentResolver.query(uri, null, null, null, null)
                    if (cursor != null && cursor.moveToFirst()) {
                        displayName =
                            cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                    }
                } finally {
                    cursor!!.close()
                }
            } else if (uriString.startsWith("file://")) {
                displayName = myFile.name
            }
            val utils: FileUtils = FileUtils(this)
            var path2:String
            var paR = File(utils.getPath(uri))
            // Code 1000 renders with MuPDF through printImgES2 and code 2000 with PlugPDF through
            // bitmapToESC2; both use the same resolved path.
            if (requestCode == CAMERA_REQUEST_CODE_CARIMAGE) {

                Toast.makeText(applicationContext, "printPDFDocument", Toast.LENGTH_SHORT).show()
                path2= utils.getPath(uri)
                CoroutineScope(Dispatchers.IO).launch {
                    printPDFDocument(path2)
                    close()
                }

            }
            if (requestCode == CAMERA_REQUEST_CODE_CARIMAGE2) {

                Toast.makeText(applicationContext, "printPDFDocumentBackUp", Toast.LENGTH_SHORT).show()
                path2= utils.getPath(uri)
                CoroutineScope(Dispatchers.IO).launch {
                    printPDFDocumentBackUp(path2)
                    close()
                }

            }
            Log.d("TAG", "onActivityResult: $uri2")
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Decodes the full image without subsampling, unlike decodeUri; a null uri throws at the !!.
     */
    @Throws(IOException::class)
    fun getBitmap(context: Context, imageUri: Uri?): Bitmap? {
        var bmp: Bitmap? = null
        val inputStream = contentResolver.openInputStream(imageUri!!)
        var bufferedInputStream = BufferedInputStream(inputStream)
        bmp = BitmapFactory.decodeStream(bufferedInputStream)
        Log.d("TAG", "getBitmap: bmp "+bmp+" bufferedinputstream "+bufferedInputStream+" inputstream "+inputStream)
        return bmp
    }

    /**
     * Wraps a 1-bit page image in the printer's command stream and sends it. outBuff holds rows of
     * bytecount bytes, one bit per dot. The fixed header goes out once. Each band of 24 rows then
     * becomes either a band header, run-length-encoded data and a line end, or, when none of its
     * bytes tests above zero, a short skip sequence. A trailer follows. Returns false if a write,
     * flush or read throws.
     */
    fun bitmapToESC2(outBuff: ByteArray, bytecount: Int): Boolean {
        var buffers1: ArrayList<Byte> = ArrayList<Byte>()
        buffers1.clear()
        buffers1.add("1B".toInt(16).toByte())
        buffers1.add("78".toInt(16).toByte())
        buffers1.add("00".toInt(16).toByte())
        buffers1.add("1B".toInt(16).toByte())
        buffers1.add("32".toInt(16).toByte())
        buffers1.add("1B".toInt(16).toByte())
        buffers1.add("43".toInt(16).toByte())
        buffers1.add("18".toInt(16).toByte())
        buffers1.add("0D".toInt(16).toByte())
        buffers1.add("0D".toInt(16).toByte())
        buffers1.add("0A".toInt(16).toByte())
        buffers1.add("1B".toInt(16).toByte())
        buffers1.add("2B".toInt(16).toByte())
        buffers1.add("30".toInt(16).toByte())
        buffers1.add("1B".toInt(16).toByte())
        buffers1.add("28".toInt(16).toByte())
        buffers1.add("47".toInt(16).toByte())
        buffers1.add("01".toInt(16).toByte())
        buffers1.add("00".toInt(16).toByte())
        buffers1.add("01".toInt(16).toByte())

        var lower: Int
        var upper: Int
        // Example: bytecount 72 gives a line width of 576 dots, split into lower 64 and upper 2
        // for the band header; lineByteCountInPage is (512 + 64 + 7) / 8 * 24 = 72 * 24 = 1728
        // bytes, that is 24 rows of 72 bytes.
        val m_lineWidth = bytecount * 8
        lower = m_lineWidth % 256
        upper = m_lineWidth / 256
        val y_modulo = 24
        val lineByteCountInPage = (upper * 256 + lower + 7) / 8 * y_modulo

        var lineBuffer: ArrayList<Byte> = ArrayList<Byte>()

        var bandHeader: ArrayList<Byte> = ArrayList<Byte>()
        bandHeader.add("1B".toInt(16).toByte())
        bandHeader.add("2E".toInt(16).toByte())
        bandHeader.add("01".toInt(16).toByte())
        bandHeader.add("14".toInt(16).toByte())
        bandHeader.add("14".toInt(16).toByte())
        bandHeader.add("18".toInt(16).toByte())
        bandHeader.add((lower.toByte()))
        bandHeader.add((upper.toByte()))

        var scopeStart = 0
        var scopeEnd = outBuff.size
        var empty = true
        // lineBuffer collects one band. It is cleared at each band start and sent when y+1 reaches
        // a multiple of lineByteCountInPage. empty is reset after every band, so each band is
        // tested on its own.
        for (y in scopeStart until scopeEnd) {
            if (0 == y % lineByteCountInPage) {
                lineBuffer.clear()
            }
            if (outBuff[y] > 0) empty = false
            lineBuffer.add(outBuff[y])
            if (0 == (y+1) % lineByteCountInPage) {
                if (!empty) {
                    buffers1.addAll(bandHeader)
                    buffers1.addAll(RunLengthEncoding.encode(lineBuffer))
                    buffers1.add("0D".toInt(16).toByte())
                    buffers1.add("0A".toInt(16).toByte())
                } else {
                    // Blank band: only move the print position down
                    buffers1.add("1B".toInt(16).toByte())
                    buffers1.add("28".toInt(16).toByte())
                    buffers1.add("76".toInt(16).toByte())
                    buffers1.add("02".toInt(16).toByte())
                    buffers1.add("00".toInt(16).toByte())
                    buffers1.add("30".toInt(16).toByte())
                    buffers1.add("00".toInt(16).toByte())
                }
                empty = true
            }
        }
        buffers1.add("0D".toInt(16).toByte())
        buffers1.add("0C".toInt(16).toByte())
        buffers1.add("1B".toInt(16).toByte())
        buffers1.add("40".toInt(16).toByte())

        // Copies the boxed list into a plain array for the stream write.
        var bytesToSend = ByteArray(buffers1.size)
        for (i in bytesToSend.indices) bytesToSend[i] = buffers1[i]

        Log.i("TAG", "RAW-Bytes: ${outBuff.size}")
        Log.i("TAG", "Printer-Bytes: ${bytesToSend.size}")
        var sendBuffersTriesCount = 0
        val BUFSIZ = 4*1024

        var startIndex = 0
        var chunkStart = 0
        var sendByteSuccess = true
        // Sends in 4096-byte chunks. E.g. 10000 bytes: chunks start at 0, 4096 and 8192 with
        // lengths 4096, 4096 and 1808, after which startIndex equals the size and the loop ends.
        // chunkStart comes from the chunk count, so startIndex has to grow by exactly these
        // lengths.
        while(startIndex != bytesToSend.size) {
            chunkStart = 4*1024 * sendBuffersTriesCount
            var chunkLength = bytesToSend.size - chunkStart - BUFSIZ
            if(chunkLength < 0) chunkLength = bytesToSend.size - chunkStart else chunkLength = BUFSIZ
            try {
                Log.d("TAG", "bitmapToESC2: tex "+bytesToSend)
                // With no stream the chunk is skipped rather than retried, so the loop still ends
                // and sendByteSuccess stays true.
                if (outStream == null){
                    Toast.makeText(applicationContext, "Printer not setup properly please check Bluetooth", Toast.LENGTH_SHORT)
                        .show()
                    startIndex += chunkLength
                    sendBuffersTriesCount++
                    continue
                }
                outStream!!.write(bytesToSend, chunkStart, chunkLength)
                outStream!!.flush()
                // Reads at most 1024 bytes the printer has already sent; the reply is only logged
                // and its content is not checked.
                if (inStream!!.available() > 0) {
                    val data2 = ByteArray(1024)
                    var bR = inStream!!.read(data2, 0, data2.size)
                    Log.e("TAG", "HIERRRRRRRRRRRRRRRRRRR: $data2")
                }
                Log.i("TAG", "Schreibe in den Puffer")
                try {
                    // Every chunk is followed by a 100 ms pause, so a 10000-byte stream spends at
                    // least 300 ms sleeping.
                    Thread.sleep(100)
                    startIndex += chunkLength
                    sendBuffersTriesCount++
                    continue
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Reached only when a write, flush or read throws, or the sleep is interrupted:
            // sending stops and the remaining chunks are dropped.
            sendByteSuccess = false
            break
        }

        return sendByteSuccess
    }
    /**
     * Turns the page into the 1-bit layout that bitmapToESC2 reads: a grey value per pixel, then
     * 8x8 ordered dithering into a BitArray paperWidth bits wide and paperHeight rows tall. The
     * bitmap must be no wider than paperWidth and no taller than paperHeight, so that y *
     * paperWidth + x stays inside the array; the scaling in printPDFDocumentBackUp keeps pages
     * within those bounds. Bits outside the drawn area are not written here.
     */
    private fun getBytesFromBitmap(bmp: Bitmap): ByteArray? {

        var pixelsWidth = bmp.width
        var pixelsHeight = bmp.height
        var pixels = IntArray(bmp.getWidth() * bmp.getHeight())
        bmp.getPixels(
            pixels,
            0,
            bmp.getWidth(),
            0,
            0,
            bmp.getWidth(),
            bmp.getHeight()
        )
        var grayScale : Int
        for (i in 0 until pixels.size) {
            var blue = Color.blue(pixels[i])
            var red = Color.red(pixels[i])
            var green = Color.green(pixels[i])
            // Weights of 0.3, 0.59 and 0.11 give a grey in 0..255; e.g. pure red 255 gives 76.
            grayScale = (blue * 0.11 + red * 0.3 + green * 0.59).toInt()
            grayScale = transformBrithtness(grayScale)
            // the gray value replaces the pixel
            pixels[i] = grayScale
        }

        val paperHeight = m_configuration!!.paperHeight
        val paperWidth = m_configuration!!.paperWidth
        var bitset = BitArray(paperHeight * paperWidth)
        // 8x8 Bayer ordered dithering pattern. Each gray value is scaled to the 0..63 range
        // before looking in this table to decide whether the dot is printed.
        val matrix: Array<IntArray> = arrayOf(
            intArrayOf(0, 32, 8, 40, 2, 34, 10, 42),
            intArrayOf(48, 16, 56, 24, 50, 18, 58, 26),
            intArrayOf(12, 44, 4, 36, 14, 46, 6, 38),
            intArrayOf(60, 28, 52, 20, 62, 30, 54, 22),
            intArrayOf(3, 35, 11, 43, 1, 33, 9, 41),
            intArrayOf(51, 19, 59, 27, 49, 17, 57, 25),
            intArrayOf(15, 47, 7, 39, 13, 45, 5, 37),
            intArrayOf(63, 31, 55, 23, 61, 29, 53, 21)
        )

        for (y in 0 until pixelsHeight) {
            for (x in 0 until pixelsWidth) {
                // shr 2 brings 0..255 down to the table's 0..63, and a dot is set when the value
                // is below the threshold, so darker pixels get more dots. The table row is picked
                // by x and the column by y. E.g. grey 100 gives 25: at x%8=0, y%8=0 the threshold
                // is 0 and no dot is set; at x%8=1, y%8=0 it is 48 and the dot is set.
                if (pixels[y * pixelsWidth + x] shr 2 < matrix[x % 8][y % 8]) {
                    bitset[y * paperWidth + x] = true
                } else {
                    bitset[y * paperWidth + x] = false
                }
            }
        }
        // bitmapToESC2 reads the result as rows of paperWidth / 8 bytes.
        return bitset.toByteArray()
    }

    /**
     * Writes outBuff in 1024-byte chunks and flushes after each. A failure does not stop the loop:
     * an IOException is printed, a missing stream shows a toast on the main thread, and either way
     * the loop moves on, so each chunk is tried once and the caller hears nothing. An empty array
     * skips the loop.
     */
    public suspend fun sendByteBuffer(outBuff: ByteArray): Unit {

        val BUFSIZ = 1024
        var countB = 0


        Log.i("TAG", "Byte-Gr\uFFFD\uFFFDe: ${outBuff.size}")

        val sizeOfArray = outBuff.size
        var startIndex = 0
        var chunkStart = 0
        while(startIndex != sizeOfArray) {
            // E.g. 2500 bytes: chunks start at 0, 1024 and 2048 with lengths 1024, 1024 and 452,
            // and startIndex stops at 2500. When exactly 1024 bytes remain, the difference is 0,
            // not below zero, and the length becomes BUFSIZ, which matches.
            chunkStart = BUFSIZ * countB
            var chunkLength = sizeOfArray - chunkStart - BUFSIZ
            if(chunkLength < 0) chunkLength = sizeOfArray - chunkStart else chunkLength = BUFSIZ

            try {
                if(outStream != null) {
                    outStream!!.write(
                        outBuff,
                        chunkStart,
                        chunkLength
                    )
                    outStream!!.flush()
                }
                else {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(applicationContext, "Printer not setup properly please check Bluetooth", Toast.LENGTH_SHORT).show()
                    }

                }
            } catch (e: IOException) {
                e.printStackTrace()
            }


            startIndex += (chunkLength)
            countB++


        }

    }

    /**
     * Renders each page with PlugPDF into an ARGB bitmap that fits the paper, dithers it with
     * getBytesFromBitmap and sends it with bitmapToESC2, stopping at the first failed send.
     * Returns false after a failed send or an exception while rendering; a missing file is only
     * printed and the result stays true.
     */
    public fun printPDFDocumentBackUp(fileToPrint: String): Boolean {
        val pdfFile = File(fileToPrint)
        var printAdapter: PdfDocumentAdapter
        var inputStream: FileInputStream? = null
        var printSuccessful = true

        Log.d("TAG", "printPDFDocumentBackUp: "+fileToPrint)
        var doc : PDFDocument
        var docSize = 0



        try {
            inputStream = FileInputStream(pdfFile)
            printAdapter = PdfDocumentAdapter(this, fileToPrint)
            doc = PDFDocument(fileToPrint, "")

            try {
                Log.d("TAG", "printPDFDocumentBackUp: "+fileToPrint)
                Log.d("TAG", "printPDFDocumentBackUp: doc create ${doc.getPageCount()}")
                var f: Float = 1F
                docSize = doc.getPageCount()
                if(docSize > 0) {
                    for (i in 0 until docSize) {
                        val pageBitmap: Bitmap

                        // When autoRotate is on, a landscape page is drawn and then turned 90
                        // degrees, so its long side runs down the paper.
                        if(m_configuration!!.autoRotate && doc.getPageSize(i).x > doc.getPageSize(i).y) {

                            // f cancels out because factor is itself proportional to f, so the
                            // scaled size depends only on the page shape and the paper size.
                            f = 2.5F

                            val widthPdf = doc.getPageSize(i).x * f
                            val heightPdf = doc.getPageSize(i).y * f

                            // the page is turned by 90 degrees, so its height goes across the paper width
                            var factor = heightPdf / m_configuration!!.paperWidth
                            // Taking the larger factor keeps the rotated page within paperWidth
                            // across and paperHeight down.
                            val widthFactor = widthPdf / m_configuration!!.paperHeight
                            if (!(factor > widthFactor)) {
                                factor = widthFactor
                            }

                            val scaledWidth = (widthPdf / factor).toInt()
                            val scaledHeight = (heightPdf / factor).toInt()

                            Log.d("----------bitmap 1",scaledWidth.toString()+"/"+scaledHeight.toString())
                            val drawnBitmap = Bitmap.createBitmap(
                                scaledWidth,
                                scaledHeight,
                                Bitmap.Config.ARGB_8888
                            )
                            doc.drawPage(
                                i,
                                drawnBitmap,
                                scaledWidth,
                                scaledHeight,
                                0,
                                0,
                                scaledWidth,
                                scaledHeight
                            )
                            val matrix = Matrix()
                            // createBitmap with this matrix returns a new bitmap whose width is
                            // scaledHeight and whose height is scaledWidth.
                            matrix.postRotate(90F)
                            pageBitmap = Bitmap.createBitmap(
                                drawnBitmap,
                                0,
                                0,
                                scaledWidth,
                                scaledHeight,
                                matrix,
                                false
                            )
                        }
                        else {
                            f = 2.5F
                            val widthPdf = doc.getPageSize(i).x * f
                            val heightPdf = doc.getPageSize(i).y * f
                            Log.d("----------bitmap 2-1",doc.getPageSize(i).x.toString()+"/"+doc.getPageSize(i).y.toString())
                            // Example: a 595 x 842 page on 576 x 800-dot paper: sizes 1487.5 x
                            // 2105, factors 2.58 and 2.63; 2.63 wins and the page is drawn at 565
                            // x 800, filling the paper height.
                            var factor = widthPdf / m_configuration!!.paperWidth
                            val heightFactor = heightPdf / m_configuration!!.paperHeight
                            if (!(factor > heightFactor)) {
                                factor = heightFactor
                            }
                            val scaledWidth = (widthPdf / factor).toInt()
                            val scaledHeight = (heightPdf / factor).toInt()

                            Log.d("----------bitmap 2",scaledWidth.toString()+"/"+scaledHeight.toString())
                            pageBitmap = Bitmap.createBitmap(
                                scaledWidth,
                                scaledHeight,
                                Bitmap.Config.ARGB_8888
                            )
                            doc.drawPage(
                                i,
                                pageBitmap,
                                scaledWidth,
                                scaledHeight,
                                0,
                                0,
                                scaledWidth,
                                scaledHeight
                            )

                        }
                        Log.d("----------bitmap 3xy ", pageBitmap.width.toString()+"/"+pageBitmap.height.toString())
                        // bytecount is paperWidth / 8, e.g. 576 dots give 72 bytes per row.
                        var data2 : ByteArray = getBytesFromBitmap(pageBitmap)!!
                        if(!bitmapToESC2(data2, m_configuration!!.paperWidth/8)) {
                            Log.e("Printek Print", "Fehler in printPDFDocument:bitmapToESC2")
                            printSuccessful = false
                            break
                        }
                    }
                }
                // Only a hint; the runtime decides whether to collect.
                System.gc()
            }
            catch(e: Exception) {
                Log.e("Printek Print", "Fehler in printPDF-Dokument"+e)
                e.printStackTrace()
                return(false)
            }
        }catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        return(printSuccessful)

    }

    /**
     * Renders each page with MuPDF at a size that fits the paper, sends it as 24-dot bands through
     * printImgES2, then a form feed. Any exception, including one from a missing outStream, ends
     * the job and returns false.
     */
    private fun printPDFDocument(fileToPrint : String) : Boolean {
        var printSuccessful: Boolean = true

        try {
            val core: MuPDFCore
            // replace removes every ".tmp" in the path, wherever it occurs, before the file is
            // opened.
            core = MuPDFCore(fileToPrint.replace(".tmp",""))
            val dokumentenSeiten : Int = core.getTotalPages()

            if(dokumentenSeiten > 0) {
                var i = 0
                // As in the PlugPDF path, f cancels out in the factor, so 500 affects only float
                // precision, not the output size.
                var f: Float = 500F
                while(i < dokumentenSeiten) {
                    core.gotoPage(i)
                    val widthPdf = core.pageWidth * f
                    val heightPdf = core.pageHeight * f

                    var factor = widthPdf / m_configuration!!.paperWidth
                    val heightFactor = heightPdf / m_configuration!!.paperHeight
                    if (!(factor > heightFactor)) {
                        factor = heightFactor
                    }

                    val scaledWidth = (widthPdf / factor).toInt()
                    val scaledHeight = (heightPdf / factor).toInt()

                    // getPageBitmap may return null; the !! below then throws and the catch
                    // reports failure.
                    val pageBitmap = core.getPageBitmap(
                        scaledWidth,
                        scaledHeight
                    )

                    if(!printImgES2(pageBitmap!!, 0, 0)) {
                        printSuccessful = false
                        Log.e("Printek Print", "Fehler in printPDFDocument:bitmapToESC2")
                        break
                    }
                    outStream!!.write(byteArrayOf(12)) // FF
                    outStream!!.flush()
                    i++
                }

            }

            System.gc()
        }
        catch(e: Exception) {
            Log.e("Printek Print", "Fehler in printPDF-Dokument"+e)
            e.printStackTrace()
            printSuccessful = false
        }


        return(printSuccessful)

    }


    /**
     * Prints a bitmap in bands of 24 dots. For each band it fills three bytes per column, top byte
     * first, then sends the position, the bitmap-mode header, the column data and a 24-dot feed.
     * An IOException stops the remaining bands.
     */
    fun printImgES2(bitmap: Bitmap, xP: Int, yP: Int): Boolean {
        val height = bitmap.height
        val width = bitmap.width
        // Printing needs 24 dots pixels per line
        val data: ByteArray = ByteArray(width * 3)
        var m: Byte
        var n: Byte
        // ESC *, m, nL, nH: select bitmap mode
        val bitmapMode: ByteArray
        val lineSpacing: ByteArray
        var x: Int
        var y: Int

        m = 39
        // The width is split into low and high bytes; e.g. 576 columns give n = 64 and nH = 2.
        n = ((width and 0xff).toByte())
        val nH = (width shr 8) and 0xff
        bitmapMode = byteArrayOf(27, 42, m, n, nH.toByte())
        // ESC J 24: feed the paper by one band of 24 dots
        lineSpacing = byteArrayOf(27, 74, 24)
        // Declare ESC $ nL nH: Set absolute print pos
        val posISO = byteArrayOf(27, 36, (xP and 0xff).toByte(),((xP shr 8 ) and 0xff).toByte())
        // The height is rounded up to a multiple of 24; e.g. 50 gives 50 + 22 = 72, so three
        // bands, with rows past the bitmap left blank by calculateChar.
        var end = height + (24 - (height % 24))
        y = 0
        while (  y < end) { // The number 24 is the number of dots in one line

            x = 0
            var k = 0
            // The do-while needs at least one column, hence the width check. data is reused for
            // every band and fully overwritten, since k covers all width*3 bytes.
            if (width > 0) {

                do {
                    var y2 = y
                    for (i in 0 until 3) {
                        data[k] = calculateChar(bitmap, x, y2)
                        y2 += 8
                        k++
                    }
                } while (++ x < width)
            }

            try {
                // posISO uses only xP, so every band starts at the same horizontal position.
                outStream!!.write(posISO)
                outStream!!.write(bitmapMode)
                // Write img data
                outStream!!.write(data)
                outStream!!.write(lineSpacing)

            } catch (e: IOException) {
                break
            }

            y +=24
        }
        return true
    }

    // Packs 8 vertical pixels starting at (x, y) into one byte, the top pixel in the highest bit
    protected fun calculateChar(bitmap: Bitmap, x: Int, y: Int): Byte {
        val height = bitmap.height
        var c = 0
        var color: Int
        var y2 = y
        for (i in 7 downTo 0) {
            // Rows at or below the bitmap height leave their bit at 0, which pads the last band
            // with blank dots; e.g. a dark top pixel alone gives 0x80.
            if (y2 < height) {
                color = bitmap.getPixel(x, y2)
                c = c or (isPrintPoint(color).toInt() shl i)
            }
            y2 ++
        }
        return c.toByte()
    }

    /**
     * Alpha bits are masked off and play no part. A grey below mGray means a dot: white at 255
     * gives 0, and mid grey at 128 gives 1.
     */
    protected fun isPrintPoint(color: Int): Byte {
        val red: Int = (color and 0x00FF0000) shr 16
        val green: Int = (color and 0x0000FF00) shr 8
        val blue: Int = color and 0x000000FF

        val grey: Int = (red.toDouble() * 0.3 + green.toDouble() * 0.590 + blue * 0.110).toInt()
        return if (grey < mGray) 0x01 else 0x00
    }

    /**
     * Threshold for isPrintPoint: any pixel whose grey is 0..199 prints.
     */
    private val mGray: Int = 200

    /**
     * Algebraically this returns its input; e.g. 100 gives 100/255 ≈ 0.392, 1 - 0.392 ≈ 0.608,
     * times 255 ≈ 155, and 255 - 155 = 100. When rounding leaves the product just under a whole
     * number, toInt drops it by one and the result is one above the input.
     */
    private fun transformBrithtness(RGBValue: Int): Int {
        var input: Double
        input = RGBValue / 255.0;
        input = 1 - input;
        return 255-((input) * 255).toInt()
    }

    /**
     * Returns true unconditionally, so both file buttons open the picker right after connect.
     */
    fun isStoragePermissionGranted(): Boolean {
        return true
    }
}
