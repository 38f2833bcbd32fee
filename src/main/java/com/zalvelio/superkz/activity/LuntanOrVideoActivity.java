/*
 * Shows one of two fixed websites in a WebView, chosen by the "loadType" extra, which defaults to
 * 1; values 1 and 2 each load a page and set the title. Links open inside the same WebView, SSL
 * certificate errors cancel the load, and a progress bar tracks loading. The back key steps back
 * through the WebView history before leaving the activity.
 */
package com.zalvelio.superkz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvelio.superkz.R;

public class LuntanOrVideoActivity extends Activity {

	private TextView titleView;
	private ProgressBar progressBar ;
	private WebView webview;
	private Button backBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luntan_video);
		init();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void init(){
		titleView = (TextView) findViewById(R.id.tv_title);
		backBtn = (Button) findViewById(R.id.back_title);
		webview = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.requestFocus();
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setWebViewClient(new WebViewClient() {
		
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        view.loadUrl(url);   //使用当前WebView处理跳转
		        return true;          //true表示此事件在此处被处理，不需要再广播
		    }
			
			@Override//证书出错时取消加载
			public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
				handler.cancel();
			}
			
		});
		// A value other than 1 or 2 matches no case, leaving the title unchanged and the WebView
		// empty.
		int loadType = getIntent().getIntExtra("loadType", 1);
		switch (loadType) {
		case 1:
			titleView.setText(R.string.house_speial);
			webview.loadUrl("http://www.forum.example/home");
			break;
		case 2:
			titleView.setText(R.string.segment_videoAdvice);
			webview.loadUrl("http://video.example/m/");
			break;
		}
		
		
		// The bar shows while a page is below 100 and is hidden at 100.
		webview.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view,int progress){
				progressBar.setProgress(progress);
				if(progress==100){
					progressBar.setVisibility(View.GONE);
				}else{
					progressBar.setVisibility(View.VISIBLE);
				}			
				super.onProgressChanged(view, progress);
			}
			
		});
		
		backBtn.setOnClickListener(onClickListener);
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v==backBtn){
				finish();
			}
		}
	};

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with history moves one page back and consumes the key; with no history, or any
		// other key, the default handling runs, which for back finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack(); //goBack()表示返回webView的上一页面    
			return true;
		}   
		return super.onKeyDown(keyCode, event);
	}
}
