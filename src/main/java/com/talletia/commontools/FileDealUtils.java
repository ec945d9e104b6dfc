/*
 * Collects files whose names match a regular expression, either through a whole directory tree
 * (filterFileForAll) or from one directory level only (filterFile). It also splits a text file
 * into numbered pieces of a fixed line count, and looks up a classpath resource through three
 * class loaders in turn. The overloads that take a list append into it, while the ones that return
 * a list create an ArrayList, fill it through them and return it. splitFile relies on CharsetUtil
 * to guess the source encoding and on newFileName to name each piece.
 */
package com.talletia.commontools;

import com.talletia.commontools.charset.CharsetUtil;
import com.talletia.commontools.charset.unicode.UnicodeReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FileDealUtils
{
    /**
     * Appended after every line that splitFile writes, so the pieces use CRLF endings whatever the
     * source used.
     */
    public static final String LINE_SEPARATOR_WINDOWS = "\r\n";
    
    /**
     * Output encoding that splitFile uses when the caller passes a blank encoding.
     */
    public static final String DEFAULT_ENCODING = "UTF-8";
    
    public static final String UNDERLINE = "_";
    
    public static final String BACKSLASH = "\\";
    
    public static final String SLASH = "/";
    
    /**
     * 
     * @param filePath 路径
     * @param list 过滤好的文件列表
     * @param regexp 正则表达式
     */
    public void filterFileForAll(String filePath, List<File> list, String regexp)
    {
        // Converts the path to a File and delegates to the recursive overload; matches are
        // appended to list, and its existing contents are kept.
        this.filterFileForAll(new File(filePath), list, regexp);
    }
    
    /**
     * 
     * 描述：文件过滤,取出符合条件的file文件(包括子目录)
     * @param fd 文件目录
     * @param list 过滤好的文件列表
     * @param regexp 正则表达式
     */
    public void filterFileForAll(File fd, List<File> list, String regexp)
    {
        // A missing path or a null list adds nothing and returns quietly. An existing plain file
        // is tested on its own, so passing a file instead of a directory yields at most that one
        // file.
        if (fd.exists() && list != null)
        {
            if (fd.isDirectory())
            {
            	//过滤file文件，取出符合条件的file文件（包括子目录）
                File[] files = fd.listFiles();
                // listFiles returns null when the directory cannot be listed, and in that case
                // nothing is added for it.
                if (files != null)
                {
                	
                    for (File file : files)
                    {
                        if (file.isFile())
                        {
                            // A null or empty regexp accepts every file. Otherwise matches() needs
                            // the whole name to match, not a substring: with ".*\\.txt", "a.txt"
                            // is added but "a.txt.bak" is not. Directory names are never tested.
                            if (regexp != null && regexp.length()>0)
                            {
                                if (file.getName().matches(regexp))
                                {
                                    list.add(file);
                                }
                            }
                            else
                            {
                                list.add(file);
                            }
                        }
                        else if (file.isDirectory())
                        {
                            // Recursion passes the same list into every subdirectory, so files
                            // from all depths end up in one flat list, in listing order.
                            this.filterFileForAll(file, list, regexp);
                        }
                    }
                    return;
                }
            }
            else if (fd.isFile())
            {
                if (regexp != null && regexp.length()>0)
                {
                	//如果符合正则表达式规则，则添加到list中
                    if (fd.getName().matches(regexp))
                    {
                        list.add(fd);
                    }
                }
                else
                {
                    list.add(fd);
                }
            }
        }
    }
    
    /**
     * Returns a fresh list holding the recursive matches under filePath.
     */
    public List<File> filterFileForAll(String filePath, String regexp)
    {
        List<File> list = new ArrayList<File>();
        this.filterFileForAll(filePath, list, regexp);
        return list;
    }
    
    public List<File> filterFileForAll(File fd, String regexp)
    {
        List<File> list = new ArrayList<File>();
        this.filterFileForAll(fd, list, regexp);
        return list;
    }
    
    /**
     * Filters like filterFileForAll but examines only the direct children of the directory;
     * subdirectories are skipped, not descended into.
     */
    public void filterFile(String filePath, List<File> list, String regexp)
    {
        File fd = new File(filePath);
        if (fd.exists() && list != null)
        {
            if (fd.isDirectory())
            {
                File[] files = fd.listFiles();
                if (files != null)
                {
                    for (File file : files)
                    {
                        if (file.isFile())
                        {
                            if (regexp != null && regexp.length()>0)
                            {
                                if (file.getName().matches(regexp))
                                {
                                    list.add(file);
                                }
                            }
                            else
                            {
                                list.add(file);
                            }
                        }
                    }
                    return;
                }
            }
            else if (fd.isFile())
            {
                if (regexp != null && regexp.length()>0)
                {
                    if (fd.getName().matches(regexp))
                    {
                        list.add(fd);
                    }
                }
                else
                {
                    list.add(fd);
                }
            }
        }
    }
    
    /**
     * Returns a fresh list of the matching files directly inside filePath.
     */
    public List<File> filterFile(String filePath, String regexp)
    {
        List<File> list = new ArrayList<File>();
        this.filterFile(filePath, list, regexp);
        return list;
    }
    
    /**
     * Copies fSource line by line into files in destDir that hold at most maxNum lines each, named
     * by newFileName with a counter starting at 1. It returns true when all lines were written,
     * and false when the source is missing or not a file, or when an I/O error occurs.
     */
    public boolean splitFile(File fSource, String encoding, File destDir, int maxNum)
    {
        if (fSource.exists() && fSource.isFile())
        {
            BufferedReader br = null;
            BufferedWriter bw = null;
            String str = null;
            // i counts the line about to be written into the current piece and j numbers the
            // piece; both start at 1.
            int i = 1;
            int j = 1;
            if (StringUtils.isBlank(encoding))
            {
                encoding = DEFAULT_ENCODING;
            }
            // With a null destDir the pieces are written beside the source file; a given destDir
            // is created with its parents if it is missing.
            if (destDir != null)
            {
                if(!destDir.exists())
                {
                    destDir.mkdirs();
                }
            }
            else
            {
                destDir = fSource.getParentFile();
            }
            try
            {
                // The source charset is guessed from its first 2048 bytes, while the pieces are
                // written in the encoding argument, so splitting can also convert the text.
                br = new BufferedReader(new UnicodeReader(new FileInputStream(fSource), new CharsetUtil().getCharsetName(fSource, 2048)));
                while ((str = br.readLine()) != null)
                {
                    // A piece is opened only when a line arrives after the previous piece was
                    // closed, so no empty trailing file appears when the line count is an exact
                    // multiple of maxNum. append=false overwrites any existing file of the same
                    // name.
                    if(bw == null)
                    {
                        bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(destDir,
                                                                                                     this.newFileName(fSource.getName(),
                                                                                                                      j)),
                                                                                              false),
                                                                       encoding));
                    }
                    bw.write(str + LINE_SEPARATOR_WINDOWS);
                    if(++i > maxNum)
                    {
                        i = 1;
                        ++j;
                        try
                        {
                            bw.flush();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            return false;
                        }
                        try
                        {
                            bw.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            return false;
                        }
                        // Clearing bw makes the next line open piece j, and stops the finally
                        // block from closing this writer a second time.
                        bw = null;
                    }
                }
                if (bw != null)
                {
                    bw.flush(); // 最后一个文件写盘失败时抛出异常, 返回false
                }
                // The finally block still runs after this return and closes the last writer and
                // the reader.
                return true;
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                return false;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return false;
            }
            finally
            {
                // Runs after success and after every failure path, so the reader and any open
                // writer get closed; errors here are only printed and do not change the returned
                // value.
                if (bw != null)
                {
                    try
                    {
                        bw.flush();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    try
                    {
                        bw.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    bw = null;
                }
                if (br != null)
                {
                    try
                    {
                        br.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    br = null;
                }
            }
        }
        return false;
    }
    
    /**
     * Writes the pieces in the default UTF-8 encoding.
     */
    public boolean splitFile(File fSource,  
                               File destDir, int maxNum)
	{
		return this.splitFile(fSource, null, destDir, maxNum);
	}
    
    /**
     * Inserts "_" plus the piece number before the last dot and lower-cases the extension:
     * ("Data.TXT", 2) gives "Data_2.txt", while a name with no dot, such as "README", gives
     * "README_2".
     */
    private String newFileName(String fromFileName, int num)
    {
        int pos = fromFileName.lastIndexOf(".");
        if (pos > -1)
        {
            return fromFileName.substring(0, pos) + UNDERLINE + num + fromFileName.substring(pos).toLowerCase(); //统一把后缀置为小写
        }
        else
        {
            return fromFileName + UNDERLINE + num;
        }
    }
    
    /**
     * Tries the current thread's context class loader first, then the loader of this class, then
     * the system class loader. It returns the first non-null URL, or null if none of them finds
     * the resource.
     */
    public URL findAsResource(String resourceName)
    {
        URL url = null;
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl != null)
        {
            url = cl.getResource(resourceName);
        }
        if (url != null)
        {
            return url;
        }
        url = this.getClass().getClassLoader().getResource(resourceName);
        if (url != null)
        {
            return url;
        }
        url = ClassLoader.getSystemResource(resourceName);
        return url;
    }
}
