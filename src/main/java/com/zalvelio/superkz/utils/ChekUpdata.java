/*
 * Offers an app update and, if the user accepts, downloads the package and hands it to the system
 * installer. showChekUpdata shows a confirm dialog. Its positive button opens a progress dialog
 * and starts a worker thread that streams the URL into a file named imkaz under the app's files
 * directory. The worker shares progress, mSavePath and the volatile cancel flag with the UI and
 * reports only through handler messages: 1 redraws progress, 2 opens the installer and 3 shows a
 * network error toast. The handler binds to the constructing thread's Looper, so the object must
 * be built on a thread that has one.
 */
package com.zalvelio.superkz.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvelio.superkz.R;
import com.zalvelio.superkz.widget.MyDialog;
import com.zalvelio.superkz.widget.MyDialog.OnMyDialogClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ChekUpdata 
{
	private MyDialog mDownloadDialog;
	private Context context;
	private ProgressBar myProgress;
	private TextView myProgressTxt;
	/**
	 * Percentage written by the worker just before each message 1 and read by the handler when
	 * that message runs.
	 */
	private int progress;
	private String updataurl;
	private String mSavePath;
	/**
	 * Set by the download dialog's negative button. It is volatile so the worker loop sees it and
	 * stops after its current chunk without sending the install message.
	 */
	private volatile boolean CancelUpdata=false;
	
	
	public ChekUpdata(Context context)
	{
		this.context=context;
	}
	
	/**
	 * Keeps the URL for the later download; virson is only appended to the message text.
	 */
	public void showChekUpdata(String  updataurl,String virson)
	{
		Log.d("url", "url = " + updataurl);
		this.updataurl=updataurl;
		MyDialog mDialog=new MyDialog(context);
		mDialog.setMessage(context.getResources().getString(R.string.soft_content)+virson);
		mDialog.setTitle(context.getResources().getString(R.string.update));
		mDialog.setTuerText(context.getResources().getString(R.string.now));
		mDialog.setFalseText(context.getResources().getString(R.string.lowername));
		mDialog.setOnMyDialogClickListener(new OnMyDialogClickListener(){

			@Override
			public void onTrueClick(MyDialog dialog) {
				dialog.dismiss();
				showDownloadDialog();
			}

			@Override
			public void onFlaseClick(MyDialog dialog) {
				dialog.dismiss();
			}
			
		});
		
		mDialog.show();
		
	}
	
	/**
	 * The progress views are kept in fields because the handler updates them on later messages.
	 * The dialog hides its positive button and cannot be cancelled, so only the negative button,
	 * which raises the cancel flag, closes it early.
	 */
	private void showDownloadDialog()
	{
		View view=LayoutInflater.from(context).inflate(R.layout.update, null);
		
		myProgress=(ProgressBar)view.findViewById(R.id.myProgress);
		myProgressTxt=(TextView)view.findViewById(R.id.myProgressTxt);
		myProgressTxt.setText("0%");
		mDownloadDialog=new MyDialog(context);
		mDownloadDialog.setTitle(context.getResources().getString(R.string.updateing));
		
		mDownloadDialog.setView(view);
		mDownloadDialog.showTrue(false);
		mDownloadDialog.setCancel(false);
		mDownloadDialog.setOnMyDialogClickListener(new OnMyDialogClickListener()
		{

			@Override
			public void onTrueClick(MyDialog dialog) {
				
			}

			@Override
			public void onFlaseClick(MyDialog dialog) {
				CancelUpdata=true;
				dialog.dismiss();
			}
			
		});
		
		mDownloadDialog.show();
		
		downloadApk();
	}
	
	private void downloadApk()
	{
		new Thread(){

			@Override
			public void run() {
				
				URL url;
				
				// If external storage is not mounted, nothing is downloaded and no message is
				// sent; the dialog is just dismissed.
				if (Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED)) {
					// 存到应用自己的目录，其他应用无法替换安装文件
					mSavePath = context.getFilesDir().getPath();
					
					try {
						url = new URL(updataurl);
						

						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.connect();
						
						int length = conn.getContentLength();
						
						
						InputStream is = conn.getInputStream();
						
						
						File file = new File(mSavePath);
						if (!file.exists()) {
							
							file.mkdirs();
						}
						
						File apkFile = new File(mSavePath,
								"imkaz");
						
						FileOutputStream fos = new FileOutputStream(apkFile);
						// Readable by all so the installer, another app, can open the file inside
						// the private directory.
						apkFile.setReadable(true, false);// 其他应用（安装程序）只可读取
						int count = 0;
						
						byte buf[] = new byte[1024];

						do {
							int numread = is.read(buf);
							// With length 2048, the first 1024-byte read gives count 1024 and
							// progress (1024/2048)*100 = 50.
							count += numread;

							// 计算进度条的当前位置
							progress = (int) (((float) count / length) * 100);
							// 更新进度条
							handler.sendEmptyMessage(1);

							// 下载完成
							if (numread <= 0) {
								// 安装文件
								handler.sendEmptyMessage(2);
								break;
							}

							fos.write(buf, 0, numread);
							
							
						} while (!CancelUpdata);

						// Reached both when the download finishes and when it is cancelled; a
						// cancelled download leaves the partial file in place.
						fos.close();
						is.close();
					} catch (MalformedURLException e) {
						e.printStackTrace();
						// Any URL or I/O failure shows the error toast through message 3.
						handler.sendEmptyMessage(3);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(3);
					}
				}
				
				// Runs on every path: completion, cancel, failure or unmounted storage.
				mDownloadDialog.dismiss();
				
				
			}
			
		}.start();
	}
	
	
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) 
			{
			case 1://更新进度
				myProgress.setProgress(progress);
				myProgressTxt.setText(progress+"%");
				break;
			case 2://安装
				// Rebuilds the same path the worker wrote to, from the shared mSavePath.
				File apkfile = new File(mSavePath, "imkaz");
				
				openAPK(apkfile);
				
				break;
			case 3://下载失败
				Toast.makeText(context, R.string.net_state_error, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
		
	};
	
	/**
	 * 打开apk
	 */
	private void openAPK(File file) 
	{
		Intent intent = new Intent();
		// NEW_TASK lets the start work from any Context, not only an Activity. The package MIME
		// type routes the view intent to the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		
		context.startActivity(intent);
	}

}
