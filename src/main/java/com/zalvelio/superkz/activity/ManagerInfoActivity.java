/*
 * Lets the signed-in user edit their own profile and send it to the server. On creation the screen
 * is filled from the values saved in MusicSharePreference. Picking an image from the gallery only
 * stores its path and shows a preview. The birthday is chosen in three dependent steps (year, then
 * "moon", then day) from one shared Popmenu. Save checks the fields, posts them on a background
 * thread, and then the Handler, back on the main thread, writes the values to preferences,
 * refreshes the main screen and closes this one.
 */
package com.zalvelio.superkz.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvelio.dingxin.imageLoader.ImageLoader;
import com.zalvelio.superkz.DemoApplication;
import com.zalvelio.superkz.R;
import com.zalvelio.superkz.utils.ActivityManager;
import com.zalvelio.superkz.utils.CHexConver;
import com.zalvelio.superkz.utils.HttpUtils;
import com.zalvelio.superkz.utils.MusicSharePreference;
import com.zalvelio.superkz.widget.CircleImageView;
import com.zalvelio.superkz.widget.Popmenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ManagerInfoActivity extends BaseActivity{
	private LinearLayout lManagerSave;
	private TextView eManagerUserName;
	private Button backButton;
	private EditText eManagerJob;
	private EditText eManagerAddr;
	private TextView tManagerYear;
	private TextView tManagerMoon;
	private TextView tManagerDay;
	/**
	 * headerFile and headerPath are set only by onActivityResult. A non-empty headerPath is what
	 * makes ModifyInfo send a photo.
	 */
	private File headerFile;
	private String headerPath;
	private TextView tManagerSex;
	private Bitmap headerBitmap=null;
	private ImageView ivChanceHeader;
	private CircleImageView ivNewHeader;
	private Popmenu birPopmenu;
	private MusicSharePreference musicSp;
	private String yearStr;
	private String moonStr;
	private String dayStr;
	/**
	 * Holds the saved birthday split on "-". It is only used when it has at least three parts.
	 */
	private String[] birStr;
	private String jobStr;
	private String addrStr;
	private String nickUserStr;
	private ImageLoader imageLoader;
	private ProgressDialog pd;
	private String sexStr;
	/**
	 * Written on the UI thread in ModifyInfo just before the upload thread starts, then read by
	 * that thread: 2 means a photo path is sent, 1 means text only.
	 */
	private int RequestType=2;
	private String PersonInfoUrl=HttpUtils.SERVER + "/LoginAction";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.managerinfo);
		init();	
	}
	private void init() {
		imageLoader=new ImageLoader(this, 128);
		lManagerSave = (LinearLayout) findViewById(R.id.lManagerSave);
		eManagerUserName= (TextView) findViewById(R.id.eManagerUserName);
		eManagerJob = (EditText) findViewById(R.id.eManagerJob);
		eManagerAddr = (EditText) findViewById(R.id.eManagerAddr);
		ivChanceHeader=(ImageView) findViewById(R.id.ivChanceHeader);
		ivNewHeader=(CircleImageView) findViewById(R.id.ivNewHeader);
		backButton=(Button) findViewById(R.id.back_button);
		tManagerYear=(TextView) findViewById(R.id.tManagerYear);
		tManagerMoon=(TextView) findViewById(R.id.tManagerMoon);
		tManagerDay=(TextView) findViewById(R.id.tManagerDay);
		tManagerSex=(TextView) findViewById(R.id.tManagerSex);
		musicSp=new MusicSharePreference(this);
		birPopmenu=new Popmenu(this, getResources().getDimensionPixelSize(R.dimen.pedometer_pop_menu_width));
		nickUserStr=musicSp.getFamilyName();
		jobStr=musicSp.getJob();
		// The saved value is expected to look like year-moon-day. A value with fewer than three
		// parts leaves yearStr, moonStr and dayStr null, so the month and day pickers stay closed
		// until a year and month are chosen.
		birStr=musicSp.getAge().split("-");
		addrStr=musicSp.getAddress();
		sexStr=musicSp.getSex();
		// "0" shows man and "1" shows woman, and any other value also shows man. sexStr keeps the
		// raw stored value, which is what gets posted.
		if(musicSp.getSex().equals("0")) {
			tManagerSex.setText(R.string.man);
		}
		else if(musicSp.getSex().equals("1")) {
			tManagerSex.setText(R.string.woman);
		}
		else {
			tManagerSex.setText(R.string.man);
		}
		eManagerJob.setText(jobStr);
		eManagerAddr.setText(addrStr);
		if(birStr!=null&&birStr.length>=3) {
			yearStr=birStr[0];
			moonStr=birStr[1];
			dayStr=birStr[2];
			tManagerYear.setText(yearStr);
			tManagerMoon.setText(moonStr);
			tManagerDay.setText(dayStr);
		}
		// The stored photo URL is loaded into the round header view, which a newly picked image
		// later replaces.
		imageLoader.DisplayImage(musicSp.getPhotoUrl(), ivNewHeader, false);
		Log.d("url", musicSp.getPhotoUrl());
		eManagerUserName.setText(nickUserStr);
		lManagerSave.setOnClickListener(onClickListener);
		tManagerYear.setOnClickListener(onClickListener);
		tManagerMoon.setOnClickListener(onClickListener);
		tManagerDay.setOnClickListener(onClickListener);
		ivChanceHeader.setOnClickListener(onClickListener);
		backButton.setOnClickListener(onClickListener);
	}
	/**
	 * One listener serves every clickable view by comparing identities. The year, month and day
	 * views share birPopmenu, so each click installs its own item list and callback before showing
	 * the menu.
	 */
	View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v==backButton) {
				finish();
			}
			if(v==lManagerSave) {
				ModifyInfo();
			}
			if(v==ivChanceHeader) {
				Intent picture=new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 1 is what onActivityResult checks for to know the result comes from
				// this gallery pick.
				startActivityForResult(picture, 1);
			}
			if(v==tManagerYear) {
				birPopmenu.addItems(getResources().getStringArray(R.array.manager_year_items));
				birPopmenu.setOnItemClickListener(yearItemClickListener);
				birPopmenu.showAsDropDown(tManagerYear);
				
			}
			if(v==tManagerMoon) {
				// The month picker only opens once a year is known.
				if(yearStr!=null&&!TextUtils.isEmpty(yearStr)) {
					birPopmenu.addItems(getResources().getStringArray(R.array.manager_moon_items));
					birPopmenu.setOnItemClickListener(moonItemClickListener);
					birPopmenu.showAsDropDown(tManagerMoon);
				}
				
			}
			if(v==tManagerDay) {
				// Day lists depend on the month, and for month 2 also on the year. moonStr is
				// parsed as an integer here, and yearStr only for February.
				if(moonStr!=null&&!TextUtils.isEmpty(moonStr)) {
					int moonNum=Integer.valueOf(moonStr);
					// For example, 2000 is divisible by 400 and gets manager_day_items2, while
					// 1900 is divisible by 100 but not 400 and gets manager_day_items3.
					if(moonNum==2) {
						// leap year: divisible by 4, except centuries not divisible by 400
						if(Integer.valueOf(yearStr)%4==0&&(Integer.valueOf(yearStr)%100!=0||Integer.valueOf(yearStr)%400==0)) {
							birPopmenu.addItems(getResources().getStringArray(R.array.manager_day_items2));
						}
						else {
							birPopmenu.addItems(getResources().getStringArray(R.array.manager_day_items3));
						}
					}
					else {
						// These seven months take manager_day_items1, and every remaining month
						// other than 2 takes manager_day_items4.
						if(moonNum==1||moonNum==3||moonNum==5||moonNum==7||moonNum==8||moonNum==10||moonNum==12) {
							birPopmenu.addItems(getResources().getStringArray(R.array.manager_day_items1));
						}
						else {
							birPopmenu.addItems(getResources().getStringArray(R.array.manager_day_items4));
						}
					}
					birPopmenu.setOnItemClickListener(dayItemClickListener);
					birPopmenu.showAsDropDown(tManagerDay);
				}
				
			}
		}
	};
	/**
	 * Rereads every field from the views so that typed edits and picker choices are both captured.
	 * It stops at the first empty field in the order nickname, address, occupation, birthday.
	 */
	private void ModifyInfo() {
		jobStr=eManagerJob.getText().toString().trim();
		addrStr=eManagerAddr.getText().toString().trim();
		nickUserStr=eManagerUserName.getText().toString().trim();
		yearStr=tManagerYear.getText().toString().trim();
		moonStr=tManagerMoon.getText().toString().trim();
		dayStr=tManagerDay.getText().toString().trim();
		if(TextUtils.isEmpty(nickUserStr)) {
			Toast.makeText(this, "please enter nickname", Toast.LENGTH_SHORT).show();
			eManagerUserName.requestFocus();
		}
		else if(TextUtils.isEmpty(addrStr)) {
			Toast.makeText(this, "please enter address", Toast.LENGTH_SHORT).show();
			eManagerAddr.requestFocus();
		}
		else if(TextUtils.isEmpty(jobStr)) {
			Toast.makeText(this, "please enter occupation", Toast.LENGTH_SHORT).show();
			eManagerJob.requestFocus();
		}
		else if(TextUtils.isEmpty(yearStr)||TextUtils.isEmpty(moonStr)||TextUtils.isEmpty(dayStr)) {
			Toast.makeText(this, "please enter birthday", Toast.LENGTH_SHORT).show();
		}
		else {
			final HttpUtils httpUtils=new HttpUtils();
			final List<NameValuePair> valuePairs=new ArrayList<NameValuePair>();
			// A picked image sends its local path under FileData with RequestType 2. Otherwise
			// FileData is sent empty with RequestType 1.
			if(headerPath!=null&&!TextUtils.isEmpty(headerPath)) {
				Log.d("headerphth", headerPath);
				valuePairs.add(new BasicNameValuePair("FileData", headerPath));
				RequestType=2;
			}
			else {
				valuePairs.add(new BasicNameValuePair("FileData", "")); 
				RequestType=1;
			}
			valuePairs.add(new BasicNameValuePair("msgType", "personInfoEdit"));
			valuePairs.add(new BasicNameValuePair("userName", DemoApplication.getInstance().getUserName()));
			// Only the nickname goes through CHexConver.str2HexStr. The other fields are posted as
			// typed, and the user name is sent as both userName and cellPhone.
			valuePairs.add(new BasicNameValuePair("familyName", CHexConver.str2HexStr(nickUserStr)));
			// The birthday is rebuilt in the same year-moon-day form that init splits.
			valuePairs.add(new BasicNameValuePair("bornDate", yearStr+"-"+moonStr+"-"+dayStr));
			valuePairs.add(new BasicNameValuePair("sex", sexStr));
			valuePairs.add(new BasicNameValuePair("cellPhone", DemoApplication.getInstance().getUserName()));
			valuePairs.add(new BasicNameValuePair("occupation", jobStr));
			valuePairs.add(new BasicNameValuePair("livePlace", addrStr));
			// The dialog stays open until the Handler dismisses it for either result.
			pd=new ProgressDialog(this);
			pd.setMessage(getResources().getString(R.string.about_loading)+"...");
			pd.show();
			// The network call runs off the main thread. Any non-empty response counts as success
			// (what 1) and an empty one as failure (what 2); the response body is not otherwise
			// inspected.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Log.d("RequestType", RequestType+"");
					String result=httpUtils.doPostPicOrText(PersonInfoUrl, valuePairs, RequestType, "userPhotoName");
					Log.d("result", result);
					if(!TextUtils.isEmpty(result)) {
						Message message=handler.obtainMessage();
						message.what=1;
						message.sendToTarget();
						
					}
					else {
						Message message=handler.obtainMessage();
						message.what=2;
						message.sendToTarget();
					}
					
				}
			}).start();
		}
	}
	/**
	 * Runs on the main thread that created it, so it can touch views and the dialog that the
	 * worker thread cannot.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==1) {
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
				// Only the name, address, birthday and job are written back to preferences; sex
				// and photo URL are left as they were.
				musicSp.setFamilyName(nickUserStr);
				musicSp.setAddress(addrStr);
				musicSp.setAge(yearStr+"-"+moonStr+"-"+dayStr);
				musicSp.setJob(jobStr);
				// The main screen is only refreshed if ActivityManager still holds an entry under
				// "main". That entry is cast to MainActivity.
				if(ActivityManager.GetActivity("main")!=null) {
					MainActivity mainActivity=(MainActivity)ActivityManager.GetActivity("main");
					mainActivity.UpdateInfo();
				}
				ManagerInfoActivity.this.finish();
			}
			else if(msg.what==2){
				pd.dismiss();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.loading_err), Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * The three picker callbacks store the chosen item text in both the field and the matching
	 * TextView. That is why ModifyInfo reading the views gets the same values.
	 */
	Popmenu.OnItemClickListener yearItemClickListener=new Popmenu.OnItemClickListener() {
		
		@Override
		public void onItemClick(int position) {
			yearStr=birPopmenu.getItemText(position);
			tManagerYear.setText(yearStr);
		}
	};
	Popmenu.OnItemClickListener moonItemClickListener=new Popmenu.OnItemClickListener() {
		

		@Override
		public void onItemClick(int position) {
			moonStr=birPopmenu.getItemText(position);
			tManagerMoon.setText(birPopmenu.getItemText(position));
		}
	};
	Popmenu.OnItemClickListener dayItemClickListener=new Popmenu.OnItemClickListener() {
		
		@Override
		public void onItemClick(int position) {
			dayStr=birPopmenu.getItemText(position);
			tManagerDay.setText(dayStr);
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Only a successful result from the gallery request with data attached is handled. Other
		// schemes are ignored and headerPath stays unchanged.
		if (requestCode == 1&&resultCode==RESULT_OK&&data!=null) {
			Uri uri = data.getData();
			String scheme = uri.getScheme();
			if (scheme.equalsIgnoreCase("file")) {
				headerPath = uri.getPath();
				headerFile = new File(headerPath);
				headerBitmap = decodeFile(headerFile);
				ivNewHeader.setImageBitmap(headerBitmap);
			}
			// picked through a content provider: content:// URI
			else if (scheme.equalsIgnoreCase("content")) {
				// For a content URI the path is read from column index 1 of the first row of the
				// provider's cursor.
				Cursor cursor = getContentResolver().query(uri, null,null, null, null);
				cursor.moveToFirst();
				headerPath = cursor.getString(1);
				headerFile = new File(headerPath);
				cursor.close();
				headerBitmap = decodeFile(headerFile);
				ivNewHeader.setImageBitmap(headerBitmap);
			}
			

		}
	}
	/**
	 * Decodes the image in two passes: the first reads only the dimensions, the second decodes
	 * pixels at a reduced size. It returns null if the file cannot be read.
	 */
	private Bitmap decodeFile(File f) {
		Bitmap b = null;
		int IMAGE_MAX_SIZE = 100;
		try {

			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();
			// The scale doubles while both halved sides stay at least IMAGE_MAX_SIZE (100). For
			// 800x600 it goes to 400x300 at 2, then 200x150 at 4, then stops because 150/2 is 75.
			// That gives inSampleSize 4.
			int scale = 1;
			// halve the size while both halves stay at least IMAGE_MAX_SIZE
			int width_tmp = o.outWidth;
			int height_tmp = o.outHeight;
			while (true) {
				if (width_tmp / 2 < IMAGE_MAX_SIZE
						|| height_tmp / 2 < IMAGE_MAX_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// A new stream is opened because the first one was consumed and closed by the
			// bounds-only pass.
			o2.inSampleSize = scale;
			FileInputStream fis1 = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis1, null, o2);
			fis1.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
		System.out.println("缩率后" + b);
		return b;
	}
}
