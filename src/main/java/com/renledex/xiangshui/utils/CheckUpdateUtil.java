/*
 * Asks the update server whether a newer app version exists and reports the result to a
 * SleepCallBack. checkUpdate starts a CheckUpdateTask with the application context. Its
 * doInBackground returns false when offline or when GlobalInfo.mClickedCloseUpdate is set.
 * Otherwise it posts the language, platform, current version code, status and channel, and copies
 * any newestApp fields and upgradeType into the shared GlobalInfo.appVerInfo. onPostExecute turns
 * the boolean into code 0 (true) or 256 (false), and a cancel also reports 256.
 */
package com.renledex.xiangshui.utils;

import android.content.Context;
import android.text.TextUtils;

import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.BaseTask;
import com.renledex.xiangshui.common.interfs.SleepCallBack;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

import org.json.JSONObject;

/***
 * 检测版本更新
 *
 */
public class CheckUpdateUtil {

	private static final String TAG = CheckUpdateUtil.class.getSimpleName();

	public static void checkUpdate(SleepCallBack cb){
		new CheckUpdateTask(cb,SleepaceApplication.getInstance()).execute();
	}

	private static final class CheckUpdateTask extends BaseTask<Void, Void, Boolean> {

		private SleepCallBack cb;

		CheckUpdateTask(SleepCallBack cb,Context context) {
			super(context);
			this.cb=cb;
		}

		@Override
		protected void onPreExe() {

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			if(!NetUtils.isNetworkConnected(SleepaceApplication.getInstance())){
				return false;
			}
			if(GlobalInfo.mClickedCloseUpdate){
				return false;
			}

			HashMap<String, Object> args = new HashMap<String, Object>();
			// restartAppWhenLanguageChange is called first when languageAssign is empty, before
			// languageAssign is read for the lang argument.
			if(TextUtils.isEmpty(LanguageUtil.languageAssign)) {
				LanguageUtil.restartAppWhenLanguageChange(SleepaceApplication.getInstance());
			}
			args.put("lang", LanguageUtil.languageAssign);
			args.put("platform", "1");
			// The version code is cast to int before it is turned into text, so it is sent as a
			// whole number.
			args.put("appVer", String.valueOf((int) GlobalInfo.appVerInfo.curVerCode));
			args.put("status", String.valueOf(3));
			args.put("channelId", "10700");

			try {
				String res = NetUtils.post(WebUrlConfig.URL_CHECK_UPDATE, args, false);
				LogUtil.eThrowable(TAG, "====语言==:"+LanguageUtil.languageAssign+"===版本号==："+String.valueOf((int) GlobalInfo.appVerInfo.curVerCode)+"渠道："+String.valueOf(3)+"===渠道号==：10700");
				LogUtil.e(TAG, "-------doInBackground--------res:  "+res);
				if(res == null) {
					return false;
				}

				JSONObject json = new JSONObject(res);
				int status = json.optInt("status");
				// Only status 0 counts as success, but optInt yields 0 for a missing field, so a
				// reply with no status is also treated as success.
				if(status == 0) {
					// A null or absent data still returns true, with appVerInfo left unchanged.
					if(!json.isNull("data")) {
						json = json.optJSONObject("data");
						JSONObject appVer = json.optJSONObject("newestApp");
						if(appVer != null) {
							GlobalInfo.appVerInfo.newVerCode = appVer.optInt("appVerCode");
							GlobalInfo.appVerInfo.newVerName = appVer.optString("appVerName");
							GlobalInfo.appVerInfo.updateInfo = appVer.optString("descr");
							GlobalInfo.appVerInfo.fileUrl = appVer.optString("url");
							GlobalInfo.appVerInfo.fileLen = appVer.optInt("fileLen");
						}
						// upgradeType is written even when newestApp is absent, and it becomes 0
						// if missing.
						GlobalInfo.appVerInfo.updateType = json.optInt("upgradeType");
					}
					return true;
				}else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(cb!=null){
				// 0 reports a successful check and 256 any failure; the message is always empty.
				cb.sleepCallBack(result?0:256, "");
			}
		}
		
        @Override
        public void onCancel() {
        	super.onCancel();
			if(cb!=null){
				// A cancelled check reports the same 256 code as a failed one, so callers still
				// get exactly one answer.
				cb.sleepCallBack(256, "");
			}
        }
	}
}
