/*
 * Runs an over-the-air refresh of the app's message database. A worker thread compares the locally
 * stored version with a server version, downloads a database file into the app's databases
 * directory, and reports each stage as a message to a Handler. The Handler shows or updates a
 * progress dialog or toast. On a fresh download, or on one found earlier but not yet merged, it
 * starts a second thread that merges the file into the local tables. Both version numbers live in
 * shared preferences: the download version is written when a file arrives and is copied into the
 * current version only after the merge reports completion.
 */
package com.zalmevik.remindsms.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zalmevik.remindsms.R;
import com.zalmevik.remindsms.db.DBHelper;
import com.zalmevik.remindsms.db.FestivalAdapter;
import com.zalmevik.remindsms.db.FestivalItem;
import com.zalmevik.remindsms.db.ProvisionAdapter;
import com.zalmevik.remindsms.db.ProvisionItem;

import java.io.File;

public class Update {
	
	private static final  String TAG = "remindsms-Update";
	
	/**
	 * Preference key for the version whose data has been merged locally; it is read with default
	 * 0, so a fresh install counts as version 0.
	 */
	private static final String CURRENT_VERSION = "currentversion";
	
	/**
	 * Preference key for the version of the last successful download; a value above the current
	 * version means a downloaded file still awaits merging.
	 */
	private static final String DOWNLOAD_VERSION = "downloadversion";
	
	/**
	 * Codes sent as message.what to myHandler. Non-negative ones mark stages; negative ones end
	 * the run with a toast, except ALREADY_DOWNLOADED, which leads to a merge.
	 */
	private static final int DOWNLOAD_STATUS_SUCCESS = 0;
	
    private static final int DOWNLOAD_STATUS_IN_PROCESS = 1;
    
    private static final int UPDATE_STATUS_OVER = 2;
    
    private static final int DOWNLOAD_STATUS_CHECKING_VERSION = 3;
    
    /**
     * Posted 10 ms later by showDlg so that a dialog is never dismissed within 500 ms of
     * appearing.
     */
    private static final int DOWNLOAD_STATUS_DELAY_CLOSE_PROGRESS_WINDOW = 4;
	
    private static final int DOWNLOAD_STATUS_FAIL_NORMAL = -1;
    
    private static final int DOWNLOAD_STATUS_FAIL_VERSION_SAME = -2;
    
	private static final int DOWNLOAD_STATUS_FAIL_NET_CONNECT_ERROR = -3;
    
	private static final int DOWNLOAD_STATUS_ALREADY_DOWNLOADED  = -4;
	
	private static final int UPDATE_STATUS_FAIL_NORMAL = -5;
    
    /**
     * Directory the download is written to; the merge opens this path plus "/" plus the file name
     * below.
     */
    private static final String DOWNLOAD_FILE_TEMP_PATH = "/data/data/com.zalmevik.remindsms/databases";
	
    private static final String DOWNLOAD_FILE_TEMP_PATH_WITHOUT_SLASH = "data/data/com.zalmevik.remindsms/databases";
    
    private static final String DOWNLOAD_FILE_TEMP_FILENAME = "test.db";
    
	/**
	 * Shared instance, replaced whenever getInstance is called with a different Activity.
	 */
	private static Update mInstance = null;
	
	private SharedPreferences mPref;
	
	/**
	 * Cached result of GetURL.getURL; while it is null, every getUrl call repeats the lookup.
	 */
	private String [] mUrl = null;
	
	private Activity mActivity;
	
	private ProgressDialog mDlg;
	
	private Toast mToast;
	
	/**
	 * Handler() with no Looper binds to the calling thread's looper, so messages from the worker
	 * threads are handled on the thread that builds the Update.
	 */
	public Update(Activity ac){
	   	mActivity = ac;
    	mPref = ac.getSharedPreferences("pref", Context.MODE_PRIVATE);
    	myHandler = new MyHandler();
	}
	
	/**
	 * Reuses the cached instance only for the same Activity, so dialogs and toasts attach to the
	 * Activity passed in most recently.
	 */
	public static Update getInstance(Activity ac){
		if(mInstance == null || mInstance.mActivity != ac){
			mInstance = new Update(ac);
		}
		return mInstance;
	}
	
	/**
	 * Always returns 0; the outcome arrives later only as handler messages.
	 */
	public  int startUpdate(){
        new Thread(new downloadRunnable()).start();
		return 0;
	}
    
    /**
     * Called only from the handler, after a download succeeds or an earlier unmerged download is
     * found.
     */
    private  int startMerge(){
        new Thread(new mergeToDataBaseRunnable()).start();
		return 0;
	}

    
    /**
     * Reads the base URL from preferences, with a built-in default, and lets GetURL turn it into
     * an array. Callers use index 0 for the version query and index 1 for the file.
     */
    private String [] getUrl(){
    	if(mUrl == null){
        	String OTAUrl = mPref.getString("OTAUrl", "http://ota.vendor.example/GetAppData.do?path=remindsms/");
        	Log.v(TAG, "downloadRunnable-OTAUrl = " + OTAUrl);
        	mUrl = GetURL.getURL(OTAUrl);
    	}
    	return mUrl;
    }
    
	public int getCurrentVersion() {
		int localversion = mPref.getInt(CURRENT_VERSION, 0);
		Log.d("TAG", "getCurrentVersion:" + localversion);
		return localversion;
	}
	
	/**
	 * commit() writes the preference synchronously before returning.
	 */
	private int setCurrentVersion(int ver){
		SharedPreferences.Editor editor = mPref.edit();
		editor.putInt(CURRENT_VERSION, ver);
    	editor.commit();
		return 0;
	}
	
	public int getDownloadVersion() {
		int downloadversion = mPref.getInt(DOWNLOAD_VERSION, 0);
		Log.d("TAG", "getDownloadVersion:" + downloadversion);
		return downloadversion;
	}
	
	private int setDownloadVersion(int ver){
		SharedPreferences.Editor editor = mPref.edit();
		editor.putInt(DOWNLOAD_VERSION, ver);
    	editor.commit();
		return 0;
	}
	
	/**
	 * Returns -1 when no URL array is available; otherwise it returns DownloadVersion's answer for
	 * url[0]. downloadRunnable treats a negative result as a connection error.
	 */
	public int getServerVersion(){
		String [] url = getUrl();
    	int ver = -1;
    	if(url != null){
        	// 从固定URL获取服务器数据库最新版本 
    		ver = DownloadVersion.downLoadVer(url[0]);
    		Log.d("TAG", "getServerVersion url[0]= " + url[0] + " ver:" + ver);
    	}
    	return ver;
	}
	
	/**
	 * Time in milliseconds when the current dialog first appeared; 0 means no timing applies.
	 */
	private long dialogWindowShowTime = 0;
	
	/**
	 * With isShow true, shows msgContent, or the default updating text when it is null. This is a
	 * toast if the Activity is finishing; otherwise the open dialog is reused or a non-cancelable
	 * spinner is created. With false, closes the dialog, but one opened under 500 ms ago is
	 * instead retried via a message 10 ms later. For example, a dialog opened at t=1000 and closed
	 * at 1200 keeps rescheduling until a call at 1500 or later dismisses it.
	 */
	public void showDlg(boolean isShow,String msgContent){ 	
    	if(isShow == true){
    		String msg;
            if (msgContent != null){
            	msg = msgContent;
            }else{
                msg = mActivity.getString(R.string.sms_updating_to_database);
            }
			// A finishing Activity cannot host a new dialog, so the message falls back to a toast.
			if (mActivity.isFinishing()) {				
                if (mToast == null){
    				mToast = Toast.makeText(mActivity, null, Toast.LENGTH_SHORT);
                }
                mToast.setText(msg);
                mToast.show();
            }else{
                if (mDlg != null) {
        			mDlg.setMessage(msg);
        		} else {
        			dialogWindowShowTime = System.currentTimeMillis();
            		mDlg = new ProgressDialog(mActivity, ProgressDialog.THEME_HOLO_LIGHT);
            		mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            		mDlg.setCancelable(false);
            		mDlg.setMessage(msg);
            		mDlg.show();
                
        		}
		    }		
    	}else{ 
    		if(mDlg != null){
    			if(dialogWindowShowTime != 0){
    				long now = System.currentTimeMillis();
        			if(now - dialogWindowShowTime < 500){
        				myHandler.sendEmptyMessageDelayed(DOWNLOAD_STATUS_DELAY_CLOSE_PROGRESS_WINDOW, 10);
        				return ;
        			}
    			}
    	        // Dismiss errors are swallowed, and mDlg is cleared either way, so the next show
    	        // builds a fresh dialog.
    	        try {
    				mDlg.dismiss();
        			dialogWindowShowTime = 0;
				} catch (Exception e) {
				}
    			mDlg = null;
    		}
    	}
	}
    
    /**
     * Empties the local festival table, then copies every row of table_id in the downloaded
     * database into it through FestivalAdapter.saveItem, one FestivalItem per row. A null db
     * returns at once and leaves the local table untouched.
     */
    private void mergeTableIdToLocal(SQLiteDatabase db){
        Log.v(TAG, "mergeTableIdToLocal- start ");
		if(db == null){
            Log.v(TAG, "mergeTableIdToLocal- return ");
			return;
		}
        String selectAllFromTableIdSQL = "SELECT * FROM table_id";
        String endSQL = ";";
        //start mergeTableIdToLocal
        DBHelper dbHelper = DBHelper.getInstance(mActivity);
        FestivalAdapter festAdapter = FestivalAdapter.getInstance(mActivity);

        /*clean old TABLE_TYPEID in local database*/
        Log.v(TAG, "mergeTableIdToLocal- clean old TABLE_TYPEID ");
        // Cleared before copying so that rows absent from the download do not remain locally.
        dbHelper.cleanFestival();
        /*update old TABLE_TYPEID to new TABLE_TYPEID in local database*/
        Log.v(TAG, "mergeTableIdToLocal- update old TABLE_TYPEID ");
        
        //get all data in new database sql       
        Log.v(TAG, "mergeTableIdToLocal selectAllSQL+endSQL==" + selectAllFromTableIdSQL + endSQL);
        Cursor cursorForNewDBAll = db.rawQuery(selectAllFromTableIdSQL+endSQL, null);
        if(cursorForNewDBAll != null){
            int countForNewAll = cursorForNewDBAll.getCount();
            Log.v(TAG, "mergeTableIdToLocal- countForNewAll： "+countForNewAll);
            FestivalItem pi;
            // Rows are visited by absolute position, 0 to count-1. An empty table_id leaves the
            // local table empty after the clean.
            for(int i = 0; i < countForNewAll; i++){
                cursorForNewDBAll.moveToPosition(i);
                pi = new FestivalItem(cursorForNewDBAll);

                Log.v(TAG, "mergeTableIdToLocal- index： " + i + " " + pi.toString());
                festAdapter.saveItem(pi);
            }
            
            cursorForNewDBAll.close();
        }
        //end mergeTableIdToLocal
        Log.v(TAG, "mergeTableId- end ");
	}    
	
	/**
	 * Does the same clear-then-copy for table_provision through ProvisionAdapter. It runs after
	 * mergeLocalSavedSMSToDownloadDB, so the copied rows already include the user's saved
	 * messages.
	 */
	private void mergeTableProvisionToLocal(SQLiteDatabase db){
        Log.v(TAG, "mergeTableProvision- start ");
		if(db == null){
			return;
		}
        String selectAllFromTableProvisionSQL = "SELECT * FROM table_provision";
        String endSQL = ";";

        DBHelper dbHelper = DBHelper.getInstance(mActivity);
        ProvisionAdapter proAdapter = ProvisionAdapter.getInstance(mActivity);
        /*clean old TABLE_PROVISION in local database*/
        Log.v(TAG, "mergeToDataBaseRunnable- clean old TABLE_PROVISION ");
        dbHelper.cleanProvision();
        /*update old TABLE_PROVISION to new TABLE_PROVISION in local database*/
        Log.v(TAG, "mergeToDataBaseRunnable- update old TABLE_PROVISION ");
        
        Log.v(TAG, "selectAllFromTableProvisionSQL+endSQL==" + selectAllFromTableProvisionSQL + endSQL);
        
        //get all data in new database sql
        Cursor cursorForNewDBAll = db.rawQuery(selectAllFromTableProvisionSQL+endSQL, null);
        if(cursorForNewDBAll != null){
            int countForNewAll = cursorForNewDBAll.getCount();
            Log.v(TAG, "mergeToDataBaseRunnable- countForNewAll： "+countForNewAll);
            ProvisionItem pi;
            for(int i = 0; i < countForNewAll; i++){
                cursorForNewDBAll.moveToPosition(i);
                pi = new ProvisionItem(cursorForNewDBAll);

                Log.v(TAG, "mergeToDataBaseRunnable- index： " + i + " " + pi.toString());
                proAdapter.saveItem(pi);
            }
            
            cursorForNewDBAll.close();
        }
        Log.v(TAG, "mergeTableProvision- end ");		
	}
	
    /**
     * Carries messages saved locally (saved = 1) into the downloaded database before that database
     * replaces the local table. Each saved row is matched in the new table_provision by main_type,
     * sub_type and message. The first match is overwritten by _id; with no match, the row is
     * inserted.
     */
    private void mergeLocalSavedSMSToDownloadDB(SQLiteDatabase db){
        Log.v(TAG, "mergeLocalSavedSMSToDownloadDB- start ");

        String selectAllSQL = "SELECT * FROM table_provision";
        String endSQL = ";";
        String selectForMSM = selectAllSQL 
                            + " WHERE " + "main_type" +" =? " + " and "
                            + "sub_type" + " =? " + " and "
                            + "message" + " =? "
                            + endSQL;

        
        //get cursor for saved sms in local database
        DBHelper dbHelper = DBHelper.getInstance(mActivity);
        String selectForSAVE = selectAllSQL 
                + " WHERE " + "saved" +" =? " 
                + endSQL ;
        String[] whereValuesForSAVED= new String[] { "1" };
        // This is the local database from DBHelper; db is the downloaded one.
        SQLiteDatabase dbOld = dbHelper.getReadableDatabase();
        Cursor cursorForOldDBSaved = dbOld.rawQuery(selectForSAVE, whereValuesForSAVED);
        if(cursorForOldDBSaved != null){
            int count = cursorForOldDBSaved.getCount();
            Log.v(TAG, "mergeLocalSavedSMSToDownloadDB- cursorForOldDBSaved.getCount: " + count);
            
            //check if this old saved sms is in new database, if so update it
            String [] whereValuesForMSM;
            for(int i = 0; i < count; i++){
                cursorForOldDBSaved.moveToPosition(i);
                // Selection arguments are strings, so the int columns are turned to text; for
                // example, main_type 3 becomes "3".
                whereValuesForMSM= new String[] { 
                        "" + cursorForOldDBSaved.getInt(cursorForOldDBSaved.getColumnIndex("main_type")),
                        "" + cursorForOldDBSaved.getInt(cursorForOldDBSaved.getColumnIndex("sub_type")), 
                        "" + cursorForOldDBSaved.getString(cursorForOldDBSaved.getColumnIndex("message"))};
                
                Cursor cursorForNewDB = db.rawQuery(selectForMSM, whereValuesForMSM);
                if(cursorForNewDB != null){
                    Log.v(TAG, "mergeLocalSavedSMSToDownloadDB- cursorForNewDB getCount: " + cursorForNewDB.getCount());
                }
                
                // The values come from the local saved row, so its data, not the downloaded row's,
                // ends up in the new table.
                ContentValues cvForNewDB = new ProvisionItem(cursorForOldDBSaved).newCV();
                
                if(cursorForNewDB != null){
                    //this old saved sms is already in new DB ,so update it
                    if(cursorForNewDB.moveToFirst()){
                        String where = "_id" + " = ?";
                        String [] whereValues = new String [] {cursorForNewDB.getInt(cursorForNewDB.getColumnIndex("_id")) + ""};
                        
                        db.update("table_provision", cvForNewDB, where, whereValues);
                    }else{
                        //this sms is not in new table
                        db.insert("table_provision", null, cvForNewDB);
                    }
                    cursorForNewDB.close();
                }
            }
            
            cursorForOldDBSaved.close();
        }
        Log.v(TAG, "mergeOldSavedSMSToDownloadDB- end ");
            
	}
	private MyHandler myHandler;
	/**
	 * Turns status codes into UI actions. Stage codes update the dialog text, and a success or an
	 * already downloaded file starts the merge. Ending codes close the dialog and set resId. resId
	 * stays 0 for the other codes, so they show no toast.
	 */
	class MyHandler extends Handler {

		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			int resId = 0;
            // One toast is created lazily and reused, so a new message replaces the text of the
            // previous one.
            if (mToast == null){
                mToast = Toast.makeText(mActivity, null, Toast.LENGTH_SHORT);
            }
			switch (msg.what) {
			case DOWNLOAD_STATUS_SUCCESS:{
                Log.d(TAG, "DOWNLOAD_STATUS_SUCCESS");
                showDlg(true, null);
                startMerge();
                break;
            }
			case DOWNLOAD_STATUS_FAIL_VERSION_SAME:
			    showDlg(false, null);
                resId = R.string.sms_update_no_new_version;
				break;
			case DOWNLOAD_STATUS_FAIL_NORMAL:
                showDlg(false, null);
				resId = R.string.sms_update_common_failed;
				break;
			case DOWNLOAD_STATUS_FAIL_NET_CONNECT_ERROR:
                showDlg(false, null);
                resId = R.string.sms_update_connect_net_failed;
				break;
			case DOWNLOAD_STATUS_ALREADY_DOWNLOADED:{
                Log.d(TAG, "DOWNLOAD_STATUS_ALREADY_DOWNLOADED");
                showDlg(true, null);
                startMerge();
				break;
			}
			case DOWNLOAD_STATUS_DELAY_CLOSE_PROGRESS_WINDOW:{
                Log.d(TAG, "DOWNLOAD_STATUS_DELAY_CLOSE_PROGRESS_WINDOW");
                showDlg(false, null);
				break;
			}
			case DOWNLOAD_STATUS_CHECKING_VERSION:
                showDlg(true, mActivity.getString(R.string.sms_update_checking_version));
				break;
			case DOWNLOAD_STATUS_IN_PROCESS:
                showDlg(true, mActivity.getString(R.string.sms_update_downloading));
				break;
			// Only here does the current version advance, to the version stored at download time.
			// Afterwards the check in downloadRunnable no longer sends the run to a merge.
			case UPDATE_STATUS_OVER:
                showDlg(false, null);
				resId = R.string.sms_update_all_over;
				setCurrentVersion(mPref.getInt(DOWNLOAD_VERSION, 0));
				break;
			case UPDATE_STATUS_FAIL_NORMAL:
                showDlg(false, null);
				resId = R.string.sms_update_common_failed;
				break;
			default:
				break;
			}
            if (resId > 0){
                mToast.setText(resId);
                mToast.show();
            }
		}
	}
	
	
    
    /**
     * Runs on a worker thread and touches the UI only by posting messages. It decides between
     * merging an earlier download, downloading a newer server version, or reporting no update or a
     * connection error.
     */
    public  class downloadRunnable implements Runnable {

        public void run() {
            int localversion = getCurrentVersion();
        	int downloadversion = getDownloadVersion();
        	Log.v(TAG, "downloadRunnable-localversion = " + localversion + " downloadversion:" + downloadversion);
        	
        	// A downloaded version newer than the merged one already exists, for example download
        	// 5 against current 4, so the network is skipped and the merge runs.
        	if(downloadversion > localversion){
        		myHandler.sendEmptyMessage(DOWNLOAD_STATUS_ALREADY_DOWNLOADED);
        		return;
        	}
        	
        	myHandler.sendEmptyMessage(DOWNLOAD_STATUS_CHECKING_VERSION);
        	// 从固定URL获取服务器数据库最新版本 
        	String [] url = getUrl();
        	if(url == null){
                myHandler.sendEmptyMessage(DOWNLOAD_STATUS_FAIL_NET_CONNECT_ERROR);
        	}else{
	        	// 从固定URL获取服务器数据库最新版本 
	        	int ver = getServerVersion();
	        	Log.d(TAG, "getServerVersion url[0]= " + url[0] + " ver:" + ver + " localversion:" + localversion);
	        	// With server 6 and local 5, url[1] is downloaded to the temporary file. A
	        	// non-negative version that is not higher means nothing is new; a negative one
	        	// means the version query failed.
	        	if(ver > localversion){
	                myHandler.sendEmptyMessage(DOWNLOAD_STATUS_IN_PROCESS);
	        		Log.d("TAG", "downLoadVer url[1]= " + url[1]);
	                DownloadFile downloadFile = DownloadFile.getInstance();
	                downloadFile.setDownloadInfo(url[1], DOWNLOAD_FILE_TEMP_PATH, DOWNLOAD_FILE_TEMP_FILENAME);
	                int ret = downloadFile.startDownload();
	                // The download version is saved before the merge starts. If the merge never
	                // reports completion, the next run goes straight to merging through the check
	                // above.
	                if(ret == 0){
	                	setDownloadVersion(ver);
	                    myHandler.sendEmptyMessage(DOWNLOAD_STATUS_SUCCESS);
	                }else{
	                    myHandler.sendEmptyMessage(DOWNLOAD_STATUS_FAIL_NORMAL);
	                }
	        	}else if (ver >= 0){
	        		myHandler.sendEmptyMessage(DOWNLOAD_STATUS_FAIL_VERSION_SAME);
	        	}else{
	        		myHandler.sendEmptyMessage(DOWNLOAD_STATUS_FAIL_NET_CONNECT_ERROR);
	        	}
        	}
        
        }
    }
	
    

    /**
     * Opens the downloaded file as a SQLite database and folds the local saved messages into it.
     * It then replaces the local provision and festival tables with its contents, closes and
     * deletes the file, and posts UPDATE_STATUS_OVER. A missing file posts a failure and leaves
     * both versions unchanged.
     */
    public  class mergeToDataBaseRunnable implements Runnable {
    	public void run(){
            Log.v(TAG, "mergeToDataBaseRunnable- start ");
            //check if new db is exist
            String newDBPath = DOWNLOAD_FILE_TEMP_PATH + "/" + DOWNLOAD_FILE_TEMP_FILENAME;
            
            File fileNewDB = new File(newDBPath);
            if(!fileNewDB.exists()){
            	myHandler.sendEmptyMessage(UPDATE_STATUS_FAIL_NORMAL);
            }else{
		        //flag to avoid repeat open one database
		        boolean openOnce = false;
		        
		        //open new database writable
		        SQLiteDatabase dbNew = null;
		        if(!openOnce){
		            dbNew = SQLiteDatabase.openOrCreateDatabase(newDBPath, null,null);
                    openOnce = true;
                }
                Log.d(TAG, "db.getPath:" + dbNew.getPath());
		        // Order matters: saved messages must go into the new database first, because the
		        // next step clears the local provision table and copies the new one over it.
		        mergeLocalSavedSMSToDownloadDB(dbNew);
		        mergeTableProvisionToLocal(dbNew);
		        mergeTableIdToLocal(dbNew);
		        dbNew.close();
                fileNewDB.delete();
		        Log.v(TAG, "mergeToDataBaseRunnable- over ");
		        myHandler.sendEmptyMessage(UPDATE_STATUS_OVER);
            }
    	}
    }
		
	

}
