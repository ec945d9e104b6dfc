/*
 * Extracts every entry of a zip archive, read with the Apache Ant zip classes, into a target
 * directory, and refuses any entry whose resolved path would land outside that directory. unzip
 * resolves each entry path and checks it with isInside before creating directories or copying
 * bytes. main runs it once on fixed paths.
 */
package com.talletia.commontools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class ZipUtil
{

    /**
     * 
     * @param zipFileName String
     * @param extPlace String
     * @throws IOException IOException
     */
    public static void unzip(String zipFileName, String extPlace)
        throws IOException
    {
        ZipFile zipFile = new ZipFile(zipFileName);
        try
        {
            File tempFile = new File(extPlace);
            if (!tempFile.exists())
            {
                tempFile.mkdirs();
            }
            // The canonical form resolves ".." and symbolic links, so it can be compared with each
            // entry's canonical path.
            String basePath = tempFile.getCanonicalPath();
            Enumeration e = zipFile.getEntries();
            while (e.hasMoreElements())
            {
                ZipEntry zipEnt = (ZipEntry)e.nextElement();
                String strTemp = tempFile.getAbsolutePath() + File.separator
                    + zipEnt.getName();
                // An entry such as "../evil.txt" under base "/tmp/out" resolves to "/tmp/evil.txt"
                // and stops the whole extraction with an IOException; entries written before it
                // stay on disk.
                if (!isInside(basePath, new File(strTemp).getCanonicalPath()))
                {
                    throw new IOException("Entry is outside of the target directory: "
                        + zipEnt.getName());
                }
                if (zipEnt.isDirectory())
                {
                    File dir = new File(strTemp);
                    dir.mkdirs();
                }
                else
                {
                    File dir = new File(strTemp);
                    // Parent directories are created because an archive may list a file before its
                    // directory entry, or without one.
                    dir.getParentFile().mkdirs();
                    InputStream is = zipFile.getInputStream(zipEnt);
                    BufferedInputStream bis = new BufferedInputStream(is);
                    FileOutputStream fos = new FileOutputStream(strTemp);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    int byteRead = 0;
                    byte[] buffer = new byte[8192];
                    while ( (byteRead = bis.read(buffer, 0, 8192)) != -1)
                    {
                        bos.write(buffer, 0, byteRead);
                    }
                    bos.flush();
                    bos.close();
                    fos.close();
                    bis.close();
                    is.close();
                }
            }
        }
        finally
        {
            zipFile.close();
        }
    }
    
    private static boolean isInside(String basePath, String targetPath)
    {
        if (targetPath.equals(basePath))
        {
            return true;
        }
        // The separator is appended before the prefix test so that a sibling such as
        // "/tmp/outside" is not accepted for base "/tmp/out"; the equality test covers the base
        // directory itself.
        String prefix = basePath.endsWith(File.separator) ? basePath
            : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }
    
    public static void main(String[] args)
    {
        String zipfile = "C:\\test";
        ZipUtil t = new ZipUtil();
        
        try
        {
            t.unzip("C:\\test\\test.zip",zipfile);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

}
