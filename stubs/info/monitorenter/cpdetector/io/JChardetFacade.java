/*
 * 替身(stand-in)：代替 cpdetector 的 info.monitorenter.cpdetector.io.JChardetFacade，
 * cpdetector 不在 Maven Central 上。只有 CharsetUtil 调用的成员，探测交给 jchardet 的 nsDetector。
 */
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

public class JChardetFacade
{
    private static final JChardetFacade instance = new JChardetFacade();

    public static JChardetFacade getInstance()
    {
        return instance;
    }

    /**
     * 读取最多length个字节探测编码
     * @return 探测到的编码, 纯ASCII为US-ASCII, 探测不到为null
     */
    public Charset detectCodepage(InputStream in, int length) throws IOException
    {
        byte[] buf = new byte[Math.max(length, 0)];
        int n = 0;
        int r;
        while (n < buf.length && (r = in.read(buf, n, buf.length - n)) > 0)
        {
            n += r;
        }
        final String[] found = new String[1];
        nsDetector det = new nsDetector();
        det.Init(new nsICharsetDetectionObserver()
        {
            public void Notify(String charset)
            {
                found[0] = charset;
            }
        });
        if (det.isAscii(buf, n))
        {
            return n > 0 ? Charset.forName("US-ASCII") : null;
        }
        det.DoIt(buf, n, false);
        det.DataEnd();
        if (found[0] != null && Charset.isSupported(found[0]))
        {
            return Charset.forName(found[0]);
        }
        return null;
    }
}
