/*
 * Holds the shared constants of an import pipeline: per-step processing status codes, main and sub
 * task states, status-table update modes, module step numbers, business return values, file
 * location, source type and data-deletion flags, session attribute keys, and module description
 * texts. One static mutable list, workTask, holds TaskRankInfo entries for every caller that uses
 * this class. The main method shows that the list stores references, so an entry fetched from it
 * and the object originally added are the same instance.
 */
package com.talletia.struts.server;

import com.talletia.dto.TaskRankInfo;

import java.util.ArrayList;
import java.util.List;

public class ImpState {

	/**
	 * Static and mutable, so every piece of code using this class shares one list; entries are
	 * held by reference, so changes made through the list reach the original objects.
	 */
	public static List<TaskRankInfo> workTask = new ArrayList<TaskRankInfo>();// 当前正在执行的数据服务查询的.

	/**
	 * 业务处理状态标志
	 */
	public static final int status_wait = 0;
	/**
	 * Static final int and String literals are compile-time constants copied into the classes that
	 * use them, so changing a value here needs those callers recompiled too.
	 */
	public static final int status_begin = 1;
	public static final int status_end = 2;// 完成状态
	public static final int status_userStop = 3; // 用户停止
	public static final int status_reserveStop = 4; // 业务预留停止
	public static final int status_fileNotFound = 5; // 文件未找到或无权限
	public static final int status_dealBrand = 6; // 数据格式错误（品牌）
	/**
	 * Each variant keeps a fixed offset from its base code: _continue is base plus 20 and Err is
	 * base plus 30. For example, brand 6 gives 26 and 36, and data backup 9 gives 29 and 39.
	 */
	public static final int status_dealBrand_continue = 26; // 数据格式错误（品牌），但仍做为成功继续处理
	public static final int status_dealBrandErr = 36; // 数据格式错误（品牌），作为错误做记录
	public static final int status_dealAttrs = 7; // 数据格式错误（属性）
	public static final int status_dealAttrs_continue = 27; // 数据格式错误（属性），但仍做为成功继续处理
	public static final int status_dealAttrsErr = 37; // 数据格式错误（属性） ，作为错误做记录
	public static final int status_dealUserInfo = 8; // 处理app用户信息错误
	public static final int status_dealUserInfo_continue = 28;// 处理app用户信息错误继续
	public static final int status_dealUserInfoErr = 38;// 处理app用户信息错误做为失败数
	public static final int status_dealDataBak = 9; // 处理备份数据错误
	/**
	 * Unlike steps 6 to 9, this code has no _continue or Err counterpart in this class.
	 */
	public static final int status_dealDataDel = 12; // 删除已处理的数据
	public static final int status_dealDataBak_continue = 29; // 处理备份数据错误，仍做为成功处理
	public static final int status_dealDataBakErr = 39; // 处理备份数据错误
	public static final int status_dealOK = 10; // 处理完成并成功
	public static final int status_unknown = 11; // 未知状态

	/**
	 * 多勾选处理流程值
	 */
	public static final int status_main_imp_dealWait = 0; // 未开始
	/**
	 * These values reuse 0 to 5, which are also status_ codes, so a bare int does not show which
	 * set it came from.
	 */
	public static final int status_main_imp_dealing = 1; // 导入中
	public static final int status_main_imp_dealOK = 2; // 导入完成
	public static final int status_main_data_dealing = 3; // 数据处理中
	public static final int status_main_data_dealException = 4; // 数据处理异常，下次重新执行
	public static final int status_main_data_dealOK = 5; // 数据处理结束完成

	/**
	 * 导入路由，更新状态表的标志参数
	 */
	public static final int update_status_time = 0; // 更新状态和时间
	public static final int updateAll = 1; // 更新所有字段
	public static final int update_time = 2; // 只更新开始，结束时间

	/**
	 * 导入路由，导入不同模块的状态标志
	 */
	public static final int step_dealBrand = 1; // 品牌模块测试
	public static final int step_dealAttrs = 2; // 属性模块代处理
	public static final int step_dealUserInfo = 3; // 处理app具体数据
	public static final int step_dealDataBak = 4; // 备份数据
	public static final int step_dealDataDel = 5; // 删除已处理的数据

	// 业务处理返回值
	public static final int return_suc = 1;
	public static final int return_warn = 2;
	/**
	 * Error is 0, the default value of an uninitialised int field, so an unassigned result reads
	 * as an error.
	 */
	public static final int return_err = 0;

	/**
	 * 导入任务，主状态
	 */
	public static final int main_wait = 0;
	public static final int main_dealing = 1;
	public static final int main_ok = 2;

	/**
	 * 导入任务，副状态
	 */
	public static final int sub_wait = 0;
	public static final int sub_imping = 1;
	public static final int sub_dealing = 2;
	public static final int sub_ready_stop = 5;
	public static final int sub_ready_data_del = 6;
	public static final int sub_ready_file_del = 7;
	/**
	 * sub_ok 10 and sub_unknown 11 match status_dealOK and status_unknown in value.
	 */
	public static final int sub_ok = 10;// 本次导入处理完成
	public static final int sub_unknown = 11;
	public static final int sub_stop = 15;// 导入任务已手动停止
	public static final int sub_del = 16; // 本次导入任务，已被删除。
	public static final int sub_exp_imp = 21;// 本次导入任务导入异常
	public static final int sub_exp_deal = 22;// 本次导入任务处理异常

	// 导入状态中按标志时是否终止处理的标志。主标记到主要处理的结束标志。一般是主表名加模块参数名做为命名
	public static final int end_imp_status_endtime = 0;// 主处理表中任务终止时间
	/**
	 * This set uses 0, 2, 3 and 4; none of these constants is 1.
	 */
	public static final int end_imp_endtime = 2;// 报告表中存储endtime
	public static final int end_deal_status_endtime = 3;// 主处理表中业务处理终止时间
	public static final int end_deal_endtime = 4;// 报告表中业务处理endtime

	public static final int file_at_local = 1;// 文件在本地
	public static final int file_notat_local = 2;

	public static final int sourceType_user = 1;// 通过从网络上传
	public static final int sourceType_auto = 2;// 系统自动导入

	public static final int del_data_dealed = 1;// 处理完成后，进行数据删除
	public static final int del_data_stop = 2;// 处理完成后，不删除处理过的数据

	/**
	 * Session attribute names; the code that stores and the code that reads a value must use the
	 * same key.
	 */
	public static final String session_importParam = "importParam";
	public static final String session_fileuploadstate = "fileuploadstate"; // 导入时，本次导入任务的session标识。

	// 应用导入模块说明
	public static final String impMemo_ums_chawubaocuo_hangye = "客户体验平台-工单查无行业信息导入";
	public static final String impMemo_ums_chawubaocuo_gongdan = "客户体验平台-工单查无工单信息导入";
	public static final String impMemo_ums_corpinfo = "客户体验平台-自定义商户信息导入";
	public static final String impMemo_ums_transqueryphone = "客户体验平台-转接热线与一号通导入";
	public static final String impMemo_ums_speccorpinfo = "客户体验平台-特约商户批量操作";
	public static final String impMemo_ums_speccorpinfo_hongtong = "客户体验平台-红彤特惠信息自动导入";
	public static final String impMemo_ums_cc_oper_team = "客户体验平台-工号信息导入";
	public static final String impMemo_ums_t12580_ums_lvyou = "客户体验平台-旅游路线信息导入";
	public static final String impMemo_ums_t12580_ums_jingdian = "客户体验平台-景点信息批量操作";
	public static final String impMemo_ums_game_medallog = "客户体验平台-奖牌原始数据";
	public static final String impMemo_ums_qch_saishi = "客户体验平台-七城会赛事信息导入";
	public static final String impMemo_ums_caiji_hangye = "客户体验平台-信息采集行业导入";
	public static final String impmemo_ums_bloctxl = "客户体验平台-集团通讯录信息导入";

	public static final String impMemo_service_service3tno = "业务管理系统-服务3T客户导入";

	public static final String impMemo_order_grabactusers = "订单管理系统-抢票活动指定用户导入";

	public static void main(String args[]) {
		// Example trace: an entry with total 5 is added, fetched back as tt, and set to 444
		// through tt. The program prints 5, then 444 from the original reference. The entry stays
		// in the shared list afterwards.
		TaskRankInfo taskRankInfo = new TaskRankInfo();
		taskRankInfo.setTotal(5);

		ImpState.workTask.add(taskRankInfo);
		TaskRankInfo tt = ImpState.workTask.get(0);
		System.out.println(tt.getTotal());
		tt.setTotal(444);

		System.out.println(taskRankInfo.getTotal());
	}
}
