/*
 * Carries the settings and running counters of one delimited-file import. splitor, hasHead and
 * batchSize configure the import, while total, curRead, filterNum, dataTotal, dataSuc, dataErr and
 * sucRes accumulate through the add methods or are set directly. The stop flag and the exception
 * are only stored here and reported by toString.
 */
package com.talletia.commontools.databatch.dto;

public class ImportParam {

	public ImportParam(){
		
	}
	public ImportParam(boolean hasHead,int batchSize){
		this.hasHead = hasHead;
		this.batchSize = batchSize;
	}
	/**
	 * The argument order decides what the int means: here it is batchSize, but in the (String,
	 * int, boolean) form it is total. Fields that are not passed keep their defaults, such as
	 * batchSize 2000 and hasHead true.
	 */
	public ImportParam(String splitor,boolean hasHead,int batchSize){
		this.splitor = splitor;
		this.batchSize = batchSize;
		this.hasHead = hasHead;
	}
	public ImportParam(String splitor,int batchSize,int total,boolean hasHead){
		this.splitor = splitor;
		this.batchSize = batchSize;
		this.total = total;
		this.hasHead = hasHead;
	}
	/**
	 * The int here is the starting total, and batchSize stays at its default of 2000.
	 */
	public ImportParam(String splitor,int total,boolean hasHead){
		this.splitor = splitor;
		this.total = total;
		this.hasHead = hasHead;
	}
	
	public ImportParam(String splitor,boolean hasHead){
		this.splitor = splitor;
		this.hasHead = hasHead;
	}
	
	/**
	 * Each add method adds n, which may be negative, to its counter and returns the new value; the
	 * ints wrap past Integer.MAX_VALUE.
	 */
	public int addTotal(int n){
		this.total+=n;
		return this.total;
	}
	
	public int addFilterNum(int n){
		this.filterNum+=n;
		return this.filterNum;
	}
	public int addCurRead(int n){
		this.curRead+=n;
		return this.curRead;
	}
	public int addDataTotal(int n){
		this.dataTotal+=n;
		return this.dataTotal;
	}
	
	public int addDataSuc(int n){
		this.dataSuc+=n;
		return this.dataSuc;
	}
	public int addDataErr(int n){
		this.dataErr+=n;
		return this.dataErr;
	}
	public int addSucRes(int n){
		this.sucRes+=n;
		return this.sucRes;
	}
	/**
	 * Empty by default; only the constructors that take a splitor argument, or setSplitor, change
	 * it.
	 */
	private String splitor = "";
	
	/**是否停止*/
	private boolean stop = false;
	
	/**每批条数*/
	private int batchSize = 2000;
	/**总条数*/
	private int total = 0;
	/**当前读取条数*/
	private int curRead = 0;
	/**过滤条数*/
	private int filterNum=0;
	/**实际行数*/
	private int dataTotal = 0;
	
	/**成功条数*/
	private int dataSuc = 0;
	/**失败条数*/
	private int dataErr = 0;
	private int sucRes = 0;
	
	/**是否有标题行*/
	private boolean hasHead = true;
	
	/**
	 * Null until set. toString shows only its message, so the stack trace never appears there.
	 */
	private Exception exception = null;
	
	
	public int getCurRead() {
		return curRead;
	}


	public void setCurRead(int curRead) {
		this.curRead = curRead;
	}


	public int getDataErr() {
		return dataErr;
	}


	public void setDataErr(int dataErr) {
		this.dataErr = dataErr;
	}


	public int getDataSuc() {
		return dataSuc;
	}


	public void setDataSuc(int dataSuc) {
		this.dataSuc = dataSuc;
	}


	public int getDataTotal() {
		return dataTotal;
	}


	public void setDataTotal(int dataTotal) {
		this.dataTotal = dataTotal;
	}


	public boolean isHasHead() {
		return hasHead;
	}


	public boolean isStop() {
		return stop;
	}


	/**
	 * Only a flag: nothing in this class acts on it.
	 */
	public void setStop(boolean stop) {
		this.stop = stop;
	}


	public void setHasHead(boolean hasHead) {
		this.hasHead = hasHead;
	}


	public String getSplitor() {
		return splitor;
	}


	public void setSplitor(String splitor) {
		this.splitor = splitor;
	}


	public int getSucRes() {
		return sucRes;
	}


	public void setSucRes(int sucRes) {
		this.sucRes = sucRes;
	}


	public int getTotal() {
		return total;
	}


	public void setTotal(int total) {
		this.total = total;
	}


	public int getBatchSize() {
		return batchSize;
	}


	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}


	public Exception getException() {
		return exception;
	}


	public void setException(Exception exception) {
		this.exception = exception;
	}


	public int getFilterNum() {
		return filterNum;
	}


	public void setFilterNum(int filterNum) {
		this.filterNum = filterNum;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("ImportParam [splitor=");
		builder.append(splitor);
		builder.append(", stop=");
		builder.append(stop);
		builder.append(", batchSize=");
		builder.append(batchSize);
		builder.append(", total=");
		builder.append(total);
		builder.append(", curRead=");
		builder.append(curRead);
		builder.append(", filterNum=");
		builder.append(filterNum);
		builder.append(", dataTotal=");
		builder.append(dataTotal);
		builder.append(", dataSuc=");
		builder.append(dataSuc);
		builder.append(", dataErr=");
		builder.append(dataErr);
		builder.append(", sucRes=");
		builder.append(sucRes);
		builder.append(", hasHead=");
		builder.append(hasHead);
		builder.append(", exception=");
		builder.append(exception != null ? exception.getMessage() : "null");
		builder.append("]");
		return builder.toString();
	}

}
