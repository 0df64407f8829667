/*
 * Appends one purchase record to a per-day log file in the app's private storage and uploads that
 * file on a background thread. Callers get the shared manager from getInsatnce and then call
 * TalsaRenPurchaseLogManage. The record text, the file names, today's date, the append and the
 * upload all come from TalsaRenPurchaseLogSaveToFile. The directory is created when needed, and
 * its listing then decides the path. An empty folder gets today's file written directly; otherwise
 * each existing file is checked against today's date and name, stale files are deleted, and
 * records go into today's file.
 */
package com.iap.googleinapp.purchasefile;

import android.content.Context;

import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.File;

public class TalsaRenPurchaseLogManager {
	/**
	 * Filled lazily by getInsatnce; because it is public and non-final, it can also be assigned
	 * directly, which bypasses the synchronized creation.
	 */
	public static TalsaRenPurchaseLogManager insatanceManage = null;
	private static final String TAG = "TalsaRenPurchaseLogManager";
	/**
	 * The context is ignored, so any instance behaves the same as the shared one.
	 */
	public TalsaRenPurchaseLogManager(Context context) {
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance; later calls return
	 * that instance whatever context they pass.
	 */
	public static synchronized TalsaRenPurchaseLogManager getInsatnce(Context context) {

		if (insatanceManage == null) {
			insatanceManage = new TalsaRenPurchaseLogManager(context);
		}
		return insatanceManage;
	}
	
	/**
	 * Writes one purchase record into the day-keyed log under files/lemon_docs/pay_log, keeps only
	 * today's file, and uploads the file it wrote to. Every exception is passed to
	 * TalsaRenExceptionUtil, so this never throws.
	 */
	public void TalsaRenPurchaseLogManage(final Context context, String payExt, String payAmount, String payCurrency, 
			String serverId, String item, String packageName, String orderId, String token) {
		try {
					TalsaRenLogUtil.i(TAG, context.getFilesDir()+"");
					// The folder must exist before it is listed and before saveToFile opens a file
					// in it, because opening a file in a missing directory fails.
					File dirbai= new File(context.getFilesDir() + "/lemon_docs/pay_log");
					if (!dirbai.exists()) {
						dirbai.mkdirs();
						TalsaRenLogUtil.i(TAG,"1:" + dirbai.getAbsolutePath());
						
					} else {
						TalsaRenLogUtil.i(TAG,"2:" + dirbai.getAbsolutePath());
					}
					// The listing is taken once, before any delete or write, so both loops below
					// work on this snapshot; a file created further down for today does not appear
					// in it.
					final File[] files = new File(context.getFilesDir() + "/lemon_docs/pay_log").listFiles();

					TalsaRenLogUtil.i(TAG, "----------");

					if (files.length == 0) {
						TalsaRenLogUtil.i(TAG, "all files is null");
						
						File logFile = new File(context.getFilesDir() + "/lemon_docs/pay_log", TalsaRenPurchaseLogSaveToFile.createFileName(context).toString()+"");
						
						
						String message = TalsaRenPurchaseLogSaveToFile.readStrFromGooglePlayConsume(context, payExt, payAmount, 
								payCurrency, serverId, item, packageName, orderId, token);
						
						boolean success = TalsaRenPurchaseLogSaveToFile.saveToFile(context, message, logFile);
						TalsaRenLogUtil.i(TAG, "保存内容到文件：" + success);
						if (success) {
								TalsaRenLogUtil.i(TAG, "读取：" + TalsaRenPurchaseLogSaveToFile.getInfoFromFile(context, logFile));
						}
						// Gives the anonymous Thread a final local to capture; the upload runs off
						// the caller's thread because sendFile blocks on network I/O for as long
						// as its timeouts allow.
						final File sendfile = logFile;
						new Thread() {
							@Override
							public void run() {
								String result = TalsaRenPurchaseLogSaveToFile.sendFile(context, sendfile);
							}
						}.start();
					} else if (files.length > 0) {
						TalsaRenLogUtil.i(TAG, "all files is not null");
						TalsaRenLogUtil.i(TAG, "all files length:"+ files.length);
						for (int i = 0; i < files.length; i++) {
							TalsaRenLogUtil.i(TAG, "file begin list");
							final File dete = files[i];// 某一个文件
							TalsaRenLogUtil.i(TAG, dete.getName());
							CharSequence charSequence = new StringBuilder(dete.getName());
							String str = charSequence.toString();
							// A limit of 2 splits only at the first underscore, so for a name
							// built by createFileName, day[0] is the year followed by a two-digit
							// month and day, and day[1] is the game id followed by "_.log".
							String day[] = str.split("_", 2);
							TalsaRenLogUtil.i(TAG, day[0]);
							TalsaRenLogUtil.i(TAG, day[1]);
							// day[0] is the date prefix that createFileName writes before the
							// first underscore, so this compares a file's date with today's in the
							// same form.
							if (!day[0].equals(TalsaRenPurchaseLogSaveToFile.checkTodayDate())) {// 如果
																				// 截取的时间与今天日期不符合
								boolean status = dete.delete();
								// Only a successful delete leads to a write and upload into
								// today's file; if the delete fails, the stale file stays and the
								// second pass below sees it again.
								if (status) {
									TalsaRenLogUtil.i(TAG, "由于"+ dete+ "是昨天的文件，删除成功");
									
									File logFile = new File(context.getFilesDir() + "/lemon_docs/pay_log", TalsaRenPurchaseLogSaveToFile.createFileName(context).toString()+"");
									
									String message = TalsaRenPurchaseLogSaveToFile.readStrFromGooglePlayConsume(context, payExt, payAmount, 
											payCurrency, serverId, item, packageName, orderId, token);
									TalsaRenLogUtil.i(TAG, "需要写入的信息："+message);
									boolean success = TalsaRenPurchaseLogSaveToFile.saveToFile(context, message, logFile);
									TalsaRenLogUtil.i(TAG, "保存内容到文件：" + success);
									if (success) {
											TalsaRenLogUtil.i(TAG, "读取：" + TalsaRenPurchaseLogSaveToFile.getInfoFromFile(context, logFile));
									}
									
									final File sendfile = logFile;
									new Thread() {
										@Override
										public void run() {
											String result = TalsaRenPurchaseLogSaveToFile.sendFile(context, sendfile);
										}
									}.start();
								}
							}
							
							TalsaRenLogUtil.i(TAG, "今天的文件格式：" + TalsaRenPurchaseLogSaveToFile.createFileName(context).toString()+"");
							TalsaRenLogUtil.i(TAG, "文件夹中的文件格式：" + dete.getName());
							// This compares the whole name, not just the date, so a file with
							// today's date but a different game id matches neither this branch nor
							// the delete above, and is left for the second pass.
							if (TalsaRenPurchaseLogSaveToFile.createFileName(context).toString().equals(dete.getName())) {
								TalsaRenLogUtil.i(TAG, "文件夹中有今天的文件");
								String message = TalsaRenPurchaseLogSaveToFile.readStrFromGooglePlayConsume(context, payExt, payAmount, 
										payCurrency, serverId, item, packageName, orderId, token);
								TalsaRenLogUtil.i(TAG, "需要写入的信息："+message);
								
								// Appends to the existing file, so today's file gains one line per
								// record across calls.
								boolean success = TalsaRenPurchaseLogSaveToFile.saveToFile(context, message, dete);
								TalsaRenLogUtil.i(TAG, "保存内容到文件：" + success);
								if (success) {
										TalsaRenLogUtil.i(TAG, "读取：" + TalsaRenPurchaseLogSaveToFile.getInfoFromFile(context, dete));
								}
								
								final File sendfile = dete;
								new Thread() {
									@Override
									public void run() {
										String result = TalsaRenPurchaseLogSaveToFile.sendFile(context, sendfile);
									}
								}.start();
							}
							
						}
						
						// This second pass runs for every file that is still there and whose name
						// differs from today's; one that the first pass deleted has had its record
						// written already.
						for (int i = 0; i < files.length; i++) {
							TalsaRenLogUtil.i(TAG, "file begin list");
							final File dete = files[i];
							if (dete.exists() && !(dete.getName()).equals(TalsaRenPurchaseLogSaveToFile.createFileName(context).toString()+"")) {
							TalsaRenLogUtil.i(TAG, "文件夹中没有今天的文件");
							// Writes go to today's name, not to dete; saveToFile creates that file
							// if nothing earlier in this call has.
							File logFile = new File(context.getFilesDir() + "/lemon_docs/pay_log", TalsaRenPurchaseLogSaveToFile.createFileName(context).toString()+"");
							
							String message = TalsaRenPurchaseLogSaveToFile.readStrFromGooglePlayConsume(context, payExt, payAmount, 
									payCurrency, serverId, item, packageName, orderId, token);
							
							boolean success = TalsaRenPurchaseLogSaveToFile.saveToFile(context, message, logFile);
							TalsaRenLogUtil.i(TAG, "保存内容到文件：" + success);
							if (success) {
									TalsaRenLogUtil.i(TAG, "读取：" + TalsaRenPurchaseLogSaveToFile.getInfoFromFile(context, logFile));
							}
							final File sendfile = logFile;
							new Thread() {
								@Override
								public void run() {
									String result = TalsaRenPurchaseLogSaveToFile.sendFile(context, sendfile);
								}
							}.start();
							}
							}
						}

			} catch (Exception e) {
				// Any exception stops the remaining steps, and writes already done and upload
				// threads already started are not undone.
				TalsaRenExceptionUtil.handle(e);
			}
	}
}
