package com.talletia.commontools.databatch;

import com.talletia.commontools.SqlModelException;
import com.talletia.commontools.SqlUtils;
import com.talletia.commontools.charset.CharsetUtil;
import com.talletia.commontools.charset.unicode.UnicodeReader;
import com.talletia.commontools.databatch.dto.ImportParam;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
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
import java.util.List;

/**
 * 专为TXT文本导入使用的类库<br>
 * 功能:<br>
 *      文件读取<br>
 *      文件内容分隔成字段<br>
 *      文件内容按模板sql批量存库<br>
 */
public abstract class CommonTxtImport {
	
	/**
	 * 导入前调用该方法<br>
	 * 该方法可以用来初始化一些全局变量
	 */
	public abstract void importBefore();
	
	/**
	 * 导入后调用该方法<br>
	 * 该方法可以用来释放一些全局变量
	 */
	public abstract void importAfter();
	
	/**
	 * 提交批量前调用该方法<br>
	 */
	public abstract void importCommitBatchBefore();
	
	/**
	 * 提交批量后调用该方法<br>
	 */
	public abstract void importCommitBatchAfter();
	
	/**
	 * 读取每一行都回调用该方法<br>
	 * 如果一些数据需要在读取时进行相应的操作请将代码编写在该方法里面<br>
	 * 如需终止导入请将importParam的stop设为true
	 * 
	 * @param line "读取到每行数据内容"
	 * @param firstDeal "是否为第一次处理记录"
	 */
	public abstract void importReadLine(String line, boolean firstDeal);
	
	/**
	 * 当对文本记录进行过滤的时候调用该方法
	 *
	 * @param line "文本记录"
	 * @return 如果需要对该行记录进行导入那么该方法返回true,否则返回false
	 */
	public abstract boolean filterAccept(String line);
	
	/**
	 * 用来导入文本数据<br>
	 *  1、支持模板类型占位符的导入<br>
	 *  2、通过ImportParam对象来控制错误报告和是否继续操作<br>
	 *  3、通过logFile参数设置导入时的日志文件位置<br>
	 *  4、通过importParam参数设置一批数据的处理数目<br>
	 *  注意：<br> 
	 *      1、所有异常都由importParam的Exception参数进行描述<br>
	 * <br/>
	 * <B>调用范例：</B><br/>
	 * CommonTxtImport import = new CommonTxtImport() {<br/>
	 *	@Override<br/>
	 *	public void importReadLine(String line, boolean firstDeal) {<br/>
	 *	}<br/>
	 *	@Override<br/>
	 *	public void importBefore() {<br/>
	 *	}<br/>
	 *	@Override<br/>
	 *	public void importAfter() {<br/>
	 *	}<br/>
	 *	@Override<br/>
	 *	public void importCommitBatchBefore() {<br/>
	 *	}<br/>
	 *	@Override<br/>
	 *	public void importCommitBatchAfter() {<br/>
	 *	}<br/>
	 *	@Override<br/>
	 *  public boolean filterAccept(String line) {
	 *	}<br/>
	 * };<br/>
	 * boolean res = import.importData_old(conn, dataFile, logFile, modelSql, cols, importParam);<br/>
	 * @param conn		        "数据库连接对象"<br/>
	 * @param dataFile		        "数据源文件"<br/>
	 * @param logFile		        "日志文件"<br/>
	 * @param modelSql		        "带占位符的模板sql"<br/>
	 * @param cols			        "列对应的占位符"<br/>
	 * @param importParam	        "导入参数"<br/>
     * @return 导入正常结束返回true，否则返回false
	 */
	@Deprecated
	public boolean importData_old(
			Connection conn
			, File dataFile
			, File logFile
			, String modelSql
			, String[] cols
		    , ImportParam importParam){
		
		// res stays false unless the read loop and the final flush both finish; every caught
		// exception leaves it false and is stored in importParam instead of being thrown to the
		// caller.
		boolean res = false;
		PreparedStatement pstmt = null;
	    Statement stat = null;
	    BufferedReader br = null;
	    FileWriter logWriter = null;
	    String line = null;
	    boolean canAfter = false;
	    try {
	    	// A null or zero-length file returns false at once; because the return sits inside
	    	// try, the finally block still closes the caller's connection, while importAfter is
	    	// skipped since canAfter is still false.
	    	if(dataFile == null || dataFile.length() == 0) 
	    		return false; 
    		// The parsed template gives both the SQL text prepared below and the placeholder list
    		// (getCols) that SqlUtils.addBatchTxtForID pairs with the caller's cols for every
    		// line; a template it rejects surfaces as SqlModelException in the handlers below.
    		FormatModelSQLForID modelSQL = new FormatModelSQLForID(modelSql);
    		// With auto-commit off, each executeBatch is one unit that the following commit or
    		// rollback acts on; the failure path relies on this to discard a half-applied batch
    		// before replaying it line by line.
    		conn.setAutoCommit(false);
    		pstmt = conn.prepareStatement(modelSQL.getModelSql());
    		// The charset name is worked out from the file itself by CharsetUtil before the reader
    		// opens it, so callers pass no encoding; UnicodeReader then decodes with that name.
    		br = new BufferedReader(new UnicodeReader(
									new FileInputStream(dataFile), 
									new CharsetUtil().getCharsetName(dataFile, 2048)));
    	    // The header line is discarded but still counted in curRead, so line numbers written
    	    // to the log refer to physical file lines: with a header and a first data line that
    	    // fails on replay, curRead goes 1 then 2 and the entry reads 2行.
    	    if(importParam.isHasHead()) {
    	    	br.readLine();
    	    	importParam.setCurRead(importParam.getCurRead() + 1);
    	    }
    	    
    	    // 导入前调用
    	    importBefore();
    	    // Set only after importBefore returns, so importAfter in the finally block runs
    	    // exactly when importBefore completed; an exception thrown by importBefore skips both.
    	    canAfter = true;
        	// lineList holds the raw text of the lines queued in pstmt since the last commit; its
        	// size triggers execution and its contents let a failed batch be replayed.
        	List<String> lineList = new ArrayList<String>();
        	List<String> errForSQLList = new ArrayList<String>();
        	// This loop does not call filterAccept, so every line after the header is queued.
        	while((line = br.readLine()) != null) {
        		lineList.add(line);
        		// The hook sees each line with firstDeal true before its parameters are bound and
        		// may set importParam's stop flag, which is only consulted once the batch fills.
        		// With an empty separator the whole line is bound as one field; otherwise
        		// String.split treats the separator as a regular expression and drops trailing
        		// empty fields, so "a,b,," with "," yields two fields, not four.
        		importReadLine(line, true);
				// 将当前数据加入批量
				if(CommonImportUtils.isEmpty(importParam.getSplitor())) 
					SqlUtils.addBatchTxtForID(pstmt, new String[]{line}, modelSQL.getCols(), cols);
				else 
					SqlUtils.addBatchTxtForID(
						pstmt, line.split(importParam.getSplitor()), modelSQL.getCols(), cols);
				// 判断是否达到一批数目
				if(lineList.size() == importParam.getBatchSize()) {
					// Runs only when the list size equals the batch size exactly; with batch size
					// 5 it fires on the fifth queued line. The before-hook is called ahead of the
					// stop check, so it is the last chance to stop this batch.
					importCommitBatchBefore();
					// 执行批量插入
					if(! importParam.isStop()) {
						// executeBatch and commit must both succeed before the counters move; a
						// BatchUpdateException goes to the replay below, while any other
						// SQLException leaves the loop through the outer handlers.
						try {
							pstmt.executeBatch();
							conn.commit();
							// curRead advances by the whole batch only after commit; with a header
							// and a batch size of 5 it reads 6 after the first batch.
							importParam.setCurRead(importParam.getCurRead() + lineList.size());
							importParam.setDataSuc(importParam.getDataSuc() + lineList.size());
						}catch(BatchUpdateException e) {
							// Rolling back discards whatever part of the failed batch the driver
							// applied, so the per-line replay restarts from the last commit
							// without doubling rows.
							conn.rollback();
							errForSQLList.clear();
				    		// Each line of the failed batch is passed to importReadLine again with
				    		// firstDeal false, all before any line is retried, so a hook that sets
				    		// stop here prevents the whole replay.
				    		for(String str : lineList)
				    			importReadLine(str, false);
				    		// The log writer is opened only when something must be logged and then
				    		// reused for the rest of the run; with logFile null nothing is
				    		// written.
				    		if(logWriter == null && logFile != null)
			    				logWriter = CommonImportUtils.openFileWriter(logFile, true);
			    			// 用户终止操作时停止导入
					    	if(! executeLinesForException(conn
					    			, pstmt
					    			, modelSQL
					    			, cols
					    			, lineList
					    			, logWriter
					    			, importParam)) { 
					    		// A false return means the stop flag was set; the lists are
					    		// emptied so the leftover block after the loop does nothing, and
					    		// importCommitBatchAfter is not called for this batch.
					    		lineList.clear();
					    		errForSQLList.clear();
					    		break;
					    	}
						}
						// Emptying lineList after a commit or replay keeps it in step with the
						// statement's batch, which JDBC resets after executeBatch.
						lineList.clear();
						errForSQLList.clear();
						importCommitBatchAfter();
					} else {
						// On stop the queued statements are neither executed nor committed and
						// their lines are not counted. The log names curRead + 1, the first
						// uncommitted line: with a header and one committed batch of 5, curRead is
						// 6 and the entry reads 7行.
						lineList.clear();
						if(logWriter == null && logFile != null)
		    				logWriter = CommonImportUtils.openFileWriter(logFile, true);
		    			if(logWriter != null)
		    				logWriter.write(new StringBuilder(
		    						CommonImportUtils.getCurTime())
		    						.append(importParam.getCurRead() + 1)
		    						.append("行: 用户终止操作\r\n").toString());
						// Leaving with lineList already empty makes the leftover block below skip,
						// and res still becomes true.
						break;
					}
				}
            }
        	// 如果剩余记录数目不足以组成一批那么就全部提交
        	if(lineList.size() > 0 ) {
        		// Flushes the lines left when the total is not a multiple of the batch size: 12
        		// lines with batch size 5 commit 5 and 5 in the loop and the last 2 here.
        		importCommitBatchBefore();
        		try {
        			pstmt.executeBatch();
					conn.commit();
					importParam.setCurRead(importParam.getCurRead() + lineList.size());
					importParam.setDataSuc(importParam.getDataSuc() + lineList.size());
				}catch(BatchUpdateException e) {
					conn.rollback();
					errForSQLList.clear();
		    		for(String str : lineList)
		    			importReadLine(str, false);
		    		if(logWriter == null && logFile != null)
	    				logWriter = CommonImportUtils.openFileWriter(logFile, true);
					// The stop result is not needed here because no lines remain after this batch.
					executeLinesForException(conn
			    			, pstmt
			    			, modelSQL
			    			, cols
			    			, lineList
			    			, logWriter
			    			, importParam);
				}
				lineList.clear();
				errForSQLList.clear();
				importCommitBatchAfter();
        	}
        	// Reached after a normal end of input and also after a user stop, so true means no
        	// exception ended the run, not that every line was stored.
        	res = true;
		} catch (SqlModelException e) {
			// Each handler records the exception in importParam, where the finally block turns it
			// into a log entry; FileNotFoundException is listed before its superclass IOException,
			// and the last handler also catches runtime exceptions thrown from the subclass hooks.
			importParam.setException(e);
			e.printStackTrace();
		} catch (SQLException e) {
			importParam.setException(e);
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			importParam.setException(e);
			e.printStackTrace();
		} catch (IOException e) {
			importParam.setException(e);
			e.printStackTrace();
		} catch (Exception e) {
			importParam.setException(e);
			e.printStackTrace();
		} finally {
			// Resources are released in the order statement, connection, reader, each close
			// guarded so one failure does not stop the rest; the caller's connection is closed
			// here and cannot be reused after the call.
			if(pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				pstmt = null;
			}
			if(stat != null) {
				try {
					stat.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				stat = null;
			}
			if(conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				conn = null;
			}
			if(br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				br = null;
			}
			// When an exception ended the run, an entry with the last counted line number and the
			// exception message is added; the writer may be opened here for the first time.
			if(importParam.getException() != null) {
				// 生成日志信息
				try {
					if(logWriter == null && logFile != null)
	    				logWriter = CommonImportUtils.openFileWriter(logFile, true);
	    			if(logWriter != null)
	    				logWriter.write(new StringBuilder(
	    						CommonImportUtils.getCurTime())
	    						.append(importParam.getCurRead())
								.append("行: 导入异常退出  ")
								.append(importParam.getException().getMessage())
								.append("\r\n").toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The writer is closed after the exception entry so that entry is included.
			if(logWriter != null) {
				try {
					logWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				logWriter = null;
			}
			// importAfter runs after the statement and connection are closed, so the hook cannot
			// use them.
			if(canAfter)
				importAfter();
		}
		return res;
	}

    /**
     * 用来导入文本文件数据<br>
     *  1、支持模板类型占位符的导入<br>
     *  2、通过ImportParam对象来控制错误报告和是否继续操作<br>
     *  3、通过logFile参数设置导入时的日志文件位置<br>
     *  4、通过importParam参数设置一批数据的处理数目<br>
     *  5、一批失败时逐条重新插入，以找出出错的记录<br>
     *  注意：<br>
     *      1、所有异常都由importParam的Exception参数进行描述<br>
     * @param conn		        "数据库连接对象"<br/>
     * @param dataFile		        "数据源文件"<br/>
     * @param logFile		        "日志文件"<br/>
     * @param modelSql		        "带占位符的模板sql"<br/>
     * @param cols			        "列对应的占位符"<br/>
     * @param importParam	        "导入参数"<br/>
     * @return 导入正常结束返回true，否则返回false
     */
	public boolean importData(
			Connection conn
			, File dataFile
			, File logFile
			, String modelSql
			, String[] cols
		    , ImportParam importParam){
		
		// Follows the same flow as importData_old, except that lines first pass through
		// filterAccept and a failed batch is replayed inline without consulting the stop flag.
		boolean res = false;
		PreparedStatement pstmt = null;
	    BufferedReader br = null;
	    FileWriter logWriter = null;
	    String line = null;
	    boolean canAfter = false;
	    try {
	    	// As in importData_old, an empty or missing file returns false while the finally block
	    	// still closes the connection and skips importAfter.
	    	if(dataFile == null || dataFile.length() == 0) 
	    		return false; 
    		FormatModelSQLForID modelSQL = new FormatModelSQLForID(modelSql);
    		conn.setAutoCommit(false);
    		pstmt = conn.prepareStatement(modelSQL.getModelSql());
    		br = new BufferedReader(new UnicodeReader(
									new FileInputStream(dataFile), 
									new CharsetUtil().getCharsetName(dataFile, 2048)));
    	    // The header is skipped but counted, keeping logged numbers aligned with physical file
    	    // lines.
    	    if(importParam.isHasHead()) {
    	    	br.readLine();
    	    	importParam.setCurRead(importParam.getCurRead() + 1);
    	    }
    	    
    	    // 导入前调用
    	    importBefore();
    	    canAfter = true;
        	List<String> lineList = new ArrayList<String>();
        	while((line = br.readLine()) != null) {
        		if(!filterAccept(line)){
        			importParam.addFilterNum(1);
        			importParam.addCurRead(1);
        			continue;
        		}
        		// The line joins the batch list before the hook runs, so a stop set by the hook
        		// leaves this line queued; it is dropped with the rest of the batch when the batch
        		// fills and the stop is seen.
        		lineList.add(line);
        		// A separator is used as a regular expression by String.split, so a separator such
        		// as "|" must be escaped by the caller to mean a literal bar.
        		importReadLine(line, true);
				// 将当前数据加入批量
        		if(CommonImportUtils.isEmpty(importParam.getSplitor())) 
        			SqlUtils.addBatchTxtForID(pstmt, new String[]{line}, modelSQL.getCols(), cols);
        		else 
        			SqlUtils.addBatchTxtForID(
        					pstmt, line.split(importParam.getSplitor()), modelSQL.getCols(), cols);
				// 判断是否达到一批数目
				if(lineList.size() == importParam.getBatchSize()) {
					// As in importData_old, the before-hook runs ahead of the stop check and can
					// still cancel this batch.
					importCommitBatchBefore();
					// 执行批量插入
					if(! importParam.isStop()) {
						try {
							// Only BatchUpdateException triggers the replay; any other
							// SQLException from executeBatch or commit ends the import through the
							// outer handlers.
							pstmt.executeBatch();
							conn.commit();
							importParam.setCurRead(importParam.getCurRead() + lineList.size());
							importParam.setDataSuc(importParam.getDataSuc() + lineList.size());
						}catch(BatchUpdateException e) {
							// The rollback undoes what the failed batch applied, so the replay
							// below starts from the last commit.
							conn.rollback();
							if(logWriter == null && logFile != null)
				    			logWriter = CommonImportUtils.openFileWriter(logFile, true);
							//循环单条插入，以找出那一条出现问题
							pstmt.clearBatch();
							// Each line of the failed batch is retried as a one-statement batch
							// with its own commit, so good lines are kept and a bad line fails
							// alone; every line of the batch is retried here even if the stop flag
							// is set.
							for(String str : lineList) {
								try{
									// The hook sees the line again with firstDeal false; an
									// exception it throws is caught below and counts the line as
									// an error.
									importReadLine(str, false);
			    					if(CommonImportUtils.isEmpty(importParam.getSplitor())) 
			    						SqlUtils.addBatchTxtForID(
			    								pstmt, new String[]{str}, modelSQL.getCols(), cols);
			    					else 
			    						SqlUtils.addBatchTxtForID(
			    								pstmt, str.split(importParam.getSplitor()), modelSQL.getCols(), cols);
			    					pstmt.executeBatch();
									conn.commit();
									// Each replayed line adds one to curRead whether it succeeds
									// or fails, so after the loop curRead has grown by the batch
									// size, as on the fast path.
									importParam.setCurRead(importParam.getCurRead() + 1);
									importParam.setDataSuc(importParam.getDataSuc() + 1);
		    					}catch(Exception ex){
		    						// Clearing the batch after a failure keeps the failed line's
		    						// parameters from being executed again with the next line.
		    						pstmt.clearBatch();
		    						// curRead is raised before logging, so the entry carries this
		    						// line's number: a header plus a failure on the third data
		    						// line of the first batch gives 4行.
		    						importParam.setCurRead(importParam.getCurRead() + 1);
		    						importParam.setDataErr(importParam.getDataErr() + 1);
		    						// 生成错误信息
		    						if(logWriter != null) {
		    							// An IOException from the writer here is not caught by
		    							// this handler and ends the whole import through the outer
		    							// handlers.
		    							logWriter.write(new StringBuilder(CommonImportUtils.getCurTime())
		    									.append(importParam.getCurRead())
		    									.append("行: ")
		    									.append(ex.getMessage())
		    									.append("\r\n").toString());
		    							// Flushed per entry so failures already logged reach the
		    							// file even if the run later ends abnormally.
		    							logWriter.flush();
		    						}
		    					}
							}
						}
						lineList.clear();
						importCommitBatchAfter();
					} else {
						// The stop branch drops the queued batch uncounted and logs the first
						// uncommitted line number, as in importData_old.
						lineList.clear();
						if(logWriter == null && logFile != null)
		    				logWriter = CommonImportUtils.openFileWriter(logFile, true);
		    			if(logWriter != null)
		    				logWriter.write(new StringBuilder(
		    						CommonImportUtils.getCurTime())
		    						.append(importParam.getCurRead() + 1)
		    						.append("行: 用户终止操作\r\n").toString());
						break;
					}
				}
            }
        	// 如果剩余记录数目不足以组成一批那么就全部提交
        	if(lineList.size() > 0 ) {
        		// The leftover lines follow the same rules: committed together, or replayed one by
        		// one if the batch fails.
        		importCommitBatchBefore();
        		try {
        			pstmt.executeBatch();
					conn.commit();
					importParam.setCurRead(importParam.getCurRead() + lineList.size());
					importParam.setDataSuc(importParam.getDataSuc() + lineList.size());
				}catch(BatchUpdateException e) {
					conn.rollback();
					if(logWriter == null && logFile != null)
		    			logWriter = CommonImportUtils.openFileWriter(logFile, true);
					//循环单条插入，以找出那一条出现问题
					pstmt.clearBatch();
					// Same per-line replay as inside the loop, with the same counter and logging
					// rules.
					for(String str : lineList) {
						try{
							importReadLine(str, false);
	    					if(CommonImportUtils.isEmpty(importParam.getSplitor())) 
	    						SqlUtils.addBatchTxtForID(
	    								pstmt, new String[]{str}, modelSQL.getCols(), cols);
	    					else 
	    						SqlUtils.addBatchTxtForID(
	    								pstmt, str.split(importParam.getSplitor()), modelSQL.getCols(), cols);
	    					pstmt.executeBatch();
							conn.commit();
							importParam.setCurRead(importParam.getCurRead() + 1);
							importParam.setDataSuc(importParam.getDataSuc() + 1);
    					}catch(Exception ex){
    						pstmt.clearBatch();
    						importParam.setCurRead(importParam.getCurRead() + 1);
    						importParam.setDataErr(importParam.getDataErr() + 1);
    						// 生成错误信息
    						if(logWriter != null) {
    							logWriter.write(new StringBuilder(CommonImportUtils.getCurTime())
    									.append(importParam.getCurRead())
    									.append("行: ")
    									.append(ex.getMessage())
    									.append("\r\n").toString());
    							logWriter.flush();
    						}
    					}
					}
				}
				lineList.clear();
				importCommitBatchAfter();
        	}
        	// True after a normal end of input or a user stop; only an exception caught below
        	// leaves res false.
        	res = true;
		} catch (SqlModelException e) {
			importParam.setException(e);
			e.printStackTrace();
		} catch (SQLException e) {
			importParam.setException(e);
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			importParam.setException(e);
			e.printStackTrace();
		} catch (IOException e) {
			importParam.setException(e);
			e.printStackTrace();
		} catch (Exception e) {
			importParam.setException(e);
			e.printStackTrace();
		} finally {
			// The statement, connection and reader are closed in turn, each guarded, so the
			// caller's connection is always closed once the call returns.
			if(pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				pstmt = null;
			}
			if(conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				conn = null;
			}
			if(br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				br = null;
			}
			// An exception that ended the run is logged with the last counted line number before
			// the writer is closed.
			if(importParam.getException() != null) {
				// 生成日志信息
				try {
					if(logWriter == null && logFile != null)
	    				logWriter = CommonImportUtils.openFileWriter(logFile, true);
	    			if(logWriter != null)
	    				logWriter.write(new StringBuilder(
	    						CommonImportUtils.getCurTime())
	    						.append(importParam.getCurRead())
								.append("行: 导入异常退出  ")
								.append(importParam.getException().getMessage())
								.append("\r\n").toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(logWriter != null) {
				try {
					logWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				logWriter = null;
			}
			// importAfter runs only if importBefore completed, and after all JDBC resources are
			// closed.
			if(canAfter)
				importAfter();
		}
		return res;
	}

    /**
     * 用来导入文本数据, 自动识别数据流的编码<br>
     *  1、支持模板类型占位符的导入<br>
     *  2、通过ImportParam对象来控制错误报告和是否继续操作<br>
     *  3、通过logFile参数设置导入时的日志文件位置<br>
     *  4、通过importParam参数设置一批数据的处理数目<br>
     *  注意：<br>
     *      1、所有异常都由importParam的Exception参数进行描述<br>
     * <br/>
     * <B>调用范例：</B><br/>
     * CommonTxtImport import = new CommonTxtImport() {<br/>
     *	@Override<br/>
     *	public void importReadLine(String line, boolean firstDeal) {<br/>
     *	}<br/>
     *	@Override<br/>
     *	public void importBefore() {<br/>
     *	}<br/>
     *	@Override<br/>
     *	public void importAfter() {<br/>
     *	}<br/>
     *	@Override<br/>
     *	public void importCommitBatchBefore() {<br/>
     *	}<br/>
     *	@Override<br/>
     *	public void importCommitBatchAfter() {<br/>
     *	}<br/>
     *	@Override<br/>
     *  public boolean filterAccept(String line) {
     *	}<br/>
     * };<br/>
     * boolean res = import.importData(conn, dataStream, logFile, modelSql, cols, importParam);<br/>
     * @param conn		        "数据库连接对象"<br/>
     * @param dataStream		        "数据源输入流"<br/>
     * @param logFile		        "日志文件"<br/>
     * @param modelSql		        "带占位符的模板sql"<br/>
     * @param cols			        "列对应的占位符"<br/>
     * @param importParam	        "导入参数"<br/>
     * @return 导入正常结束返回true，否则返回false
     */
	public boolean importData(
			Connection conn
			, InputStream dataStream
			, File logFile
			, String modelSql
			, String[] cols
		    , ImportParam importParam){
		// Passing a null charset makes the full overload detect the stream's encoding before
		// reading.
		return importData(conn, dataStream, null, logFile, modelSql, cols, importParam);
	}
	
    /**
     * 用来导入文本数据<br>
     *  1、支持模板类型占位符的导入<br>
     *  2、通过ImportParam对象来控制错误报告和是否继续操作<br>
     *  3、通过logFile参数设置导入时的日志文件位置<br>
     *  4、通过importParam参数设置一批数据的处理数目<br>
     *  5、charset为空时自动识别数据流的编码<br>
     *  注意：<br> 
     *      1、所有异常都由importParam的Exception参数进行描述<br>
     * <br/>
     * <B>调用范例：</B><br/>
     * CommonTxtImport import = new CommonTxtImport() {<br/>
     *	@Override<br/>
     *	public void importReadLine(String line, boolean firstDeal) {<br/>
     *	}<br/>
     *	@Override<br/>
     *	public void importBefore() {<br/>
     *	}<br/>
     *	@Override<br/>
     *	public void importAfter() {<br/>
     *	}<br/>
     *	@Override<br/>
     *	public void importCommitBatchBefore() {<br/>
     *	}<br/>
     *	@Override<br/>
     *	public void importCommitBatchAfter() {<br/>
     *	}<br/>
     *	@Override<br/>
     *  public boolean filterAccept(String line) {
     *	}<br/>
     * };<br/>
     * boolean res = import.importData(conn, dataStream, charset, logFile, modelSql, cols, importParam);<br/>
     * @param conn		        "数据库连接对象"<br/>
     * @param dataStream		        "数据源输入流"<br/>
     * @param charset                   "源文件编码"<br/>
     * @param logFile		        "日志文件"<br/>
     * @param modelSql		        "带占位符的模板sql"<br/>
     * @param cols			        "列对应的占位符"<br/>
     * @param importParam	        "导入参数"<br/>
     * @return 导入正常结束返回true，否则返回false
     */
	public boolean importData(
			Connection conn
			, InputStream dataStream
			, String charset
			, File logFile
			, String modelSql
			, String[] cols
		    , ImportParam importParam){
		
		// Same batching, filtering and inline replay as importData(File), but reads from a
		// caller-supplied stream with an optional explicit charset.
		boolean res = false;
		PreparedStatement pstmt = null;
	    BufferedReader br = null;
	    FileWriter logWriter = null;
	    String line = null;
	    boolean canAfter = false;
	    try {
	    	// A null stream returns false; the finally block still closes the connection and skips
	    	// importAfter.
	    	if(dataStream == null) 
	    		return false; 
    		FormatModelSQLForID modelSQL = new FormatModelSQLForID(modelSql);
    		conn.setAutoCommit(false);
    		pstmt = conn.prepareStatement(modelSQL.getModelSql());
    		// Detection runs only when no charset is given; a non-blank charset is passed straight
    		// to UnicodeReader.
    		if(CommonImportUtils.isBlank(charset)){
    			// The reset below needs a stream that supports mark, so a stream without it is
    			// wrapped in a BufferedInputStream first.
    			if(!dataStream.markSupported())
    				dataStream = new BufferedInputStream(dataStream); // 探测编码后需回到流的开头
    			// Detection reads ahead from the stream; the reset on the next line returns it to
    			// its mark so the reader begins with those same bytes.
    			charset=new CharsetUtil().getCharsetName(dataStream, 2048, false);
    			dataStream.reset();
    		}
    	    // The reader wraps dataStream as reassigned above, so when a BufferedInputStream was
    	    // added, that wrapper rather than the caller's object is what gets read.
    	    br = new BufferedReader(new UnicodeReader(dataStream, charset));
    	    // The header is skipped but counted in curRead, as in the file variants.
    	    if(importParam.isHasHead()) {
    	    	br.readLine();
    	    	importParam.setCurRead(importParam.getCurRead() + 1);
    	    }
    	    
    	    // 导入前调用
    	    importBefore();
    	    canAfter = true;
        	List<String> lineList = new ArrayList<String>();
        	while((line = br.readLine()) != null) {
        		// Rejected lines are counted in filterNum and curRead and skip the hook and the
        		// statement entirely.
        		if(!filterAccept(line)){
        			importParam.addFilterNum(1);
        			importParam.addCurRead(1);
        			continue;
        		}
        		lineList.add(line);
        		importReadLine(line, true);
				// 将当前数据加入批量
        		if(CommonImportUtils.isEmpty(importParam.getSplitor())) 
        			SqlUtils.addBatchTxtForID(pstmt, new String[]{line}, modelSQL.getCols(), cols);
        		else 
        			SqlUtils.addBatchTxtForID(
        					pstmt, line.split(importParam.getSplitor()), modelSQL.getCols(), cols);
				// 判断是否达到一批数目
				if(lineList.size() == importParam.getBatchSize()) {
					// The before-hook runs ahead of the stop check, giving it the last chance to
					// cancel this batch.
					importCommitBatchBefore();
					// 执行批量插入
					if(! importParam.isStop()) {
						try {
							pstmt.executeBatch();
							conn.commit();
							importParam.setCurRead(importParam.getCurRead() + lineList.size());
							importParam.setDataSuc(importParam.getDataSuc() + lineList.size());
						}catch(BatchUpdateException e) {
							// Rolling back undoes the partial batch so each line can be retried
							// with its own commit.
							conn.rollback();
							if(logWriter == null && logFile != null)
				    			logWriter = CommonImportUtils.openFileWriter(logFile, true);
							//循环单条插入，以找出那一条出现问题
							pstmt.clearBatch();
							// Every line of the failed batch is retried on its own; a failure adds
							// to dataErr and is logged with its line number, a success to dataSuc.
							for(String str : lineList) {
								try{
									importReadLine(str, false);
			    					if(CommonImportUtils.isEmpty(importParam.getSplitor())) 
			    						SqlUtils.addBatchTxtForID(
			    								pstmt, new String[]{str}, modelSQL.getCols(), cols);
			    					else 
			    						SqlUtils.addBatchTxtForID(
			    								pstmt, str.split(importParam.getSplitor()), modelSQL.getCols(), cols);
			    					pstmt.executeBatch();
									conn.commit();
									importParam.setCurRead(importParam.getCurRead() + 1);
									importParam.setDataSuc(importParam.getDataSuc() + 1);
		    					}catch(Exception ex){
		    						// Clearing after a failure keeps this line's parameters out of
		    						// the next line's execution.
		    						pstmt.clearBatch();
		    						importParam.setCurRead(importParam.getCurRead() + 1);
		    						importParam.setDataErr(importParam.getDataErr() + 1);
		    						// 生成错误信息
		    						if(logWriter != null) {
		    							logWriter.write(new StringBuilder(CommonImportUtils.getCurTime())
		    									.append(importParam.getCurRead())
		    									.append("行: ")
		    									.append(ex.getMessage())
		    									.append("\r\n").toString());
		    							logWriter.flush();
		    						}
		    					}
							}
						}
						// The batch list is emptied after the commit or replay, matching the
						// statement's now-empty batch.
						lineList.clear();
						importCommitBatchAfter();
					} else {
						lineList.clear();
						if(logWriter == null && logFile != null)
		    				logWriter = CommonImportUtils.openFileWriter(logFile, true);
		    			if(logWriter != null)
		    				logWriter.write(new StringBuilder(
		    						CommonImportUtils.getCurTime())
		    						.append(importParam.getCurRead() + 1)
		    						.append("行: 用户终止操作\r\n").toString());
						// On stop the loop ends with lineList empty, so the leftover block is
						// skipped and the method still returns true.
						break;
					}
				}
            }
        	// 如果剩余记录数目不足以组成一批那么就全部提交
        	if(lineList.size() > 0 ) {
        		// Lines left over when input ends before a batch fills are executed here as one
        		// smaller batch.
        		importCommitBatchBefore();
        		
        		try {
        			
        			pstmt.executeBatch();
					conn.commit();
					importParam.setCurRead(importParam.getCurRead() + lineList.size());
					importParam.setDataSuc(importParam.getDataSuc() + lineList.size());
					
				}catch(BatchUpdateException e) {
					conn.rollback();
					if(logWriter == null && logFile != null)
		    			logWriter = CommonImportUtils.openFileWriter(logFile, true);
					//循环单条插入，以找出那一条出现问题
					pstmt.clearBatch();
					// Same one-line-at-a-time replay as inside the loop.
					for(String str : lineList) {
						try{
							importReadLine(str, false);
	    					if(CommonImportUtils.isEmpty(importParam.getSplitor())) 
	    						SqlUtils.addBatchTxtForID(
	    								pstmt, new String[]{str}, modelSQL.getCols(), cols);
	    					else 
	    						SqlUtils.addBatchTxtForID(
	    								pstmt, str.split(importParam.getSplitor()), modelSQL.getCols(), cols);
	    					pstmt.executeBatch();
							conn.commit();
							importParam.setCurRead(importParam.getCurRead() + 1);
							importParam.setDataSuc(importParam.getDataSuc() + 1);
    					}catch(Exception ex){
    						pstmt.clearBatch();
    						importParam.setCurRead(importParam.getCurRead() + 1);
    						importParam.setDataErr(importParam.getDataErr() + 1);
    						// 生成错误信息
    						if(logWriter != null) {
    							logWriter.write(new StringBuilder(CommonImportUtils.getCurTime())
    									.append(importParam.getCurRead())
    									.append("行: ")
    									.append(ex.getMessage())
    									.append("\r\n").toString());
    							logWriter.flush();
    						}
    					}
					}
					
				}
				lineList.clear();
				importCommitBatchAfter();
        	}
        	// True after a normal end of input or a user stop; exceptions leave it false.
        	res = true;
		} catch (SqlModelException e) {
			importParam.setException(e);
			e.printStackTrace();
		} catch (SQLException e) {
			importParam.setException(e);
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			importParam.setException(e);
			e.printStackTrace();
		} catch (IOException e) {
			importParam.setException(e);
			e.printStackTrace();
		} catch (Exception e) {
			importParam.setException(e);
			e.printStackTrace();
		} finally {
			if(pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				pstmt = null;
			}
			// The caller's connection is closed here, after the statement.
			if(conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				conn = null;
			}
			if(br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				br = null;
			}
			// An exception that ended the run is logged with the last counted line number.
			if(importParam.getException() != null) {
				// 生成日志信息
				try {
					if(logWriter == null && logFile != null)
	    				logWriter = CommonImportUtils.openFileWriter(logFile, true);
	    			if(logWriter != null)
	    				logWriter.write(new StringBuilder(
	    						CommonImportUtils.getCurTime())
	    						.append(importParam.getCurRead())
								.append("行: 导入异常退出  ")
								.append(importParam.getException().getMessage())
								.append("\r\n").toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(logWriter != null) {
				try {
					logWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				logWriter = null;
			}
			// importAfter runs only if importBefore completed.
			if(canAfter)
				importAfter();
		}
		return res;
	}
	
    /**
     * 用来导入文本数据<br>
     *  1、支持模板类型占位符的导入<br>
     *  2、通过ImportParam对象来控制错误报告和是否继续操作<br>
     *  3、通过logFile参数设置导入时的日志文件位置<br>
     *  4、通过importParam参数设置一批数据的处理数目<br>
     *  5、通过modelSqlForDealException和cusForDealException参数来进行处理异常<br>
     *  注意：<br> 
     *      1、所有异常都由importParam的Exception参数进行描述<br>
     * <br/>
     * <B>调用范例：</B><br/>
     * CommonTxtImport import = new CommonTxtImport() {<br/>
     *	@Override<br/>
     *	public void importReadLine(String line, boolean firstDeal) {<br/>
     *	}<br/>
     *	@Override<br/>
     *	public void importBefore() {<br/>
     *	}<br/>
     *	@Override<br/>
     *	public void importAfter() {<br/>
     *	}<br/>
     *	@Override<br/>
     *	public void importCommitBatchBefore() {<br/>
     *	}<br/>
     *	@Override<br/>
     *	public void importCommitBatchAfter() {<br/>
     *	}<br/>
     *	@Override<br/>
     *  public boolean filterAccept(String line) {
     *	}<br/>
     * };<br/>
     * boolean res = import.importData(conn, dataFile, logFile,<br/>
     *                               modelSql, modelSqlForDealException,<br/>
     *                               cols, colsForDealException, importParam);<br/>
     *   
     * @param conn		                    "数据库连接对象"<br/>
     * @param dataFile		                "数据源文件"<br/>
     * @param logFile		                "日志文件"<br/>
     * @param modelSql		                "带占位符的模板sql"<br/>
     * @param modelSqlForDealException	    "异常处理的sql"<br/>
     * @param cols			                "列对应的占位符"<br/>
     * @param colsForDealException          "异常sql对应的cols"<br/>
     * @param importParam	                "导入参数"<br/>
     * @return 导入正常结束返回true，否则返回false
     */
	public boolean importData(
			Connection conn
			, File dataFile
			, File logFile
			, String modelSql
			, String modelSqlForDealException
			, String[] cols
			, String[] colsForDealException
		    , ImportParam importParam){
		
		// Same flow as importData(File), with a second template tried for each line that fails the
		// main one during replay.
		boolean res = false;
		PreparedStatement pstmt = null;
		// Prepared lazily on the first batch failure and reused for the rest of the run; closed in
		// the finally block if it was ever prepared.
		PreparedStatement pstmtForDealException = null;
	    BufferedReader br = null;
	    FileWriter logWriter = null;
	    String line = null;
	    boolean canAfter = false;
	    
	    try {
	    	if(dataFile == null || dataFile.length() == 0)
	    		return false;
    		
	    	FormatModelSQLForID modelSQL = new FormatModelSQLForID(modelSql);
    		// Stays null until a batch fails with a fallback template given; it is read only when
    		// pstmtForDealException is non-null, and both are assigned together.
    		FormatModelSQLForID modelSQLForDealException = null;
    		conn.setAutoCommit(false);
    		pstmt = conn.prepareStatement(modelSQL.getModelSql());
    		
    		br = new BufferedReader(new UnicodeReader(
    									new FileInputStream(dataFile), 
    									new CharsetUtil().getCharsetName(dataFile, 2048)));
    	    if(importParam.isHasHead()) {
    	    	br.readLine();
    	    	importParam.setCurRead(importParam.getCurRead() + 1);
    	    }
    	    
    	    // 导入前调用
    	    importBefore();
    	    canAfter = true;
        	List<String> lineList = new ArrayList<String>();
        	while((line = br.readLine()) != null) {
        		// Rejected lines are counted in filterNum and curRead and never reach the
        		// statement.
        		if(!filterAccept(line)){
        			importParam.addFilterNum(1);
        			importParam.addCurRead(1);
        			continue;
        		}
        		lineList.add(line);
				// 将当前数据加入批量
        		importReadLine(line, true);
        		// An empty separator binds the whole line as one field; otherwise the line is
        		// split with the separator as a regular expression.
        		if(CommonImportUtils.isEmpty(importParam.getSplitor())) 
					SqlUtils.addBatchTxtForID(pstmt, new String[]{line}, modelSQL.getCols(), cols);
				else 
					SqlUtils.addBatchTxtForID(
						pstmt, line.split(importParam.getSplitor()), modelSQL.getCols(), cols);
				// 判断是否达到一批数目
				if(lineList.size() == importParam.getBatchSize()) {
					// The before-hook runs ahead of the stop check and can still cancel this
					// batch.
					importCommitBatchBefore();
					// 执行批量插入
					if(! importParam.isStop()) {
						try {
							pstmt.executeBatch();
							conn.commit();
							importParam.setCurRead(importParam.getCurRead() + lineList.size());
							importParam.setDataSuc(importParam.getDataSuc() + lineList.size());
						}catch(BatchUpdateException e){
							// The rollback undoes the partial batch before the per-line replay.
							conn.rollback();
							if(logWriter == null && logFile != null )
									logWriter = CommonImportUtils.openFileWriter(logFile, true);
							// 如果一批失败，循环单条插入，以找出那一条出现问题
							if(pstmtForDealException == null 
									&& CommonImportUtils.isNotBlank(modelSqlForDealException)) {
								// A blank fallback template leaves the statement null, so failing
								// lines are only counted as errors, as in the other overloads.
								modelSQLForDealException = new FormatModelSQLForID(modelSqlForDealException);
								pstmtForDealException = conn.prepareStatement(modelSQLForDealException.getModelSql());
							}
							// Empties what the failed executeBatch may have left queued so each
							// retry carries one line.
							pstmt.clearBatch();
							for(String str : lineList) {
								try{
									// The hook sees the line again with firstDeal false; an
									// exception it throws sends the line to the failure path
									// below.
									importReadLine(str, false);
			    					if(CommonImportUtils.isEmpty(importParam.getSplitor())) 
			    						SqlUtils.addBatchTxtForID(
			    								pstmt, new String[]{str}, modelSQL.getCols(), cols);
			    					else 
			    						SqlUtils.addBatchTxtForID(
			    								pstmt, str.split(importParam.getSplitor()), modelSQL.getCols(), cols);
			    					pstmt.executeBatch();
									conn.commit();
									importParam.setCurRead(importParam.getCurRead() + 1);
									importParam.setDataSuc(importParam.getDataSuc() + 1);
		    					}catch(Exception ex){
		    						// Clearing the main batch keeps the failed parameters from
		    						// running with the next line.
		    						pstmt.clearBatch();
		    						// curRead is raised once per failed line; the fallback attempt
		    						// below does not raise it again.
		    						importParam.setCurRead(importParam.getCurRead() + 1);
		    						// 生成错误信息
		    						StringBuilder errinfo = new StringBuilder(CommonImportUtils.getCurTime())
		    								.append(importParam.getCurRead()).append("行: ").append(ex.getMessage());
		    						if(pstmtForDealException != null) {
		    							try{
		    								// The hook is called a second time for this line,
		    								// still with firstDeal false, before the fallback
		    								// binding.
		    								importReadLine(str, false);
		    								if(CommonImportUtils.isEmpty(importParam.getSplitor())) 
						    					SqlUtils.addBatchTxtForID(
						    							pstmtForDealException, new String[]{str}, modelSQLForDealException.getCols(), colsForDealException);
						    				else 
						    					SqlUtils.addBatchTxtForID(
						    							pstmtForDealException, str.split(importParam.getSplitor()), modelSQLForDealException.getCols(), colsForDealException);
						    				pstmtForDealException.executeBatch();
						    				conn.commit();
						    				importParam.setDataSuc(importParam.getDataSuc() + 1);
						    				// 异常已经被处理了
						    				errinfo.append(",异常已经处理.");
		    							} catch(Exception e2) {
		    								// Clearing the fallback batch keeps a failed fallback
		    								// line from being re-run with the next one.
		    								pstmtForDealException.clearBatch();
		    								importParam.setDataErr(importParam.getDataErr() + 1);
		    								errinfo.append(",异常处理失败(").append(e2.getMessage()).append(").");
		    							}
		    						} else
		    							importParam.setDataErr(importParam.getDataErr() + 1);
		    						// The message is built for every failed line but written only
		    						// when a log file is open; the fallback outcome is appended to
		    						// the same entry as the main failure.
		    						if(logWriter != null) {
		    							errinfo.append("\r\n");
		    							logWriter.write(errinfo.toString());
		    							logWriter.flush();
		    						}
		    					}
							}
						}
						// The batch list is emptied after the replay, matching the cleared
						// statements.
						lineList.clear();
						importCommitBatchAfter();
					} else {
						lineList.clear();
						if(logWriter == null && logFile != null)
		    				logWriter = CommonImportUtils.openFileWriter(logFile, true);
		    			if(logWriter != null)
		    				logWriter.write(new StringBuilder(
		    						CommonImportUtils.getCurTime())
		    						.append(importParam.getCurRead() + 1)
		    						.append("行: 用户终止操作\r\n").toString());
						// On stop the loop ends with an empty list, so the leftover block is
						// skipped.
						break;
					}
				}
            }
        	// 如果剩余记录数目不足以组成一批那么就全部提交
        	if(lineList.size() > 0 ) {
        		// Lines left when input ends before a batch fills are executed here as one smaller
        		// batch.
        		importCommitBatchBefore();
        		
        		try {
					pstmt.executeBatch();
					conn.commit();
					importParam.setCurRead(importParam.getCurRead() + lineList.size());
					importParam.setDataSuc(importParam.getDataSuc() + lineList.size());
				}catch(BatchUpdateException e){
					// The rollback undoes the partial leftover batch before replay.
					conn.rollback();
					if(logWriter == null && logFile != null)
			    		logWriter = CommonImportUtils.openFileWriter(logFile, true);
					// 如果一批失败，循环单条插入，以找出那一条出现问题
    				if(pstmtForDealException == null 
    						&& CommonImportUtils.isNotBlank(modelSqlForDealException)) {
    					// The fallback statement is prepared here when the first failure happens
    					// in the leftover batch.
    					modelSQLForDealException = new FormatModelSQLForID(modelSqlForDealException);
    					pstmtForDealException = conn.prepareStatement(modelSQLForDealException.getModelSql());
    				}
					pstmt.clearBatch();
					for(String str : lineList) {
						try{
							importReadLine(str, false);
	    					if(CommonImportUtils.isEmpty(importParam.getSplitor())) 
	    						SqlUtils.addBatchTxtForID(
	    								pstmt, new String[]{str}, modelSQL.getCols(), cols);
	    					else 
	    						SqlUtils.addBatchTxtForID(
	    								pstmt, str.split(importParam.getSplitor()), modelSQL.getCols(), cols);
	    					pstmt.executeBatch();
							conn.commit();
							importParam.setCurRead(importParam.getCurRead() + 1);
							importParam.setDataSuc(importParam.getDataSuc() + 1);
    					}catch(Exception ex){
    						pstmt.clearBatch();
    						importParam.setCurRead(importParam.getCurRead() + 1);
    						// 生成错误信息
    						StringBuilder errinfo = new StringBuilder(CommonImportUtils.getCurTime())
    								.append(importParam.getCurRead()).append("行: ").append(ex.getMessage());
    						// Same fallback handling as in the loop: each line ends up counted
    						// once as success or error.
    						if(pstmtForDealException != null) {
    							try{
    								importReadLine(str, false);
    								if(CommonImportUtils.isEmpty(importParam.getSplitor())) 
				    					SqlUtils.addBatchTxtForID(
				    							pstmtForDealException, new String[]{str}, modelSQLForDealException.getCols(), colsForDealException);
				    				else 
				    					SqlUtils.addBatchTxtForID(
				    							pstmtForDealException, str.split(importParam.getSplitor()), modelSQLForDealException.getCols(), colsForDealException);
				    				pstmtForDealException.executeBatch();
				    				conn.commit();
				    				importParam.setDataSuc(importParam.getDataSuc() + 1);
				    				// 异常已经被处理了
				    				errinfo.append(",异常已经处理.");
    							} catch(Exception e2) {
    								pstmtForDealException.clearBatch();
    								importParam.setDataErr(importParam.getDataErr() + 1);
    								errinfo.append(",异常处理失败(").append(e2.getMessage()).append(").");
    							}
    						} else
    							importParam.setDataErr(importParam.getDataErr() + 1);
    						if(logWriter != null) {
    							errinfo.append("\r\n");
    							logWriter.write(errinfo.toString());
    							logWriter.flush();
    						}
    					}
					}
				}
				lineList.clear();
				importCommitBatchAfter();
        	}
        	// True after a normal end of input or a user stop.
        	res = true;
		} catch (SqlModelException e) {
			importParam.setException(e);
			e.printStackTrace();
		} catch (SQLException e) {
			importParam.setException(e);
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			importParam.setException(e);
			e.printStackTrace();
		} catch (IOException e) {
			importParam.setException(e);
			e.printStackTrace();
		} catch (Exception e) {
			importParam.setException(e);
			e.printStackTrace();
		} finally {
			if(pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				pstmt = null;
			}
			// The fallback statement exists only if some batch failed with a fallback template
			// given.
			if(pstmtForDealException != null) {
				try {
					pstmtForDealException.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				pstmtForDealException = null;
			}
			// The caller's connection is closed after both statements.
			if(conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				conn = null;
			}
			if(br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				br = null;
			}
			if(importParam.getException() != null) {
				// 生成日志信息
				try {
					if(logWriter == null && logFile != null)
	    				logWriter = CommonImportUtils.openFileWriter(logFile, true);
	    			if(logWriter != null)
	    				logWriter.write(new StringBuilder(
	    						CommonImportUtils.getCurTime())
	    						.append(importParam.getCurRead())
								.append("行: 导入异常退出  ")
								.append(importParam.getException().getMessage())
								.append("\r\n").toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(logWriter != null) {
				try {
					logWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				logWriter = null;
			}
			// importAfter runs only if importBefore completed.
			if(canAfter)
				importAfter();
		}
		return res;
	}
	
	/**
	 * 通过预编译语句逐条执行记录，出错的记录写入日志后继续执行剩余的记录
	 * 
	 * @param conn
	 * @param pstmt
	 * @param modelSQL
	 * @param cols
	 * @param lineList
	 * @param logWriter
	 * @param importParam
	 * @return boolean "用户终止操作时返回false，否则返回true(抛出的异常需要在调用处进行处理)"
	 * @throws SQLException
	 * @throws IOException
	 */
	private boolean executeLinesForException(
			Connection conn,
			PreparedStatement pstmt,
			FormatModelSQLForID modelSQL,
			String[] cols,
			List<String> lineList,
			FileWriter logWriter,
			ImportParam importParam) throws SQLException, IOException {
		// Checked once before any line is retried; on stop, the log names curRead + 1, nothing
		// runs, and none of the batch's lines are counted.
		if(importParam.isStop()) {
			if(logWriter != null)
				logWriter.write(new StringBuilder(
						CommonImportUtils.getCurTime())
						.append(importParam.getCurRead() + 1)
						.append("行: 用户终止操作\r\n").toString());
			return false;
		}
		// Empties what the failed executeBatch may have left queued so each execute carries one
		// line.
		pstmt.clearBatch();
		// Each line is bound, executed and committed alone, so a failure affects only that line.
		for(String str : lineList) {
			try {
				if(CommonImportUtils.isEmpty(importParam.getSplitor()))
					SqlUtils.addBatchTxtForID(
							pstmt, new String[]{str}, modelSQL.getCols(), cols);
				else
					SqlUtils.addBatchTxtForID(
							pstmt, str.split(importParam.getSplitor()), modelSQL.getCols(), cols);
				pstmt.executeBatch();
				conn.commit();
				// Counters move only after the line's commit succeeds.
				importParam.setCurRead(importParam.getCurRead() + 1);
				importParam.setDataSuc(importParam.getDataSuc() + 1);
			} catch(Exception ex) {
				// Clearing after a failure keeps the bad parameters from running with the next
				// line; an SQLException from this call propagates to the caller.
				pstmt.clearBatch();
				importParam.setCurRead(importParam.getCurRead() + 1);
				importParam.setDataErr(importParam.getDataErr() + 1);
				// curRead was raised first, so the entry carries this line's number.
				if(logWriter != null) {
					logWriter.write(new StringBuilder(CommonImportUtils.getCurTime())
							.append(importParam.getCurRead())
							.append("行: ")
							.append(ex.getMessage())
							.append("\r\n").toString());
					logWriter.flush();
				}
			}
		}
		// Returns true once every line has been tried, however many failed; IOException from the
		// writer propagates to the caller.
		return true;
	}
	
	/**
	 * 逐条执行sql列表，出错的记录写入日志后继续执行剩余的记录
	 * 
	 * @param conn
	 * @param stat
	 * @param sqlList
	 * @param logWriter
	 * @param importParam
	 * @return boolean "用户终止操作时返回false，否则返回true(抛出的异常需要在调用处进行处理)"
	 * @throws SQLException
	 * @throws IOException
	 */
	private boolean executeForException(
			Connection conn, 
			Statement stat,
			List<String> sqlList,
			FileWriter logWriter,
			ImportParam importParam) throws SQLException, IOException {
		// On stop the list passed in is cleared; on a recursive call it is a subList view, so that
		// range of the original list is emptied too.
		if(importParam.isStop()) {
			sqlList.clear();
			if(logWriter != null)
				logWriter.write(new StringBuilder(
						CommonImportUtils.getCurTime())
						.append(importParam.getCurRead() + 1)
						.append("行: 用户终止操作\r\n").toString());
			return false;
		}
		// A statement created here is passed down through recursion, so later calls reuse it.
		if(stat == null)
			stat = conn.createStatement();
		// The raw SQL strings are queued on a plain Statement; no parameters are bound.
		for(String sql : sqlList)
			stat.addBatch(sql);
		try {
			// On success every statement counts as both read and stored.
			stat.executeBatch();
			conn.commit();
			importParam.setCurRead(importParam.getCurRead() + sqlList.size());
			importParam.setDataSuc(importParam.getDataSuc() + sqlList.size());
		} catch(BatchUpdateException e) {
			// Commits rather than rolls back, keeping the statements the driver ran before the
			// failure.
			conn.commit();
			// The length of the update-count array is taken as the number of statements that
			// succeeded before the failing one, which counts as one error.
			int[] res = e.getUpdateCounts();
			// Example: 5 statements where the third fails and two counts come back give curRead
			// +3, dataSuc +2, dataErr +1, and the last 2 are retried by recursion.
			importParam.setCurRead(importParam.getCurRead() + 1 + res.length);
			importParam.setDataSuc(importParam.getDataSuc() + res.length);
			importParam.setDataErr(importParam.getDataErr() + 1);
			if(logWriter != null) {
				logWriter.write(new StringBuilder(
						CommonImportUtils.getCurTime())
							.append(importParam.getCurRead())
							.append("行: ")
							.append(e.getMessage())
							.append("\r\n").toString());
				logWriter.flush();
			}
			// Recursion happens only when statements remain after the failing one; if the failing
			// one was last, count length + 1 equals the size and the method returns true.
			if(res.length + 1 < sqlList.size()) {
				// subList is a view, not a copy; each call works on a shorter tail, one recursion
				// level per failing statement.
				sqlList = sqlList.subList(res.length + 1, sqlList.size());
				return executeForException(conn, stat, sqlList, logWriter, importParam);
			}
		}
		// True means the list was processed without a stop; failures are only counted and logged.
		return true;
	}
	
	/**
	 * Demonstration entry point: loads a JDBC driver, opens a connection, runs importData(File)
	 * with hooks that print markers, then prints the result and the counters.
	 */
	public static void main(String[] args) {
		String strDriver = "oracle.jdbc.driver.OracleDriver";
	    String strUrl = "jdbc:oracle:thin:@db.example:1521:testdb";
	    String user = "dbuser";
	    String pwd = "PASSWORD";
		
		try {
			// Class.forName loads the driver class before DriverManager is asked for a connection.
			Class.forName(strDriver);
			
			File dataFile = new File("C:/Users/user/Desktop/aaa/Noname1.txt");
			File logFile = new File("C:/imp.txt");
			String modelSql = "insert into t12580_ums_basic_mms (id, city, phoneno, brand_name, batchid, subtaskid) "
					+ "values (seq_ums_mmsid.nextval, '{?}', replace('{?}', ' ', ''), '{?}', '{#}', '{#}')";
			String[] cus = null;
			// importParam is never reassigned, so the anonymous subclass can capture it and set
			// its stop flag from importReadLine.
			ImportParam importParam = new ImportParam(",", false, 5);
			// The printed value is importData's boolean result, which is true even when the hook
			// stops the run.
			System.out.println(new CommonTxtImport() {
				
				// i is a field of the anonymous subclass, counting first-pass lines across the
				// whole run.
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
				public void importReadLine(String line, boolean firstDeal) {
					// i++ > 25 compares before incrementing, so the stop is set on the 27th
					// first-pass line (i is 26 then); it takes effect when the batch holding that
					// line fills.
					if(firstDeal && i++ > 25)
						importParam.setStop(true);
					System.out.println("4444444444444  " + firstDeal + "  " + line);
				}
				@Override
				public void importCommitBatchAfter() {
					System.out.println("55555555555555");
				}
				@Override
				public void importCommitBatchBefore() {
					System.out.println("1111111111111");
				}
				@Override
				public boolean filterAccept(String line) {
					// Accepting every line makes the filter a no-op, so only the header setting
					// and the stop flag limit what is imported.
					return true;
				}
			}.importData(
					DriverManager.getConnection(strUrl, user, pwd)
					, dataFile
					, logFile
					, modelSql
					, cus
				    , importParam
				    )
				   );
			// Printed after importData has closed the connection, so only the counters and any
			// stored exception remain to inspect.
			System.out.println(importParam.toString());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} 
	}
}
