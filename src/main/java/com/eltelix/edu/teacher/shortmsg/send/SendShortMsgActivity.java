/*
 * Screen for composing and sending a short message to the addressees already selected and held by
 * ShortMsgRepository. onCreate reads the user id and the position extra, then initView wires the
 * buttons, a length counter and an expandable line of addressee names. The right title button runs
 * checkParams, which blocks empty text and otherwise calls sendMsg; sendMsg builds a JSON body
 * from the text, the addressee ids and the type and method chosen by position, and posts it with
 * EduApi. A 200 reply clears the repository cache, sets RESULT_OK, posts a ShortMsgEvent and
 * closes the screen.
 */
package com.eltelix.edu.teacher.shortmsg.send;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.http.EduApi;
import com.eltelix.edu.teacher.main.BaseFragmentActivity;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.shortmsg.ShortMsgInjection;
import com.eltelix.edu.teacher.shortmsg.addressee.ShortMsgEvent;
import com.eltelix.edu.teacher.shortmsg.data.Addressee;
import com.eltelix.edu.teacher.shortmsg.data.source.ShortMsgRepository;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * 功能描述:  发短信.
 */
public class SendShortMsgActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Index from the launching intent's "position" extra, -1 when absent; sendMsg maps it to the
     * type and method sent to the server.
     */
    private int position;
    private EditText mEtContent;
    private Context mContext;
    private String mAccount;
    private String mSchoolId = null;
    private String uid;
    private ProgressDialog progressDialog;
    
    private TextView mTvTextCount;

    private ExpandableTextView tvAddresseeNames;


    private ImageButton expand_collapse;
    private static final String TAG = SendShortMsgActivity.class.getSimpleName().toString();
    private List<Addressee> addresseeList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_msg);

        uid = EleduApplication.getInstance().getUserBean().getId();

        ((TextView) findViewById(R.id.txt_title_name)).setText("发短信");
        position = getIntent().getIntExtra("position", -1);
        mContext = this;
        initView();
    }

    private void initView() {
        EleduApplication app = EleduApplication.getInstance();
        findViewById(R.id.txt_title_back).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        ((TextView) findViewById(R.id.btn_right)).setText("发送");
        mEtContent = (EditText) findViewById(R.id.etContent);

        mTvTextCount = (TextView) findViewById(R.id.tvTextCount);
        mEtContent.addTextChangedListener(new contentTextWatcher());
        final ImageView openClose = (ImageView) findViewById(R.id.iv_open_close);
        expand_collapse = (ImageButton) findViewById(R.id.expand_collapse);
        mAccount = app.getUserBean().getAccount();

        tvAddresseeNames = (ExpandableTextView) findViewById(R.id.tvAddresseeNames);
        // The arrow icon mirrors the expand state and copies the visibility of the expand_collapse
        // button, so it shows only when that button does.
        tvAddresseeNames.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                if(isExpanded){
                    openClose.setImageResource(R.drawable.arrows_up);
                }else{
                    openClose.setImageResource(R.drawable.arrows_down);
                }
                openClose.setVisibility(expand_collapse.getVisibility());
            }
        });
        openClose.setOnClickListener(this);
        ShortMsgRepository shortMsgRepository = ShortMsgInjection.provideShortMsgRepository(this);
        addresseeList = shortMsgRepository.getAllSelectAddress();
        // last() on an empty stream signals an error, and this subscribe has no error handler, so
        // the chain is built only when at least one addressee exists.
        if (addresseeList.size() > 0){
            Observable.from(addresseeList).flatMap(new Func1<Addressee, Observable<String>>() {
                @Override
                public Observable<String> call(Addressee addressee) {
                    return Observable.just(addressee.getRealName());
                }
            }).scan(new Func2<String, String, String>() {
                @Override
                public String call(String s, String s2) {
                    return s + "、" + s2;
                }
            }).last().subscribe(new Action1<String>() {
                @Override
                public void call(String s) {
                    tvAddresseeNames.setText(s);
                    // Visibility is copied again once the names are set, so the arrow follows the
                    // expand_collapse button for the new text.
                    openClose.setVisibility(expand_collapse.getVisibility());
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_title_back:
                finish();
                break;
            case R.id.btn_right:
                checkParams();
                break;
            case R.id.iv_open_close:
                // The arrow forwards its tap to the ExpandableTextView as if its expand_collapse
                // button were pressed, so both toggle the same state.
                tvAddresseeNames.onClick(expand_collapse);
                break;
            default:
                break;
        }
    }

    private void checkParams() {
        // The send button is disabled first so repeated taps cannot start a second send; it is
        // enabled again on empty text and on a failed request.
        findViewById(R.id.btn_right).setEnabled(false);

        boolean isHasText = mEtContent.getText().toString().trim().length() > 0;

        if (!isHasText) {
            Toast.makeText(mContext, "请输入文字！", Toast.LENGTH_SHORT).show();
            findViewById(R.id.btn_right).setEnabled(true);
        } else {
            sendMsg();
        }
    }

    private void sendMsg() {
        // The dialog cannot be cancelled by the back key or an outside touch, so the user waits
        // for the request to end.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在发送短信息...");
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        String finishTime = System.currentTimeMillis() / 1000 + "";
        Log.d(TAG, "finishTime==" + finishTime);

        // Receiver ids, comma-separated, in reverse selection order
        StringBuffer receiver = new StringBuffer();
        // For ids 7, 8 and 9 the loop yields "9,8,7"; a comma follows every id except index 0, so
        // there is no trailing comma, and an empty list gives an empty string.
        for (int j = addresseeList.size() - 1; j >= 0; j--){
            Addressee addressee = addresseeList.get(j);
            receiver.append(addressee.getId());
            if (j != 0) {
                receiver.append(",");
            }
        }
        int type = 0;
        int method = 0;
        // Position 0 sends type 1 and method 1, position 1 sends type 1 and method 3, position 2
        // sends type 3 and method 2; any other value, including the -1 default, leaves both at 0.
        switch (position) {
            case 0:
                type = 1;
                method = 1;
                break;
            case 1:
                type = 1;
                method = 3;
                break;
            case 2:
                type = 3;
                method = 2;
                break;
            default:
                break;
        }

        Log.d(TAG, "sendMsg: " + receiver);
        String content = mEtContent.getText().toString().trim();

        JsonObject jsonObject = new JsonObject();
        EleduApplication app = EleduApplication.getInstance();
        mSchoolId = app.getCurrentSelectSchoolId();
        jsonObject.addProperty("schoolId", mSchoolId);
        jsonObject.addProperty("content", content);
        jsonObject.addProperty("receiver", receiver.toString());
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("createUser", uid);
        jsonObject.addProperty("prefix", 1);
        jsonObject.addProperty("isOutbox", 1);
        // method goes into the JSON as a string, while type goes in as a number.
        jsonObject.addProperty("method", "" + method);
        Log.d(TAG, "jsonObject====" + jsonObject.toString());
        EduApi.instance().sendMsg(jsonObject)
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {
                        // dismissDialog runs from onNext and again from onCompleted; its isShowing
                        // check makes the second call do nothing.
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                        findViewById(R.id.btn_right).setEnabled(true);
                    	
                        Toast.makeText(mContext, "发送失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        dismissDialog();

                        // The reply must carry both code and msg, since their values are read
                        // without null checks; msg is shown for any code, success or not.
                        int code = jsonObject.get("code").getAsInt();
                        String msg = jsonObject.get("msg").getAsString();
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        if (code == 200) {
                            ShortMsgInjection.provideShortMsgRepository(mContext).clearCache();
                            setResult(RESULT_OK);
                            EventBus.getDefault().post(new ShortMsgEvent("",3));
                            finish();
                        }

                    }
                });
    }


    private void dismissDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
    }

    /**
     * Keeps the message within 270 characters: onTextChanged updates the counter on each edit and
     * afterTextChanged removes input once the text passes the limit.
     */
    private class contentTextWatcher implements TextWatcher {

        private final int charMaxNum = 270;
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Holds the text reference that afterTextChanged compares against charMaxNum.
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String format = "短信长度 %1$s/270";
            String result = String.format(format, s.length());
            mTvTextCount.setText(result);
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = mEtContent.getSelectionStart();
            editEnd = mEtContent.getSelectionEnd();
            if (temp.length() > charMaxNum) {
                Toast.makeText(getApplicationContext(), "你输入的字数已经超过了限制！",
                        Toast.LENGTH_LONG).show();
                // Deletes from one before the cursor to the selection end; typing one character at
                // the end of a 270-character text gives length 271 with the cursor at 271, so
                // index 270 is removed and 270 characters remain.
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                mEtContent.setText(s);
                mEtContent.setSelection(tempSelection);
            }

        }

    }


}
