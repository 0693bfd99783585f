package com.example.xinge;

/**
 * 自动生成的帮助类，包含对所有资源的ID引用
 * 
 * 此类由工具自动生成，不要编辑该类内容
 * 
 */
public final class R {
	/**
	 * stringID，对应@string/app_name
	 * 
	 */
	public static final class string {
		public static final int app_name = 0x7f0e0029;

		private string() {

		}
	}

	private R() {

	}

}
