/*
 * Downloads the upgrade package named by GlobalInfo.appVerInfo and hands it to the system package
 * installer. onCreate binds the views and starts an UpgradeTask. Its background download reports
 * (type, percent) pairs through publishProgress, and onProgressUpdate handles them on the UI
 * thread. That handler either shows the failure state with a retry button or, at 100, launches the
 * installer. The buttons and the back key all go through goBack, which refuses to leave while a
 * task is still pending or running.
 */
package com.renledex.xiangshui.common.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renledex.xiangshui.MainActivity2;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.SplashActivity;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.common.views.ScoreBar;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.Constants;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** 
 * app升级界面
 */ 
public class UpgradeActivity extends BaseActivity 
{	
	private static final int PROGRESS_UPGRADE = 1;			//升级进度
	private static final int UPGRADE_FAIL = -1;				//升级失败
	private ScoreBar proBar;
	private TextView tvProgressTitle;
	private TextView tvProgressMsg;
	private Button btnOk, btnNextTime;
	private UpgradeTask upgradeTask;
	private ImageView vFail;
	private short deviceType;
	private final Object lock = 0;
	boolean isRetry;
	private VersionInfo versionInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);
		findView();
		initListener();
		initUI();
	}
	
	@Override
	public void init(Bundle savedInstanceState) {
		
	}
	
	protected void findView(){
		vFail = (ImageView) findViewById(R.id.iv_fail);
		proBar = (ScoreBar) findViewById(R.id.cv_progress);
		tvProgressTitle = (TextView) findViewById(R.id.tv_progress_title);
		tvProgressMsg = (TextView) findViewById(R.id.tv_progress_msg);
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnNextTime = (Button) findViewById(R.id.btn_next_time);
	}
	
	protected void initListener(){
		btnOk.setOnClickListener(this);
		btnNextTime.setOnClickListener(this);
	}
	
	protected void initUI(){
		deviceType = -1;
		versionInfo = GlobalInfo.appVerInfo;
		startUpdate();
	}
	
	private void startUpdate(){
		// A new task is built on every start, including retries, because an AsyncTask instance can
		// be executed only once. goBack reads this task's status.
		upgradeTask = new UpgradeTask();
		upgradeTask.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private final class UpgradeTask extends AsyncTask<Void, Integer, Void>
	{
		/**
		 * Set in doInBackground and read on the UI thread: it gives the installer's URI on success
		 * and is deleted on failure.
		 */
		private File tmpFile;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before every run, retries included, so it resets the failure
			// icon, bar and buttons left by an earlier failed attempt.
			vFail.setVisibility(View.GONE);
			vFail.setImageResource(R.drawable.device_icon_upgrade_defeated);
			proBar.setProgress(0);
			proBar.setVisibility(View.VISIBLE);
			btnOk.setVisibility(View.GONE);
			btnNextTime.setVisibility(View.GONE);
			String title = "", msg = "";
				title = getString(R.string.download_upgrade_package);
			tvProgressTitle.setText(title);
			tvProgressMsg.setText(msg);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try{
				publishProgress(PROGRESS_UPGRADE, 0);
					File dir = new File(Constants.FIRMWARE_DIR);
					if(!dir.exists()){
						dir.mkdirs();
					}
					String filename = "tmp.dat";
					// The local name is the last URL path segment, e.g. a/b/app.apk gives app.apk;
					// a URL with no slash keeps tmp.dat.
					int idx = versionInfo.fileUrl.lastIndexOf("/");
					if(idx != -1){
						filename = versionInfo.fileUrl.substring(idx + 1);
					}
					tmpFile = new File(dir, filename);
					if(tmpFile.exists()){
						tmpFile.delete();
					}
					LogUtil.logTemp(TAG + "   下载文件："+versionInfo.fileUrl);
					HttpURLConnection conn = NetUtils.getConnection(versionInfo.fileUrl, true);
	                // A timeout here or while reading throws, and the catch below turns that into
	                // UPGRADE_FAIL.
	                conn.setConnectTimeout(13 * 1000);
	                conn.setReadTimeout(18 * 1000);
					int responseCode = conn.getResponseCode();
					if(responseCode == HttpURLConnection.HTTP_OK){
						InputStream is = conn.getInputStream();
						int fileSize = conn.getContentLength();
						LogUtil.logTemp(TAG+" download file size:"+fileSize);
                        FileOutputStream fos = new FileOutputStream(tmpFile);
                        // The buffer is one fiftieth of the size, capped at 100 KB: 2,000,000
                        // bytes give 40,000, while 10,000,000 bytes give 200,000, cut to 102,400.
                        int bufSize = fileSize/50;
                        if(bufSize>100*1024){
                        	bufSize = 100*1024;
                        }
                        // unknown or very small content length would give an empty buffer
                        if(bufSize <= 0){
                        	bufSize = 1024;
                        }
                        byte[] buffer = new byte[bufSize];
                        int len, total = 0;
                        while ( (len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                            total += len;
                            // Because total < fileSize, updates in the loop stop at 99, and they
                            // are sent only while GlobalInfo.appVerInfo is still the object this
                            // download began with. For example, 500,000 of 2,000,000 bytes reports
                            // 25. With no content length (-1), nothing is sent in the loop.
                            if(versionInfo == GlobalInfo.appVerInfo && total < fileSize){
                            	publishProgress(PROGRESS_UPGRADE, (int) (total / (float) fileSize * 100));
                            }
                        }
                        fos.flush();
                        fos.close();
                        is.close();
                        // 100 starts the installer, so it is sent only once the file is closed; a
                        // download without a length is whole once the stream ends
                        publishProgress(PROGRESS_UPGRADE, fileSize < 0 ? 100 : (int) (total / (float) fileSize * 100));
                        LogUtil.logTemp(TAG + "下载固件包成功");
					}else{
						// Any status other than 200 fails without throwing, and the failure update
						// carries no percent in values[1].
						LogUtil.logTemp(TAG + "下载固件包失败(网络连接失败)");
						publishProgress(UPGRADE_FAIL);
					}
				LogUtil.log(TAG+" upgrade versionInfo:"+versionInfo);
			}catch(Exception e){
				e.printStackTrace();
				publishProgress(UPGRADE_FAIL);
				LogUtil.logTemp(TAG + "升级异常：" + e.getMessage());
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Updates that arrive after the activity is gone are dropped, so no views of a dead
			// screen are touched.
			if(!ActivityUtil.isActivityAlive(UpgradeActivity.this)){
				return;
			}
			int type = values[0];
			LogUtil.logTemp(TAG + "  类型：" + type + "   升级进度："+(values.length > 1 ? values[1] : ""));
			if(type == UPGRADE_FAIL){
				vFail.setVisibility(View.VISIBLE);
				proBar.setVisibility(View.GONE);
				LogUtil.logTemp(TAG + "APP安装包下载失败");
				tvProgressTitle.setText(R.string.app_upgrade_fail);
				tvProgressMsg.setText(R.string.package_download_fail);
				btnOk.setTag("retry");
				btnOk.setText(R.string.retry);
				btnOk.setVisibility(View.VISIBLE);
				btnNextTime.setVisibility(View.VISIBLE);
				tmpFile.delete();
				LogUtil.logTemp(TAG + "升级失败");
			}else if(type == PROGRESS_UPGRADE){
					int progress = values[1];
					proBar.setProgress(progress);
					if(progress != 99 && progress == 100){
						// updateType is cleared on versionInfo, which is the VersionInfo taken
						// from GlobalInfo.appVerInfo when the screen opened.
						versionInfo.updateType = 0;
						btnOk.setText(R.string.ok);
						btnOk.setTag("ok");
						btnOk.setVisibility(View.VISIBLE);
						LogUtil.logTemp(TAG + "APP升级成功");
						// The installer is opened in a new task with the downloaded file's URI and
						// the APK MIME type, and then popAllActivity is called on the application.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.fromFile(tmpFile), "application/vnd.android.package-archive");
						startActivity(intent);
						SleepaceApplication.getInstance().popAllActivity();
					}
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// A click on btnOk without a tag does nothing; btnOk gets a tag only once a download has
		// failed or finished.
		if(v == btnOk){
			Object tag = v.getTag();
			if(tag != null){
				if("ok".equals(tag)){
					goBack();
				}else if("retry".equals(tag)){
					isRetry = true;
					startUpdate();
				}
			}
		}else if(v == btnNextTime){
			goBack();
		}
	}
	
	private void goBack(){
		// A task counts as busy unless its status is FINISHED, so a tip is shown instead of
		// leaving both before it starts and while it runs.
		if(upgradeTask != null && upgradeTask.getStatus() != AsyncTask.Status.FINISHED){
			DialogUtil.showTips(mContext, R.string.upgrading_not_exit);
		}else if(mFrom.equals(SplashActivity.class.getSimpleName())){
			startActivity(MainActivity2.class);
			finish();
		}else{
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back goes through goBack and is reported as handled; any other key returns false.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			goBack();
			handled = true;
		}
		return handled;
	}
}
