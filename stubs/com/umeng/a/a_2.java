/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent under its short name: the static calls are
 * inherited from com.umeng.analytics.MobclickAgent.
 */
package com.umeng.a;

import com.umeng.analytics.MobclickAgent;

public class a_2 extends MobclickAgent {
	private a_2() {
	}
}
