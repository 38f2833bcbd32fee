/*
 * Second registration step: it takes the prefixed phone number from the "phone" extra and asks for
 * a password twice. Once both fields are filled in and identical, it passes the phone and password
 * on to RegisterThrActivity and closes itself. Back closes the screen without passing anything on.
 */
package com.zalvelio.superkz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvelio.superkz.R;

public class RegisterSecActivity extends Activity {

    private String phoneStr;
    private String password;
    private EditText EvPassword;
    private EditText EvAgain;
    private Button nextButton;
    private Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_second);
        init();
    }

    private void init() {
        // Read once here and only forwarded, never checked; getStringExtra gives null if the extra
        // is absent.
        phoneStr = getIntent().getStringExtra("phone");

        nextButton = (Button) findViewById(R.id.btn_next_register);
        backButton = (Button) findViewById(R.id.btn_register_back);

        EvPassword = (EditText) findViewById(R.id.et_first_password);
        EvAgain = (EditText) findViewById(R.id.et_second_password);

        backButton.setOnClickListener(onClickListener);
        nextButton.setOnClickListener(onClickListener);

    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton){
                finish();
            }
            if (v == nextButton) {

                password = EvPassword.getText().toString();
                // Checks run in order: first field empty, second field empty, then mismatch. Both
                // empty cases show the same message. The comparison is exact, so a trailing space
                // makes the two differ.
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(getApplicationContext(), R.string.register_passwordnull,
                            Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(EvAgain.getText().toString())){
                    Toast.makeText(getApplicationContext(), R.string.register_passwordnull,
                            Toast.LENGTH_SHORT).show();
                } else if (!password.equals(EvAgain.getText().toString())) {
                    Toast.makeText(getApplicationContext(), R.string.resetpwdactivity_passwordfalse,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(RegisterSecActivity.this, RegisterThrActivity.class);
                    intent.putExtra("phone", phoneStr);
                    intent.putExtra("password", password);
                    startActivity(intent);
                    // Closing this screen removes it from the back stack, so going back from the
                    // next step skips it.
                    finish();
                }

            }
        }
    };
}
