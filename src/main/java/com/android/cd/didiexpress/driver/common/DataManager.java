/*
 * Process-wide holder for data shared between screens, reached through a lazily created singleton.
 * It keeps the return-money id string, the return-money list with a cached sum, and a Glory
 * object. setInstance can replace the shared instance or clear it.
 */
package com.android.cd.didiexpress.driver.common;

import com.android.cd.didiexpress.driver.objects.Glory;
import com.android.cd.didiexpress.driver.objects.ReturnMoney;

import java.util.List;

/**
 * 
 * 全局静态数据管理
 *
 */
public class DataManager {

	private static DataManager instance;
	public static DataManager getInstance() {
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}
	
	private String mNeedReturnMoneyIds;
	
	private List<ReturnMoney> mReturnMoneyList;
	private int mReturnMoneySum = 0;

	private Glory mGlory;
	
	/**
	 * 获取需返现ID拼接
	 */
	public String getmNeedReturnMoneyIds() {
		return mNeedReturnMoneyIds;
	}

	public void setNeedReturnMoneyIds(String mNeedReturnMoneyIds) {
		this.mNeedReturnMoneyIds = mNeedReturnMoneyIds;
	}

	public void setReturnMoneyList(List<ReturnMoney> returnMoneyList) {
		this.mReturnMoneyList = returnMoneyList;
		// The sum is recomputed from zero on every set, and only entries with status 1 count.
		// Example: amounts 10 (status 1), 20 (status 0) and 5 (status 1) give 15. A null or empty
		// list gives 0.
		mReturnMoneySum = 0;
		if (mReturnMoneyList != null && mReturnMoneyList.size() != 0) {
			for (ReturnMoney money : mReturnMoneyList) {
				if (money.getStatus() == 1) {
					mReturnMoneySum += money.getMoney();
				}
			}
		}
	}
	
	/**
	 * The sum is returned as text, "0" when nothing counted.
	 */
	public String getReturnMoneySum() {
		return String.valueOf(mReturnMoneySum);
	}

	public Glory getGlory() {
		return mGlory;
	}

	public void setGlory(Glory mGlory) {
		this.mGlory = mGlory;
	}

	public List<ReturnMoney> getReturnMoneyList() {
		return mReturnMoneyList;
	}

	/**
	 * Passing null makes the next getInstance build a new, empty manager.
	 */
	public static void setInstance(DataManager instance) {
		DataManager.instance = instance;
	}

}
