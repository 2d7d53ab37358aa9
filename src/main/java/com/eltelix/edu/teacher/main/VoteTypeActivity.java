/*
 * Lets the user choose a vote type from ten options. Type 1 is single choice, and types n from 2
 * to 10 are multiple choice with at most n picks. The type passed in as "type_data" is ticked on
 * entry. Tapping an option ticks it, returns "type_return" and "type_text_return" with RESULT_OK,
 * and finishes. The title back button finishes without setting a result.
 */
package com.eltelix.edu.teacher.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltelix.edu.teacher.R;

public class VoteTypeActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Holds the type from "type_data", read once in onCreate; 0 when the extra is missing.
     */
    private int voteType;
    private LinearLayout option_body;
    private Context mContext;
    private ImageView img_view_1;
    private ImageView img_view_2;
    private ImageView img_view_3;
    private ImageView img_view_4;
    private ImageView img_view_5;
    private ImageView img_view_6;
    private ImageView img_view_7;
    private ImageView img_view_8;
    private ImageView img_view_9;
    private ImageView img_view_10;

    private String uid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_type);

        // Needs a logged-in user; a null user bean here would throw before the screen is built.
        uid = EleduApplication.getInstance().getUserBean().getId();
        ((TextView)findViewById(R.id.txt_title_name)).setText("投票类型");
        mContext = this;
        // With the default 0, no option in 1 to 10 matches, so no tick is shown.
        voteType = getIntent().getIntExtra("type_data", 0);

        initView();

    }

    private void initView(){
        // Each option_n row pairs with the tick view option_tick_n; onClick and setImgTickVisible
        // rely on matching n.
        findViewById(R.id.txt_title_back).setOnClickListener(this);
        findViewById(R.id.option_1).setOnClickListener(this);
        findViewById(R.id.option_2).setOnClickListener(this);
        findViewById(R.id.option_3).setOnClickListener(this);
        findViewById(R.id.option_4).setOnClickListener(this);
        findViewById(R.id.option_5).setOnClickListener(this);
        findViewById(R.id.option_6).setOnClickListener(this);
        findViewById(R.id.option_7).setOnClickListener(this);
        findViewById(R.id.option_8).setOnClickListener(this);
        findViewById(R.id.option_9).setOnClickListener(this);
        findViewById(R.id.option_10).setOnClickListener(this);

        img_view_1 = (ImageView)findViewById(R.id.option_tick_1);
        img_view_2 = (ImageView)findViewById(R.id.option_tick_2);
        img_view_3 = (ImageView)findViewById(R.id.option_tick_3);
        img_view_4 = (ImageView)findViewById(R.id.option_tick_4);
        img_view_5 = (ImageView)findViewById(R.id.option_tick_5);
        img_view_6 = (ImageView)findViewById(R.id.option_tick_6);
        img_view_7 = (ImageView)findViewById(R.id.option_tick_7);
        img_view_8 = (ImageView)findViewById(R.id.option_tick_8);
        img_view_9 = (ImageView)findViewById(R.id.option_tick_9);
        img_view_10 = (ImageView)findViewById(R.id.option_tick_10);

        // Must run after the tick views are looked up, because setImgTickVisible touches every one
        // of them.
        setImgTickVisible(voteType);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.txt_title_back:
                // No setResult is called, so the caller gets RESULT_CANCELED and no data.
                finish();
                break;
            case R.id.option_1:
                // Each option follows the same steps: tick it, put its number and label into a new
                // Intent, set RESULT_OK, then finish. The tick is shown only briefly before the
                // activity closes.
                setImgTickVisible(1);
                Intent intent_1= new Intent();
                intent_1.putExtra("type_return",1);
                intent_1.putExtra("type_text_return","单选");
                setResult(RESULT_OK,intent_1);
                finish();
                break;
            case R.id.option_2:
                setImgTickVisible(2);
                Intent intent_2 = new Intent();
                intent_2.putExtra("type_return", 2);
                // For n from 2 to 10, the label states the maximum of n picks, and type_return
                // carries the same n.
                intent_2.putExtra("type_text_return", "多选，最多2项");
                setResult(RESULT_OK, intent_2);
                finish();
                break;
            case R.id.option_3:
                setImgTickVisible(3);
                Intent intent_3 = new Intent();
                intent_3.putExtra("type_return", 3);
                intent_3.putExtra("type_text_return", "多选，最多3项");
                setResult(RESULT_OK, intent_3);
                finish();
                break;
            case R.id.option_4:
                setImgTickVisible(4);
                Intent intent_4 = new Intent();
                intent_4.putExtra("type_return", 4);
                intent_4.putExtra("type_text_return", "多选，最多4项");
                setResult(RESULT_OK, intent_4);
                finish();
                break;
            case R.id.option_5:
                setImgTickVisible(5);
                Intent intent_5 = new Intent();
                intent_5.putExtra("type_return", 5);
                intent_5.putExtra("type_text_return", "多选，最多5项");
                setResult(RESULT_OK, intent_5);
                finish();
                break;
            case R.id.option_6:
                setImgTickVisible(6);
                Intent intent_6 = new Intent();
                intent_6.putExtra("type_return", 6);
                intent_6.putExtra("type_text_return", "多选，最多6项");
                setResult(RESULT_OK, intent_6);
                finish();
                break;
            case R.id.option_7:
                setImgTickVisible(7);
                Intent intent_7 = new Intent();
                intent_7.putExtra("type_return", 7);
                intent_7.putExtra("type_text_return", "多选，最多7项");
                setResult(RESULT_OK, intent_7);
                finish();
                break;
            case R.id.option_8:
                setImgTickVisible(8);
                Intent intent_8 = new Intent();
                intent_8.putExtra("type_return", 8);
                intent_8.putExtra("type_text_return", "多选，最多8项");
                setResult(RESULT_OK, intent_8);
                finish();
                break;
            case R.id.option_9:
                setImgTickVisible(9);
                Intent intent_9 = new Intent();
                intent_9.putExtra("type_return", 9);
                intent_9.putExtra("type_text_return", "多选，最多9项");
                setResult(RESULT_OK, intent_9);
                finish();
                break;
            case R.id.option_10:
                setImgTickVisible(10);
                Intent intent_10 = new Intent();
                intent_10.putExtra("type_return", 10);
                intent_10.putExtra("type_text_return", "多选，最多10项");
                setResult(RESULT_OK, intent_10);
                finish();
                break;
        }
    }

    /**
     * Every tick is hidden first, then at most one is shown again. An id outside 1 to 10 matches
     * no case and leaves all ticks hidden.
     */
    private void setImgTickVisible(int id){
        img_view_1.setVisibility(View.INVISIBLE);
        img_view_2.setVisibility(View.INVISIBLE);
        img_view_3.setVisibility(View.INVISIBLE);
        img_view_4.setVisibility(View.INVISIBLE);
        img_view_5.setVisibility(View.INVISIBLE);
        img_view_6.setVisibility(View.INVISIBLE);
        img_view_7.setVisibility(View.INVISIBLE);
        img_view_8.setVisibility(View.INVISIBLE);
        img_view_9.setVisibility(View.INVISIBLE);
        img_view_10.setVisibility(View.INVISIBLE);

        // Only the tick whose number equals id becomes visible. Example: id 3 shows option_tick_3
        // and leaves the other nine hidden.
        switch (id){
            case 1:
                img_view_1.setVisibility(View.VISIBLE);
                break;
            case 2:
                img_view_2.setVisibility(View.VISIBLE);
                break;
            case 3:
                img_view_3.setVisibility(View.VISIBLE);
                break;
            case 4:
                img_view_4.setVisibility(View.VISIBLE);
                break;
            case 5:
                img_view_5.setVisibility(View.VISIBLE);
                break;
            case 6:
                img_view_6.setVisibility(View.VISIBLE);
                break;
            case 7:
                img_view_7.setVisibility(View.VISIBLE);
                break;
            case 8:
                img_view_8.setVisibility(View.VISIBLE);
                break;
            case 9:
                img_view_9.setVisibility(View.VISIBLE);
                break;
            case 10:
                img_view_10.setVisibility(View.VISIBLE);
                break;
        }
    }
}
