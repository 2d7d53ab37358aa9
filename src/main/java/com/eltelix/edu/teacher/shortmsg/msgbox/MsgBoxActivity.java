/*
 * Hosts the message-box screen. It sets the title bar texts, puts a MsgBoxFragment into
 * contentFrame and wires a MsgBoxPresenter to it with the repository from ShortMsgInjection. The
 * back view finishes the activity, and the right title button opens AddresseeActivity to write a
 * new message. The fragment shows and pages the list while the presenter fetches it.
 */
package com.eltelix.edu.teacher.shortmsg.msgbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.BaseFragmentActivity;
import com.eltelix.edu.teacher.shortmsg.ShortMsgInjection;
import com.eltelix.edu.teacher.shortmsg.addressee.AddresseeActivity;
import com.eltelix.edu.teacher.util.ActivityUtils;

public class MsgBoxActivity extends BaseFragmentActivity implements View.OnClickListener{
    private MsgBoxPresenter mPresenter;
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_box);
        mContext=this;
        TextView title= (TextView) findViewById(R.id.txt_title_name);
        title.setText(mContext.getString(R.string.short_message));
        TextView tvTitleRight= (TextView) findViewById(R.id.btn_right);
        tvTitleRight.setText(mContext.getString(R.string.send_short_message));
        // A fragment already in contentFrame, such as one restored after recreation, is reused so
        // a second copy isn't added. Either way it then gets a new presenter, whose constructor
        // calls setPresenter on it; the fragment's first refresh calls presenter.loadMsgs, so that
        // presenter must be in place.
        MsgBoxFragment msgBoxFragment= (MsgBoxFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);
        if(msgBoxFragment==null){
            msgBoxFragment=new MsgBoxFragment();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), msgBoxFragment, R.id.contentFrame);
        }
        //创建ggpresenter
        mPresenter=new MsgBoxPresenter(msgBoxFragment, ShortMsgInjection.provideShortMsgRepository(mContext));

        findViewById(R.id.txt_title_back).setOnClickListener(this);
        tvTitleRight.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Both title views send their clicks here, and the view id tells them apart.
        switch (v.getId()){
            case R.id.txt_title_back:
                finish();
                break;
            case R.id.btn_right:
                Intent intent=new Intent(mContext, AddresseeActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
