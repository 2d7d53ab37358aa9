/*
 * Login screen. It fills the form from the LOGIN_USER preferences, checks the fields, starts
 * UserLoginTask and handles its result through the OnLoginListener callbacks. With auto-login
 * saved, onCreate logs in at once without a tap. The auto-login choice is written only after a
 * successful login.
 */
package com.eltelix.edu.teacher.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.util.NetworkHelper;
import com.eltelix.edu.teacher.model.UserBean;
import com.eltelix.edu.teacher.task.OnLoginListener;
import com.eltelix.edu.teacher.task.UserLoginTask;

/**
 * 登录页：账号密码登录，记住账号并可自动登录
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener, OnLoginListener {

    private EditText mAccountView;
    private EditText mPasswordView;
    private CheckBox mAutoLogin;
    private Button mLoginButton;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mAccountView = (EditText) findViewById(R.id.login_account);
        mPasswordView = (EditText) findViewById(R.id.login_password);
        mAutoLogin = (CheckBox) findViewById(R.id.login_auto);
        mLoginButton = (Button) findViewById(R.id.login_button);
        mLoginButton.setOnClickListener(this);
        findViewById(R.id.login_register).setOnClickListener(this);
        findViewById(R.id.login_forget).setOnClickListener(this);

        // UserLoginTask keeps USER_NAME and PASSWORD; AUTOLOGIN is ours, MineFragment clears it on logout
        sp = getSharedPreferences("LOGIN_USER", MODE_PRIVATE);
        mAccountView.setText(sp.getString("USER_NAME", ""));
        mPasswordView.setText(sp.getString("PASSWORD", ""));
        mAutoLogin.setChecked(sp.getBoolean("AUTOLOGIN", false));
        // Runs after the fields are filled, so the saved account and password are the ones
        // submitted.
        if (mAutoLogin.isChecked()) {
            attemptLogin();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                attemptLogin();
                break;
            case R.id.login_register:
                openDetails("register");
                break;
            case R.id.login_forget:
                openDetails("forget");
                break;
        }
    }

    /**
     * Both links open the same screen, told apart only by the "tag" extra.
     */
    private void openDetails(String tag) {
        Intent intent = new Intent(this, DetailsWebActivity.class);
        intent.putExtra("tag", tag);
        startActivity(intent);
    }

    private void attemptLogin() {
        // The account is trimmed but the password is taken as typed, so spaces in a password are
        // kept.
        String account = mAccountView.getText().toString().trim();
        String password = mPasswordView.getText().toString();
        if (TextUtils.isEmpty(account)) {
            mAccountView.setError("请输入账号");
            mAccountView.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError("请输入密码");
            mPasswordView.requestFocus();
            return;
        }
        // Disabling the button keeps a second tap from starting another task while one runs.
        // onFail turns it back on.
        mLoginButton.setEnabled(false);
        mLoginButton.setText("正在登录...");
        new UserLoginTask(account, password, this, this).execute();
    }

    @Override
    public void onSuccess(UserBean userBean) {
        // Saved only here, so a failed login leaves the previous auto-login setting unchanged.
        sp.edit().putBoolean("AUTOLOGIN", mAutoLogin.isChecked()).apply();
        startActivity(new Intent(this, MainActivity.class));
        // finish removes the login screen from the back stack, so Back from the main screen does
        // not return here.
        finish();
    }

    @Override
    public void onFail(String msg) {
        mLoginButton.setEnabled(true);
        mLoginButton.setText("登录");
        // The two codes from the task are mapped first. Any other message shows the network hint
        // when no network is available, and otherwise a generic retry text.
        String text;
        if ("fail".equals(msg)) {
            text = "账号或密码错误";
        } else if ("missingRole".equals(msg)) {
            text = "该账号不是教师账号";
        } else if (!NetworkHelper.isNetworkAvailable(this)) {
            text = "网络不可用，请检查网络设置";
        } else {
            text = "登录失败，请稍后重试";
        }
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
