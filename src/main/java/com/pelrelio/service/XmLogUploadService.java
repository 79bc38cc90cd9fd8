/*
 * Runs one log cleanup pass each time the service is started and then stops itself. The pass
 * queries log rows older than the TimeUtil cutoff through XmLogProvider and builds a JSON string
 * from that cursor. If the string is non-empty, each queried row is deleted by id; otherwise,
 * expired rows not flagged as exceptions are deleted. The cursor is closed after either branch.
 */
package com.pelrelio.service;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.pelrelio.base.BaseService;
import com.pelrelio.provider.XmLogProvider;
import com.pelrelio.util.LogJsonBuilder;
import com.nordaren.utils.TimeUtil;
import com.nordaren.utils.log.Logger;
import task.TaskExecutor;

public class XmLogUploadService extends BaseService {

	@Override
	public IBinder onBind(Intent intent) {
        return super.onBind(intent);
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		SharedPreferences sp = getSharedPreferences("SHAREDPERENCES_NAME", MODE_PRIVATE);
		String countryPolitical = sp.getString("curkeyCountryPolitical","");
		Logger.log("UploadJsonLog", "===countrypolitial "+countryPolitical);
		if (TextUtils.isEmpty(countryPolitical))
		{
			return;
		}
		
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// The pass is handed to TaskExecutor as a Runnable and is not run in onStart itself.
		TaskExecutor.execute(new Runnable() {
			
			@Override
			public void run() {

				Logger.log("UploadJsonLog", "======onStartonStartonStartonStartonStart======");
				
				uploadLogs();
				
				// stopSelf() with no start id stops the service even if later starts are still
				// pending.
				stopSelf();
				
			}
		});
		
	}
		
	private void uploadLogs() {
		
		// The cursor returned here is closed once its rows have been handled.
		Cursor c = queryLogs();
		if (c != null) {
			
				// The JSON is built before the deletes; deleteUploadedRows calls moveToFirst
				// itself, so the cursor position left by the builder does not matter.
				String jsonLog = LogJsonBuilder.build(c, this);
				Logger.log("UploadJsonLog", "======jsonLog:"+jsonLog);
	
				// A non-empty JSON deletes exactly the rows that were read. An empty one falls
				// back to deleting by age, keeping rows whose isExceptionOption is 1.
				if (!TextUtils.isEmpty(jsonLog)) {
					deleteUploadedRows(c);
				}else{
					deleteExpiredLogs();
				}
				c.close();

			}
		else
		{
			Logger.log("UploadJsonLog", "====cursor==null=====");
		}
		
	}
	
	
	private Cursor queryLogs() {
		
		// The cutoff is joined into the selection as text and no sort order is set; the provider
		// may return null, which uploadLogs checks.
		return getContentResolver().query(
				XmLogProvider.contentUri,
				new String[]{"id","occurredTime","actionType","actionJson","phoneEnvJson","isExceptionOption"},
				"occurredTime"+"<"+TimeUtil.getCutoffTime(), 
				null,
				null);
	}
	
	
	private int deleteExpiredLogs() {
		
		return getContentResolver().delete(
				XmLogProvider.contentUri,
				"occurredTime"+"<"+TimeUtil.getCutoffTime()+" and "+"isExceptionOption"+" <> 1",
				null);
	}
	
	private void deleteUploadedRows(Cursor c)
	{
		// An empty cursor makes moveToFirst false, so nothing is deleted.
		if (null != c && c.moveToFirst()) {

            do {
                
            	c.getColumnIndex("actionJson");
            	
            	ContentResolver cr = getContentResolver();

            	String id = c.getString(c.getColumnIndex("id"));
        		String where = "id"+"=?";
        		String[] selectionArgs = new String[] {id}; 
        		// Each row gets its own single-row URI, so the provider builds "id=5 AND (id=?)"
        		// with argument "5" for id 5. That means one delete and one change notice per row.
        		Uri uri = Uri.parse("content://com.calnomex.provider.log/"+"tb_log"+"/"+id);
        		cr.delete(uri, where, selectionArgs);
        		
            } while (c.moveToNext());
		}
	}
}
