/*
 * Keeps the printer settings in one process-wide instance and mirrors them to the private "PREFS"
 * SharedPreferences file. getInstance builds the instance on the first call and initialises
 * PlugPDF at that point. The fields keep their Java defaults until load() copies the stored values
 * in, so callers load before reading and call save() after using the setters. Paper size in dots
 * comes from a fixed 1440 dots per line and the page length times 180.
 */
package com.valrofen.az.Printek;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.epapyrus.plugpdf.core.PlugPDF;
import com.epapyrus.plugpdf.core.PlugPDFException;

public class Configuration
{
    private static final String TAG = "Printek Print";

    /**
     * Created once; any context passed to a later getInstance call is ignored.
     */
    protected static Configuration instance = null;
    protected Context m_context = null;

    protected String m_printerName = null;
    protected String m_printerMACAddress = null;
    protected String m_documentFolder = null;
    protected String m_fileExtension = null;
    protected boolean m_rawMode;
    protected boolean m_deleteFileAfterPrinting;
    protected boolean m_serviceAutostart;
    protected boolean m_autorotateDocument;
    protected SharedPreferences m_sharedPreferences;
    /**
     * Boxed page length that stays null until load() or setPageLength runs; load defaults it to
     * 11.6.
     */
    protected Float mPageLength;

    /* Private constructor */
    private Configuration()
    {
        m_context = null;
        m_sharedPreferences = null;
        m_sharedPreferences = m_context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
    }

    /* Private constructor */
    private Configuration(Context context)
    {
        // The first caller's context is kept for as long as the singleton lives.
        m_context = context;
        m_sharedPreferences = m_context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);

        // Initiate PlugPDF
        initPDF(context);
    }

    /* Get single instance */
    public static synchronized Configuration getInstance(Context context)
    {
        // The method is synchronized, so two threads calling at once still get a single instance.
        if(instance == null)
            instance = new Configuration(context);

        return instance;
    }

    protected boolean initPDF(Context context)
    {
        // Returns true only when both PlugPDF calls finish. Each license exception is logged by
        // name at debug level and leaves the result false, and the constructor ignores the result.
        boolean lSuccess = false;

        try
        {
            // Initiate PlugPDF
            PlugPDF.init(context, "");

            // Enable uncaught exception handler for PlugPDF
            PlugPDF.enableUncaughtExceptionHandler();

            Log.d(TAG, "PlugPDF initiated");

            // Successful
            lSuccess = true;
        }
        catch(PlugPDFException.LicenseWrongProductVersion e)
        {
            Log.d(TAG, "LicenseWrongProductVersion");
        }
        catch(PlugPDFException.LicenseTrialTimeOut e)
        {
            Log.d(TAG, "LicenseTrialTimeOut");
        }
        catch(PlugPDFException.LicenseUnusableOS e)
        {
            Log.d(TAG, "LicenseUnusableOS");
        }
        catch(PlugPDFException.LicenseMismatchAppID e)
        {
            Log.d(TAG, "LicenseMismatchAppID");
        }
        catch(PlugPDFException.InvalidLicense e)
        {
            Log.d(TAG, "Invalid License");
        }
        catch(Exception e)
        {
            // Any other exception logs its message, or "Unknown Error!" when it has none.
            if(e.getMessage() == null)
                Log.d(TAG, "Unknown Error!");
            else
                Log.d(TAG, e.getMessage());
        }

        return(lSuccess);
    }

    public String getPrinterName()
    {
        return m_printerName;
    }

    public void setPrinterName(String printerName)
    {
        m_printerName  = printerName;
    }

    public String getPrinterMACAddress()
    {
        return m_printerMACAddress;
    }

    public void setPrinterMACAddress(String printerMACAddress)
    {
        m_printerMACAddress= printerMACAddress;
    }

    public String getDocumentFolder()
    {
        return m_documentFolder;
    }
    public void setDocumentFolder(String documentFolder)
    {
        m_documentFolder= documentFolder;
    }
    public String getFileExtension()
    {
        return m_fileExtension;
    }

    public void setFileExtension(String fileExtension)
    {
        m_fileExtension= fileExtension;
    }
    public boolean getDeleteFileAfterPrinting()
    {
        return m_deleteFileAfterPrinting;
    }

    public void setDeleteFileAfterPrinting(boolean deleteFileAfterPrinting)
    {
        m_deleteFileAfterPrinting= deleteFileAfterPrinting;
    }


    public boolean getServiceAutostart()
    {
        return m_serviceAutostart;
    }

    public void setServiceAutostart(boolean serviceAutostart)
    {
        m_serviceAutostart = serviceAutostart;
    }

    public boolean getAutoRotate()
    {
        return m_autorotateDocument;
    }

    public void setAutoRotate(boolean autorotateDocument)
    {
        m_autorotateDocument = autorotateDocument;
    }

    public boolean getRawMode()
    {
        return m_rawMode;
    }

    public void setRawMode(boolean rawMode)
    {
        m_rawMode = rawMode;
    }

    /**
     * Missing keys fall back to empty strings, false flags and a page length of 11.6.
     */
    public void load()
    {
        // Restore preferences
        m_printerMACAddress = m_sharedPreferences.getString("PrinterMACAddress", "");
        m_printerName = m_sharedPreferences.getString("PrinterName", "");
        m_documentFolder= m_sharedPreferences.getString("DocumentFolder", "");
        m_fileExtension= m_sharedPreferences.getString("FileExtension", "");
        m_deleteFileAfterPrinting = m_sharedPreferences.getBoolean("DeleteFileAfterPrinting", false);
        m_autorotateDocument= m_sharedPreferences.getBoolean("AutoRotate", false);
        m_serviceAutostart = m_sharedPreferences.getBoolean("ServiceAutostart", false);
        m_rawMode = m_sharedPreferences.getBoolean("RawMode", false);
        mPageLength = m_sharedPreferences.getFloat("PageLength", 11.6F);
        if (m_documentFolder != null) {
            m_documentFolder.isEmpty();
        }
    }

    public boolean save()
    {
        // commit() writes synchronously, and its true or false result is passed back to the
        // caller.
        SharedPreferences.Editor editor = null;

        // Get editor
        editor = m_sharedPreferences.edit();

        // Store
        editor.putString("PrinterMACAddress", m_printerMACAddress);
        editor.putString("PrinterName", m_printerName);
        editor.putString("DocumentFolder", m_documentFolder);
        editor.putString("FileExtension", m_fileExtension);
        editor.putBoolean("DeleteFileAfterPrinting", m_deleteFileAfterPrinting);
        editor.putBoolean("ServiceAutostart", m_serviceAutostart);
        editor.putBoolean("AutoRotate", m_autorotateDocument);
        editor.putBoolean("RawMode", m_rawMode);
        editor.putFloat("PageLength", getPageLength());

        return(editor.commit());
    }

    /**
     * The width is always the fixed 1440 dots, whatever the stored settings are.
     */
    public int getPaperWidth()
    {
        return(getDotPerLine());
    }

    public int getPaperHeight()
    {
        // Page length times 180 dots, cut to an int; for the 11.6 default that gives 2088.
        return((int)(getPageLength() * 180));
    }
    public Float getPageLength()
    {
        return(mPageLength);
    }

    public void setPageLength(Float length)
    {
        // Zero or negative lengths fall back to 11.6, so -3 becomes 11.6 while 8.5 is kept.
        if(length <= 0f )
            mPageLength = 11.6f ;
        else
            mPageLength = length;

    }
    public int getDotPerLine()
    {
        // Maximum dot per line
        return(1440);
    }

    public int getNeedles()
    {
        // Number of needles on the printer
        return(24);
    }
}
