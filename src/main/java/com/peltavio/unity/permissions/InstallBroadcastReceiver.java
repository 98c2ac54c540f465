/*
 * Captures the referrer string delivered with an install broadcast and keeps it in a private
 * preferences file. It then forwards the same intent to the analytics campaign tracking receiver.
 * The static getter and setter share the ReferralParamsFile preferences and the
 * EndDayInstallReferrer key, so other code can later read the stored referrer through
 * getInstallReferrer.
 */
package com.peltavio.unity.permissions;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class InstallBroadcastReceiver extends BroadcastReceiver {
	
	public static final String InstallReferrerKey = "EndDayInstallReferrer";
	public static final String PREFS_FILE_NAME= "ReferralParamsFile";
	
	/**
	 * Reads a string from this receiver's own manifest meta-data, returning an empty string when
	 * the receiver's component info cannot be found.
	 */
	private String GetReceiverMetaData(Context context,String key) {
		ComponentName cn = new ComponentName(context, InstallBroadcastReceiver.class);
	     ActivityInfo ai = null;
		try {
			ai = context.getPackageManager().getReceiverInfo(cn, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    return ai!=null?ai.metaData.getString(key,""):"";
	   
	}

    /**
     * Reads a private app file in 1024-byte chunks and decodes each chunk with the platform
     * default charset. Any failure, including a missing file, is logged and yields an empty
     * string.
     */
    private String ReadFile(Context context, String path){
    	try{
            FileInputStream inputStream = context.openFileInput(path);
            int nRead; 
            byte[] data = new byte[1024]; 

            StringBuilder builder = new StringBuilder("");
            // read returns -1 at the end of the stream, which the > 0 test also treats as the end.
            while ((nRead = inputStream.read(data)) > 0) {
                builder.append(new String(data, 0, nRead));
            }
            
            inputStream.close();
            return builder.toString();
        }
        catch(Exception e){
        	Log.d(getClass().getName(), "installReferrer: " + e.toString());
        }
    	
    	return "";
    }
    
    /**
     * Opens the file in MODE_APPEND, so repeated calls add to the existing content rather than
     * replacing it. Errors are logged and otherwise ignored.
     */
    private void SaveFile(Context context,String path, String text) {
        try {
        	File dir = context.getFilesDir().getAbsoluteFile();
        	if(!dir.exists()) {
        		boolean ret = dir.mkdirs();
        		Log.d(getClass().getName(), "install_referrer mkdirs '" + dir + "' result=" + ret);
        	}
        	Log.d(getClass().getName(), "install_referrer save start.");
            FileOutputStream out = context.openFileOutput(path, Context.MODE_APPEND);
            out.write(text.getBytes());
            out.flush();
            out.close();
            Log.d(getClass().getName(), "install_referrer save end.");
        } catch (Exception e) {
        	Log.d(getClass().getName(), "install_referrer error: " + e.toString());
        }
    }
    
    public static String getInstallReferrer(Context context) {
		// Returns an empty string when no referrer has been stored yet.
		SharedPreferences prefs =  context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_APPEND);
	    return prefs.getString(InstallReferrerKey, "");
    }
    
    public static void storeInstallReferrer(Context context, String referrer) {
    	// Uses the same file name and mode as getInstallReferrer, so both methods open the same
    	// preferences.
    	SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_APPEND);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString(InstallReferrerKey, referrer);
    	// commit writes synchronously and returns a success flag, which is ignored here.
    	editor.commit();
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String referrer = intent.getStringExtra("referrer");
			// A missing or empty referrer is not stored, so any earlier stored value is kept; the
			// intent is still forwarded to the campaign receiver either way.
			if (!TextUtils.isEmpty(referrer)) {
				Log.d(getClass().getName(), "install_referrer: " + referrer);
				storeInstallReferrer(context, referrer);
				// The read-back value is used only for the log line that follows.
				String readReferer = getInstallReferrer(context);
				Log.d(getClass().getName(), "install_referrer get from file: " + readReferer);
			}
			// pass the intent on to the analytics campaign tracking receiver
			new CampaignTrackingReceiver().onReceive(context, intent);
		}
	}
}
