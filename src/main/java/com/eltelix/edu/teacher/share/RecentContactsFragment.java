/*
 * Shows the recent conversations as a list and opens ChatActivity for the one the user taps,
 * passing along the image path of the host RecentContactsActivity. The presenter is set through
 * setPresenter, which RecentContactsPresenter's constructor calls. It must be in place before
 * onResume, because onResume calls start to reload the list each time the fragment resumes. A tap
 * goes to the presenter's shareImgAsMsg, which calls back showChatUi. The inner adapter draws rows
 * from whichever list it currently holds.
 */
package com.eltelix.edu.teacher.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.im.ChatActivity;
import com.eltelix.edu.teacher.im.face.FaceConversionUtil;
import com.eltelix.edu.teacher.main.util.BitmapUtils;
import com.eltelix.edu.teacher.main.util.TimeUtils;
import com.eltelix.edu.teacher.model.CzingMessageBean;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

public class RecentContactsFragment extends Fragment implements ShareCntract.View,AdapterView.OnItemClickListener{

    private ListView listView;

    private ShareCntract.Presenter mPresenter;

    private RecentContactsAdapter mRecentContactsAdapter;

    List<CzingMessageBean> msgList = new ArrayList<CzingMessageBean>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created with the empty msgList so the ListView has a valid adapter before
        // the presenter delivers data through showRecentContacts.
        mRecentContactsAdapter = new RecentContactsAdapter(getActivity(), msgList);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_fragment_recent_contacts, container, false);
        listView = (ListView) view.findViewById(R.id.lv_recent_contacts);
        listView.setAdapter(mRecentContactsAdapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mPresenter must be set by this point, or this call throws.
        mPresenter.start();
    }

    public static RecentContactsFragment newInstance(){
        return new RecentContactsFragment();
    }

    @Override
    public void showChatUi(CzingMessageBean msgb) {
        Intent intent = new Intent();
        intent.putExtra("type", 1);
        intent.putExtra("messageBean", msgb);
        // The cast requires the host activity to be RecentContactsActivity; any other host throws
        // ClassCastException.
        intent.putExtra("imgPath",((RecentContactsActivity)getActivity()).getImgPath());
        intent.setClass(getActivity(), ChatActivity.class);
        startActivity(intent);
    }

    @Override
    public void showRecentContacts(List<CzingMessageBean> dataList) {
        // The adapter keeps the list passed in rather than copying it, so later changes to that
        // list show up after the next notify.
        mRecentContactsAdapter.setDataList(dataList);
        mRecentContactsAdapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isInactive() {
        return isAdded();
    }

    @Override
    public void setPresenter(ShareCntract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The position indexes the adapter's current list, which is the one last passed to
        // showRecentContacts.
        CzingMessageBean msgb = mRecentContactsAdapter.getItem(position);
        mPresenter.shareImgAsMsg(msgb);
    }

    private static class RecentContactsAdapter extends BaseAdapter{

        private ImageLoadingListener listener;
        /**
         * EXACTLY_STRETCHED scales the avatar to fill the view exactly, and caching in memory
         * avoids reloading it on each scroll.
         */
        private DisplayImageOptions options = new DisplayImageOptions.Builder()

                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).build();
        private Context context;
        private List<CzingMessageBean> dataList;
        private LayoutInflater lInflater;

        public RecentContactsAdapter(Context mcontext,List<CzingMessageBean> mlist){
            context = mcontext;
            dataList = mlist;
            lInflater = LayoutInflater.from(mcontext);
        }

        /**
         * Callers must call notifyDataSetChanged afterwards, as showRecentContacts does, or the
         * list keeps showing the old rows.
         */
        public void setDataList(List<CzingMessageBean> mdataList){
            dataList = mdataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public CzingMessageBean getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CzingMessageBean msg = getItem(position);
            RecentContactsAdapter.ViewHolder holder;
            // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = lInflater.inflate(R.layout.main_tab_message_item , null);
                holder = new RecentContactsAdapter.ViewHolder();
                holder.tvTime = (TextView) convertView
                        .findViewById(R.id.main_tab_message_time_tv);
                holder.ivHead = (ImageView) convertView
                        .findViewById(R.id.main_tab_message_head_iv);
                holder.tvName = (TextView) convertView
                        .findViewById(R.id.main_tab_message_name_tv);
                holder.tvMsg = (TextView) convertView
                        .findViewById(R.id.main_tab_message_msg_tv);
                convertView.setTag(holder);
            } else {
                holder = (RecentContactsAdapter.ViewHolder) convertView.getTag();
            }
            // The time is set only when a receive time exists. Otherwise the time is cleared.
            if (msg.getReceiveTime() != null && !msg.getReceiveTime().equals("")) {
                holder.tvTime.setText(TimeUtils.getDateTime(msg.getReceiveTime()));
            } else {
                holder.tvTime.setText("");
            }
            // With an avatar URL, the image is loaded and cropped to a circle. Without one, the
            // icon depends on the message type: chat gets the person icon, and every other type
            // gets the group icon. That bitmap is decoded and rounded again on each call.
            if(msg.getAvatar()!=null){
                BitmapUtils.displayImage2Circle(holder.ivHead,msg.getAvatar(), listener,options);
            }else {
                int imgID;
                if (msg.getType() == Message.Type.chat) {
                    imgID = R.drawable.icon_personinfo_g;
                }else {
                    imgID = R.drawable.icon_groupinfo_g;
                }
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                        imgID);
                holder.ivHead.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(bitmap));
            }
            // This writes back into the shared bean: an empty or null nick becomes "", and an
            // empty resource is filled with the nick. Because the same bean is later put into the
            // ChatActivity intent, these values travel with it.
            msg.setFromNick(checkNick(msg));
            if (msg.getResouce()==null||msg.getResouce().equals("")) {
                msg.setResouce(msg.getFromNick());
            }
            holder.tvName.setText(msg.getFromNick());
            // An extType of 0 means the text is run through FaceConversionUtil with emoticons
            // sized by recent_emotion_size. Any other type shows the raw message text.
            if (msg.getExtType()==0) {
                int recentEmotion = (int) (context.getResources().getDimension(
                        R.dimen.recent_emotion_size));
                SpannableString spannable = FaceConversionUtil.getInstace().getExpressionString(
                        context, msg.getMessage(), recentEmotion, 40);
                holder.tvMsg.setText(spannable);
            }else {
                holder.tvMsg.setText(msg.getMessage());
            }
            return convertView;
        }

        /**
         * Returns the sender nick, or "" when it is null or empty, so the name view never gets
         * null.
         */
        public String checkNick(CzingMessageBean cmb) {
            String nick = "";
            if(cmb.getFromNick() != null && !cmb.getFromNick().equals("")){
                nick = cmb.getFromNick();
            }
            return nick;
        }

        private final class ViewHolder {
            public TextView tvTime;
            public ImageView ivHead;
            public TextView tvName;
            public TextView tvMsg;
        }

    }
}
