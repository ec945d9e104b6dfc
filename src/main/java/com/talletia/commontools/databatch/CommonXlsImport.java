/*
 * Imports the first sheet of an .xls workbook into a database by running an SQL template once per
 * data row and committing every importParam.getBatchSize() rows as one transaction. Subclasses
 * supply hooks that run around the whole import, around each batch commit, on every row read, and
 * to filter rows. When a batch fails with BatchUpdateException it is rolled back and its rows are
 * replayed one at a time, each with its own commit; the widest overload can also send rows that
 * still fail to a second template. Read, success, error and filter counts, the stop flag and any
 * fatal exception are shared with the caller through the ImportParam passed in, and row failures
 * are appended to an optional log file. The stream-based import methods close the connection and
 * stream they are given before returning.
 */
package com.talletia.commontools.databatch;

import com.talletia.commontools.SqlModelException;
import com.talletia.commontools.SqlUtils;
import com.talletia.commontools.databatch.dto.ImportParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * Subclasses implement the hooks below; the class holds no fields, so all import state travels
 * through parameters and the shared ImportParam.
 */
public abstract class CommonXlsImport {

	/**
	 * Called once after the header row is skipped and before the first data row is read; if it
	 * throws, importAfter is not called.
	 */
	public abstract void importBefore();

	/**
	 * Called last in the finally block, after the statement, connection, stream and log writer are
	 * closed, so it cannot use the connection; it runs on success, stop and failure alike, as long
	 * as importBefore returned.
	 */
	public abstract void importAfter();

	/**
	 * Called when a batch is full, before the stop flag is checked, and before the final partial
	 * batch; a stop set here cancels the full batch that is waiting.
	 */
	public abstract void importCommitBatchBefore();

	/**
	 * Called after a full or final batch has been committed or replayed row by row; it is skipped
	 * when the import stops at a batch boundary.
	 */
	public abstract void importCommitBatchAfter();

	/**
	 * Called with firstDeal true when an accepted row is first read, and with firstDeal false each
	 * time that row is replayed after its batch failed; the fallback path of the widest overload
	 * calls it twice with false for the same row.
	 */
	public abstract void importReadLine(HSSFRow row, boolean firstDeal);
	
	/**
	 * 导入时每行都会调用该方法,参数是当前行,返回true则继续处理,false则跳过不处理
	 * @param row
	 * @return 是否处理该行
	 */
	public abstract boolean filterAccept(HSSFRow row);

	/**
	 * 导入程序根据sql模板拼装插入语句 按批量提交, 批量失败时改为逐条执行拼装好的sql
	 * 
	 * @deprecated
	 * @param conn
	 * @param dataStream
	 * @param logFile
	 * @param modelSql，插入语句模板
	 * @param cus，自定义变量，如果该值不为null，则优先使用该值
	 * @param importParam
	 * @return 是否导入完成
	 */
	@Deprecated
	public boolean importData_old(Connection conn, InputStream dataStream, File logFile, String modelSql, String[] cus, ImportParam importParam) {
		// No filterAccept call here, and a failed batch is replayed through retryRowsForException,
		// which checks the stop flag before replaying.
		PreparedStatement pstmt = null;
		Statement stat = null;
		FileWriter logWriter = null;

		boolean canAfter = false;
		// 导入过程
		try {
			if (dataStream == null) {
				return false;
			}

			// The template is parsed before the connection is touched; a SqlModelException here is
			// caught below and recorded in importParam, and importBefore is never reached.
			FormatModelSQLForID modelSQL = new FormatModelSQLForID(modelSql);

			// Autocommit is off so that each executeBatch and commit pair forms one transaction,
			// and a failed batch can be rolled back as a whole.
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(modelSQL.getModelSql());

			// POIFSFileSystem and HSSFWorkbook read the binary .xls format into memory, and only
			// sheet index 0 is imported.
			POIFSFileSystem fs = new POIFSFileSystem(dataStream);
			HSSFWorkbook book = new HSSFWorkbook(fs);

			HSSFSheet sheet = book.getSheetAt(0);

			// getLastRowNum is zero-based: if the last row is index 10, total becomes 11 and
			// dataTotal becomes 10 with a header, 11 without.
			importParam.setTotal(sheet.getLastRowNum() + 1);
			importParam.setDataTotal(importParam.isHasHead() ? sheet.getLastRowNum() : sheet.getLastRowNum() + 1);

			Iterator iterator = sheet.rowIterator();
			HSSFRow row;
			// 有表头，要过滤掉
			if (importParam.isHasHead() && iterator.hasNext()) {
				// The header counts as read, so row numbers written to the log include it.
				importParam.setCurRead(importParam.getCurRead() + 1);
				row = (HSSFRow) iterator.next();
			}

			importBefore();
			// Set only after importBefore returns, so importAfter in finally always pairs with a
			// completed importBefore.
			canAfter = true;

			// Holds the rows of the pending batch, so that after a rollback the same rows can be
			// replayed one by one.
			List<HSSFRow> rowList = new ArrayList<HSSFRow>();
			List<String> errForSQLList = new ArrayList<String>();
			while (iterator.hasNext()) {
				row = (HSSFRow) iterator.next();
				rowList.add(row);

				// The hook runs before the row is bound; a stop it sets is noticed only at the
				// next full-batch check.
				importReadLine(row, true);

				SqlUtils.addBatchXlsForID(pstmt, row, modelSQL.getCols(), cus);
				// Equality test: with a batch size of 0 or less it never matches, so every row
				// goes into the single flush after the loop.
				if (rowList.size() == importParam.getBatchSize()) {

					importCommitBatchBefore();
					// 提交
					if (importParam.isStop()) {
						// Stopping drops the pending batch without executing or counting it; the
						// log names curRead + 1, the first row of that batch. After break, rowList
						// is empty, so the method still returns true.
						rowList.clear();
						if (logWriter == null && logFile != null) {
							logWriter = CommonImportUtils.openFileWriter(logFile, true);
						}
						if (logWriter != null) {
							logWriter.write(new StringBuilder(CommonImportUtils.getCurTime()).append(importParam.getCurRead() + 1).append("行: 用户终止操作\r\n").toString());
						}
						break;
					} else {
						try {
							pstmt.executeBatch();
							conn.commit();

							// Counters grow only after commit. With a header and batch size 5,
							// curRead moves from 1 to 6 on the first batch.
							importParam.setCurRead(importParam.getCurRead() + rowList.size());
							importParam.setDataSuc(importParam.getDataSuc() + rowList.size());
						} catch (BatchUpdateException e) {
							// The rollback discards anything the driver applied before the
							// failure, so the replay starts from an empty transaction.
							conn.rollback();
							// 先将故障容错记录到日志文件中
							errForSQLList.clear();
							if (logWriter == null && logFile != null) {
								logWriter = CommonImportUtils.openFileWriter(logFile, true);
							}
							// A false return means stop was set: the failed batch stays rolled
							// back and uncounted, and importCommitBatchAfter is skipped.
							if (retryRowsForException(conn, pstmt, modelSQL, rowList, cus, logWriter, importParam) == false) { // 已经被终止了
								rowList.clear();
								errForSQLList.clear();
								break;
							}
						}

						rowList.clear();
						errForSQLList.clear();

						importCommitBatchAfter();
					}
				}
			}

			// Flushes the last partial batch; the stop flag is not checked here.
			if (rowList.size() > 0) {
				// 最后一次提交
				importCommitBatchBefore();
				try {
					pstmt.executeBatch();
					// 提交
					conn.commit();

					importParam.setCurRead(importParam.getCurRead() + rowList.size());
					importParam.setDataSuc(importParam.getDataSuc() + rowList.size());
				} catch (BatchUpdateException e) {
					conn.rollback();
					// 先将故障容错记录到日志文件中
					errForSQLList.clear();
					if (logWriter == null && logFile != null) {
						logWriter = CommonImportUtils.openFileWriter(logFile, true);
					}
					// The stop result is not needed here because the read loop has already ended.
					retryRowsForException(conn, pstmt, modelSQL, rowList, cus, logWriter, importParam);
				}

				rowList.clear();
				errForSQLList.clear();
				importCommitBatchAfter();
			}

			// Reached on normal completion and on a user stop alike; any exception skips it and
			// falls through to the catch blocks and the final false.
			return true;
		} catch (SqlModelException e) {
			// Every catch records the exception in importParam so that the finally block can log
			// it.
			importParam.setException(e);
			e.printStackTrace();
		} catch (SQLException e) {
			importParam.setException(e);
			e.printStackTrace();
		} catch (IOException e) {
			importParam.setException(e);
			e.printStackTrace();
		} catch (Exception e) {
			importParam.setException(e);
			e.printStackTrace();
		} finally {
			// Cleanup order is statement, connection, input stream, exception log line, log
			// writer, then importAfter. The connection is closed even on success, so a caller
			// cannot reuse it.
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				pstmt = null;
			}
			if (stat != null) {
				try {
					stat.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				stat = null;
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				conn = null;
			}
			if (dataStream != null) {
				try {
					dataStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				dataStream = null;
			}
			// Writes a closing line whenever importParam holds an exception, including one it
			// already held before this call.
			if (importParam.getException() != null) {
				try {
					if (logWriter == null && logFile != null) {
						logWriter = CommonImportUtils.openFileWriter(logFile, true);
					}
					if (logWriter != null) {
						logWriter.write(new StringBuilder(CommonImportUtils.getCurTime()).append(importParam.getCurRead()).append("行: 导入异常退出  ").append(importParam.getException()
																																.getMessage()).append("\r\n")
									.toString());
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (logWriter != null) {
				try {
					logWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				logWriter = null;
			}
			if (canAfter) { // 决定是否执行最后的操作
				importAfter();
			}
		}
		return false;
	}

	/**
	 * 导入程序根据sql模板拼装插入语句 按批量提交, 批量失败时逐条重试
	 * 
	 * @param conn
	 * @param dataStream
	 * @param logFile
	 * @param modelSql，插入语句模板
	 * @param cus，自定义变量，如果该值不为null，则优先使用该值
	 * @param importParam
	 * @return 是否导入完成
	 */
	public boolean importData(Connection conn, InputStream dataStream, File logFile, String modelSql, String[] cus, ImportParam importParam) {
		// Same flow as importData_old, but filterAccept is applied to every data row and the
		// per-row replay is written inline, so a stop request is honoured only at full-batch
		// checks.
		PreparedStatement pstmt = null;
		FileWriter logWriter = null;

		boolean canAfter = false;
		// 导入过程
		try {
			if (dataStream == null) {
				return false;
			}

			FormatModelSQLForID modelSQL = new FormatModelSQLForID(modelSql);

			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(modelSQL.getModelSql());

			POIFSFileSystem fs = new POIFSFileSystem(dataStream);
			HSSFWorkbook book = new HSSFWorkbook(fs);

			HSSFSheet sheet = book.getSheetAt(0);

			importParam.setTotal(sheet.getLastRowNum() + 1);
			importParam.setDataTotal(importParam.isHasHead() ? sheet.getLastRowNum() : sheet.getLastRowNum() + 1);

			// rowIterator yields only rows that exist in the sheet, so when rows are missing, the
			// totals taken from getLastRowNum can exceed the rows actually read.
			Iterator iterator = sheet.rowIterator();
			HSSFRow row;
			// 有表头，要过滤掉
			if (importParam.isHasHead() && iterator.hasNext()) {
				importParam.setCurRead(importParam.getCurRead() + 1);
				row = (HSSFRow) iterator.next();
			}

			importBefore();
			canAfter = true;

			List<HSSFRow> rowList = new ArrayList<HSSFRow>();
			while (iterator.hasNext()) {
				row = (HSSFRow) iterator.next();
				// A rejected row is added to filterNum and curRead at once and removed from
				// dataTotal; an accepted row adds to curRead only when its batch finishes. For
				// example, dataTotal 10 with 2 rejected rows ends at 8.
				if (!filterAccept(row)) {
					importParam.addFilterNum(1);
					importParam.addCurRead(1);
					importParam.setDataTotal(importParam.getDataTotal()-1);
					continue;
				}
				rowList.add(row);
				importReadLine(row, true);

				SqlUtils.addBatchXlsForID(pstmt, row, modelSQL.getCols(), cus);
				if (rowList.size() == importParam.getBatchSize()) {

					importCommitBatchBefore();
					// 提交
					if (importParam.isStop()) {
						rowList.clear();
						if (logWriter == null && logFile != null) {
							logWriter = CommonImportUtils.openFileWriter(logFile, true);
						}
						if (logWriter != null) {
							logWriter.write(new StringBuilder(CommonImportUtils.getCurTime()).append(importParam.getCurRead() + 1).append("行: 用户终止操作\r\n").toString());
						}
						break;
					} else {
						try {
							pstmt.executeBatch();
							conn.commit();

							importParam.setCurRead(importParam.getCurRead() + rowList.size());
							importParam.setDataSuc(importParam.getDataSuc() + rowList.size());
						} catch (BatchUpdateException e) {
							// Only BatchUpdateException reaches this replay; any other
							// SQLException from executeBatch or commit goes to the outer catch and
							// ends the whole import.
							conn.rollback();
							// 批量失败后逐条重试, 失败的记录到日志文件中
							if (logWriter == null && logFile != null) {
								logWriter = CommonImportUtils.openFileWriter(logFile, true);
							}

							// Clearing before the loop, and again after each failure, keeps every
							// executeBatch below to the one row just bound.
							pstmt.clearBatch();
							// Each row commits on its own, so a good row is kept even when a later
							// row of the same batch fails; a failing row adds one to curRead and
							// dataErr and is logged under that curRead value.
							for (HSSFRow rowErr : rowList) {
								try {
									importReadLine(rowErr, false);
									SqlUtils.addBatchXlsForID(pstmt, rowErr, modelSQL.getCols(), cus);
									pstmt.executeBatch();
									conn.commit();
									importParam.setCurRead(importParam.getCurRead() + 1);
									importParam.setDataSuc(importParam.getDataSuc() + 1);
								} catch (Exception e1) {
									pstmt.clearBatch();
									importParam.setCurRead(importParam.getCurRead() + 1);
									importParam.setDataErr(importParam.getDataErr() + 1);
									
									if (logWriter != null) {
										// Flushing after each line keeps the log readable while
										// the import is still running.
										logWriter.write(new StringBuilder(CommonImportUtils.getCurTime()).append(importParam.getCurRead()).append("行: ").append(e1.getMessage()).append("\r\n").toString());
										logWriter.flush();
									}
								}
							}
						}

						rowList.clear();

						importCommitBatchAfter();
					}
				}
			}

			// The last partial batch uses the same inline replay as a full batch, with no stop
			// check.
			if (rowList.size() > 0) {
				// 最后一次提交
				importCommitBatchBefore();
				try {
					pstmt.executeBatch();
					// 提交
					conn.commit();

					importParam.setCurRead(importParam.getCurRead() + rowList.size());
					importParam.setDataSuc(importParam.getDataSuc() + rowList.size());
				} catch (BatchUpdateException e) {
					conn.rollback();
					// 批量失败后逐条重试, 失败的记录到日志文件中
					if (logWriter == null && logFile != null) {
						logWriter = CommonImportUtils.openFileWriter(logFile, true);
					}
					pstmt.clearBatch();
					for (HSSFRow rowErr : rowList) {
						try {
							importReadLine(rowErr, false);
							SqlUtils.addBatchXlsForID(pstmt, rowErr, modelSQL.getCols(), cus);
							pstmt.executeBatch();
							conn.commit();
							importParam.setCurRead(importParam.getCurRead() + 1);
							importParam.setDataSuc(importParam.getDataSuc() + 1);
						} catch (Exception e1) {
							pstmt.clearBatch();
							importParam.setCurRead(importParam.getCurRead() + 1);
							importParam.setDataErr(importParam.getDataErr() + 1);
							
							if (logWriter != null) {
								logWriter.write(new StringBuilder(CommonImportUtils.getCurTime()).append(importParam.getCurRead()).append("行: ").append(e1.getMessage()).append("\r\n").toString());
								logWriter.flush();
							}
						}
					}
				}

				rowList.clear();

				importCommitBatchAfter();
			}

			return true;
		} catch (SqlModelException e) {
			importParam.setException(e);
			e.printStackTrace();
		} catch (SQLException e) {
			importParam.setException(e);
			e.printStackTrace();
		} catch (IOException e) {
			importParam.setException(e);
			e.printStackTrace();
		} catch (Exception e) {
			importParam.setException(e);
			e.printStackTrace();
		} finally {
			// The connection and stream are closed here as in importData_old, so the caller gives
			// up both on every path through this method.
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				pstmt = null;
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				conn = null;
			}
			if (dataStream != null) {
				try {
					dataStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				dataStream = null;
			}
			if (importParam.getException() != null) {
				try {
					if (logWriter == null && logFile != null) {
						logWriter = CommonImportUtils.openFileWriter(logFile, true);
					}
					if (logWriter != null) {
						logWriter.write(new StringBuilder(CommonImportUtils.getCurTime()).append(importParam.getCurRead()).append("行: 导入异常退出  ").append(importParam.getException()
																																.getMessage()).append("\r\n")
									.toString());
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (logWriter != null) {
				try {
					logWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				logWriter = null;
			}
			if (canAfter) { // 决定是否执行最后的操作
				importAfter();
			}
		}
		return false;
	}
	

	/**
	 * 导入程序根据sql模板拼装插入语句 按批量提交, 批量失败时逐条重试, 仍失败的行改用异常模板处理
	 * 
	 * @param conn
	 * @param dataStream
	 * @param logFile
	 * @param modelSql，插入语句模板
	 * @param modelSqlForDealException, 插入语句模板，针对包含异常的处理方法，有可能为null
	 * @param cus，自定义变量，如果该值不为null，则优先使用该值
	 * @param cusForDealException，自定义变量，如果该值不为null，则优先使用该值，针对包含异常的处理方法
	 * @param importParam
	 * @return 是否导入完成
	 */
	public boolean importData(Connection conn, InputStream dataStream, File logFile, String modelSql, String modelSqlForDealException, String[] cus, String[] cusForDealException, ImportParam importParam) {
		// Adds a second stage to the replay: a statement for modelSqlForDealException is prepared
		// on the first failing batch and reused for later ones; it stays null when that template
		// is blank.
		PreparedStatement pstmt = null;
		PreparedStatement pstmtForDealException = null;
		FileWriter logWriter = null;

		boolean canAfter = false;
		// 导入过程
		try {
			if (dataStream == null) {
				return false;
			}

			FormatModelSQLForID modelSQL = new FormatModelSQLForID(modelSql);
			FormatModelSQLForID modelSQLForDealException = null; // 延迟初始化

			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(modelSQL.getModelSql());

			POIFSFileSystem fs = new POIFSFileSystem(dataStream);
			HSSFWorkbook book = new HSSFWorkbook(fs);

			HSSFSheet sheet = book.getSheetAt(0);

			importParam.setTotal(sheet.getLastRowNum() + 1);
			importParam.setDataTotal(importParam.isHasHead() ? sheet.getLastRowNum() : sheet.getLastRowNum() + 1);

			Iterator iterator = sheet.rowIterator();
			HSSFRow row;
			// 有表头，要过滤掉
			if (importParam.isHasHead() && iterator.hasNext()) {
				importParam.setCurRead(importParam.getCurRead() + 1);
				row = (HSSFRow) iterator.next();
			}

			importBefore();
			canAfter = true;

			List<HSSFRow> rowList = new ArrayList<HSSFRow>();
			while (iterator.hasNext()) {
				row = (HSSFRow) iterator.next();
				if (!filterAccept(row)) {
					importParam.addFilterNum(1);
					importParam.addCurRead(1);
					importParam.setDataTotal(importParam.getDataTotal()-1);
					continue;
				}
				rowList.add(row);
				importReadLine(row, true);

				SqlUtils.addBatchXlsForID(pstmt, row, modelSQL.getCols(), cus);
				if (rowList.size() == importParam.getBatchSize()) {

					importCommitBatchBefore();
					// 提交
					if (importParam.isStop()) {
						rowList.clear();
						if (logWriter == null && logFile != null) {
							logWriter = CommonImportUtils.openFileWriter(logFile, true);
						}
						if (logWriter != null) {
							logWriter.write(new StringBuilder(CommonImportUtils.getCurTime()).append(importParam.getCurRead() + 1).append("行: 用户终止操作\r\n").toString());
						}
						break;
					} else {
						try {
							pstmt.executeBatch();
							conn.commit();

							importParam.setCurRead(importParam.getCurRead() + rowList.size());
							importParam.setDataSuc(importParam.getDataSuc() + rowList.size());
						} catch (BatchUpdateException e) {
							conn.rollback();
							// 批量失败后逐条重试, 失败的记录到日志文件中
							if (logWriter == null && logFile != null) {
								logWriter = CommonImportUtils.openFileWriter(logFile, true);
							}
							// An error while parsing or preparing the second template is not
							// caught here, so it ends the import like any other fatal error.
							if (pstmtForDealException == null && CommonImportUtils.isNotBlank(modelSqlForDealException)) {
								modelSQLForDealException = new FormatModelSQLForID(modelSqlForDealException);
								pstmtForDealException = conn.prepareStatement(modelSQLForDealException.getModelSql());
							}

							pstmt.clearBatch();
							for (HSSFRow rowErr : rowList) {
								try {
									importReadLine(rowErr, false);
									SqlUtils.addBatchXlsForID(pstmt, rowErr, modelSQL.getCols(), cus);
									pstmt.executeBatch();
									conn.commit();
									importParam.setCurRead(importParam.getCurRead() + 1);
									importParam.setDataSuc(importParam.getDataSuc() + 1);
								} catch (Exception e1) {
									pstmt.clearBatch();
									importParam.setCurRead(importParam.getCurRead() + 1);
									
									// The log line starts with the main template's error; a suffix
									// then records whether the fallback insert worked.
									StringBuilder errinfo = new StringBuilder(CommonImportUtils.getCurTime()).append(importParam.getCurRead()).append("行: ").append(e1.getMessage());
									
									// Each failing row ends in exactly one of dataSuc (fallback
									// worked) or dataErr (fallback failed or not available), and
									// curRead has already grown by one either way.
									if(pstmtForDealException != null){
										try {
											// 重新处理该行后按异常模板插入
											importReadLine(rowErr, false);
											
											// The fallback insert binds the second template's
											// columns with cusForDealException and commits on its
											// own.
											SqlUtils.addBatchXlsForID(pstmtForDealException, rowErr, modelSQLForDealException.getCols(), cusForDealException);
											pstmtForDealException.executeBatch();
											conn.commit();
											importParam.setDataSuc(importParam.getDataSuc() + 1);
											errinfo.append(",异常已经处理.");
										} catch (Exception e2){
											// Clearing keeps a failed fallback row out of the next
											// fallback attempt.
											pstmtForDealException.clearBatch();
											importParam.setDataErr(importParam.getDataErr() + 1);
											
											errinfo.append(",异常处理失败(").append(e2.getMessage()).append(").");
										}
									}else{
										importParam.setDataErr(importParam.getDataErr() + 1);
									}
									
									// A handled row is still logged, so the log lists every row
									// the main template rejected.
									if (logWriter != null) {
										errinfo.append("\r\n");
										logWriter.write(errinfo.toString());
										logWriter.flush();
									}
								}
							}
						}

						rowList.clear();

						importCommitBatchAfter();
					}
				}
			}

			// The last partial batch gets the same two-stage replay, and the second statement may
			// be prepared here if no earlier batch failed.
			if (rowList.size() > 0) {
				// 最后一次提交
				importCommitBatchBefore();
				try {
					pstmt.executeBatch();
					// 提交
					conn.commit();

					importParam.setCurRead(importParam.getCurRead() + rowList.size());
					importParam.setDataSuc(importParam.getDataSuc() + rowList.size());
				} catch (BatchUpdateException e) {
					conn.rollback();
					// 批量失败后逐条重试, 失败的记录到日志文件中
					if (logWriter == null && logFile != null) {
						logWriter = CommonImportUtils.openFileWriter(logFile, true);
					}
					if (pstmtForDealException == null && CommonImportUtils.isNotBlank(modelSqlForDealException)) {
						modelSQLForDealException = new FormatModelSQLForID(modelSqlForDealException);
						pstmtForDealException = conn.prepareStatement(modelSQLForDealException.getModelSql());
					}
					pstmt.clearBatch();
					for (HSSFRow rowErr : rowList) {
						try {
							importReadLine(rowErr, false);
							SqlUtils.addBatchXlsForID(pstmt, rowErr, modelSQL.getCols(), cus);
							pstmt.executeBatch();
							conn.commit();
							importParam.setCurRead(importParam.getCurRead() + 1);
							importParam.setDataSuc(importParam.getDataSuc() + 1);
						} catch (Exception e1) {
							pstmt.clearBatch();
							importParam.setCurRead(importParam.getCurRead() + 1);
							StringBuilder errinfo = new StringBuilder(CommonImportUtils.getCurTime()).append(importParam.getCurRead()).append("行: ").append(e1.getMessage());
							if(pstmtForDealException != null){
								try {
									// 重新处理该行后按异常模板插入
									importReadLine(rowErr, false);

									SqlUtils.addBatchXlsForID(pstmtForDealException, rowErr, modelSQLForDealException.getCols(), cusForDealException);
									pstmtForDealException.executeBatch();
									conn.commit();
									importParam.setDataSuc(importParam.getDataSuc() + 1);
									errinfo.append(",异常已经处理.");
								} catch (Exception e2){
									pstmtForDealException.clearBatch();
									importParam.setDataErr(importParam.getDataErr() + 1);
									
									errinfo.append(",异常处理失败(").append(e2.getMessage()).append(").");
								}
							}else{
								importParam.setDataErr(importParam.getDataErr() + 1);
							}
							
							if (logWriter != null) {
								errinfo.append("\r\n");
								logWriter.write(errinfo.toString());
								logWriter.flush();
							}
						}
					}
				}

				rowList.clear();

				importCommitBatchAfter();
			}

			return true;
		} catch (SqlModelException e) {
			importParam.setException(e);
			e.printStackTrace();
		} catch (SQLException e) {
			importParam.setException(e);
			e.printStackTrace();
		} catch (IOException e) {
			importParam.setException(e);
			e.printStackTrace();
		} catch (Exception e) {
			importParam.setException(e);
			e.printStackTrace();
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				pstmt = null;
			}
			// The fallback statement is closed only if a failing batch caused it to be prepared.
			if (pstmtForDealException != null) {
				try {
					pstmtForDealException.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				pstmtForDealException = null;
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				conn = null;
			}
			if (dataStream != null) {
				try {
					dataStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				dataStream = null;
			}
			if (importParam.getException() != null) {
				try {
					if (logWriter == null && logFile != null) {
						logWriter = CommonImportUtils.openFileWriter(logFile, true);
					}
					if (logWriter != null) {
						logWriter.write(new StringBuilder(CommonImportUtils.getCurTime()).append(importParam.getCurRead()).append("行: 导入异常退出  ").append(importParam.getException()
																																.getMessage()).append("\r\n")
									.toString());
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (logWriter != null) {
				try {
					logWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				logWriter = null;
			}
			if (canAfter) { // 决定是否执行最后的操作
				importAfter();
			}
		}
		return false;
	}

	/**
	 * 从文件导入, 读取数据文件后按流方式导入
	 * 
	 * @param conn
	 * @param dataFile
	 * @param logFile
	 * @param modelSql，插入语句模板
	 * @param cus，自定义变量，如果该值不为null，则优先使用该值
	 * @param importParam
	 * @return 是否导入完成
	 */
	public boolean importData(Connection conn, File dataFile, File logFile, String modelSql, String[] cus, ImportParam importParam) {
		// Opens the file and hands it to the single-template stream overload, which applies
		// filterAccept and closes the stream and connection; if the file is missing, that overload
		// is never called.
		try {
			return importData(conn, new FileInputStream(dataFile), logFile, modelSql, cus, importParam);
		} catch (FileNotFoundException e) {
			// Keeps only the first exception: if importParam already holds one, this one is
			// printed but neither recorded nor logged.
			if (importParam.getException() == null) {
				importParam.setException(e);
				FileWriter logWriter = null;
				try {
					if (logFile != null) {
						// Uses its own writer because no import method ran to open one; the
						// finally below closes it.
						logWriter = CommonImportUtils.openFileWriter(logFile, true);
						logWriter.write(new StringBuilder(CommonImportUtils.getCurTime()).append(importParam.getCurRead()).append("行: 导入异常退出  ").append(e.getMessage()).append("\r\n")
									.toString());
						logWriter.flush();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {
					if (logWriter != null) {
						try {
							logWriter.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
						logWriter = null;
					}
				}
			}

			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Replays a rolled-back batch for importData_old. If stop is set, it logs and returns false
	 * without touching the rows. Otherwise it replays each row alone with its own commit, counting
	 * each row as a success or an error, and returns true even when every row failed.
	 */
	private boolean retryRowsForException(Connection conn, PreparedStatement pstmt, FormatModelSQLForID modelSQL, List<HSSFRow> rowList, String[] cus, FileWriter logWriter, ImportParam importParam) throws SQLException, IOException {
		if (importParam.isStop()) {
			if (logWriter != null) {
				logWriter.write(new StringBuilder(CommonImportUtils.getCurTime()).append(importParam.getCurRead() + 1).append("行: 用户终止操作\r\n").toString());
			}
			return false;
		}

		// The failed batch is still queued on the statement after the rollback; clearing it first
		// means each executeBatch below runs only one row.
		pstmt.clearBatch();
		for (HSSFRow rowErr : rowList) {
			try {
				importReadLine(rowErr, false);
				SqlUtils.addBatchXlsForID(pstmt, rowErr, modelSQL.getCols(), cus);
				pstmt.executeBatch();
				conn.commit();
				importParam.setCurRead(importParam.getCurRead() + 1);
				importParam.setDataSuc(importParam.getDataSuc() + 1);
			} catch (Exception e1) {
				pstmt.clearBatch();
				importParam.setCurRead(importParam.getCurRead() + 1);
				importParam.setDataErr(importParam.getDataErr() + 1);

				if (logWriter != null) {
					logWriter.write(new StringBuilder(CommonImportUtils.getCurTime()).append(importParam.getCurRead()).append("行: ").append(e1.getMessage()).append("\r\n").toString());
					logWriter.flush();
				}
			}
		}
		return true;
	}

	/**
	 * Runs a list of complete SQL strings as one Statement batch and commits; it returns false
	 * only when stop is set, after clearing the list. On BatchUpdateException it keeps what ran,
	 * counts one failure, logs it and recurses on the statements after the failing one.
	 */
	private boolean executeForException(Connection conn, Statement stat, List<String> sqlList, FileWriter logWriter, ImportParam importParam) throws SQLException, IOException {
		if (importParam.isStop()) {
			sqlList.clear();
			if (logWriter != null) {
				logWriter.write(new StringBuilder(CommonImportUtils.getCurTime()).append(importParam.getCurRead() + 1).append("行: 用户终止操作\r\n").toString());
			}
			return false;
		}

		if (stat == null) {
			stat = conn.createStatement();
		}

		for (String sql : sqlList) {
			stat.addBatch(sql);
		}

		try {
			stat.executeBatch();
			conn.commit();

			importParam.setCurRead(importParam.getCurRead() + sqlList.size());
			importParam.setDataSuc(importParam.getDataSuc() + sqlList.size());
		} catch (BatchUpdateException e) {
			// Commit, not rollback: the statements that ran before the failing one are kept.
			conn.commit();

			// The length of getUpdateCounts is treated as the number of statements that ran.
			// Example: 10 statements with three counts gives curRead +4, dataSuc +3 and dataErr
			// +1, and the recursion runs subList(4, 10), the last six.
			int[] res = e.getUpdateCounts();
			importParam.setCurRead(importParam.getCurRead() + 1 + res.length);
			importParam.setDataSuc(importParam.getDataSuc() + res.length);
			importParam.setDataErr(importParam.getDataErr() + 1);

			if (logWriter != null) {
				logWriter.write(new StringBuilder(CommonImportUtils.getCurTime()).append(importParam.getCurRead()).append("行: ").append(e.getMessage()).append("\r\n").toString());
				logWriter.flush();
			}

			// 跳过失败的那条, 继续执行剩余的sql
			if (res.length + 1 < sqlList.size()) {
				// If the failing statement was the last one, nothing remains and true is returned;
				// each further failure adds one level of recursion.
				sqlList = sqlList.subList(res.length + 1, sqlList.size());
				return executeForException(conn, stat, sqlList, logWriter, importParam);
			}
		}

		return true;
	}

	/**
	 * Manual run: loads a JDBC driver by class name, imports one file through an anonymous
	 * subclass whose hooks print markers, then prints the returned flag and the final ImportParam.
	 */
	public static void main(String[] args) {
		String strDriver = "oracle.jdbc.driver.OracleDriver";
		String strUrl = "jdbc:oracle:thin:@203.0.113.10:1521:testdb";
		String user = "dbuser";
		String pwd = "<password>";
		try {
			Class.forName(strDriver);

			File dataFile = new File("C:/Users/demo/Desktop/aaa/Noname1.xls");
			File logFile = new File("C:/imp.txt");
			String modelSql = "insert into t12580_ums_basic_mms (id, city, phoneno, brand_name, batchid, subtaskid) values (seq_ums_mmsid.nextval, '{?}', replace('{?}', ' ', ''), '{?}', '{#}', '{#}')";
			String[] cus = null;

			ImportParam importParam = new ImportParam(true, 5);

			System.out.println(new CommonXlsImport() {
				int i = 0;

				@Override
				public void importBefore() {
					System.out.println("2222222222222");
				}

				@Override
				public void importAfter() {
					System.out.println("3333333333333");
				}

				@Override
				public void importReadLine(HSSFRow row, boolean firstDeal) {
					// Counts first reads only, so replays do not advance i; on the 27th accepted
					// row i is 26 before the increment and stop is set, which takes effect at the
					// next full-batch check, if one comes.
					if (firstDeal && (i++) > 25) {
						importParam.setStop(true);
					}

					System.out.println(new StringBuilder("4444444444444  ").append(firstDeal).append("  ").append(row.getRowNum()).toString());
				}

				@Override
				public void importCommitBatchAfter() {
					System.out.println("1111111111111");
				}

				@Override
				public void importCommitBatchBefore() {
					System.out.println("5555555555555");
				}
				
				@Override
				public boolean filterAccept(HSSFRow row) {
					// Accepts every row, so filterNum stays unchanged and dataTotal is not
					// reduced.
					return true;
				}
			}.importData(DriverManager.getConnection(strUrl, user, pwd), dataFile, logFile, modelSql, cus, importParam));

			System.out.println(importParam.toString());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
