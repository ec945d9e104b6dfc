package com.talletia.dto;

public class TaskRankInfo {

	/**总条数*/
	private int total;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
