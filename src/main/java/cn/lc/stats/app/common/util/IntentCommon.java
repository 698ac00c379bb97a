/*
 * Turns a short type code into an Intent that opens one of the app's screens. Codes are exact,
 * case-sensitive matches checked in order, and the caller gets the Intent to start.
 */
package cn.lc.stats.app.common.util;

import android.content.Context;
import android.content.Intent;

import cn.lc.stats.app.ui.activity.CommonListOneActivity;
import cn.lc.stats.app.ui.activity.CommonListThirdActivity;
import cn.lc.stats.app.ui.activity.CommonListTwoActivity;
import cn.lc.stats.app.ui.activity.SearchActivity;
import cn.lc.stats.app.ui.activity.SearchDataActivity;
import cn.lc.stats.app.ui.activity.WebDetailActivity;
import cn.lc.stats.app.ui.activity.WebDetailChartActivity;
import cn.lc.stats.app.ui.activity.WebListActivity;

public class IntentCommon {
	/**
	 * Private so the class is used only through its static method.
	 */
	private IntentCommon() {
	}

	/**
	 * 根据类型跳转，未知类型返回 null
	 */
	public static Intent jumpIntent(Context ac, String type) {
		// Stays null for an unrecognised code such as "list4", so callers must check the result
		// before starting it; a null type throws NullPointerException at the first equals.
		Intent intent = null;

		if (type.equals("list1")) {
			intent = new Intent(ac, CommonListOneActivity.class);
		}else if (type.equals("list2")) {
			intent = new Intent(ac, CommonListTwoActivity.class);
		}else if (type.equals("list3")) {
			intent = new Intent(ac, CommonListThirdActivity.class);
		}else if (type.equals("other1")) {
			intent = new Intent(ac, SearchDataActivity.class);
		}else if (type.equals("other2")) {
			intent = new Intent(ac, SearchActivity.class);
		}else if (type.equals("chart")) {
			intent = new Intent(ac, WebDetailChartActivity.class);
		}else if (type.equals("doc")) {
			intent = new Intent(ac, WebDetailActivity.class);
		}else if (type.equals("weblist")) {
			intent = new Intent(ac, WebListActivity.class);
		}
		return intent;
	}

}
