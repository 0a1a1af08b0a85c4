/*
 * Shared UI helpers: single-button dialogs built on the mydialog layout, a login-expired dialog
 * that wipes stored login data and opens the login page, toasts, and Intents that open a local
 * file with a given MIME type. Also holds a static map of activities keyed by class name.
 */
package com.jalrera.model;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrera.activity.LoginActivity;
import com.jalrera.activity.R;

/**
 * 公用方法：提示框、登录提示、Toast、下载目录与打开文件的Intent
 */
public class Func {

	/** 已打开的顶层页面，以类名为键 */
	private static Map<String, Activity> homePageActivity = new HashMap<String, Activity>();

	/**
	 * Returns the live map itself, so callers add and remove entries directly.
	 */
	public static Map<String, Activity> getHomePageActivity() {
		return homePageActivity;
	}

	/**
	 * 单按钮提示框，点击按钮关闭
	 */
	public void showAlert(Context context, String msg) {
		// showMessage has already shown the dialog; the button handler is attached afterwards.
		final Dialog dialog = showMessage(context, msg);
		dialog.getWindow().findViewById(R.id.button_back_mydialog).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 未登录或登录失效：清除登录信息并跳转到登录页面
	 */
	public void showLoginAlert(final Activity activity) {
		final Dialog dialog = showMessage(activity, activity.getResources().getString(R.string.tishi8));
		dialog.getWindow().findViewById(R.id.button_back_mydialog).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears both the login store and the auto-login store; commit writes them before
				// the login page starts.
				SharedPreferences.Editor edit = activity.getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE).edit();
				SharedPreferences.Editor edit2 = activity.getApplicationContext().getSharedPreferences("autoLogin", Context.MODE_PRIVATE).edit();
				edit.clear();
				edit2.clear();
				edit.commit();
				edit2.commit();
				dialog.dismiss();
				activity.startActivity(new Intent(activity, LoginActivity.class));
				// Finishing the current page keeps the back key from returning to it.
				activity.finish();
			}
		});
	}

	/**
	 * 显示单按钮提示框（mydialog）及其文字，按钮由调用者处理
	 */
	private static Dialog showMessage(Context context, String msg) {
		Dialog dialog = new AlertDialog.Builder(context).create();
		// Blocks only touches outside the dialog; the back key can still cancel it.
		dialog.setCanceledOnTouchOutside(false);
		// show comes first because an AlertDialog builds its own layout on first show, which would
		// replace a content view set earlier.
		dialog.show();
		dialog.getWindow().setContentView(R.layout.mydialog);
		TextView tv = (TextView) dialog.getWindow().findViewById(R.id.textView1);
		tv.setText(msg);
		return dialog;
	}

	public void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 附件下载目录
	 */
	public static File getParentFile() {
		// The directory under external storage is created if it is missing.
		File dir = new File(Environment.getExternalStorageDirectory(), "jalrera/download");
		dir.mkdirs();
		return dir;
	}

	public static Intent getWordFileIntent(String path) {
		return getFileIntent(path, "application/msword");
	}

	public static Intent getExcelFileIntent(String path) {
		return getFileIntent(path, "application/vnd.ms-excel");
	}

	public static Intent getPdfFileIntent(String path) {
		return getFileIntent(path, "application/pdf");
	}

	private static Intent getFileIntent(String path, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setDataAndType(Uri.fromFile(new File(path)), type);
		return intent;
	}
}
