/*
 * Downloads one URL over HTTP into a file and lets another thread cancel the transfer. The
 * three-argument constructor or setDownloadInfo must supply the URL, directory and file name
 * before startDownload, which blocks its caller while copying. The two volatile flags link
 * startDownload with stopDownload on another thread: stopDownload sets isStopRequest, the copy
 * loop checks it between chunks, and stopDownload then polls isDownloading until the loop ends.
 * Results are reported as the three int codes.
 */
package com.zalmevik.remindsms.update;

import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadFile {
	private static final String TAG = "DownloadFile";
	//自定义的下载结果状态码
	public static final int DOWNLOAD_FILE_SUCCESS = 0;
	public static final int DOWNLOAD_FILE_ERROR_NORMAL = -1;
	public static final int DOWNLOAD_FILE_ERROR_USER_CANCELLED = -2;
	
	//下载文件的保存路径
	private String destFilePath;
	//下载文件的网络 URL 路径
	private String srcUrlString;
	//下载的文件名
	private String destFileName;
	
	//是否正在下载
	private volatile boolean isDownloading = false;
	//是否退出停止下载
	private volatile boolean isStopRequest = false;
	
	/**
	 * Lazily created shared instance handed out by getInstance. The public constructors still
	 * allow separate instances.
	 */
	private static DownloadFile mInstance = null;
	
	public static DownloadFile getInstance() {
		if (mInstance == null)
			mInstance = new DownloadFile();
		return mInstance;
	}
	
	public DownloadFile() {
	}
	
	public DownloadFile(String downloadUrl,String filePath,String fileName){
		this.srcUrlString = downloadUrl;
		this.destFilePath = filePath;
		this.destFileName = fileName;
	}
	
	public void setDownloadInfo(String downloadUrl, String filePath, String fileName){
		this.srcUrlString = downloadUrl;
		this.destFilePath = filePath;
		this.destFileName = fileName;
	}
	
	public int startDownload(){
		int state = DOWNLOAD_FILE_SUCCESS;
		// Returns -1 before touching the file system if any of the three values is missing.
		if (srcUrlString== null || destFilePath==null || destFileName==null){
			return DOWNLOAD_FILE_ERROR_NORMAL;
		}
		
    	File tmpFile = new File(destFilePath);
    	if(!tmpFile.exists()){
    		tmpFile.mkdirs();
    	}
    	// The target path is the directory and name joined with a slash, and an earlier file there
    	// is removed before writing.
    	File destFile = new File(destFilePath + "/" +destFileName);
    	if(destFile.exists()){
    		destFile.delete();
    	}
    	try {
			URL url = new URL(srcUrlString);
			try {
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.connect();
	            int respCode = conn.getResponseCode();
	            Log.i(TAG, "startDownload getResponseCode:" + respCode);
	            // Only a 200 response is copied; any other status returns -1 without creating the
	            // file.
	            if (respCode == HttpURLConnection.HTTP_OK) {  
	            	InputStream is = conn.getInputStream();  
	            	FileOutputStream fos = new FileOutputStream(destFile);  
		            byte[] buffer = new byte[512];  
		            int ch = 0;
		            isDownloading = true;
		            // Clearing the stop flag here means a stopDownload issued before copying
		            // begins is discarded.
		            isStopRequest = false;
		            try {
		            	// The stop flag is checked after each read, so cancelling ends the copy
		            	// within one 512-byte chunk. The partial file is left on disk.
		            	while ((ch = is.read(buffer)) != -1 && (!isStopRequest)) {  
		            		fos.write(buffer, 0, ch);
		            		fos.flush();
		            	}  
		            } finally {
		            	conn.disconnect();
		            	fos.close();  
		            	is.close();  
		            }
		            // The flag is read before it is reset, so a cancelled copy reports -2 rather
		            // than success.
		            state = isStopRequest ? DOWNLOAD_FILE_ERROR_USER_CANCELLED : DOWNLOAD_FILE_SUCCESS;
		            isStopRequest = false;
		            isDownloading = false;
	            }else{
	            	state = DOWNLOAD_FILE_ERROR_NORMAL;
	            }
			} catch (IOException e) {
				e.printStackTrace();
				isDownloading = false;
				state = DOWNLOAD_FILE_ERROR_NORMAL;
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			state = DOWNLOAD_FILE_ERROR_NORMAL;
		}
		return state;
	}
	
	public int stopDownload(){
		Log.i(TAG, "stopDownload isDownloading:" + isDownloading);
		if (isDownloading) {
			isStopRequest = true;
		}
		// Waits up to 30 × 100 ms = 3 s for the copy loop to clear isDownloading. If nothing was
		// downloading, the loop is skipped, the count stays 30 and 0 is returned. If all 30 waits
		// pass, the count ends below 1 and -1 is returned.
		int sleepCount = 30;
		while (isDownloading && sleepCount-- > 0) {
			SystemClock.sleep(100);
		}
		Log.i(TAG, "stopDownload isDownloading:" + isDownloading + ", sleepCount:" + sleepCount);
		return sleepCount > 0 ? DOWNLOAD_FILE_SUCCESS : DOWNLOAD_FILE_ERROR_NORMAL;
	}
}
