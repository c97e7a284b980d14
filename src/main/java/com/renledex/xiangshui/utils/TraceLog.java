/*
 * Defines numeric codes for traced actions and states, and uploads the .log files found in LOG_DIR
 * on external storage. ThreadRemarkAction runs LogAction on a new thread each call. On an
 * instance, UpTranceLog starts a thread that runs findActionLog, which reads each .log file line
 * by line, posts it in chunks through upAction2Server, and deletes the file only if every chunk
 * got a reply.
 */
package com.renledex.xiangshui.utils;

import android.os.Environment;

import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;

public class TraceLog {
	public static final short Err						=0;
	public static final short Success					=1;
	public static final short NoConn					=2;
	
	public static final int CLOCK_NORMAL_RANG = 0;
	public static final int CLOCK_SMART_RANG = 1;
	public static final int SLEEPHELPER_NORMAL_STOP = 0;
	public static final int SLEEPHELPER_SMART_STOP = 1;
	
	/**
	 * These BLE stage codes reuse 0 to 8, the same values as the groups above, so a code is only
	 * meaningful together with its group.
	 */
	public static final short START_SCAN_BLE = 0;
	public static final short SCAN_BLE_SUCCESS = 1;
	public static final short SCAN_BLE_TIMEOUT_ADDRESS = 2;
	public static final short SCAN_BLE_TIMEOUT_NOADDRESS = 3;
	public static final short CONNECT_BLE_SUCCESS = 4;
	public static final short CONNECT_BLE_FAIL = 5;
	public static final short LOGIN_BLE_SUCCESS = 6;
	public static final short LOGIN_BLE_FAIL = 7;
	public static final short BLE_DISCONNECT = 8;
	
	/**
	 * Action ids are not contiguous and not declared in numeric order (1030 follows 1032), so
	 * check the whole list before adding one to avoid a clash.
	 */
	public static final short	ExitApp					=999;
	public static final short	ConnBleSuccess			=1000;
	public static final short	OpenApp					=1001;
	public static final short	NetIsOpen				=1002;
	public static final short	FindBLE					=1003;
	public static final short	Turn2RealTime			=1004;
	public static final short	RLState					=1005;
	public static final short	AutoBleConn				=1006;
	public static final short	StartSleep				=1007;
	public static final short	ConnBle					=1008;
	public static final short	ReConnBle				=1009;
	public static final short	LoginDevice				=1011;
	public static final short 	GetRLState				=1012;
	public static final short 	BeginRealTime			=1014;
	public static final short	Go2Back					=1016;
	public static final short	BackBreakBle			=1017;
	public static final short	AynState				=1031;
	public static final short	AnalyData				=1032;
	public static final short	HistorySize				=1030;
	public static final short	StopSleep				=1024;
	public static final short	StopSleepSuccess		=1025;
	public static final short	StartTime				=1029;
	public static final short	SummQuery				=1028;
	public static final short	Save2Sqlite				=1034;
	public static final short	upData2Web				=1036;
	public static final short 	RangState 				=1026;
	public static final short 	FindNum	 				=1027;
	public static final short 	AynByAynBtn				=1037;
	public static final short	UpdateApp				=1042;
	public static final short	UpdataDev				=1043;
	public static final short	RetryAyn				=1044;
	public static final short	DetailDown				=1045;

	public static final short	BeginSleepHelper		=2001;
	public static final short	EndSleepHelper			=2002;
	public static final short	AlarmBeginRing			=2003;
	public static final short	SomeMemeryDistory		=2004;
	public static final short	MainActivityDistory		=2005;
	public static final short	DaySmallSleepFragmetBreak	=2006;
	public static final short	GetUpSuccess			=2007;
	public static final short	DownHistoryBegin		=2008;
	public static final short	DownHistoryEnd			=2009;
	
	/**
	 * Separate from StatisticsLog.STATISTICS_ACTION_LOG; only files here are scanned by
	 * findActionLog.
	 */
	public static final String LOG_DIR = Environment.getExternalStorageDirectory()+"/medica/TraceLog/";  //log输出的文件目录名
	/**
	 * Accepts names ending exactly in ".log"; the test is case-sensitive, so a name ending ".LOG"
	 * is skipped.
	 */
	private FilenameFilter filter = new FilenameFilter(){

		@Override
		public boolean accept(File dir, String name) {
			return name.endsWith(".log");
		}};
	public static synchronized void LogAction(short iActionId,int iStateDetail){

	}
	/**
	 * Each call starts a new thread outside any pool.
	 */
	public static void ThreadRemarkAction(final short iActionId,final int iStateDetail){

		new Thread(){
			public void run() {
				LogAction(iActionId, iStateDetail);
			};
		}.start();

	}
	/**
	 * Needs an instance because run and filter are instance fields; each call starts its own
	 * thread.
	 */
	public void UpTranceLog(){
		new Thread(run).start();
	}
	private Runnable run = new Runnable(){

		@Override
		public void run() {
			findActionLog();
		}};;
	private void findActionLog() {
		File file = new File(LOG_DIR);
		if(file.isDirectory()){
			File[] files = file.listFiles(filter);
			if(files !=null){
				for(int i = 0; i < files.length; i++){
					File f = files[i];
					try {
						FileReader fr = new FileReader(f);
						BufferedReader br = new BufferedReader(fr);
						StringBuffer sb = new StringBuffer();
						String s = "";
						boolean isUpSuccess = true;
						// Stops reading at the first failed chunk. Example: three 300-char lines
						// give 301 chars after the first (no send), 602 after the second (sent,
						// buffer cleared), and 301 after the third, which the final send below
						// posts.
						while(isUpSuccess && (s = br.readLine()) != null){
							sb.append(s).append("\n");
							// Once the buffer passes 512 chars it is sent on its own and reading
							// goes on, so the file is deleted only after every line was sent.
							if(sb.length() > 512){
								isUpSuccess = upAction2Server(sb.toString());
								sb.setLength(0);
							}
						}
						// Short-circuits, so after a failed chunk no final send is made; otherwise
						// the rest is posted even when empty, so an empty file still causes one
						// post of an empty string.
						isUpSuccess = isUpSuccess && upAction2Server(sb.toString());
						br.close();
						fr.close();
						if(isUpSuccess){
							// A file that fails part way is kept whole, so chunks already sent
							// from it are posted again on a later pass.
							f.delete();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	public boolean upAction2Server(String sActions)  {

		// Success means only that NetUtils.post returned non-null; the reply body is not
		// inspected, unlike StatisticsLog, which requires status 0.
		boolean bResult=false;

		String upActionUrl="http://203.0.113.100:8060/log-service/z1/log-op.do";
		// The default endpoint is swapped for a second one when WebUrlConfig.SERVER_HOST equals
		// SERVER_HOST_CHINA or one other fixed host string.
		if(WebUrlConfig.SERVER_HOST_CHINA.equals(WebUrlConfig.SERVER_HOST) || "https://webapi2.vendor-cloud.example".equals(WebUrlConfig.SERVER_HOST)){
			upActionUrl = "http://logstats.vendor-cloud.example/log-service/z1/log-op.do";
		}
		HashMap<String, Object> params = new HashMap<String,Object>();
		params.put("op", sActions);

		String result=NetUtils.post(upActionUrl,params,true);
		if (result!=null)
		{
			bResult=true;}

		return bResult;
	}
}
