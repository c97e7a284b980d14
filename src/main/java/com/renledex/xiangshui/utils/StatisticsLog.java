/*
 * Appends tab-separated usage records (album, course, article, share and operation events) and
 * free-form messages to a date-named .log file in a directory on external storage, and can read
 * those files back and post them to a statistics endpoint. The five record writers run the same
 * steps in the same order: drop the call when userId is 0 or startPlayTime is empty, stop when the
 * SD card is unavailable, create the directory, run filterLogData on it, then build one line whose
 * first field is always 1 and append it with a newline. Every writer is static synchronized, so
 * they share the class lock and their appends never interleave within the process. On the upload
 * side, findStatisticsLog sends each file's whole text through upAction2Server and deletes the
 * file only when that returns true.
 */
package com.renledex.xiangshui.utils;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsLog {
	
	/**
	 * Used as the log tag in statisticSabLog's error path and in the upload methods; the record
	 * writers pass the class's simple name directly instead.
	 */
	public static final String TAG = StatisticsLog.class.getSimpleName();
	
	/**
	 * 统计行为日志目录
	 */
	public static final String STATISTICS_ACTION_LOG = Environment.getExternalStorageDirectory()+"/medica/StatisticsActionLog/";  
	
	
	
	
	/**
	 * 写入专辑或者是音乐播放记录到本地（sd卡）
	 * @param statisticsType 
	 * @param startPlayTime 
	 * @param albumId
	 * @param albumType
	 * @param playDurationTime
	 * @param deviceType
	 * @param deviceSupportType
	 */
	public synchronized static void statisticsAlbumAction(int statisticsType,int userId,int from,int platform,String startPlayTime,int albumId,int albumType,long playDurationTime,short deviceType,int deviceSupportType) {
		// A userId of 0 ends the call before any file work; the same guard opens
		// statisticsCourseAction, statisticsArticleAction, statisticsShareAction and
		// statisticsOperationAction.
		if(userId == 0){//空用户
			return;
		}
		// TextUtils.isEmpty is true for both null and "", so either value drops the record.
		if(TextUtils.isEmpty(startPlayTime)){
			return;
		}
		Date date = new Date();
		String fileName = StringUtil.SIMPLE_DATE_FORMAT.format(date) + ".log";
		// When storage cannot be written the method returns before creating the directory or
		// calling filterLogData.
		boolean isCanWriteData = FileUtil.isSDCardAvailable();
		if(!isCanWriteData){
			return;
		}
		File dir = new File(STATISTICS_ACTION_LOG);
		// The mkdirs result is not checked; if the directory is still missing, opening the
		// FileWriter below throws an IOException, which the catch at the end handles.
		if(!dir.exists()){//目录不存在新建该目录
			dir.mkdirs();
		}
		String filePath = STATISTICS_ACTION_LOG + fileName;
		LogUtil.e(StatisticsLog.class.getSimpleName(), "===filePath===:"+filePath);
		File file = new File(filePath);
		try {
			//最后的保证文件有效大小的方法
			filterLogData(dir);
			// Fifteen tab-separated fields follow in the order of the comment below. Example:
			// statisticsType 2, userId 15, from 0 and platform 1 give a line starting with 1, 2,
			// 15, 0, 1 separated by tabs, then the device model, the Android release and the
			// remaining fields.
			StringBuffer stringBuffer = new StringBuffer();
			//日志类型,操作类型,用户ID,统计用户规则,平台,手机型号,操作系统版本,App版本(版本名称和版本号),时区,播放事件,专辑ID,专辑类型,专辑播放时长,当前设备,设备支持类型
			stringBuffer.append(1).append("\t").append(statisticsType).append("\t").append(userId);
			stringBuffer.append("\t").append(from).append("\t").append(platform).append("\t").append(Build.MODEL).append("\t").append(Build.VERSION.RELEASE).append("\t");
			stringBuffer.append(ActivityUtil.getAppInfo(SleepaceApplication.getInstance())).append("\t");
			stringBuffer.append(TimeUtill.getTimeZoneRaw()).append("\t");
			// startPlayTime is appended verbatim; a tab or newline inside it would add a column or
			// split the record, since tabs separate fields and a newline ends each record.
			stringBuffer.append(startPlayTime).append("\t");
			stringBuffer.append(albumId).append("\t").append(albumType).append("\t");
			stringBuffer.append(playDurationTime).append("\t");
			stringBuffer.append(deviceType).append("\t");
			stringBuffer.append(deviceSupportType);
			// Opened in append mode, so lines already in the file stay; this FileWriter uses the
			// platform default charset, whereas statisticSabLog writes UTF-8 into the same file.
			FileWriter fileWriter = new FileWriter(file, true);
			fileWriter.append(stringBuffer.toString());
			fileWriter.append("\n");
			fileWriter.flush();  
			fileWriter.close(); 
			LogUtil.e(StatisticsLog.class.getSimpleName(), "====写入音乐数据到内存====");
			
		} catch (IOException e) {
			// A failed write only logs and prints the stack trace; the record is dropped and the
			// caller never sees an exception.
			LogUtil.e(StatisticsLog.class.getSimpleName(), "====写入错误====");
			e.printStackTrace();
		}
		
	
	}
	/**
	 * 写入教程播放记录到本地（sd卡）
	 * @param statisticsType 统计用户规则
	 * @param userId
	 * @param from
	 * @param platform
	 * @param startPlayTime
	 * @param courseId
	 * @param courseType
	 * @param durationTime
	 * @param deviceType
	 * @param deviceSupportType
	 */
    public synchronized static void statisticsCourseAction(int statisticsType,int userId,int from,int platform,String startPlayTime,int courseId,int courseType,long durationTime,short deviceType,int deviceSupportType){
    	// Runs the same guards, file choice and size check as statisticsAlbumAction and writes the
    	// same 15-field line, with courseId, courseType and durationTime in the album columns.
    	if(userId == 0){//空用户
			return;
		}
		if(TextUtils.isEmpty(startPlayTime)){
			return;
		}
		Date date = new Date();
		String fileName = StringUtil.SIMPLE_DATE_FORMAT.format(date) + ".log";
		boolean isCanWriteData = FileUtil.isSDCardAvailable();
		if(!isCanWriteData){
			return;
		}
		File dir = new File(STATISTICS_ACTION_LOG);
		if(!dir.exists()){//目录不存在新建该目录
			dir.mkdirs();
		}
		String filePath = STATISTICS_ACTION_LOG + fileName;
		LogUtil.e(StatisticsLog.class.getSimpleName(), "===filePath===:"+filePath);
		File file = new File(filePath);
		try {
			//最后的保证文件有效大小的方法
			filterLogData(dir);
			StringBuffer stringBuffer = new StringBuffer();
			//日志类型,操作类型,用户ID,统计用户规则,平台,手机型号,操作系统版本,App版本(版本名称和版本号),时区,播放事件,教程ID,教程类型,教程播放时长,当前设备,设备支持类型
			stringBuffer.append(1).append("\t").append(statisticsType).append("\t").append(userId);
			stringBuffer.append("\t").append(from).append("\t").append(platform).append("\t").append(Build.MODEL).append("\t").append(Build.VERSION.RELEASE).append("\t");
			stringBuffer.append(ActivityUtil.getAppInfo(SleepaceApplication.getInstance())).append("\t");
			stringBuffer.append(TimeUtill.getTimeZoneRaw()).append("\t");
			stringBuffer.append(startPlayTime).append("\t");
			stringBuffer.append(courseId).append("\t").append(courseType).append("\t");
			stringBuffer.append(durationTime).append("\t");
			stringBuffer.append(deviceType).append("\t");
			stringBuffer.append(deviceSupportType);
			FileWriter fileWriter = new FileWriter(file, true);
			fileWriter.append(stringBuffer.toString());
			fileWriter.append("\n");
			fileWriter.flush();  
			fileWriter.close(); 
			LogUtil.e(StatisticsLog.class.getSimpleName(), "====写入教程数据到内存====");
			
		} catch (IOException e) {
			LogUtil.e(StatisticsLog.class.getSimpleName(), "====写入错误====");
			e.printStackTrace();
		}
    }
   /**
    * 写入用户学习文章数据到内存
    * @param statisticsType 用户统计规则
    * @param from 来源平台
    * @param platform 当前操作平台
    * @param startPlayTime 教程被播放时间
    * @param articleId 文章ID
    * @param durationTime 执行时长
    */
	public synchronized static void statisticsArticleAction(int statisticsType,int userId,int from,int platform,String startPlayTime,String articleId,long durationTime) {
		// Same guards and file handling as statisticsAlbumAction, but the line has 12 fields and
		// ends with articleId and durationTime, with no device columns.
		if(userId == 0){//空用户
			return;
		}
		if(TextUtils.isEmpty(startPlayTime)){
			return;
		}
		Date date = new Date();
		String fileName = StringUtil.SIMPLE_DATE_FORMAT.format(date) + ".log";
		boolean isCanWriteData = FileUtil.isSDCardAvailable();
		if(!isCanWriteData){
			return;
		}
		File dir = new File(STATISTICS_ACTION_LOG);
		if(!dir.exists()){//目录不存在新建该目录
			dir.mkdirs();
		}
		String filePath = STATISTICS_ACTION_LOG + fileName;
		LogUtil.e(StatisticsLog.class.getSimpleName(), "===filePath===:"+filePath);
		File file = new File(filePath);
		try {
			//最后的保证文件有效大小的方法
			filterLogData(dir);
			StringBuffer stringBuffer = new StringBuffer();
			//日志类型,操作类型,用户ID,统计用户规则,平台,手机型号,操作系统版本,App版本(版本名称和版本号),时区,播放事件,文章ID,文章播放时长
			stringBuffer.append(1).append("\t").append(statisticsType).append("\t").append(userId);
			stringBuffer.append("\t").append(from).append("\t").append(platform).append("\t").append(Build.MODEL).append("\t").append(Build.VERSION.RELEASE).append("\t");
			stringBuffer.append(ActivityUtil.getAppInfo(SleepaceApplication.getInstance())).append("\t");
			stringBuffer.append(TimeUtill.getTimeZoneRaw()).append("\t");
			stringBuffer.append(startPlayTime).append("\t");
			// articleId is a String, so a null value is written as the text null rather than
			// failing.
			stringBuffer.append(articleId).append("\t");
			stringBuffer.append(durationTime);
			FileWriter fileWriter = new FileWriter(file, true);
			fileWriter.append(stringBuffer.toString());
			fileWriter.append("\n");
			fileWriter.flush();  
			fileWriter.close(); 
			LogUtil.e(StatisticsLog.class.getSimpleName(), "====写入文章数据到内存====");
			
		} catch (IOException e) {
			LogUtil.e(StatisticsLog.class.getSimpleName(), "====写入错误====");
			e.printStackTrace();
		}
	}
	
	/**
	 * 记录分享到第三方平台的操作
	 * @param statisticsType 统计用户规则
	 * @param from 来源平台
	 * @param platform 当前操作平台
	 * @param startPlayTime
	 * @param articleId
	 */
	public synchronized static void statisticsShareAction(int statisticsType,int userId,int from,int platform,String startPlayTime,String articleId,int type) {
		// Matches statisticsArticleAction except that the last field is the share type instead of
		// a duration, and the file path is not logged.
		if(userId == 0){//空用户
			return;
		}
		if(TextUtils.isEmpty(startPlayTime)){
			return;
		}
		Date date = new Date();
		String fileName = StringUtil.SIMPLE_DATE_FORMAT.format(date) + ".log";
		boolean isCanWriteData = FileUtil.isSDCardAvailable();
		if(!isCanWriteData){
			return;
		}
		File dir = new File(STATISTICS_ACTION_LOG);
		if(!dir.exists()){//目录不存在新建该目录
			dir.mkdirs();
		}
		String filePath = STATISTICS_ACTION_LOG + fileName;
		File file = new File(filePath);
		try {
			//最后的保证文件有效大小的方法
			filterLogData(dir);
			StringBuffer stringBuffer = new StringBuffer();
			//日志类型,操作类型,用户ID,统计用户规则,平台,手机型号,操作系统版本,App版本(版本名称和版本号),时区,播放事件,文章ID,分享类型
			stringBuffer.append(1).append("\t").append(statisticsType).append("\t").append(userId);
			stringBuffer.append("\t").append(from).append("\t").append(platform).append("\t").append(Build.MODEL).append("\t").append(Build.VERSION.RELEASE).append("\t");
			stringBuffer.append(ActivityUtil.getAppInfo(SleepaceApplication.getInstance())).append("\t");
			stringBuffer.append(TimeUtill.getTimeZoneRaw()).append("\t");
			stringBuffer.append(startPlayTime).append("\t");
			stringBuffer.append(articleId).append("\t");
			stringBuffer.append(type);
			FileWriter fileWriter = new FileWriter(file, true);
			fileWriter.append(stringBuffer.toString());
			fileWriter.append("\n");
			fileWriter.flush();  
			fileWriter.close(); 
			LogUtil.e(StatisticsLog.class.getSimpleName(), "====写入分享数据到内存====");
			
		} catch (IOException e) {
			LogUtil.e(StatisticsLog.class.getSimpleName(), "====写入错误====");
			e.printStackTrace();
		}
	}
	/**
	 * 统计用户操作行为
	 * @param statisticsType 统计用户规则
	 * @param from 来源平台
	 * @param startPlayTime 教程被播放时间
	 * @param operationCode 操作代码
	 * @param DeviceType 操作代码绑定的设备信息
	 * @param description 操作代码描述
	 */
	public synchronized static void statisticsOperationAction(int statisticsType,int userId,int from,String startPlayTime,int operationCode,int DeviceType,String description) {
		// Takes no platform argument; the platform column is filled with a constant below, giving
		// 13 fields that end with operationCode, DeviceType and description.
		if(userId == 0){//空用户
			return;
		}
		if(TextUtils.isEmpty(startPlayTime)){
			return;
		}
		Date date = new Date();
		String fileName = StringUtil.SIMPLE_DATE_FORMAT.format(date) + ".log";
		boolean isCanWriteData = FileUtil.isSDCardAvailable();
		if(!isCanWriteData){
			return;
		}
		File dir = new File(STATISTICS_ACTION_LOG);
		if(!dir.exists()){//目录不存在新建该目录
			dir.mkdirs();
		}
		String filePath = STATISTICS_ACTION_LOG + fileName;
		File file = new File(filePath);
		try {
			//最后的保证文件有效大小的方法
			filterLogData(dir);
			StringBuffer stringBuffer = new StringBuffer();
			//日志类型,操作类型,用户ID,统计用户规则,平台,手机型号,操作系统版本,App版本(版本名称和版本号),时区,播放事件,操作代码,设备类型,操作描述
			stringBuffer.append(1).append("\t").append(statisticsType).append("\t").append(userId);
			// The fifth field is the literal 1 where the other writers put their platform
			// argument.
			stringBuffer.append("\t").append(from).append("\t").append(1).append("\t").append(Build.MODEL).append("\t").append(Build.VERSION.RELEASE).append("\t");
			stringBuffer.append(ActivityUtil.getAppInfo(SleepaceApplication.getInstance())).append("\t");
			stringBuffer.append(TimeUtill.getTimeZoneRaw()).append("\t");
			stringBuffer.append(startPlayTime).append("\t");
			stringBuffer.append(operationCode).append("\t");
			stringBuffer.append(DeviceType).append("\t");
			// description goes in last and unescaped, so a null prints as null and a tab or
			// newline in it adds columns or splits the record.
			stringBuffer.append(description);
			FileWriter fileWriter = new FileWriter(file, true);
			fileWriter.append(stringBuffer.toString());
			fileWriter.append("\n");
			fileWriter.flush();  
			fileWriter.close(); 
			LogUtil.e(StatisticsLog.class.getSimpleName(), "====写入操作日志到内存====");
			
		} catch (IOException e) {
			LogUtil.e(StatisticsLog.class.getSimpleName(), "====写入错误====");
			e.printStackTrace();
		}
	}
  
	
	/**
	 * 香薰灯蓝牙操作
	 * @param message
	 */
	public synchronized static void statisticSabLog(String message) {
		// Writes message as one line with no userId or startPlayTime check and no filterLogData
		// call, into the same date-named file as the tab-separated records.
		Date date = new Date();
		String fileName = StringUtil.SIMPLE_DATE_FORMAT.format(date) + ".log";
		boolean isCanWriteData = FileUtil.isSDCardAvailable();
		if(!isCanWriteData){
			return;
		}
		File dir = new File(STATISTICS_ACTION_LOG);
		if(!dir.exists()){//目录不存在新建该目录
			dir.mkdirs();
		}
		String filePath = STATISTICS_ACTION_LOG + fileName;
		FileOutputStream fw;
		try {
			// Like the other writers, this stream appends to that day's file, so the records
			// already there stay.
			fw = new FileOutputStream(filePath, true);
			// Encodes explicitly as UTF-8, unlike the FileWriter used by the record writers.
			OutputStreamWriter f = new OutputStreamWriter(fw, "UTF-8");
			f.append(message);
			f.append("\n");
			f.flush();
			f.close();
			LogUtil.e(StatisticsLog.class.getSimpleName(), "====写入香薰灯蓝牙版日志到内存====");
		} catch (Exception e) {
			// Every Exception, including an unsupported encoding or a failed open, is swallowed
			// after one log line; no stack trace is printed.
			LogUtil.e(TAG, "===香薰灯蓝牙日志操作写入数据异常===");
		}  
	}
	
	/**
	 * Lists every file in the directory with no extension filter, reads each whole into one string
	 * and posts it in a single upAction2Server call; a file is deleted only when that post
	 * succeeds, otherwise it stays for a later pass.
	 */
	private void findStatisticsLog() {
		File file = new File(STATISTICS_ACTION_LOG);
		if(file.isDirectory()){
			File[] files = file.listFiles();
			if(files != null){
				for(int i = 0; i < files.length; i++){
					File f = files[i];
					try {
						FileReader fr = new FileReader(f);
						BufferedReader br = new BufferedReader(fr);
						StringBuffer sb = new StringBuffer();
						String s = "";
						//阻塞性方法,时间未必短，会影响速度
						while((s = br.readLine()) != null){
							sb.append(s).append("\n");
						}
						LogUtil.logE("upload log:" + sb.toString());
						LogUtil.e(TAG, "====上传数据====:" + sb.toString() + "上传数据长度：" + sb.length());
						// The upload runs while the reader is still open; both readers are closed
						// before any delete.
						boolean isUpSuccess = upAction2Server(sb.toString());
						br.close();
						fr.close();
						if(isUpSuccess){
							LogUtil.logTemp(TAG + "上传成功，删除数据");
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
	
	public void upStatisticsLog2Server() {
	}
	
	
	/**
	 * 上传数据到服务器
	 */
	private boolean upAction2Server(String message) {
		// Posts the text under "log" and getUserId() under "username" to
		// WebUrlConfig.URL_STATISTICS_LOG, and returns true only when a non-null reply parses as a
		// JSON object with status 0.
		boolean isUpSuccess = false;
		HashMap<String, Object> params = new HashMap<String,Object>();
		params.put("log", message);
		params.put("username", StatisticsLog.getUserId());
		String result = NetUtils.post(WebUrlConfig.URL_STATISTICS_LOG, params, false);
		LogUtil.e(TAG, "===上传行为返回值===:"+result);
		if(result != null){
			try {
				JSONObject jsonObject = new JSONObject(result);
				// optInt returns 0 when status is missing or not a number, so a JSON object
				// without a usable status also counts as success; for example a reply of {} yields
				// 0 and true.
				int status = jsonObject.optInt("status");
				if(status == 0){
					isUpSuccess = true;
					LogUtil.logTemp(TAG + "统计日志上传成功:" + message);
				}else{
					LogUtil.logTemp(TAG + "统计日志上传失败:" + message);
				}
			} catch (JSONException e) {
				// A reply that is not a JSON object, such as plain text, throws JSONException and
				// leaves the result false.
				LogUtil.logTemp(TAG + "统计日志上传失败:" + message);
				e.printStackTrace();
			}
		}else{
			LogUtil.logTemp(TAG + "统计日志上传失败:" + message);
		}
		return isUpSuccess;
	}
	
	/**
	 * Returns the constant 0, so the username sent by upAction2Server is always 0.
	 */
	public static int getUserId(){
		return 0;
	}
	
	/**
	 * Ignores music and always returns -1.
	 */
	public static int getStatisticsAlbumType(Music music) {
		return -1;
	}
	
	/**
	 * Like getStatisticsAlbumType, returns the fixed value -1 whatever the state.
	 */
	public static int getSupportDeviceType() {
		return -1;
	}
	
	/**
	 * -1 is returned as a short, matching the deviceType parameter type of the album and course
	 * writers.
	 */
	public static short getSleepAidDevice() {
		return -1;
	}
	/**
	 * 获取当前时间
	 * @return
	 */
	public static String getCurrentPlayTime() {
		// Formats the current time with StringUtil.DATE_FORMAT, not the SIMPLE_DATE_FORMAT used
		// for file names; the result fits the startPlayTime argument of the writers.
		Date date = new Date();
		String startPlayTime = StringUtil.DATE_FORMAT.format(date);
		return startPlayTime;
	}
	
	/**
	 * 获取当前设备
	 * @return
	 */
	public static short getSleepHelpDeviceType() {
		// Always returns 0 as a short.
		short currentDevice = 0; //当前设备
		return currentDevice;
	}
	
	/**
	 * 如果文件大小超过了2M就清理文件
	 * @param dir
	 */
	public static void filterLogData(File dir) {
		// 1024 * 1024 * 2 = 2,097,152 bytes.
		long maxSize = 1024 * 1024 * 2;
		long fileSize = FileUtil.getFileSize(dir);
		long freeSpace = FileUtil.getSDCardFreeSize();
		// Either test triggers the delete: a size of 3,000,000 passes the 2,097,152 limit even
		// with plenty of free space, and a size of 1,000,000 with only 500,000 bytes free exceeds
		// the free space.
		if(fileSize > freeSpace || fileSize > maxSize){
			dir.delete();
		}
	}
	
}
