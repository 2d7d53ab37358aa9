/*
 * Hosts the message-detail screen. It sets the title, puts a MsgDetailFragment into contentFrame
 * and wires a MsgDetailPresenter to it with the repository from ShortMsgInjection. The intent
 * extras, including the "msgId" put there by MsgBoxFragment, reach the fragment as its arguments.
 * Only the back view gets this activity as its click listener here, and clicking it finishes the
 * screen.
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

public class MsgDetailActivity extends BaseFragmentActivity implements View.OnClickListener{
    private MsgDetailPresenter mPresenter;
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detial);
        mContext=this;
        TextView title= (TextView) findViewById(R.id.txt_title_name);
        title.setText(mContext.getString(R.string.short_message_details));
        MsgDetailFragment msgDetailFragment= (MsgDetailFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);
        // Arguments are set only on a newly made fragment; a fragment found in contentFrame keeps
        // the arguments it was first given. Either one then gets a new presenter below.
        if(msgDetailFragment==null){
            msgDetailFragment=new MsgDetailFragment();
            //传递数据
            Bundle bundle=new Bundle();
            bundle.putAll(getIntent().getExtras());
            msgDetailFragment.setArguments(bundle);
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), msgDetailFragment, R.id.contentFrame);
        }

        //创建ggpresenter
        mPresenter=new MsgDetailPresenter(msgDetailFragment, ShortMsgInjection.provideShortMsgRepository(mContext));

        findViewById(R.id.txt_title_back).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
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
