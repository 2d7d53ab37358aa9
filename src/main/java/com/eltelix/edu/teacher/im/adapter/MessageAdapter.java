package com.eltelix.edu.teacher.im.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.ImCommonConstants;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.db.DataBaseHelper;
import com.eltelix.edu.teacher.im.face.FaceConversionUtil;
import com.eltelix.edu.teacher.main.util.BitmapUtils;
import com.eltelix.edu.teacher.main.util.TimeUtils;
import com.eltelix.edu.teacher.model.CzingMessageBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

/**
 * Conversation list shown in a SwipeListView. Each row has a delete button revealed by swiping.
 */
public class MessageAdapter extends BaseAdapter {
    private static final String TAG = MessageAdapter.class.getSimpleName();

    private SwipeListView lvSwipe;
    private List<CzingMessageBean> dataList;
    private Context context;
    private LayoutInflater lInflater;
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .showImageOnFail(R.drawable.ic_quan_default)
            .cacheInMemory(true).build();
    private ImageLoadingListener listener;

    /**
     * 控件:私聊或公共的消息列表
     *
     * @param mcontext
     * @param mlvSwipe
     * @param mlist
     */
    public MessageAdapter(Context mcontext, SwipeListView mlvSwipe,
                          List<CzingMessageBean> mlist) {
        context = mcontext;
        dataList = mlist;
        lInflater = LayoutInflater.from(mcontext);

        lvSwipe = mlvSwipe;
    }

    /**
     * Starts with an empty list of its own.
     */
    public MessageAdapter(Context mcontext, SwipeListView mlvSwipe) {
        context = mcontext;
        dataList = new ArrayList<CzingMessageBean>();
        lInflater = LayoutInflater.from(mcontext);

        lvSwipe = mlvSwipe;
    }

    public void setDataList(List<CzingMessageBean> dataList) {
        notifyDataSetChanged();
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
        ViewHolder holder = null;

        final CzingMessageBean msg = getItem(position);

        if (convertView == null) {
            convertView = lInflater.inflate(R.layout.main_tab_message_item,
                    null);
            holder = new ViewHolder();
            holder.tvTime = (TextView) convertView
                    .findViewById(R.id.main_tab_message_time_tv);
            holder.ivHead = (ImageView) convertView
                    .findViewById(R.id.main_tab_message_head_iv);
            holder.tvName = (TextView) convertView
                    .findViewById(R.id.main_tab_message_name_tv);
            holder.tvMsg = (TextView) convertView
                    .findViewById(R.id.main_tab_message_msg_tv);
            holder.tvNum = (TextView) convertView
                    .findViewById(R.id.main_tab_message_num_tv);
            holder.btnDelete = (Button) convertView
                    .findViewById(R.id.main_tab_message_delete_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The listener is set again on every bind so it captures this row's msg. A recycled view
        // would otherwise delete the conversation it showed before.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row leaves the in-memory list and the swipe is closed before anything is
                // persisted.
                dataList.remove(msg);
                notifyDataSetChanged();
                lvSwipe.closeOpenedItems();
                int imgID = msg.getAvatarId();
                // This avatar-id-to-msgType table must match the icon switch in getView. -1 and
                // any unlisted negative id map to nothing, so for those only the in-memory removal
                // happens.
                if (msg.getAvatarId() < 0) {
                    // 通知类会话只清零未读数，不删除记录
                    String msgType = null;
                    switch (imgID) {
                        case -10:
                            msgType = String.valueOf(12);
                            break;
                        case -9:
                            msgType = String.valueOf(7);
                            break;
                        case -8:
                            msgType = String.valueOf(5);
                            break;
                        case -7:
                            msgType = String.valueOf(4);
                            break;
                        case -6:
                            msgType = String.valueOf(3);
                            break;
                        case -5:
                            msgType = String.valueOf(0);
                            break;
                        case -4:
                            msgType = String.valueOf(1);
                            break;
                        case -3:
                            msgType = String.valueOf(2);
                            break;
                        case -2:
                            msgType = String.valueOf(-2);
                            break;
                        default:
                            break;
                    }
                    if (msgType != null) {
                        ContentValues recentvalues = new ContentValues();
                        // Sets countNum to -1 on every "recent" row with that msgType. The row is
                        // kept, and both events are posted so listeners can reload.
                        recentvalues.put(DataBaseHelper.recentCloums.countNum, -1);
                        CzingDBDAO.update("recent",
                                recentvalues, "msgType=?",
                                new String[]{msgType});
                        EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATERECENTMESSAGE_RESULT);
                        EventBus.getDefault().post(ImCommonConstants.IM_COMMANDS.UPDATENOTICE);
                    }
                } else {
                    // Ordinary conversations are deleted from the recent table by the sender's id.
                    CzingDBDAO.deleteRecentById(msg.getFrom());
                }
            }
        });
        if (msg.getReceiveTime() != null && !msg.getReceiveTime().equals("")) {
            holder.tvTime.setText(TimeUtils.getDateTime(msg.getReceiveTime()));
        } else {
            holder.tvTime.setText("");
        }
        // A non-null avatar URL always shows the delete button and draws the image as a circle.
        if (msg.getAvatar() != null) {
            holder.btnDelete.setVisibility(View.VISIBLE);
            BitmapUtils.displayImage2Circle(holder.ivHead, msg.getAvatar(),
                    listener, options);
        } else {
            int imgID = 0;
            // Negative avatar ids mark built-in notification conversations, each with its own
            // icon. -1 keeps the icon but hides delete; INVISIBLE still reserves its space.
            if (msg.getAvatarId() < 0) {
                imgID = msg.getAvatarId();

                switch (imgID) {
                    case -10:
                        imgID = R.drawable.ic_msg_news_notice;
                        holder.btnDelete.setVisibility(View.VISIBLE);
                        break;
                    case -9:
                        imgID = R.drawable.ic_msg_ask_for_leave_notice;
                        holder.btnDelete.setVisibility(View.VISIBLE);
                        break;
                    case -8:
                        imgID = R.drawable.ic_msg_feedback_notice;
                        holder.btnDelete.setVisibility(View.VISIBLE);
                        break;
                    case -7:
                        imgID = R.drawable.ic_msg_attendence_notice;
                        holder.btnDelete.setVisibility(View.VISIBLE);
                        break;
                    case -6:
                        imgID = R.drawable.ic_msg_achivement_notice;
                        holder.btnDelete.setVisibility(View.VISIBLE);
                        break;
                    case -5:
                        imgID = R.drawable.ic_msg_homework_notice;
                        holder.btnDelete.setVisibility(View.VISIBLE);
                        break;
                    case -4:
                        imgID = R.drawable.ic_msg_class_notice;
                        holder.btnDelete.setVisibility(View.VISIBLE);
                        break;
                    case -3:
                        imgID = R.drawable.ic_msg_school_notice;
                        holder.btnDelete.setVisibility(View.VISIBLE);
                        break;
                    case -2:
                        imgID = R.drawable.ic_msg_new_friend_notice;
                        holder.btnDelete.setVisibility(View.VISIBLE);
                        break;
                    case -1:
                        imgID = R.drawable.msg_tongzhi;
                        holder.btnDelete.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        holder.btnDelete.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                holder.btnDelete.setVisibility(View.VISIBLE);
                // Non-negative ids use the person icon for one-to-one chat and the group icon for
                // any other message type.
                if (msg.getType() == Message.Type.chat) {
                    imgID = R.drawable.icon_personinfo_g;
                } else {
                    imgID = R.drawable.icon_groupinfo_g;
                }
            }
            Log.d(TAG, "--------------------------------imgID=" + imgID);
            Bitmap bitmap = BitmapFactory.decodeResource(
                    context.getResources(), imgID);

            holder.ivHead.setImageBitmap(BitmapUtils
                    .getRoundedCornerBitmap(bitmap));
        }
        int countNum = msg.getMessageNum();
        // Zero hides the badge. Any other value is shown as text.
        if (countNum == 0) {
            holder.tvNum.setVisibility(View.GONE);
        } else {
            holder.tvNum.setText(msg.getMessageNum() + "");
            holder.tvNum.setVisibility(View.VISIBLE);
        }
        // This writes to the bean during binding: fromNick is normalised, and an empty resource
        // takes the nickname.
        msg.setFromNick(checkNick(msg));
        if (msg.getResouce() == null || msg.getResouce().equals("")) {
            msg.setResouce(msg.getFromNick());
        }
        holder.tvName.setText(msg.getFromNick());
        // Only extType 0 is scanned for emoji codes, which become image spans sized by
        // recent_emotion_size. Other types show the raw text.
        if (msg.getExtType() == 0) {
            int emotionSize = (int) context.getResources().getDimension(
                    R.dimen.recent_emotion_size);
            SpannableString spannableString = FaceConversionUtil.getInstace()
                    .getExpressionString(context, msg.getMessage(), emotionSize,40);
            holder.tvMsg.setText(spannableString);
        } else {
            holder.tvMsg.setText(msg.getMessage());
        }
        return convertView;
    }

    private final class ViewHolder {
        public TextView tvTime;
        public TextView tvName;
        public ImageView ivHead;
        public TextView tvMsg;
        public TextView tvNum;
        public Button btnDelete;

    }

    public List<CzingMessageBean> getDataList() {
        return dataList;
    }

    /**
     * Returns fromNick when it is non-empty, otherwise "". It never returns null.
     */
    public String checkNick(CzingMessageBean cmb) {
        String nickName = "";
        if (cmb.getFromNick() != null && !cmb.getFromNick().equals("")) {
            nickName = cmb.getFromNick();
        } else if (cmb.getFrom() != null && !cmb.getFrom().equals("")) {
        }
        return nickName;
    }
}
