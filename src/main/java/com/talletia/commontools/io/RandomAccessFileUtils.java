/*
 * Provides byte-level helpers for reading text through memory-mapped buffers. getFirstReadposition
 * measures a leading byte-order mark, and readLine then pulls one line at a time from that offset.
 * unmap or clean release a mapping through reflection, and esuliDelete removes the file. The two
 * main methods run this sequence on a sample file: one deletes after garbage collection, and the
 * other unmaps explicitly first.
 */
package com.talletia.commontools.io;

import com.talletia.commontools.charset.CharsetUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class RandomAccessFileUtils {
	
	/**
	 * Counts content bytes from the position up to capacity until \n, \r or \r\n, then rewinds to
	 * copy exactly those bytes. Returns null only when nothing was read; an empty line gives "",
	 * and a final "ab" with no terminator still gives "ab".
	 */
	public static String readLine(ByteBuffer buf,String encoding) throws IOException{
		int c = -1;
		boolean eol = false;
		int n=0;
		int s = buf.position();
		while(!eol && (buf.position()!=buf.capacity())){
			switch (c = buf.get() & 0xFF) { // 按无符号取值, 0xFF字节不是结束
			case '\n':
				eol = true;
				break;
			case '\r':
				eol = true;
				int cur = buf.position();
				// Peeks one byte after \r so \r\n counts as one terminator; any other byte is put
				// back for the next call.
				if (buf.position() != buf.capacity() && buf.get() != '\n') {
					buf.position(cur);
				}
				break;
			default:
				n++;
				break;
			}
		}
		int e = buf.position();
		if((c == -1) && (n == 0)){
			return null;
		}
		buf.position(s);
		byte[] bs = new byte[n];
		buf.get(bs);
		buf.position(e);
		// A null encoding decodes with the platform default, and an unknown name throws
		// UnsupportedEncodingException.
		if(encoding!=null){
			return new String(bs,encoding);
		}else{
			return new String(bs);
		}
	}
	
	public static int getFirstReadposition(String file) throws IOException{
		return getFirstReadposition(new FileInputStream(file));
	}
	public static int getFirstReadposition(File file) throws IOException{
		return getFirstReadposition(new FileInputStream(file));
	}
	/**
	 * 第一次开始读的位置
	 * @param internalIn
	 */
	public static int getFirstReadposition(InputStream internalIn) throws IOException{
		// Returns the byte length of a leading BOM, or 0, and always closes the stream, even one
		// handed in by the caller. The 4-byte marks are tested first because FF FE also begins FF
		// FE 00 00. For EF BB BF 41, n is 4, unread is 1, and 3 is returned.
		try {
			if(internalIn == null){
				return 0;
			}
			byte bom[] = new byte[4]; 
			int unread;
			int n = internalIn.read(bom, 0, bom.length);
			// Check for BOM marks and adjust the position accordingly
			if ((bom[0] == (byte)0x00) && (bom[1] == (byte)0x00) 
					&& (bom[2] == (byte)0xFE) && (bom[3] == (byte)0xFF)) 
			{
				unread = n - 4;
			} 
			else if ((bom[0] == (byte)0xFF) && (bom[1] == (byte)0xFE) 
					&& (bom[2] == (byte)0x00) && (bom[3] == (byte)0x00)) 
			{
				unread = n - 4;
			} 
			else if ((bom[0] == (byte)0xEF) && (bom[1] == (byte)0xBB) 
					&& (bom[2] == (byte)0xBF)) 
			{
				unread = n - 3;
			} 
			else if ((bom[0] == (byte)0xFE) && (bom[1] == (byte)0xFF)) 
			{
				unread = n - 2;
			} 
			else if ((bom[0] == (byte)0xFF) && (bom[1] == (byte)0xFE)) 
			{
				unread = n - 2;
			} 
			else 
			{
				// Unicode BOM mark not found, unread all bytes
				unread = n;
			}
			// A file holding only a BOM, or an empty file where read returns -1, yields 0.
			if (unread > 0) 
			{ 
				return n - unread;
			} 
			return 0;
		}finally{
			try {
				if(internalIn!=null){
					internalIn.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			internalIn = null;
		}
	}
	
	/**
	 * Calls the buffer's cleaner() and then clean() reflectively inside doPrivileged. Failures are
	 * printed and swallowed, so the caller cannot tell whether the mapping was released.
	 */
	public static void unmap(final MappedByteBuffer buffer) {  
        if (buffer == null) {  
            return;   
        }  
        AccessController.doPrivileged(new PrivilegedAction<Object>() {  
            public Object run() {  
                try {  
                    Method getCleanerMethod = buffer.getClass().getMethod("cleaner");  
                    if (getCleanerMethod != null) {  
                        getCleanerMethod.setAccessible(true);  
                        Object cleaner = getCleanerMethod.invoke(buffer);  
                        Method cleanMethod = cleaner.getClass().getMethod("clean");  
                        if (cleanMethod != null) {  
                            cleanMethod.invoke(cleaner);  
                        }  
                    }  
                } catch (Exception e) {  
                    e.printStackTrace();  
                }  
                return null;  
            }  
        });  
    }  
	
	 /**
	  * Same release as unmap for any object, but clean() is skipped when cleaner() returns null.
	  */
	 public static void clean(final Object buffer){  
		 if (buffer == null) {  
			 return;
		 }  
		 AccessController.doPrivileged(new PrivilegedAction<Object>() {  
			 public Object run() {  
				 try {  
					 Method getCleanerMethod = buffer.getClass().getMethod("cleaner", new Class[0]);  
					 if (getCleanerMethod != null) {  
						 getCleanerMethod.setAccessible(true);  
						 Object cleaner = getCleanerMethod.invoke(buffer,new Object[0] );  
						 if (cleaner != null) {  
							 cleaner.getClass().getMethod("clean").invoke(cleaner);  
						 }  
					 }  
				 } catch (Exception e) {  
					 e.printStackTrace();
				 }  
				 return null;  
			 }  
		 });  
		 
	 } 
	 
		/**
		 * Deletes on a helper thread after System.gc and blocks until that thread notifies on the
		 * File. The result comes from exists(), so a file that is already absent gives true. An
		 * interrupted wait restores the interrupt flag.
		 */
		public static boolean esuliDelete(final File file) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					System.gc();
					file.delete();
					synchronized (file) {
						file.notifyAll();
					}
				}
			});
			try {
				synchronized (file) {
					thread.start(); // 持有锁时启动, 删除线程的通知只能在wait之后发出
					file.wait();
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return !file.exists();
		}
	 
	/**
	 * Maps the file read-write, skips any BOM, and takes the encoding from
	 * CharsetUtil.getCharsetName. It then prints and counts the lines, closes the channel, and
	 * deletes the file via esuliDelete.
	 */
	public static void main(String[] args) {
		String name = "C:/Users/demo/Desktop/aaa/" +
				"Noname6 - 副本 - 副本 - 副本 - 副本.txt";
		try {
			long s = System.currentTimeMillis();
			RandomAccessFile f = new RandomAccessFile(name, "rw");
			FileChannel fc = f.getChannel();
			MappedByteBuffer byteBuf = fc.map(FileChannel.MapMode.READ_WRITE,0, f.length());
			byteBuf.position(getFirstReadposition(name));
			String encoding = (new CharsetUtil()).getCharsetName(name,1024);
			String l = null;
			int i = 0;
			while((l=readLine(byteBuf,encoding))!=null){
				System.out.println(l);
				i++;
			}
			byteBuf.clear(); 
			byteBuf = null;
			fc.close();
			f.close();
			fc = null;
			f = null;
			System.out.println("行数:"+i);
			System.out.println("时间："+(System.currentTimeMillis()-s));
			System.out.println("删除文件："+esuliDelete(new File(name)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Same run as main, but it calls unmap before closing and then uses File.delete directly.
	 */
	public static void main2(String[] args) {
		String name = "C:/Users/demo/Desktop/aaa/" +
				"Noname6 - 副本 - 副本 - 副本 - 副本.txt";
		try {
			long s = System.currentTimeMillis();
			RandomAccessFile f = new RandomAccessFile(name, "rw");
			FileChannel fc = f.getChannel();
			MappedByteBuffer byteBuf = fc.map(FileChannel.MapMode.READ_WRITE,0, f.length());
			byteBuf.position(getFirstReadposition(name));
			String encoding = (new CharsetUtil()).getCharsetName(name,1024);
			String l = null;
			int i = 0;
			while((l=readLine(byteBuf,encoding))!=null){
				System.out.println(l);
				i++;
			}
			unmap(byteBuf);
			byteBuf.clear(); 
			byteBuf = null;
			fc.close();
			f.close();
			fc = null;
			f = null;
			System.out.println("行数:"+i);
			System.out.println("时间："+(System.currentTimeMillis()-s));
			System.out.println("删除文件："+(new File(name).delete()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
