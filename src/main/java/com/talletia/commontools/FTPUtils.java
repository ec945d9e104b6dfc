/*
 * Extends the Apache Commons Net FTP client with path-based helpers that create, delete, upload,
 * download, rename and move remote files and whole folders. Every remote path goes through
 * getCodingPath, which joins the non-blank segments of a slash- or backslash-separated path into
 * one absolute path. When supportCoding is set and the control encoding is not ISO-8859-1, it also
 * re-encodes that path with decodeToISO. Folder operations list a remote folder or walk a local
 * one, call the single-file methods for each entry and recurse into subfolders. They AND the
 * results into one boolean, so a single failure does not stop the rest. The connection, login and
 * file type must be set up first; debug and supportCoding are per-instance state shared by every
 * call.
 */
package com.talletia.commontools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * 
 * FTP增强工具类
 * 
 * 继承FTPClient, 提供文件及文件夹的上传、下载、删除、剪切等操作.
 * 当控制编码(setControlEncoding)不是ISO-8859-1时, 会对路径进行编码转换, 以支持中文等文件名.
 * 
 */
public class FTPUtils extends FTPClient
{

	/** 记录日志, 全局静态常量 */
	private static final Log log = LogFactory.getLog(FTPUtils.class);

	/** 文件分隔符, 全局常量 */
	public static final String separator = "/";

	/** 是否输出调试日志 */
	private boolean debug = false;

	/**
	 * When debug is true, every operation logs its arguments on entry and the single-item calls
	 * also log the server result; the debug and non-debug branches repeat the same call, so a
	 * change to one must be mirrored in the other.
	 */
	public boolean isDebug()
	{
		return debug;
	}

	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}

	/**
	 * 控制FTPUtils是否对路径进行编码转换
	 */
	private boolean supportCoding = true;

	/**
	 * With supportCoding false, encodeFromISO and decodeToISO return their input unchanged, so
	 * getCodingPath only normalises separators and never re-encodes.
	 */
	public boolean isSupportCoding()
	{
		return supportCoding;
	}

	public void setSupportCoding(boolean supportCoding)
	{
		this.supportCoding = supportCoding;
	}

	/**
	 * 检查控制编码是否不是ISO-8859-1
	 * 
	 * @return true:控制编码不是ISO-8859-1 false:控制编码是ISO-8859-1
	 */
	private boolean checkCoding()
	{
		// A null control encoding also counts as non-ISO here, because equalsIgnoreCase(null)
		// returns false.
		return !"ISO-8859-1".equalsIgnoreCase(getControlEncoding());
	}

	/**
	 * 检查远程列表中的名称是否为单级名称(不含路径分隔符, 且不是.或..)
	 * 
	 * @param name 远程文件或文件夹名称
	 * @return true:单级名称 false:非单级名称
	 */
	private static boolean isPlainName(String name)
	{
		// The folder walkers use this to skip listing entries such as ".", "..", empty names, or
		// names containing a / or \ separator, which would otherwise be joined into a deeper or
		// different path.
		return name != null && name.length() > 0 && !name.matches("\\.{1,2}") && name.indexOf('/') < 0
				&& name.indexOf('\\') < 0;
	}

	/**
	 * 将ISO-8859-1格式的字符串转换为控制编码格式
	 * 
	 * @param path 需要转换的路径
	 * @return 转换后的路径
	 */
	public String encodeFromISO(String path)
	{
		// Inverse of decodeToISO: each char of path is taken as one byte and the bytes are decoded
		// in the control encoding; when no conversion applies the same string comes back.
		if (!supportCoding || !checkCoding())
			return path;
		try
		{
			return new String(path.getBytes("ISO-8859-1"), getControlEncoding());
		}
		catch (UnsupportedEncodingException e)
		{
			// An unknown encoding name is only printed, and the method falls through to return the
			// path unconverted.
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * 将控制编码(getControlEncoding())格式的字符串转换为ISO-8859-1格式
	 * 
	 * @param path 转化前的路径
	 * @return 转化后的路径
	 */
	public String decodeToISO(String path)
	{
		// Encodes path to bytes in the control encoding and rebuilds a string from them as
		// ISO-8859-1, so each resulting char holds exactly one of those bytes; for example a
		// two-byte GBK character becomes two chars in the range 0-255.
		if (!supportCoding || !checkCoding())
			return path;
		try
		{
			return new String(path.getBytes(getControlEncoding()), "ISO-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * 规范远程路径: 去掉多余的/和\以及空白段, 得到以/开头的绝对路径, 并转换为ISO-8859-1编码<br/>
	 * 空路径返回"/"<br/>
	 * 
	 * @param remotePath 远程文件路径
	 * @return 格式化后的远程文件路径
	 */
	public String getCodingPath(String remotePath)
	{
		// Blank input maps to the root "/", and so does input made only of separators, because its
		// split yields an empty array once trailing empty strings are dropped.
		if (StringUtils.isBlank(remotePath))
		{
			return "/";
		}
		// The character class matches either / or \, so Unix-style, Windows-style and mixed
		// separators are all accepted.
		String[] paths = remotePath.split("[\\/\\\\]");
		if (paths.length <= 0)
		{
			return "/";
		}

		StringBuffer path = new StringBuffer();
		path.append(separator);
		for (int i = 0; i < paths.length; i++)
		{
			// Blank segments from doubled separators or spaces are skipped; for example a\b//c/
			// splits into a, b, an empty string and c, and builds "/a/b/c/".
			if (StringUtils.isNotBlank(paths[i]))
			{
				path.append(paths[i]);
				path.append(separator);
			}
		}

		// Length 1 means only the leading separator was appended because every segment was blank;
		// otherwise the trailing separator is cut before encoding, giving "/a/b/c".
		if (path.length() > 1)
		{
			return decodeToISO(path.substring(0, path.length() - 1));
		}
		return "/";
	}

	/**
	 * 新建单级远程文件夹<br/>
	 * 
	 * @param remoteDirectoryPath 远程文件夹地址
	 * @return 如果输入为根目录则直接返回false,非根目录操作,true：创建成功 false：创建失败
	 * @throws IOException IO异常抛出.
	 */
	public boolean createDirectory(String remoteDirectoryPath) throws IOException
	{
		if (debug)
		{
			log.info("创建文件夹操作路径：" + remoteDirectoryPath);
		}
		// Normalising first means the root check below sees the same "/" for blank, slash-only and
		// whitespace-only input, so no MKD is ever sent for the root.
		String path = getCodingPath(remoteDirectoryPath);
		if (separator.equals(path))
		{
			return false;
		}

		if (debug)
		{
			boolean res = makeDirectory(path);
			log.info("创建文件夹操作路径：" + remoteDirectoryPath + "  操作结果：" + res);
			return res;
		}
		else
		{
			return makeDirectory(path);
		}
	}

	/**
	 * 
	 * 创建多级文件夹<br/>
	 * 逐级创建路径中的上级文件夹, 最后一级只有在isDirectory为true时才创建
	 * 
	 * @param remotePath 远程文件路径
	 * @param isDirectory 最后一级是否为文件夹
	 * @return 规范后的远程路径
	 * @throws IOException IO异常
	 * @see FTPUtils#createDirectory(String)
	 */
	public String createDirectorys(String remotePath, boolean isDirectory) throws IOException
	{

		// Same blank and separator handling as getCodingPath, but the segments are kept in a list
		// so the loop can tell the last one apart.
		if (StringUtils.isBlank(remotePath))
		{
			return "/";
		}
		String[] paths = remotePath.split("[\\/\\\\]");
		if (paths.length <= 0)
		{
			return "/";
		}
		List<String> list = new LinkedList<String>();
		for (int i = 0; i < paths.length; i++)
		{
			if (StringUtils.isNotBlank(paths[i]))
			{
				list.add(paths[i]);
			}
		}
		StringBuffer path = new StringBuffer();
		path.append(separator);
		// Each ancestor prefix is created in turn and its result ignored, so existing folders
		// cause no error; for "a/b/c.txt" with isDirectory false this sends MKD for /a and /a/b
		// and returns "/a/b/c.txt".
		for (int i = 0; i < list.size(); i++)
		{
			path.append(list.get(i));
			if (i < list.size() - 1)
			{
				createDirectory(path.toString());
				path.append(separator);
			}
			else
			{
				// The last segment is treated as a file name unless isDirectory is true, and only
				// then is it created as a folder too.
				if (isDirectory)
				{
					createDirectory(path.toString());
				}
			}
		}

		if (debug)
		{
			log.info("操作路径：" + path);
		}
		// Unlike the paths given to createDirectory, the returned path is not passed through
		// decodeToISO; callers that send it to the server encode it themselves, as uploadFile
		// does.
		return path.toString();
	}

	/**
	 * 删除远程文件
	 * 
	 * @param remoteFilePath 远程文件所在的路径
	 * @return true：删除操作成功 false ：删除操作失败或无此文件
	 * @throws IOException IO异常抛出
	 */
	public boolean delFile(String remoteFilePath) throws IOException
	{
		if (debug)
		{
			log.info("删除文件操作路径：" + remoteFilePath);
		}
		// Blank or slash-only input normalises to the root and is refused without contacting the
		// server.
		String path = getCodingPath(remoteFilePath);
		if (separator.equals(path))
		{
			return false;
		}

		if (debug)
		{
			boolean res = deleteFile(path);
			log.info("删除文件操作路径：" + remoteFilePath + "  操作结果：" + res);
			return res;
		}
		else
		{
			return deleteFile(path);
		}
	}

	/**
	 * 删除远程文件夹,其要注意的是此文件夹要为空.不为空,则会删除失败
	 * 
	 * @param remoteDirectoryPath 远程文件所在的路径
	 * @return true：删除操作成功 false ：删除操作失败或无此文件夹
	 * @throws IOException IO异常抛出
	 */
	public boolean delDirectory(String remoteDirectoryPath) throws IOException
	{
		if (debug)
		{
			log.info("删除空文件夹操作路径：" + remoteDirectoryPath);
		}
		// removeDirectory fails on a non-empty folder, which is why clearDirectoryForAll empties a
		// folder before calling this.
		String path = getCodingPath(remoteDirectoryPath);
		if (separator.equals(path))
		{
			return false;
		}

		if (debug)
		{
			boolean res = removeDirectory(path);
			log.info("删除空文件夹操作路径：" + remoteDirectoryPath + "  操作结果：" + res);
			return res;
		}
		else
		{
			return removeDirectory(path);
		}
	}

	/**
	 * 上传文件到ftp中<br/>
	 * 
	 * @param remotePath 远程路径（可能是文件夹模式/可能是文件模式）
	 * @param localFile 本地文件File句柄
	 * @param isRemoteDirectory 是文件夹模式还是文件模式(true：远程路径是文件夹模式 false：远程的绝对路径(带文件名))
	 * @param isAutoCreateDirectory 是否自动创建不存在的远程文件夹
	 * @return true：上传操作成功 false ：上传操作失败或本地文件不存在
	 * @throws IOException IO异常抛出
	 */
	public boolean uploadFile(String remotePath, File localFile, boolean isRemoteDirectory,
			boolean isAutoCreateDirectory) throws IOException
	{
		if (debug)
		{
			log.info("文件上传操作远程路径：" + remotePath + "  本地文件路径：" + localFile.getAbsolutePath());
		}
		// A missing path or a directory returns false before any stream is opened or any remote
		// folder is created.
		if (localFile.exists() && localFile.isFile())
		{
			BufferedInputStream in = null;
			try
			{
				in = new BufferedInputStream(new FileInputStream(localFile));

				// 文件夹模式下, 远程路径加上本地文件名字
				if (isRemoteDirectory)
				{
					// A literal / is used whatever the local platform; for example remotePath
					// "/up" and local file a.txt give "/up/a.txt".
					remotePath += "/" + localFile.getName();
				}

				if (debug)
				{
					boolean res = false;
					if (isAutoCreateDirectory)
					{
						// createDirectorys normalises the path, makes every parent folder and
						// returns the plain path, which decodeToISO then encodes; without
						// auto-create the path is only encoded, not normalised, so storeFile gets
						// the caller's separators as they are.
						res = storeFile(decodeToISO(createDirectorys(remotePath, false)), in);
					}
					else
					{
						res = storeFile(decodeToISO(remotePath), in);
					}
					log.info("文件上传操作远程路径：" + remotePath + "  本地文件路径：" + localFile.getAbsolutePath()
							+ "  操作结果：" + res);
					return res;
				}
				else
				{
					if (isAutoCreateDirectory)
					{
						return storeFile(decodeToISO(createDirectorys(remotePath, false)), in);
					}
					else
					{
						return storeFile(decodeToISO(remotePath), in);
					}
				}
			}
			finally
			{
				// The stream is closed even when storeFile throws; a failure to close is only
				// printed and does not change the returned result.
				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					in = null;
				}
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * 上传文件到指定远程路径<br/>
	 * 
	 * @param remotePath 远程路径（可能是文件夹模式/可能是文件模式）
	 * @param localFilePath 本地文件路径
	 * @param isRemoteDirectory 是文件夹模式还是文件模式(true：远程路径是文件夹模式 false：远程的绝对路径(带文件名))
	 * @param isAutoCreateDirectory 是否自动创建不存在的远程文件夹
	 * @return true：上传操作成功 false ：上传操作失败
	 * @throws IOException IO异常抛出
	 */
	public boolean uploadFile(String remotePath, String localFilePath, boolean isRemoteDirectory,
			boolean isAutoCreateDirectory) throws IOException
	{
		// Wraps localFilePath in a File; a missing local file yields false rather than an
		// exception.
		return uploadFile(remotePath, new File(localFilePath), isRemoteDirectory, isAutoCreateDirectory);
	}

	/**
	 * 上传文件到指定远程路径, 远程路径为带文件名的绝对路径<br/>
	 * 
	 * @param remoteFilePath 远程路径(FTP服务器的绝对路径，包括文件名称)
	 * @param localFilePath 本地文件路径
	 * @param isAutoCreateDirectory 是否自动创建不存在的远程文件夹
	 * 
	 * @return true：上传操作成功 false ：上传操作失败
	 * @throws IOException IO异常抛出
	 */
	public boolean uploadFile(String remoteFilePath, String localFilePath, boolean isAutoCreateDirectory)
			throws IOException
	{
		// File mode: remoteFilePath already ends in the target file name.
		return uploadFile(remoteFilePath, localFilePath, false, isAutoCreateDirectory);
	}

	/**
	 * 上传文件到指定远程路径, 自动创建不存在的远程文件夹<br/>
	 * 
	 * @param remoteFilePath 远程路径(默认是FTP服务器的绝对路径，包括文件名称)
	 * @param localFilePath 本地文件路径
	 * @return true：上传操作成功 false ：上传操作失败
	 * @throws IOException IO异常抛出
	 */
	public boolean uploadFile(String remoteFilePath, String localFilePath) throws IOException
	{
		// Missing remote parent folders are created by default.
		return uploadFile(remoteFilePath, localFilePath, true);
	}

	/**
	 * 下载远程文件到本地路径<br/>
	 * 
	 * @param remoteFilePath 远程路径,必须是绝对路径带文件名
	 * @param localPath 本地路径(文件夹模式下为本地文件夹, 否则为本地文件路径)
	 * @param isLocalDirectory 是文件夹模式还是文件模式(true:本地路径是文件夹模式 false:本地路径是文件模式)
	 * @param isAutoCreateDirectory 是否自动创建不存在的本地文件夹
	 * @return true：下载操作成功 false ：下载操作失败
	 * @throws IOException IO异常抛出
	 */
	public boolean downloadFile(String remoteFilePath, String localPath, boolean isLocalDirectory,
			boolean isAutoCreateDirectory) throws IOException
	{
		if (debug)
		{
			log.info("文件下载操作远程路径：" + remoteFilePath + "  本地文件路径：" + localPath);
		}
		BufferedOutputStream out = null;
		try
		{
			boolean res = false;

			// 文件夹模式下, 本地路径加上远程文件名字
			if (isLocalDirectory)
			{
				// new File(...).getName() takes the text after the last local separator; for
				// "/data/a.txt" and localPath "out" the target is out, a separator, then a.txt.
				localPath += File.separator + new File(remoteFilePath).getName();
			}
			File file = new File(localPath);
			if (isAutoCreateDirectory)
			{
				// getParentFile is null for a bare file name, and then nothing is created; the
				// mkdirs result is not checked, so a failure shows up when the stream is opened.
				if (file.getParentFile() != null)
				{
					file.getParentFile().mkdirs();
				}
			}
			// Opening the stream creates or truncates the local file before the transfer starts,
			// so when retrieveFile returns false the local file may be left empty or partial.
			out = new BufferedOutputStream(new FileOutputStream(file));
			if (debug)
			{
				// The remote path is normalised and encoded here, so remoteFilePath may use either
				// separator.
				res = retrieveFile(getCodingPath(remoteFilePath), out);
				out.flush(); // 写盘失败时抛出异常, 不当作下载成功
				log.info("文件下载操作远程路径：" + remoteFilePath + "  本地文件路径：" + localPath + "  本地文件绝对路径："
						+ file.getAbsolutePath() + "  操作结果：" + res);
				return res;
			}
			else
			{
				res = retrieveFile(getCodingPath(remoteFilePath), out);
				out.flush(); // 写盘失败时抛出异常, 不当作下载成功
				return res;
			}
		}
		finally
		{
			// Close errors are only printed; the result already computed is still returned.
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				out = null;
			}
		}

	}

	/**
	 * 带文件重命名的远程文件下载操作,也可用于移动FTP文件操作，利用重命名实现。
	 * 
	 * @param remoteFilePath 远程FTP文件路径(绝对路径)
	 * @param localPath 本地路径(本地文件名)
	 * @param isLocalDirectory 是否是本地文件夹模式
	 * @param isAutoCreateDirectory 是否自动创建不存在的本地文件夹
	 * @param renameFilePath 重命名远程文件路径
	 * @return 下载及更名是否全部成功
	 * @throws IOException IO异常
	 */
	public boolean downloadFileForRenameFtp(String remoteFilePath, String localPath, boolean isLocalDirectory,
			boolean isAutoCreateDirectory, String renameFilePath) throws IOException
	{
		if (debug)
		{
			log.info("文件(带更名操作)下载操作远程路径：" + remoteFilePath + "  本地文件路径：" + localPath);
		}

		boolean res = false;
		BufferedOutputStream out = null;
		try
		{

			// 文件夹模式下, 本地路径加上远程文件名字
			if (isLocalDirectory)
			{
				localPath += File.separator + new File(remoteFilePath).getName();
			}
			File file = new File(localPath);
			if (isAutoCreateDirectory)
			{
				if (file.getParentFile() != null)
				{
					file.getParentFile().mkdirs();
				}
			}

			out = new BufferedOutputStream(new FileOutputStream(file));
			// Download first; the rename below moves the remote file to renameFilePath, which can
			// lie in another folder, so a successful call acts as a server-side move of a file
			// that now also exists locally.
			res = retrieveFile(getCodingPath(remoteFilePath), out);
			out.flush(); // 写盘失败时抛出异常, 不再更名远程文件

			// 下载成功后重命名远程文件,利用重命名实现FTP文件移动操作
			boolean rename = res && rename(getCodingPath(remoteFilePath), getCodingPath(renameFilePath));
			if (debug)
			{
				log.info("文件下载操作远程路径：" + remoteFilePath + "  本地文件路径：" + localPath + "  本地文件绝对路径："
						+ file.getAbsolutePath() + "  操作结果：" + res);
				log.info("更名远程文件：原文件路径及文件名：" + remoteFilePath + "  新文件路径及文件名：" + renameFilePath + "  操作结果："
						+ rename);
			}
			// Because of the && short-circuit above, no rename is attempted after a failed
			// download, and the result is true only if both steps succeeded.
			return res && rename;
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				out = null;
			}
		}

	}

	/**
	 * 下载远程文件到本地文件路径<br/>
	 * 
	 * @param remoteFilePath 远程路径,必须是绝对路径带文件名
	 * @param localPath 本地文件路径(带文件名)
	 * @param isAutoCreateDirectory 是否自动创建不存在的本地文件夹
	 * @return true：下载操作成功 false ：下载操作失败
	 * @throws IOException IO异常抛出
	 */
	public boolean downloadFile(String remoteFilePath, String localPath, boolean isAutoCreateDirectory)
			throws IOException
	{
		// File mode: localPath names the target file itself.
		return downloadFile(remoteFilePath, localPath, false, isAutoCreateDirectory);
	}

	/**
	 * 下载远程文件到本地文件路径, 自动创建不存在的本地文件夹<br/>
	 * 
	 * @param remoteFilePath 远程路径,必须是绝对路径带文件名
	 * @param localPath 本地文件路径(带文件名)
	 * @return true：下载操作成功 false ：下载操作失败
	 * @throws IOException IO异常抛出
	 */
	public boolean downloadFile(String remoteFilePath, String localPath) throws IOException
	{
		// Missing local parent folders are created by default.
		return downloadFile(remoteFilePath, localPath, true);
	}

	/**
	 * 删除远程FTP的文件夹里的文件(单层目录深度),仅仅删除文件,文件夹结构不变化
	 * 
	 * @param remoteDirectoryPath 远程FTP文件夹路径(只能是文件夹路径)
	 * @return 是否清空成功 true 清空成功 false清空失败
	 * @throws IOException IO异常
	 */
	public boolean clearDirectoryForFile(String remoteDirectoryPath) throws IOException
	{
		if (debug)
		{
			log.info("清空远程FTP文件夹的文件内容,操作路径：" + remoteDirectoryPath);
		}

		// 遍历文件,只删除文件
		FTPFile[] ftpFiles = listFiles(getCodingPath(remoteDirectoryPath));
		// Starts as true, so an empty folder counts as cleared.
		boolean res = true;
		for (FTPFile ftpFile : ftpFiles)
		{
			// Folders and other non-file entries are left in place.
			if (ftpFile.isFile())
			{
				// delFile is called before && res, so each file is still attempted after an
				// earlier failure; the path joins the caller's string with the listed name, and
				// delFile normalises it.
				res = delFile(remoteDirectoryPath + separator + ftpFile.getName()) && res;
			}
		}
		return res;
	}

	/**
	 * 删除远程FTP的文件夹里的所有文件(所有目录深度),删除所有的文件,删除所有的存在的文件夹结构,仅仅保留FTP文件夹
	 * 
	 * @param remoteDirectoryPath 远程FTP文件夹路径(只能是文件夹路径)
	 * @return 是否清空成功 true 清空成功 false清空失败
	 * @throws IOException IO异常
	 */
	public boolean clearDirectoryForAll(String remoteDirectoryPath) throws IOException
	{
		if (debug)
		{
			log.info("清空远程FTP文件夹的所有内容,操作路径：" + remoteDirectoryPath);
		}

		// 遍历文件,删除文件及子文件夹
		FTPFile[] ftpFiles = listFiles(getCodingPath(remoteDirectoryPath));
		boolean res = true;
		for (FTPFile ftpFile : ftpFiles)
		{
			if (ftpFile.isFile())
			{
				res = delFile(remoteDirectoryPath + separator + ftpFile.getName()) && res;
			}
			else if (ftpFile.isDirectory())
			{
				// Skips the self and parent entries some servers list; recursing into them would
				// walk the same folder or its parent.
				if (ftpFile.getName().matches("\\.{1,2}"))
				{
					continue;
				}
				// 删除该文件夹下的所有文件
				res = clearDirectoryForAll(remoteDirectoryPath + separator + ftpFile.getName()) && res;
				// 删除该空文件夹,递归是为了遍历所有子文件夹目录
				res = delDirectory(remoteDirectoryPath + separator + ftpFile.getName()) && res;
			}
		}
		return res;
	}

	/**
	 * 根据本地已经下载的文件,删除远程FTP服务器对应的文件以及对应的文件夹.<br/>
	 * 目的:删除已经下载完毕了的文件
	 * 
	 * @param remoteDirectoryPath FTP文件夹路径
	 * @param localFilePath 本地文件路径(可以是单个文件或者文件夹)
	 * @throws IOException IO异常抛出
	 */
	public void clearFTPFileForLocalFilesInfo(String remoteDirectoryPath, File localFilePath) throws IOException
	{
		if (debug)
		{
			log.info("根据本地文件信息清除远程FTP所对应的文件,FTP操作路径：" + remoteDirectoryPath + ",本地文件路径："
					+ localFilePath.getAbsolutePath());
		}

		// A local path that does not exist deletes nothing; every delete result is ignored, so
		// this method reports no failures.
		if (localFilePath.exists())
		{
			if (localFilePath.isDirectory())
			{
				File[] listFiles = localFilePath.listFiles();
				for (File file : listFiles)
				{
					if (file.isDirectory())
					{
						// The recursion runs first so the remote folder loses its matching entries
						// before delDirectory, which only succeeds on an empty folder; remote
						// entries with no local counterpart stay and make that removal fail.
						clearFTPFileForLocalFilesInfo(remoteDirectoryPath + separator + file.getName(), file);
						delDirectory(remoteDirectoryPath + separator + file.getName());
					}
					else if (file.isFile())
					{
						delFile(remoteDirectoryPath + separator + file.getName());
					}
				}
			}
			else if (localFilePath.isFile())
			{
				// Given a single file, the remote file with the same name directly inside
				// remoteDirectoryPath is deleted.
				delFile(remoteDirectoryPath + separator + localFilePath.getName());
			}
		}
	}

	/**
	 * 下载远程FTP的文件夹里的所有文件(一层结构深度),<br/>
	 * 
	 * @param remoteDirectoryPath 远程FTP文件夹路径(只能是文件夹路径)
	 * @param localDirectoryPath 本地下载存储的文件夹路径
	 * @return 是否下载远程文件夹内容成功 true 下载远程文件夹内容成功 false下载远程文件夹内容失败
	 * @throws IOException IO异常
	 */
	public boolean downloadDirectoryForFile(String remoteDirectoryPath, String localDirectoryPath) throws IOException
	{

		if (debug)
		{
			log.info("下载远程FTP文件夹的文件内容,操作远程路径：" + remoteDirectoryPath + "  本地路径：" + localDirectoryPath);
		}

		// 遍历文件,只下载文件
		FTPFile[] ftpFiles = listFiles(getCodingPath(remoteDirectoryPath));
		boolean res = true;
		// isAutoCreated lets only the first file's download run mkdirs for the local folder, and
		// later files reuse that folder; the flag is set even if that download returned false,
		// since mkdirs runs before the transfer.
		boolean isAutoCreated = false;
		for (FTPFile ftpFile : ftpFiles)
		{
			// isPlainName drops ., .. and names with separators before any download.
			if (!isPlainName(ftpFile.getName()))
			{
				continue;
			}
			if (ftpFile.isFile())
			{
				if (isAutoCreated)
				{
					res = downloadFile(remoteDirectoryPath + separator + ftpFile.getName(),
							localDirectoryPath, true, false) && res;
				}
				else
				{
					res = downloadFile(remoteDirectoryPath + separator + ftpFile.getName(),
							localDirectoryPath, true, true) && res;
					isAutoCreated = true;
				}
			}
		}
		// If no files are listed, this returns true and no local folder is created.
		return res;
	}

	/**
	 * 下载远程FTP的文件夹里的所有文件(所有目录层结构深度),除开.和..文件夹<br/>
	 * 
	 * @param remoteDirectoryPath 远程FTP文件夹路径(只能是文件夹路径)
	 * @param localDirectoryPath 本地下载存储的文件夹路径
	 * @return 是否下载远程文件夹内容成功 true 下载远程文件夹内容成功 false下载远程文件夹内容失败
	 * @throws IOException IO异常
	 */
	public boolean downloadDirectoryForAll(String remoteDirectoryPath, String localDirectoryPath) throws IOException
	{

		if (debug)
		{
			log.info("下载远程FTP文件夹的所有内容,操作远程路径：" + remoteDirectoryPath + "  本地路径：" + localDirectoryPath);
		}

		// 遍历文件,包括所有子文件
		FTPFile[] ftpFiles = listFiles(getCodingPath(remoteDirectoryPath));
		// The local folder is created as soon as any entry is listed, even only . and .., so the
		// files below download with auto-create off.
		if (ftpFiles.length > 0)
		{
			// 根据服务器文件夹是否有文件来自动创建
			File file = new File(localDirectoryPath);
			file.mkdirs();
		}
		else
		{
			// This message is logged whatever the debug flag is.
			log.info("downloadDirectoryForAll无文件内容可下载.");
		}

		boolean res = true;
		for (FTPFile ftpFile : ftpFiles)
		{
			if (!isPlainName(ftpFile.getName()))
			{
				continue;
			}
			if (ftpFile.isFile())
			{
				res = downloadFile(remoteDirectoryPath + separator + ftpFile.getName(), localDirectoryPath,
						true, false) && res;
			}
			else if (ftpFile.isDirectory())
			{
				if (ftpFile.getName().matches("\\.{1,2}"))
				{
					continue;
				}
				// Local subfolder paths are joined with /, which java.io.File also accepts on
				// Windows.
				res = downloadDirectoryForAll(remoteDirectoryPath + separator + ftpFile.getName(),
						localDirectoryPath + separator + ftpFile.getName()) && res;
			}
		}
		return res;
	}

	/**
	 * 下载远程FTP的文件夹里的所有文件(单层结构深度)<br/>
	 * 边下载边重命名FTP文件（下载成功的文件加上后缀名）
	 * 
	 * @param remoteDirectoryPath 远程FTP文件夹路径(只能是文件夹路径)
	 * @param localDirectoryPath 本地下载存储的文件夹路径
	 * @param renamePostfix 重命名添加的后缀名，用于区分下载过的文件
	 * @return 是否下载远程文件夹内容成功 true 下载远程文件夹内容成功 false下载远程文件夹内容失败
	 * @throws IOException IO异常
	 */
	public boolean downloadAndRenameDirectoryForFile(String remoteDirectoryPath, String localDirectoryPath,
			String renamePostfix) throws IOException
	{

		if (debug)
		{
			log.info("下载远程FTP文件夹的文件内容到本地文件夹并且更改FTP已下载的文件,操作远程路径：" + remoteDirectoryPath + "  本地路径："
					+ localDirectoryPath);
		}

		// 遍历文件,只处理文件
		FTPFile[] ftpFiles = listFiles(getCodingPath(remoteDirectoryPath));
		boolean res = true;
		// downRes holds the current file's download result, while res collects both downloads and
		// renames.
		boolean downRes = false;
		boolean isAutoCreated = false;
		for (FTPFile ftpFile : ftpFiles)
		{
			if (!isPlainName(ftpFile.getName()))
			{
				continue;
			}
			if (ftpFile.isFile())
			{
				if (isAutoCreated)
				{
					downRes = downloadFile(remoteDirectoryPath + separator + ftpFile.getName(), localDirectoryPath,
							true, false);
				}
				else
				{
					downRes = downloadFile(remoteDirectoryPath + separator + ftpFile.getName(), localDirectoryPath,
							true, true);
					isAutoCreated = true;
				}

				// The download result is folded in before the rename, so a failed download marks
				// the whole call false while the loop moves on.
				res = res && downRes;
				if (downRes)
				{
					// Only a downloaded file is renamed, by appending renamePostfix in the same
					// remote folder; for example a.txt with ".done" becomes a.txt.done.
					res = rename(
							getCodingPath(remoteDirectoryPath + separator + ftpFile.getName()),
							getCodingPath(remoteDirectoryPath + separator + ftpFile.getName() + renamePostfix)) && res;
				}
				downRes = false;
			}
		}
		return res;
	}

	/**
	 * 剪切远程FTP的文件夹里的所有文件(单层文件)(判断依据:下载成功,则删除远程FTP文件)
	 * 
	 * @param remoteDirectoryPath 远程FTP文件夹路径(只能是文件夹路径)
	 * @param localDirectoryPath 本地下载存储的文件夹路径
	 * @return 是否下载远程文件夹内容成功 true 下载远程文件夹内容成功 false下载远程文件夹内容失败
	 * @throws IOException IO异常
	 */
	public boolean cutRemoteDirectoryForFile(String remoteDirectoryPath, String localDirectoryPath) throws IOException
	{
		if (debug)
		{
			log.info("剪贴远程FTP文件夹的文件内容到本地文件夹,操作远程路径：" + remoteDirectoryPath + "  本地路径："
					+ localDirectoryPath);
		}

		// 遍历文件,只处理文件
		FTPFile[] ftpFiles = listFiles(getCodingPath(remoteDirectoryPath));

		boolean res = true;
		boolean downRes = false;
		boolean isAutoCreated = false;
		for (FTPFile ftpFile : ftpFiles)
		{
			if (!isPlainName(ftpFile.getName()))
			{
				continue;
			}
			if (ftpFile.isFile())
			{
				if (isAutoCreated)
				{
					downRes = downloadFile(remoteDirectoryPath + separator + ftpFile.getName(), localDirectoryPath,
							true, false);
				}
				else
				{
					downRes = downloadFile(remoteDirectoryPath + separator + ftpFile.getName(), localDirectoryPath,
							true, true);
					isAutoCreated = true;
				}

				res = res && downRes;
				// The remote file is deleted only after a successful download, so a failed
				// transfer leaves it on the server.
				if (downRes)
				{
					// 下载文件，下载成功，删除FTP文件
					res = delFile(remoteDirectoryPath + separator + ftpFile.getName()) && res;
				}
				downRes = false;
			}
		}
		return res;
	}

	/**
	 * 剪切远程FTP的文件夹及其子文件夹所有文件,除开.和..文件夹(判断依据:下载成功,则删除远程FTP文件)
	 * 
	 * @param remoteDirectoryPath 远程FTP文件夹路径(只能是文件夹路径)
	 * @param localDirectoryPath 本地下载存储的文件夹路径
	 * @return 是否下载远程文件夹内容成功 true 下载远程文件夹内容成功 false下载远程文件夹内容失败
	 * @throws IOException IO异常
	 */
	public boolean cutRemoteDirectoryForAll(String remoteDirectoryPath, String localDirectoryPath) throws IOException
	{

		if (debug)
		{
			log.info("剪贴远程FTP文件夹的所有内容到本地文件夹,操作远程路径：" + remoteDirectoryPath + "  本地路径：" + localDirectoryPath);
		}

		// 遍历文件,包括所有子文件
		FTPFile[] ftpFiles = listFiles(getCodingPath(remoteDirectoryPath));
		// As in downloadDirectoryForAll, the local folder is created when the listing is
		// non-empty.
		if (ftpFiles.length > 0)
		{
			// 根据服务器文件夹是否有文件来自动创建
			File file = new File(localDirectoryPath);
			file.mkdirs();
		}

		boolean res = true;
		for (FTPFile ftpFile : ftpFiles)
		{
			if (!isPlainName(ftpFile.getName()))
			{
				continue;
			}
			if (ftpFile.isFile())
			{
				// A failed download keeps the remote file and sets the result to false.
				if (downloadFile(remoteDirectoryPath + separator + ftpFile.getName(), localDirectoryPath, true, false))
				{
					res = delFile(remoteDirectoryPath + separator + ftpFile.getName()) && res;
				}
				else
				{
					res = false;
				}
			}
			else if (ftpFile.isDirectory())
			{
				if (ftpFile.getName().matches("\\.{1,2}"))
				{
					continue;
				}
				// The remote subfolder is removed only if its whole subtree was cut; any failure
				// below keeps it and all its ancestors, since each level returns false upward.
				if (cutRemoteDirectoryForAll(remoteDirectoryPath + separator + ftpFile.getName(), localDirectoryPath
						+ separator + ftpFile.getName()))
				{
					res = delDirectory(remoteDirectoryPath + separator + ftpFile.getName()) && res;
				}
				else
				{
					res = false;
				}
			}
		}
		return res;
	}

	/**
	 * 上传本地文件夹到FTP服务器(单独处理文件夹下面层级的文件，不会遍历下层文件夹)
	 * 
	 * @param remoteDirectoryPath FTP上传文件夹的路径(可以是文件夹结构，遍历创建)
	 * @param localDirectoryPath 本地文件夹路径
	 * @return 是否上传文件内容到ftp成功 true:上传文件内容到ftp成功 false:上传文件内容到ftp失败
	 * @throws IOException IO异常
	 */
	public boolean uploadDirectoryForFile(String remoteDirectoryPath, String localDirectoryPath) throws IOException
	{

		if (debug)
		{
			log.info("上传本地文件夹文件内容到远程FTP目录,操作远程路径：" + remoteDirectoryPath + "  本地路径：" + localDirectoryPath);
		}

		File file = new File(localDirectoryPath);
		// Missing or non-folder local paths return false, and this log line ignores the debug
		// flag.
		if (!file.exists() || !file.isDirectory())
		{
			log.info("上传本地文件夹ForFile不存在或者不是文件夹.");
			return false;
		}

		// 遍历本地文件
		File[] listFiles = file.listFiles();
		boolean res = true;
		boolean isAutoCreated = false;
		for (File f : listFiles)
		{
			// Subfolders are skipped; only files directly in the folder are uploaded.
			if (f.isFile())
			{
				if (isAutoCreated)
				{
					res = uploadFile(remoteDirectoryPath, f, true, false) && res;
				}
				else
				{
					// The first upload runs in folder mode with auto-create, so createDirectorys
					// on remoteDirectoryPath plus the file name creates every level of the remote
					// folder, and later files skip this; an empty local folder uploads nothing,
					// creates no remote folder and returns true.
					res = uploadFile(remoteDirectoryPath, f, true, true) && res;
					isAutoCreated = true;
				}
			}
		}
		return res;
	}

	/**
	 * 本地文件夹（结构）拷贝到远程FTP(遍历本地所有文件夹结构的文件)
	 * 
	 * @param remoteDirectoryPath 远程FTP目录
	 * @param localDirectoryPath 本地文件夹目录
	 * @return 是否上传成功
	 * @throws IOException IO异常抛出
	 */
	public boolean uploadDirectoryForAll(String remoteDirectoryPath, String localDirectoryPath) throws IOException
	{

		if (debug)
		{
			log.info("上传本地文件夹所有内容到远程FTP目录,操作远程路径：" + remoteDirectoryPath + "  本地路径：" + localDirectoryPath);
		}

		File file = new File(localDirectoryPath);
		if (!file.exists() || !file.isDirectory())
		{
			log.info("上传本地文件夹ForAll不存在或者不是文件夹.");
			return false;
		}

		// 创建远程FTP文件夹
		remoteDirectoryPath = createDirectorys(remoteDirectoryPath, true);

		// 遍历本地文件
		boolean res = true;
		// After createDirectorys above, remoteDirectoryPath holds the normalised plain path and
		// the folder itself exists because isDirectory was true; files therefore upload without
		// auto-create, and even empty local folders get a remote folder.
		File[] listFiles = file.listFiles();
		for (File f : listFiles)
		{
			if (f.isFile())
			{
				res = uploadFile(remoteDirectoryPath, f, true, false) && res;
			}
			else if (f.isDirectory())
			{
				// Each recursive level calls createDirectorys on its full path, so MKD is sent
				// again for every ancestor, and those failures are ignored there.
				res = uploadDirectoryForAll(remoteDirectoryPath + separator + f.getName(), localDirectoryPath
						+ separator + f.getName()) && res;
			}
		}
		return res;
	}

	/**
	 * Demonstration run: configures a UNIX listing parser, connects and logs in, switches to GBK
	 * control encoding and binary transfers, then prints each entry of one remote folder and the
	 * elapsed milliseconds.
	 */
	public static void main(String[] args)
	{
		try
		{
			FTPUtils ftp = new FTPUtils();
			FTPClientConfig config = new FTPClientConfig("UNIX");
			config.setServerLanguageCode("GBK");
			ftp.configure(config);
			ftp.connect("203.0.113.10", 21);
			ftp.login("ftpuser", "<password>");
			log.info(ftp.getControlEncoding());
			// The folder name below contains non-ASCII characters, and because GBK differs from
			// ISO-8859-1, getCodingPath re-encodes that name through decodeToISO.
			ftp.setControlEncoding("GBK");
			ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
			
			long s = System.currentTimeMillis();
			// 登录成功时列出远程文件夹内容
			if (FTPReply.isPositiveCompletion(ftp.getReplyCode()))
			{
				// Reached when the last reply, which is the one to the TYPE command from
				// setFileType, is a 2xx completion.
				FTPFile[] ftpFiles = ftp.listFiles(ftp.getCodingPath("/upload文件夹/jj/"));
				System.out.println(ftpFiles.length);
				for(FTPFile ftpFile:ftpFiles){
					System.out.println(ftpFile.isDirectory() +" "+ftpFile.getName()+" "+ftpFile.getLink()+" "+ftpFile.getRawListing());
					if(ftpFile.isFile()){
						
					}else if(ftpFile.isDirectory() && !ftpFile.getName().matches("\\.{1,2}")){
						
					}
				}
			}
			ftp.disconnect();
			// The printed time covers the listing and disconnect, not connect or login.
			System.out.println(System.currentTimeMillis() - s);

		}
		catch (SocketException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

}
