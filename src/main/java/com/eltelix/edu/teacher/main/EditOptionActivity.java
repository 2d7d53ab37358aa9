/*
 * Edits one answer option made of text and an optional image, then returns it to the caller by
 * position. onCreate reads the current image URI, file id, text and position from the intent, and
 * initView displays them. Choosing an image opens the selector with request 301. onActivityResult
 * shows the picked file at once and uploads it in the background, keeping the previous URI so a
 * failed upload can restore it, and stores the returned file id on success. The save button
 * returns text, URI, file id and position, and refuses an empty text.
 */
package com.eltelix.edu.teacher.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.im.manager.ThreadPoolManager;
import com.eltelix.edu.teacher.main.interfaces.ProgressActionCallbackListener;
import com.eltelix.edu.teacher.task.BaseFileUploadRunnable;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class EditOptionActivity extends BaseFragmentActivity implements View.OnClickListener{
    private EditText editText1;
    private ImageView optionImage, optionImgDel;//插图
    private View v1;
    private Context mContext;
    private TextView t1;

    /**
     * imgUri is the image on screen and mongodbId the server file id from the last successful
     * upload; both are empty when the option has no image.
     */
    private String imgUri = "", optionText="";
    private String mongodbId = "";
    private int position;




    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_option);
        ((TextView) findViewById(R.id.txt_title_name)).setText("编辑选项");

        mContext = this;

        Intent intent = getIntent();
        imgUri = intent.getStringExtra("cImgUri");
        mongodbId =intent.getStringExtra("cFileId");
        optionText =intent.getStringExtra("cOptionText");
        // Defaults to -1 when the caller gives no position, and is passed back unchanged as
        // "nPosition".
        position = intent.getIntExtra("cPosition", -1);

        initView();
    }


    private void initView(){
        findViewById(R.id.txt_title_back).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);

        findViewById(R.id.option_img_add).setOnClickListener(this);
        findViewById(R.id.option_img_del).setOnClickListener(this);
        v1 = findViewById(R.id.v1);
        t1 = (TextView) findViewById(R.id.t1);
        optionImage = (ImageView) findViewById(R.id.option_img_add);
        editText1 = (EditText) findViewById(R.id.optionText);
        optionImgDel = (ImageView) findViewById(R.id.option_img_del);

        // Expects the "cImgUri" and "cOptionText" extras to be present, possibly empty, because
        // length() is called on them.
        if (imgUri.length()>0){
            ImageLoader.getInstance().displayImage(imgUri,optionImage);
            optionImgDel.setVisibility(View.VISIBLE);
        }

        if (optionText.length()>0){
            editText1.setText(optionText);
        }


    }

    @Override public void onClick(View view) {
        switch (view.getId()){
            case R.id.txt_title_back:
                finish();
                break;
            case R.id.btn_right:

                optionText = editText1.getText().toString();

                // The text is checked only for length, so spaces alone count as non-empty.
                if (optionText.length() == 0 ){
                    Toast.makeText(mContext,"请输入选项" ,Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("nImgUri", imgUri);
                    intent.putExtra("nFileId",mongodbId);
                    intent.putExtra("nOptionText",optionText);
                    intent.putExtra("nPosition", position);

                    setResult(RESULT_OK, intent);
                    finish();
                }

                break;
            case R.id.option_img_add:
                // Request code 301 must match the case handled in onActivityResult.
                MultiImageSelectorActivity.startSelect(this, 301, 1, 0, true);
                break;
            case R.id.option_img_del:
                // Clears both the file id and the URI, so saving afterwards returns an option with
                // no image.
                mongodbId = "";
                imgUri = "";
                optionImage.setImageResource(R.drawable.add_picture);
                optionImgDel.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 301:
                //选择照片
                if (resultCode==RESULT_OK){
                    // Only the first returned path is used.
                    List<String> mSelectPath = data.getStringArrayListExtra("select_result");
                    ImageLoader.getInstance().displayImage("file://"+mSelectPath.get(0),optionImage);

                    // Captured before imgUri is overwritten, so onFailure can put the previous
                    // image back.
                    final String prevUri = imgUri;
                    imgUri = ("file://"+mSelectPath.get(0));
                    // v1 and t1 stay visible until the upload's success or failure callback hides
                    // them.
                    v1.setVisibility(View.VISIBLE);
                    t1.setVisibility(View.VISIBLE);
                    ThreadPoolManager.getInstance().addSingleAsyncTask(new BaseFileUploadRunnable(new File(mSelectPath.get(0)), true, new ProgressActionCallbackListener() {
                        @Override
                        public void onSuccess(String fileName, String Md5, String fileId) {
                            v1.setVisibility(View.INVISIBLE);
                            t1.setVisibility(View.INVISIBLE);
                            optionImgDel.setVisibility(View.VISIBLE);
                            // mongodbId changes only here; on failure it keeps the previous file
                            // id, which still matches the restored prevUri.
                            mongodbId = fileId;

                        }

                        @Override
                        public void onSaved(String fileName, String Md5, String fileId) {

                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            Toast.makeText(EditOptionActivity.this,"上传失败！" ,Toast.LENGTH_SHORT).show();
                            imgUri = prevUri;
                            // An empty previous URI means there was no image, so the add-picture
                            // placeholder is shown instead.
                            if (prevUri.length()>0){
                                ImageLoader.getInstance().displayImage(prevUri,optionImage);
                            }else{
                                optionImage.setImageResource(R.drawable.add_picture);
                            }
                            v1.setVisibility(View.INVISIBLE);
                            t1.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onProgress(double progress) {
                        }
                    }));


                }
                break;
        }
    }
}
