/*
 * Runs the first registration step: the user picks a country from a popup, enters a phone number
 * and proves it with a code, then moves on to RegisterSecActivity carrying the number with its
 * country prefix. For code 7 the proof is an image code drawn locally by CodeUtil. For code 86 it
 * is an SMS code that SMSSDK sends and checks. SDK callbacks are forwarded as Messages to handler,
 * which reacts to each event. A TimeCount countdown locks the phone and country inputs while an
 * SMS code is pending.
 */
package com.zalvelio.superkz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.zalvelio.superkz.R;
import com.zalvelio.superkz.utils.CodeUtil;
import com.zalvelio.superkz.widget.Popmenu;

import java.io.PrintWriter;
import java.io.StringWriter;

public class RegisterActivity extends BaseActivity {
    /**
     * 根据cn.smssdk配置相应的APP信息
     */
    private static String APPKEY = "YOUR_SMSSDK_APPKEY";
    private static String APPSECRET = "YOUR_SMSSDK_APPSECRET";
    private String phoneStr;
    private EditText phoneEditText;
    private EditText codeEditText;
    private Button codeButton;
    private Button nextButton;
    private Button backButton;
    private CodeUtil codeUtil;
    private ImageView codeBgIv;
    private Button againBtn;
    /**
     * Dialling code chosen in the popup, "7" or "86". It stays null until a country is picked, and
     * both the next and code buttons branch on it.
     */
    private String countryCodeStr;
    private TextView tvCountryCode;
    private Popmenu countryCodePopmenu;
    private RelativeLayout codeRela;
    private String CodeStr;
    /**
     * Parallel arrays: the popup shows the name at a position and the code is read from
     * countryCode at the same index, so both must keep the same order and length.
     */
    private String[] countryString = {"Kazakhstan", "China"};
    private String[] countryCode = {"7", "86"};
    /**
     * Text of the current local image code, replaced each time a new bitmap is drawn and compared
     * with the user's entry for country 7.
     */
    private String code;
    /**
     * Countdown started after an SMS code is sent, kept so onDestroy can cancel it.
     */
    private TimeCount tcCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        phoneEditText = (EditText) findViewById(R.id.et_account_register);
        codeEditText = (EditText) findViewById(R.id.et_code_register);
        tvCountryCode = (TextView) findViewById(R.id.country_code_register);
        codeButton = (Button) findViewById(R.id.btn_getcode_register);
        nextButton = (Button) findViewById(R.id.btn_next_register);
        backButton = (Button) findViewById(R.id.btn_register_back);
        codeBgIv = (ImageView) findViewById(R.id.iv_register_code);
        againBtn = (Button) findViewById(R.id.btn_register_again);
        codeRela = (RelativeLayout) findViewById(R.id.rela_register_code);
        // The image-code area stays hidden until Kazakhstan is picked.
        codeRela.setVisibility(View.GONE);
        codeUtil = CodeUtil.getInstance();
        tvCountryCode.setOnClickListener(onClickListener);
        nextButton.setOnClickListener(onClickListener);
        backButton.setOnClickListener(onClickListener);
        codeButton.setOnClickListener(onClickListener);
        againBtn.setOnClickListener(onClickListener);
        // Initialised here, before any button can request or submit a code.
        SMSSDK.initSDK(this, APPKEY, APPSECRET);
        // afterEvent only packs event, result and data into a Message. The handler does the UI
        // work on the thread that created it, the activity's main thread.
        EventHandler eh = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };
        SMSSDK.registerEventHandler(eh);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == tvCountryCode)//选择国家码
            {
                // The popup is built on the first tap and reused after that.
                if (countryCodePopmenu == null) {
                    countryCodePopmenu = new Popmenu(RegisterActivity.this,
                            getResources().getDimensionPixelSize(R.dimen.dimen_110dp));
                    countryCodePopmenu.setOnItemClickListener(countryCodeClickListener);
                    countryCodePopmenu.addItems(countryString);
                }
                countryCodePopmenu.showAsDropDown(tvCountryCode);
            }
            if (v == nextButton)//下一步
            {
                phoneStr = phoneEditText.getText().toString().trim();
                CodeStr = codeEditText.getText().toString();
                if (phoneStr == null || TextUtils.isEmpty(phoneStr)) {
                    Toast.makeText(getApplicationContext(), R.string.register_phonenull, Toast.LENGTH_SHORT).show();
                    phoneEditText.requestFocus();

                } else if (TextUtils.isEmpty(CodeStr)) {
                    Toast.makeText(getApplicationContext(), R.string.register_codenull, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Kazakhstan numbers are checked on the device. The number must begin with 7,
                    // and the typed text must equal code exactly. The extra is the prefix plus the
                    // number, e.g. "7" + "7012345678" gives "77012345678".
                    if ("7".equals(countryCodeStr)) {
                        if (phoneStr.charAt(0) == '7') {
                            if (CodeStr.equals(code)) {
                                Intent intent = new Intent(RegisterActivity.this,
                                        RegisterSecActivity.class);
                                intent.putExtra("phone", countryCodeStr + phoneStr);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.register_toast_verify,
                                        Toast.LENGTH_SHORT).show();
                            }

                        } else {

                            Toast.makeText(getApplicationContext(), R.string.register_toast_7, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else if ("86".equals(countryCodeStr)) {
                        // For China the SMS service does the check. Success arrives later in
                        // handler as EVENT_SUBMIT_VERIFICATION_CODE, which opens the next step.
                        // With no country chosen, neither branch runs.
                        SMSSDK.submitVerificationCode(countryCodeStr, phoneStr, CodeStr);
                    }
                }
            }
            if (v == backButton)//返回
            {
                finish();
            }
            if (v == codeButton)//验证码
            {
                phoneStr = phoneEditText.getText().toString().trim();
                if (phoneStr == null || TextUtils.isEmpty(phoneStr)) {
                    Toast.makeText(RegisterActivity.this, R.string.register_phonenull, Toast.LENGTH_SHORT).show();
                    phoneEditText.requestFocus();
                } else if (null == countryCodeStr || TextUtils.isEmpty(countryCodeStr)) {
                    Toast.makeText(RegisterActivity.this, "Please select the country code", Toast.LENGTH_SHORT).show();
                } else if (countryCodeStr.equals("86") && phoneStr.length() < 11 || countryCodeStr.equals("7") && (phoneStr.length()) < 10) {
                    Toast.makeText(RegisterActivity.this, R.string.register_phonenull, Toast.LENGTH_SHORT).show();

                } else {
                    getPhoneCode();
                }
            }
            if (v == againBtn) {
                // Draws a fresh image code and keeps its text, so the next comparison uses the new
                // one.
                codeBgIv.setImageBitmap(codeUtil.createBitmap());
                code = codeUtil.getCode();
            }

        }
    };

    Popmenu.OnItemClickListener countryCodeClickListener = new Popmenu.OnItemClickListener() {

        @Override
        public void onItemClick(int position) {
            // Each choice also swaps the verification mode. Position 0 caps input at 10 characters
            // and shows the image code. Position 1 caps it at 11 and shows the SMS button instead.
            switch (position) {
                case 0:
                    InputFilter[] filters=new InputFilter[]{new InputFilter.LengthFilter(10)};
                    phoneEditText.setFilters(filters);
                    codeRela.setVisibility(View.VISIBLE);
                    codeButton.setVisibility(View.GONE);
                    // A new image code is drawn every time Kazakhstan is chosen, including when it
                    // is chosen again.
                    codeBgIv.setImageBitmap(codeUtil.createBitmap());
                    code = codeUtil.getCode();
                    break;
                case 1:
                    InputFilter[] filters1=new InputFilter[]{new InputFilter.LengthFilter(11)};
                    phoneEditText.setFilters(filters1);
                    codeRela.setVisibility(View.GONE);
                    codeButton.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            // Stored after either branch, so later clicks know which verification path applies.
            countryCodeStr = countryCode[position];
            tvCountryCode.setText(countryCodePopmenu.getItemText(position));

        }
    };

    /**
     * 申请验证码
     */
    private void getPhoneCode() {
        // Only asks the SDK to send. The outcome comes back through the EventHandler as
        // EVENT_GET_VERIFICATION_CODE.
        SMSSDK.getVerificationCode(countryCodeStr, phoneStr);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.e("event", "event=" + event);
            // Any result other than RESULT_COMPLETE is treated as failure. In that case data is
            // cast to a Throwable, and its stack trace is shown in a toast.
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//短信验证
                    Intent intent = new Intent(RegisterActivity.this, RegisterSecActivity.class);
                    intent.putExtra("phone", countryCodeStr + phoneStr);
                    startActivity(intent);
                    finish();


                    //已经验证
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {//验证码已发送，开始倒计时
                    // Locks the number and country so the pending code stays tied to them. 600000
                    // ms with 1000 ms ticks gives a 10-minute wait.
                    phoneEditText.setEnabled(false);
                    tvCountryCode.setClickable(false);
                    tcCount = new TimeCount(600000, 1000);
                    tcCount.start();
                } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {//返回支持发送验证码的国家列表
                    Toast.makeText(getApplicationContext(), "获取国家列表成功",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                ((Throwable) data).printStackTrace(pw);
                Toast.makeText(getApplicationContext(), sw.toString(), Toast.LENGTH_SHORT).show();
            }
        };
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every SDK handler and stops the countdown, so neither keeps touching this
        // activity's views after it is destroyed.
        SMSSDK.unregisterAllEventHandler();
        if (tcCount != null) {
            tcCount.cancel();
        }
    }

    /**
     * Keeps the code button disabled and shows the remaining seconds until the wait ends. It then
     * re-enables the button, the phone field and the country selector.
     */
    private class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时结束
            codeButton.setText(R.string.code);
            codeButton.setClickable(true);
            phoneEditText.setEnabled(true);
            tvCountryCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 每秒更新倒计时
            codeButton.setClickable(false);
            // Integer division drops the fraction: 599500 ms left shows "599s" followed by the
            // code label.
            codeButton.setText(millisUntilFinished / 1000 + "s"
                    + getResources().getString(R.string.code));
        }
    }
}
