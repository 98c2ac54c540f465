/*
 * Starts the Unity player and wires push registration so that the token is sent to Unity. It
 * prompts for external storage write access when that permission is not yet granted. The static
 * activity field exposes the running instance. Permission results for request code 999, the code
 * that UnityInterface.requestPermission uses, are packed into text and sent to Unity; results for
 * other codes go to the superclass.
 */
package com.peltavio.unity.permissions;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.eltenix.push.PushClient;
import com.eltenix.push.PushListener;
import com.eltenix.push.logic.DTDRegistrationIntentService;
import com.unity3d.player.UnityPlayerActivity;

import info.a;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.banner_2;

public class MainActivity extends UnityPlayerActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
	
	/**
	 * Set in onCreate to the newest instance; the dialog code below uses this field rather than
	 * this.
	 */
	public static MainActivity activity;

	private static Bundle _savedInstanceState;

	public String UnityGetObbPath() {
		return getObbDir().getPath();
	}

	protected void onCreate(Bundle savedInstanceState) {
		banner_2.showBanner(this);
		a.InfoBox(this);
		_savedInstanceState = savedInstanceState;
		super.onCreate(_savedInstanceState);
		activity = this;

		// The push token goes to Unity once DTDRegistrationIntentService has got it.
		PushClient.getInstance(this).setPushListener(new PushListener() {
			public void onRegisteredForPushNotifications(String token) {
				UnityInterface.sendUnityMessage(UnityInterface.METHOD_GCM_REGISTRATION_COMPLETE, token);
			}
		});
		// The listener is set before the service starts, so the callback is in place when the
		// token arrives.
		startService(new Intent(this, DTDRegistrationIntentService.class));

		// The explanatory dialog appears only when the permission is not granted. The system
		// prompt follows from either the OK button or cancelling the dialog.
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder b = new AlertDialog.Builder(activity);
					b.setTitle("Permission required")
							.setMessage("Dear users, you are about to see a screen that will ask you to allow games files access permissions on your device. It is highly recommended for correct game performance. Thank you!");
					b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Request code 1 is not 999, so this result takes the superclass path
							// in onRequestPermissionsResult and is not reported to Unity.
							ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
							dialog.dismiss();
						}
					});
					b.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Backing out of the dialog leads to the same system request, so
							// cancelling does not skip the prompt.
							ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
						}
					});
					AlertDialog d = b.create();
					d.show();
				}
			});
		}
	}

	/**
	 * Each permission becomes one JSON object with Permission and RawStatus fields, and the
	 * objects are joined with "|". For example, two permissions give
	 * {"Permission":"p1","RawStatus":0}|{"Permission":"p2","RawStatus":-1}, where 0 means granted
	 * and -1 means denied.
	 */
	public void onRequestPermissionsResult(int request, @NonNull String[] permissions,  @NonNull int[] statuses) {
		if(request == 999) {
			Log.d(getClass().getName(), "Permission request result callback...");
			StringBuilder nativeSendBuilder = new StringBuilder();
			int index = 0;
			for (String permission : permissions) {
				// The separator goes before every entry except the first, so there is no leading
				// or trailing bar.
				if (nativeSendBuilder.length() > 0) {
					nativeSendBuilder.append("|");
				}
				JSONObject dataObject = new JSONObject();
				try {
					dataObject.put("Permission", permission);
					// index keeps statuses in step with permissions, which assumes both arrays
					// have the same order and length.
					dataObject.put("RawStatus", statuses[index]);
					nativeSendBuilder.append(dataObject.toString());
				} catch (JSONException e) {
					Log.w(getClass().getName(), e.getMessage());
				}
				index++;
			}
			// An empty permissions array sends an empty string to Unity.
			UnityInterface.sendUnityMessage(UnityInterface.METHOD_PERMISSION_CALLBACK, nativeSendBuilder.toString());
		} else {
			super.onRequestPermissionsResult(request, permissions, statuses);
		}
	}
}
