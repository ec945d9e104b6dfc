/*
 * Describes one ? marker built by FormatModelSQLForID. sqlIndex is its 1-based parameter position,
 * type is TYPE_FILE or TYPE_CUSTOM, and dataIndex is the 0-based slot to bind from within that
 * source.
 */
package com.talletia.commontools.databatch.dto;

public class ColInfo {

	public static final Integer TYPE_FILE = 1;
	public static final Integer TYPE_CUSTOM = 2;
	private Integer sqlIndex;
	private Integer type;
	private Integer dataIndex;
	
	public ColInfo(Integer sqlIndex,Integer type,Integer dataIndex){
		this.sqlIndex = sqlIndex;
		this.type = type;
		this.dataIndex = dataIndex;
	}


	public Integer getDataIndex() {
		return dataIndex;
	}

	public void setDataIndex(Integer dataIndex) {
		this.dataIndex = dataIndex;
	}

	public Integer getSqlIndex() {
		return sqlIndex;
	}

	public void setSqlIndex(Integer sqlIndex) {
		this.sqlIndex = sqlIndex;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	


	/**
	 * Renders all three fields on one line; the parser's main prints each placeholder this way.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ColInfo [sqlIndex=");
		builder.append(sqlIndex);
		builder.append(", type=");
		builder.append(type);
		builder.append(", dataIndex=");
		builder.append(dataIndex);
		builder.append("]");
		return builder.toString();
	}
}
