package com.talletia.commontools.charset.unicode;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * 跳过Unicode BOM的Reader: 有BOM时按BOM的编码读取, 否则按给定编码(为null时取平台默认编码)读取
 */
public class UnicodeReader extends Reader
{
    private static final int BOM_SIZE = 4;

    private final InputStreamReader internalIn;

    public UnicodeReader(InputStream in, String encoding) throws IOException
    {
        PushbackInputStream pin = new PushbackInputStream(in, BOM_SIZE);
        byte[] bom = new byte[BOM_SIZE];
        int n = 0;
        int r;
        while (n < BOM_SIZE && (r = pin.read(bom, n, BOM_SIZE - n)) > 0)
        {
            n += r;
        }
        int skip = 0;
        if (n >= 4 && bom[0] == (byte)0x00 && bom[1] == (byte)0x00
                && bom[2] == (byte)0xFE && bom[3] == (byte)0xFF)
        {
            encoding = "UTF-32BE";
            skip = 4;
        }
        else if (n >= 4 && bom[0] == (byte)0xFF && bom[1] == (byte)0xFE
                && bom[2] == (byte)0x00 && bom[3] == (byte)0x00)
        {
            encoding = "UTF-32LE";
            skip = 4;
        }
        else if (n >= 3 && bom[0] == (byte)0xEF && bom[1] == (byte)0xBB && bom[2] == (byte)0xBF)
        {
            encoding = "UTF-8";
            skip = 3;
        }
        else if (n >= 2 && bom[0] == (byte)0xFE && bom[1] == (byte)0xFF)
        {
            encoding = "UTF-16BE";
            skip = 2;
        }
        else if (n >= 2 && bom[0] == (byte)0xFF && bom[1] == (byte)0xFE)
        {
            encoding = "UTF-16LE";
            skip = 2;
        }
        if (n > skip)
        {
            pin.unread(bom, skip, n - skip);
        }
        internalIn = encoding == null ? new InputStreamReader(pin) : new InputStreamReader(pin, encoding);
    }

    public int read(char[] cbuf, int off, int len) throws IOException
    {
        return internalIn.read(cbuf, off, len);
    }

    public void close() throws IOException
    {
        internalIn.close();
    }
}
