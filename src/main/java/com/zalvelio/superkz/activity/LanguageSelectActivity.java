/*
 * Lets the user pick one of four display languages and apply it across the app. Tapping a row
 * calls setSelect, which moves the check mark and keeps the chosen Locale and its index in fields.
 * The save button compares that Locale with the current default. If they differ, it stores the
 * index, switches the resource configuration and moves to LoginActivity or MainActivity, depending
 * on whether a user name is set. Back, by button or key, also opens LoginActivity first when no
 * user name is set.
 */
package com.zalvelio.superkz.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvelio.superkz.DemoApplication;
import com.zalvelio.superkz.R;
import com.zalvelio.superkz.utils.ActivityManager;
import com.zalvelio.superkz.utils.MusicSharePreference;

import java.util.Locale;

public class LanguageSelectActivity extends BaseActivity {

	private Button backButton;
	private RelativeLayout rlCn,rlIl,rlRu,rlKz;
	private ImageView ivCnSelect,ivIlSelect,ivRuSelect,ivKzSelect;
	private TextView tvSave;
	private MusicSharePreference sp;
	/**
	 * Language number 1 to 4 as stored by MusicSharePreference; setSelect keeps it paired with
	 * locale.
	 */
	private int Index;
	private Locale locale;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);
		init();
	}

	private void init (){
		sp = new MusicSharePreference(this);
		Index = sp.getLanguageIndex();
		sp.setLanguage(true);
		Log.d("getlanguage", "" + new MusicSharePreference(this).getLanguage());
		backButton = (Button) findViewById(R.id.back_language);
		rlCn = (RelativeLayout) findViewById(R.id.rl_cn);
		rlIl = (RelativeLayout) findViewById(R.id.rl_il);
		rlRu = (RelativeLayout) findViewById(R.id.rl_ru);
		rlKz = (RelativeLayout) findViewById(R.id.rl_kz);
		ivCnSelect = (ImageView) findViewById(R.id.iv_cn_select);
		ivIlSelect = (ImageView) findViewById(R.id.iv_il_select);
		ivRuSelect = (ImageView) findViewById(R.id.iv_ru_select);
		ivKzSelect = (ImageView) findViewById(R.id.iv_kz_select);
		tvSave = (TextView) findViewById(R.id.tv_save_language);
		
		rlCn.setOnClickListener(onClickListener);
		rlIl.setOnClickListener(onClickListener);
		rlRu.setOnClickListener(onClickListener);
		rlKz.setOnClickListener(onClickListener);
		tvSave.setOnClickListener(onClickListener);
		backButton.setOnClickListener(onClickListener);
		// Start from the current default, so a stored index outside 1 to 4 leaves locale equal to
		// it; saving then shows the Toast until a row is tapped.
		locale = Locale.getDefault();
		setSelect(Index);
	}
	
	private void setSelect(int i){
		ivCnSelect.setVisibility(View.GONE);
		ivIlSelect.setVisibility(View.GONE);
		ivRuSelect.setVisibility(View.GONE);		
		ivKzSelect.setVisibility(View.GONE);
		// Each case sets the Locale and shows its own check mark after all four were hidden; an
		// unmatched i leaves every mark hidden and keeps the previous locale, but still becomes
		// Index.
		switch (i) {
		case 1:
			locale = Locale.SIMPLIFIED_CHINESE;
			ivCnSelect.setVisibility(View.VISIBLE);
			break;
		case 2:
			locale = new Locale("ar", "IL");
			ivIlSelect.setVisibility(View.VISIBLE);
			break;
		case 3:
			locale = new Locale("ru", "RU");
			ivRuSelect.setVisibility(View.VISIBLE);	
			break;
		case 4:
			locale = new Locale("kk", "KZ");
			ivKzSelect.setVisibility(View.VISIBLE);	
			break;
		}	
		Index = i;
	}
	View.OnClickListener onClickListener  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v==backButton){
				if(DemoApplication.getInstance().getUserName() == null){
					Intent intent = new Intent(LanguageSelectActivity.this,LoginActivity.class);
					startActivity(intent);	
				}
				finish();
			}
			if(v==rlCn){
				setSelect(1);
			}
			if(v==rlIl){
				setSelect(2);
			}
			if(v==rlRu){
				setSelect(3);
			}
			if(v==rlKz){
				setSelect(4);
			}
			if(v==tvSave){
				// Compared by value, so the language already shown gives the Toast below.
				if(locale!=null && !Locale.getDefault().equals(locale)){
					sp.setLanguageIndex(Index);
					Resources resources = getResources();
					Configuration config = resources.getConfiguration();
					DisplayMetrics dm = resources.getDisplayMetrics();
					config.locale = locale;
					// Both the JVM default and the resources configuration are changed, so later
					// string lookups and the next comparison on this screen use the new locale.
					Locale.setDefault(locale);
					resources.updateConfiguration(config, dm);
					if(DemoApplication.getInstance().getUserName() == null){
						Intent intent = new Intent(LanguageSelectActivity.this,LoginActivity.class);
						startActivity(intent);	
						LanguageSelectActivity.this.finish();
					}else {
						ActivityManager.DeleteActivity();
						Intent intent = new Intent(LanguageSelectActivity.this,MainActivity.class);
						startActivity(intent);	
						LanguageSelectActivity.this.finish();
					}
					
				}else {
					Toast.makeText(getApplicationContext(), "当前显示语言已经为所选项", Toast.LENGTH_SHORT).show();
				}
			}
			
		}
	};
	
	@Override
	public void onBackPressed() {
		if(DemoApplication.getInstance().getUserName() == null){
			Intent intent = new Intent(LanguageSelectActivity.this,LoginActivity.class);
			startActivity(intent);	
		}
		finish();
	}
}
