package com.talletia.commontools.charset.unicode;

import com.talletia.commontools.charset.CharsetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.util.Arrays;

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
        Arrays.fill(bom, n, BOM_SIZE, (byte)1); // 不足4字节时补非BOM字节, BOM只由读到的字节组成
        // BOM表同CharsetUtil.getUnicodeName: UTF-32占4字节, UTF-8占3字节, UTF-16占2字节
        String bomEncoding = new CharsetUtil().getUnicodeName(bom);
        int skip = bomEncoding == null ? 0 : bomEncoding.startsWith("UTF-32") ? 4 : "UTF-8".equals(bomEncoding) ? 3 : 2;
        if (skip > 0)
        {
            encoding = bomEncoding;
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
