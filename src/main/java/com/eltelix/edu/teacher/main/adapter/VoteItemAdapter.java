/*
 * Shows each VoteOption as a row with an image, a text and a delete icon, and inflates a new row
 * on every getView call. Tapping the image or the text starts EditOptionActivity for a result with
 * request code 106. The request passes the option's image URI, file id, text and position, and the
 * cast there requires the context to be an Activity. The delete icon removes the option from the
 * list shared with the caller and refreshes the rows.
 */
package com.eltelix.edu.teacher.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.EditOptionActivity;
import com.eltelix.edu.teacher.main.VoteOption;

import java.util.ArrayList;
import java.util.List;

public class VoteItemAdapter extends ArrayAdapter<VoteOption> {

    private int resourceId;
    List<VoteOption> objects = new ArrayList<VoteOption>();
    private String imgUri;
    private String fileId;

    /**
     * Stores the same list that goes to ArrayAdapter, so removing from objects also removes the
     * item the adapter shows.
     */
    public VoteItemAdapter(Context context, int textViewResourceId, List<VoteOption> object) {
        super(context, textViewResourceId,object);
        resourceId = textViewResourceId;
        objects = object;
    }

    /**
     * Uses the position as the id, so ids shift after a delete.
     */
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final VoteOption voteOption = getItem(position);
        View view = LayoutInflater.from(getContext()).inflate(resourceId,parent,false);

        ImageView OptionImgView = (ImageView)view.findViewById(R.id.option_img);
        TextView  OptionTextView = (TextView)view.findViewById(R.id.option_text);
        ImageView DelImg = (ImageView)view.findViewById(R.id.option_del);

        DelImg.setImageResource(R.drawable.vote_del_option);
        OptionTextView.setText(voteOption.getOptionText());
        // getImgUri must not be null; an empty URI shows the default vote image instead of loading
        // one.
        if(voteOption.getImgUri().length() > 0){
        ImageLoader.getInstance().displayImage(voteOption.getImgUri(),OptionImgView);
        }else{
            OptionImgView.setImageResource(R.drawable.vote_img_default);
        }
        imgUri = voteOption.getImgUri();
        fileId = voteOption.getFileId();
        optionText = voteOption.getOptionText();
        vPosition = position;
        // Image and text taps send identical extras, so either opens the same edit screen for this
        // option.
        OptionImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iIntent = new Intent(getContext(), EditOptionActivity.class);
                iIntent.putExtra("cImgUri", voteOption.getImgUri());
                iIntent.putExtra("cFileId", voteOption.getFileId());
                iIntent.putExtra("cOptionText", voteOption.getOptionText());
                iIntent.putExtra("cPosition", position);
                ((Activity)getContext()).startActivityForResult(iIntent, 106);
            }
        });
        OptionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tIntent = new Intent(getContext(), EditOptionActivity.class);
                tIntent.putExtra("cImgUri", voteOption.getImgUri());
                tIntent.putExtra("cFileId", voteOption.getFileId());
                tIntent.putExtra("cOptionText", voteOption.getOptionText());
                tIntent.putExtra("cPosition", position);
                ((Activity)getContext()).startActivityForResult(tIntent, 106);
            }
        });
        DelImg.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          // Removes by the position captured when this row was
                                          // bound; notifyDataSetChanged then rebinds every row so
                                          // the remaining positions line up again.
                                          objects.remove(position);
                                          notifyDataSetChanged();
                                      }
                                  });
            return view;
        }

    private String optionText;
    private int vPosition;
    }
