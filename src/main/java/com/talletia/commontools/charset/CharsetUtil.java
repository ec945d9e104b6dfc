/*
 * Guesses the character encoding of a file or stream in up to three stages: a byte-order-mark
 * check on the first bytes, then SinoDetect's result if it is one of four accepted constants, then
 * the cpdetector JChardetFacade. getCharset returns a Charset and getCharsetName returns the name,
 * each in a File form and an InputStream form that follow the same steps; the String forms just
 * wrap the path in a File. The stream forms rely on mark and reset so that the third stage rereads
 * the same leading bytes. charsetTest and main print each stage's answer for manual checking.
 */
package com.talletia.commontools.charset;

import com.talletia.commontools.charset.unicode.UnicodeReader;

import info.monitorenter.cpdetector.io.JChardetFacade;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class CharsetUtil
{

    /**
     * Reads up to four bytes from the current position of i and consumes them, so the stream no
     * longer starts at the same place afterwards.
     */
    public Charset getUnicode(InputStream i) throws IOException
    {
        byte[] b = new byte[4];
        i.read(b, 0, 4);
        return this.getUnicode(b);
    }

    /**
     * Compares the first bytes against fixed byte-order marks, testing the four-byte UTF-32LE
     * pattern before the two-byte UTF-16LE one because both begin with the same two bytes. It
     * returns null when nothing matches or when fewer than four bytes are given.
     */
    public Charset getUnicode(byte[] b)
    {
        if (b == null || b.length < 4)
        {
            return null;
        }
        if (b[0] == (byte)0x00 && b[1] == (byte)0x00 && b[2] == (byte)0xFE
                && b[3] == (byte)0xFF)
        {
            return Charset.forName("UTF-32BE");
        }
        else if(b[0] == (byte)0xFF && b[1] == (byte)0xFE
                && b[2] == (byte)0x00 && b[3] == (byte)0x00)
        {
            return Charset.forName("UTF-32LE");
        }
        else if (b[0] == (byte)0xEF && b[1] == (byte)0xBB && b[2] == (byte)0xBF)
        {
            return Charset.forName("UTF-8");
        }
        else if (b[0] == (byte)0xFE && b[1] == (byte)0xFF)
        {
            return Charset.forName("UTF-16BE");
        }
        else if (b[0] == (byte)0xFF && b[1] == (byte)0xFE)
        {
            return Charset.forName("UTF-16LE");
        }
        else if (b[0] == (byte)0x00 && b[1] == (byte)0x00 && b[2] == (byte)0xFE
                && b[3] == (byte)0xFF)
        {
            return Charset.forName("UCS-4");
        }
        return null;
    }
    public String getUnicodeName(InputStream i) throws IOException
    {
        byte[] b = new byte[4];
        i.read(b, 0, 4);
        return this.getUnicodeName(b);
    }

    /**
     * Runs the same checks as getUnicode(byte[]) but returns the name string, so callers need no
     * Charset object.
     */
    public String getUnicodeName(byte[] b)
    {
        if (b == null || b.length < 4)
        {
            return null;
        }
        if (b[0] == (byte)0x00 && b[1] == (byte)0x00 && b[2] == (byte)0xFE
                && b[3] == (byte)0xFF)
        {
            return "UTF-32BE";
        }
        else if(b[0] == (byte)0xFF && b[1] == (byte)0xFE
                && b[2] == (byte)0x00 && b[3] == (byte)0x00)
        {
            return "UTF-32LE";
        }
        else if (b[0] == (byte)0xEF && b[1] == (byte)0xBB && b[2] == (byte)0xBF)
        {
            return "UTF-8";
        }
        else if (b[0] == (byte)0xFE && b[1] == (byte)0xFF)
        {
            return "UTF-16BE";
        }
        else if (b[0] == (byte)0xFF && b[1] == (byte)0xFE)
        {
            return "UTF-16LE";
        }
        else if (b[0] == (byte)0x00 && b[1] == (byte)0x00 && b[2] == (byte)0xFE
                && b[3] == (byte)0xFF)
        {
            return "UCS-4";
        }
        return null;
    }

    public Charset getCharset(String filePathName, int bufferSize)
    {
        // Wraps the path in a File; every failure there ends in null.
        return getCharset(new File(filePathName),bufferSize);
    }
    /**
     * 探测文件编码：BOM、SinoDetect、JChardetFacade依次尝试。
     * @param file File
     * @param bufferSize int 探测缓冲大小，不大于0时使用4096
     * @return Charset
     */
    public Charset getCharset(File file, int bufferSize)
    {
        // 走向1
        BufferedInputStream bufferredInputStream = null;
        try
        {
            // A missing file throws FileNotFoundException, which is an IOException, so it is
            // printed and the method returns null.
            bufferredInputStream = new BufferedInputStream(
                    new FileInputStream(file));
            byte[] mBuffer = null;
            // A bufferSize of zero or less falls back to 4096 bytes; splitFile passes 2048, so at
            // most the first 2048 bytes are examined.
            if(bufferSize > 0)
            {
                mBuffer = new byte[bufferSize];
            }
            else
            {
                mBuffer = new byte[4096];
            }
            // The mark limit equals the buffer length, so after at most that many bytes are read,
            // reset can rewind to the start for the JChardetFacade stage.
            bufferredInputStream.mark(mBuffer.length);
            // The count returned by read is not used, so for a short file every stage sees the
            // whole buffer, including its unfilled tail.
            bufferredInputStream.read(mBuffer, 0, mBuffer.length); //初始化探测缓冲
            Charset unicode = this.getUnicode(mBuffer);
            if (unicode != null)
            {
                return unicode;
            }
            // 走向2
            SinoDetect sinoDetect = new SinoDetect();
            int sinoDetectRet = sinoDetect.detectEncoding(mBuffer);
            // Only these four SinoDetect results are accepted, and any other result falls through
            // to the third stage; the returned int also indexes nicename to get the charset name.
            if (SinoDetect.GB2312 == sinoDetectRet || sinoDetectRet == SinoDetect.UTF8 || sinoDetectRet == SinoDetect.BIG5
                    || sinoDetectRet == SinoDetect.GBK)
            {
                return Charset.forName(SinoDetect.nicename[sinoDetectRet]);
            }
            else
            {
                // 走向3
                JChardetFacade jChardetFacade = JChardetFacade.getInstance();
                bufferredInputStream.reset();
                // detectCodepage gets the stream rewound to where the mark was set, with the same
                // length as the first read.
                Charset charset = jChardetFacade.detectCodepage(bufferredInputStream, mBuffer.length);
                // A null result or a charset named "void" means no guess, and it is reported as
                // null.
                if (charset == null
                        || "void".equalsIgnoreCase(charset.name()))
                {
                    return null;
                }
                return charset;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The finally block closes the file stream on every path, including the early returns.
            try
            {
                if (bufferredInputStream != null)
                {
                    bufferredInputStream.close();
                    bufferredInputStream = null;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * 
     * @param bufferredInputStream InputStream
     * @param bufferSize int 建议与new BufferedInputStream(InputStream in, int size)中的参数相同或更小
     * @param isCloseInputStream boolean 是否关闭InputStream
     * @return Charset
     */
    public Charset getCharset(InputStream bufferredInputStream, int bufferSize, boolean isCloseInputStream)
    {
        // 走向1
        try
        {
            // The caller's stream must support mark and reset; where it does not, reset throws an
            // IOException that is printed and gives null. Detection starts at the stream's current
            // position, not necessarily at the start of the data.
            byte[] mBuffer = null;
            if(bufferSize > 0)
            {
                mBuffer = new byte[bufferSize];
            }
            else
            {
                mBuffer = new byte[4096];
            }
            bufferredInputStream.mark(mBuffer.length);
            bufferredInputStream.read(mBuffer, 0, mBuffer.length); //初始化探测缓冲
            Charset unicode = this.getUnicode(mBuffer);
            if (unicode != null)
            {
                return unicode;
            }
            // 走向2
            SinoDetect sinoDetect = new SinoDetect();
            int sinoDetectRet = sinoDetect.detectEncoding(mBuffer);
            if (SinoDetect.GB2312 == sinoDetectRet || sinoDetectRet == SinoDetect.UTF8 || sinoDetectRet == SinoDetect.BIG5
                    || sinoDetectRet == SinoDetect.GBK)
            {
                return Charset.forName(SinoDetect.nicename[sinoDetectRet]);
            }
            else
            {
                // 走向3
                JChardetFacade jChardetFacade = JChardetFacade.getInstance();
                bufferredInputStream.reset();
                Charset charset = jChardetFacade.detectCodepage(bufferredInputStream, mBuffer.length);
                if (charset == null
                        || "void".equalsIgnoreCase(charset.name()))
                {
                    return null;
                }
                return charset;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // The caller's stream is closed only when isCloseInputStream is true. Otherwise it
                // is left rewound if the third stage ran, or advanced past the bytes read if an
                // earlier stage returned.
                if (isCloseInputStream && bufferredInputStream != null)
                {
                    bufferredInputStream.close();
                    bufferredInputStream = null;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getCharsetName(String filePathName, int bufferSize)
    {
        // Wraps the path in a File and returns the name, or null on any failure.
        return getCharsetName(new File(filePathName),bufferSize);
    }
    /**
     * 探测文件编码名称：BOM、SinoDetect、JChardetFacade依次尝试。
     * @param file File
     * @param bufferSize int 探测缓冲大小，不大于0时使用4096
     * @return String
     */
    public String getCharsetName(File file, int bufferSize)
    {
        // 走向1
        BufferedInputStream bufferredInputStream = null;
        try
        {
            bufferredInputStream = new BufferedInputStream(
                    new FileInputStream(file));
            byte[] mBuffer = null;
            if(bufferSize > 0)
            {
                mBuffer = new byte[bufferSize];
            }
            else
            {
                mBuffer = new byte[4096];
            }
            bufferredInputStream.mark(mBuffer.length);
            bufferredInputStream.read(mBuffer, 0, mBuffer.length); //初始化探测缓冲
            // The name form checks the mark with getUnicodeName and returns the string without
            // building a Charset.
            String unicode = this.getUnicodeName(mBuffer);
            if (unicode != null)
            {
                return unicode;
            }
            // 走向2
            SinoDetect sinoDetect = new SinoDetect();
            int sinoDetectRet = sinoDetect.detectEncoding(mBuffer);
            if (SinoDetect.GB2312 == sinoDetectRet || sinoDetectRet == SinoDetect.UTF8 || sinoDetectRet == SinoDetect.BIG5
                    || sinoDetectRet == SinoDetect.GBK)
            {
                // The nicename string is returned as it is, without being passed through
                // Charset.forName.
                return SinoDetect.nicename[sinoDetectRet];
            }
            else
            {
                // 走向3
                JChardetFacade jChardetFacade = JChardetFacade.getInstance();
                bufferredInputStream.reset();
                Charset charset = jChardetFacade.detectCodepage(bufferredInputStream, mBuffer.length);
                if (charset == null
                        || "void".equalsIgnoreCase(charset.name()))
                {
                    return null;
                }
                // For the third stage, the name of the detected Charset is returned.
                return charset.name();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (bufferredInputStream != null)
                {
                    bufferredInputStream.close();
                    bufferredInputStream = null;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * 
     * @param bufferredInputStream InputStream
     * @param bufferSize int 建议与new BufferedInputStream(InputStream in, int size)中的参数相同或更小
     * @param isCloseInputStream boolean 是否关闭InputStream
     * @return String
     */
    public String getCharsetName(InputStream bufferredInputStream, int bufferSize, boolean isCloseInputStream)
    {
        // 走向1
        try
        {
            // Needs mark and reset in the same way as the stream form of getCharset; only the
            // return type differs.
            byte[] mBuffer = null;
            if(bufferSize > 0)
            {
                mBuffer = new byte[bufferSize];
            }
            else
            {
                mBuffer = new byte[4096];
            }
            bufferredInputStream.mark(mBuffer.length);
            bufferredInputStream.read(mBuffer, 0, mBuffer.length); //初始化探测缓冲
            String unicode = this.getUnicodeName(mBuffer);
            if (unicode != null)
            {
                return unicode;
            }
            // 走向2
            SinoDetect sinoDetect = new SinoDetect();
            int sinoDetectRet = sinoDetect.detectEncoding(mBuffer);
            if (SinoDetect.GB2312 == sinoDetectRet || sinoDetectRet == SinoDetect.UTF8 || sinoDetectRet == SinoDetect.BIG5
                    || sinoDetectRet == SinoDetect.GBK)
            {
                return SinoDetect.nicename[sinoDetectRet];
            }
            else
            {
                // 走向3
                JChardetFacade jChardetFacade = JChardetFacade.getInstance();
                bufferredInputStream.reset();
                Charset charset = jChardetFacade.detectCodepage(bufferredInputStream, mBuffer.length);
                if (charset == null
                        || "void".equalsIgnoreCase(charset.name()))
                {
                    return null;
                }
                return charset.name();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // As in getCharset, the stream is closed only on request, so a caller that keeps
                // it must reposition it.
                if (isCloseInputStream && bufferredInputStream != null)
                {
                    bufferredInputStream.close();
                    bufferredInputStream = null;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Runs all three stages on the same buffer without stopping at the first answer and prints
     * each result so the guesses can be compared; errors are only printed.
     */
    public void charsetTest(File file, int bufferSize)
    {
        // 走向1
        BufferedInputStream bufferredInputStream = null;
        try
        {
            bufferredInputStream = new BufferedInputStream(
                    new FileInputStream(file));
            byte[] mBuffer = null;
            if(bufferSize > 0)
            {
                mBuffer = new byte[bufferSize];
            }
            else
            {
                mBuffer = new byte[4096];
            }
            bufferredInputStream.mark(mBuffer.length);
            bufferredInputStream.read(mBuffer, 0, mBuffer.length); //初始化探测缓冲
            String unicode = this.getUnicodeName(mBuffer);
            System.out.println("Unicode " + unicode);
            SinoDetect sinoDetect = new SinoDetect();
            // The SinoDetect result indexes nicename directly, whatever value detectEncoding
            // returns.
            System.out.println("SinoDetect " + SinoDetect.nicename[sinoDetect.detectEncoding(mBuffer)]);
            //走向3
            JChardetFacade jChardetFacade = JChardetFacade.getInstance();
            bufferredInputStream.reset();
            // The stream was rewound by reset above, so this stage sees the same leading bytes as
            // the first two.
            Charset charset = jChardetFacade.detectCodepage(bufferredInputStream,mBuffer.length);
            System.out.println("JChardetFacade "+charset);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (bufferredInputStream != null)
                {
                    bufferredInputStream.close();
                    bufferredInputStream = null;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * For each fixed path, prints every stage's guess, then the combined name from getCharsetName,
     * then the first line read through UnicodeReader with that name.
     */
    public static void main(String[] args) throws IOException
    {
        List<String> list = new ArrayList<String>();
        list.add("C:/Users/user/Desktop/aaa/aaaa1utf-16bignb.txt");
        
        list.add("C:/Users/user/Desktop/aaa/编辑1.txt");
        list.add("C:/Users/user/Desktop/aaa/编辑3.txt");
        
        list.add("C:/Users/user/Desktop/aaa/555.txt");
        list.add("C:/Users/user/Desktop/aaa/abc1.txt");
        list.add("C:/Users/user/Desktop/aaa/abc2.txt");
        
        CharsetUtil cu = new CharsetUtil();
        for(String one : list)
        {
            cu.charsetTest(new File(one), 2048);
            String retCharSet = cu.getCharsetName(one, 2048);
            System.out.println(one + "  " + retCharSet);
            
            BufferedReader br = new BufferedReader(new UnicodeReader(new FileInputStream(one), retCharSet));
            String firstLine = br.readLine();
            System.out.println(firstLine);
            br.close();
        }
    }
}
