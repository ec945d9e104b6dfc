package com.talletia.commontools.charset;

/**
 * 中文编码探测: 按字节规则区分ASCII、UTF-8、GB2312、GBK和Big5
 */
public class SinoDetect
{
    public static final int GB2312 = 0;
    public static final int GBK = 1;
    public static final int BIG5 = 3;
    public static final int UTF8 = 6;
    public static final int ASCII = 7;
    public static final int OTHER = 8;

    /** 编码名称, 下标为detectEncoding的返回值; 2、4、5本类不探测, 仅保留位置 */
    public static String[] nicename = {"GB2312", "GBK", "HZ", "Big5", "CNS11643", "ISO2022CN", "UTF-8", "ASCII", "OTHER"};

    /**
     * 探测字节数组的编码
     * @param rawtext 探测缓冲, 末尾可能是补齐的0x00, 最后一个字符可能不完整
     * @return nicename中的下标
     */
    public int detectEncoding(byte[] rawtext)
    {
        int len = rawtext.length;
        while (len > 0 && rawtext[len - 1] == 0)
        {
            len--;
        }
        boolean ascii = true;
        for (int i = 0; i < len && ascii; i++)
        {
            ascii = rawtext[i] >= 0;
        }
        if (ascii)
        {
            return ASCII;
        }
        if (isUtf8(rawtext, len))
        {
            return UTF8;
        }
        boolean gb2312 = true, gbk = true, big5 = true;
        int gbCommon = 0, big5Common = 0;
        for (int i = 0; i < len; i++)
        {
            int b1 = rawtext[i] & 0xFF;
            if (b1 < 0x80)
            {
                continue;
            }
            if (++i >= len)
            {
                break; // 被截断的最后一个字符
            }
            int b2 = rawtext[i] & 0xFF;
            gb2312 &= b1 >= 0xA1 && b1 <= 0xF7 && b2 >= 0xA1 && b2 <= 0xFE;
            gbk &= b1 >= 0x81 && b1 <= 0xFE && b2 >= 0x40 && b2 <= 0xFE && b2 != 0x7F;
            big5 &= b1 >= 0xA1 && b1 <= 0xF9 && (b2 >= 0x40 && b2 <= 0x7E || b2 >= 0xA1 && b2 <= 0xFE);
            // GB2312一级汉字: B0A1-D7FE; Big5常用字: A440-C67E
            if (b1 >= 0xB0 && b1 <= 0xD7 && b2 >= 0xA1)
            {
                gbCommon++;
            }
            if (b1 >= 0xA4 && b1 <= 0xC5 || b1 == 0xC6 && b2 <= 0x7E)
            {
                big5Common++;
            }
        }
        if (big5 && (!gbk || big5Common > gbCommon))
        {
            return BIG5;
        }
        if (gb2312)
        {
            return GB2312;
        }
        return gbk ? GBK : OTHER;
    }

    private boolean isUtf8(byte[] rawtext, int len)
    {
        for (int i = 0; i < len; i++)
        {
            int b = rawtext[i] & 0xFF;
            int follow;
            if (b < 0x80)
            {
                continue;
            }
            else if (b >= 0xC2 && b <= 0xDF)
            {
                follow = 1;
            }
            else if (b >= 0xE0 && b <= 0xEF)
            {
                follow = 2;
            }
            else if (b >= 0xF0 && b <= 0xF4)
            {
                follow = 3;
            }
            else
            {
                return false;
            }
            for (int j = 0; j < follow && ++i < len; j++)
            {
                if ((rawtext[i] & 0xC0) != 0x80)
                {
                    return false;
                }
            }
        }
        return true;
    }
}
