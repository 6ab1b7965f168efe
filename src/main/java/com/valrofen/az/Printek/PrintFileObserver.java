package com.valrofen.az.Printek;

import android.content.Context;
import android.os.FileObserver;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the document folder and adds the name of every file created, written or moved into it
 * to the print list, once; the service prints it on its next pass, up to 5 s later. When a file
 * extension is configured, only files with that extension (a trailing ".tmp" aside, which the
 * service strips) are added.
 */
public class PrintFileObserver extends FileObserver {
    private final Context m_context;
    private final CopyOnWriteArrayList<String> m_fileList;

    public PrintFileObserver(String folder, Context context, CopyOnWriteArrayList<String> fileList) {
        super(folder, CREATE | CLOSE_WRITE | MOVED_TO);
        m_context = context;
        m_fileList = fileList;
    }

    @Override
    public void onEvent(int event, String fileName) {
        if (fileName == null || (event & (CREATE | CLOSE_WRITE | MOVED_TO)) == 0)
            return;
        String extension = Configuration.getInstance(m_context).getFileExtension();
        String name = fileName.toLowerCase().endsWith(".tmp")
                ? fileName.substring(0, fileName.length() - 4) : fileName;
        if (extension != null && !extension.isEmpty()
                && !name.toLowerCase().endsWith(extension.toLowerCase()))
            return;
        if (!m_fileList.contains(fileName))
            m_fileList.add(fileName);
    }
}
