/*
 * Fills a four-column grid of category icons and names from CategoryBean items. Each call to
 * getView inflates a new cell, sizes its square icon from the grid width, and picks the icon by
 * the item's id: a hidden placeholder, a fixed notice entry, a built-in action, or an image file
 * kept under external storage. A missing file shows a default icon and queues a background
 * download to that file's path, so a later bind can load it from disk.
 */
package com.eltelix.edu.teacher.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.constants.EduURLConstant;
import com.eltelix.edu.teacher.im.manager.ThreadPoolManager;
import com.eltelix.edu.teacher.model.AppAction;
import com.eltelix.edu.teacher.model.CategoryBean;
import com.eltelix.edu.teacher.task.BaseFileDownloadRunnable;

import java.io.File;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {


    private List<CategoryBean> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Side of the square icon in pixels, reused by every bind once it has been computed as a
     * positive value.
     */
    private int imageViewWidth;


    public CategoryAdapter(List<CategoryBean> i18GridIconList, Context context) {
        mList = i18GridIconList;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return mList.size();
    }

    public Object getItem(int arg0) {
        return mList.get(arg0);
    }

    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        CategoryBean item = mList.get(position);

        if (imageViewWidth <= 0) {// 只计算一次
            // Subtracts eight paddings, two per column, then divides by four: a 1080 px grid with
            // 40 px padding gives (1080 - 320) / 4 = 190 px. A grid not yet laid out gives a
            // non-positive value, so the width is computed again on a later bind.
            int padding = mContext.getResources().getDimensionPixelSize(R.dimen.dp_20);
            // 根据GridView的宽度和padding计算图标的实际宽度
            imageViewWidth = (viewGroup.getWidth() - 4 * 2 * padding) / 4;
        }

        // convertView is never reused; every bind inflates a fresh cell.
        View view = mInflater.inflate(R.layout.item_grid_app_navigation,
                null, false);
        ImageView actionIcon = (ImageView) view
                .findViewById(R.id.img_action_icon);
        TextView actionName = (TextView) view.findViewById(R.id.txt_action_name);
        TextView actionMsgCount = (TextView) view.findViewById(R.id.txt_msg_count);

        String categoryName = item.getCategoryName();
        String categoryNameDisplay = "";
        if (!TextUtils.isEmpty(categoryName) ) {
            categoryNameDisplay = categoryName;
        }

        actionName.setText(categoryNameDisplay);

        // 调整icon尺寸
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) actionIcon.getLayoutParams();
        lp.width = imageViewWidth;
        lp.height = imageViewWidth;
        actionIcon.setLayoutParams(lp);

        String id = item.getId();

        // empty_id marks a filler cell that keeps its space but shows nothing. Ids must not be
        // null, or the startsWith check below throws.
        if ("empty_id".equals(id)) {
            actionIcon.setVisibility(View.INVISIBLE);
            actionName.setVisibility(View.INVISIBLE);
            actionMsgCount.setVisibility(View.INVISIBLE);
        } else if ("notice_id".equals(id)) {
            actionIcon.setImageResource(AppAction.NOTICE_PLATFORM.getIcon());
            actionName.setText(AppAction.NOTICE_PLATFORM.getTitle());
            // The tag on the count view marks which entry it belongs to: a string here, and the
            // AppAction for local entries.
            actionMsgCount.setTag("notice_id");

        } else if (id.startsWith("local")) {
            //本地图标
            String valueStr = id.replace("local", "");
            Log.d("CategoryConfig", "valueStr==" + valueStr);
            // Everything left after removing "local" must parse as an int, e.g. "local3" gives 3;
            // other text throws NumberFormatException.
            int value = Integer.valueOf(valueStr);
            AppAction action = AppAction.getActionByValue(value);
            actionIcon.setImageResource(action.getIcon());
            actionName.setText(action.getTitle());
            actionMsgCount.setTag(action);

        } else {
            String filePath = "";
            if (TextUtils.isEmpty(item.getCategoryIcon())) {
                actionIcon.setImageResource(AppAction.SCHOOL_VIEW.getIcon());
            } else {
                // Builds the external storage path tyky_eledu/icons/ and creates the folder if
                // absent, before the icon file is read from or downloaded into it.
                StringBuffer localpath = new StringBuffer("");
                final File sdDir = Environment.getExternalStorageDirectory();// 获取根目录
                localpath.append(sdDir.getAbsoluteFile() + "/");
                localpath.append("tyky_eledu/");
                localpath.append("icons/");
                checkPhotoPath(localpath.toString());

                filePath = localpath + item.getCategoryIcon() + ".png";
                BitmapFactory.Options options = new BitmapFactory.Options();
                // decodeFile returns null when the file is missing or unreadable, which sends the
                // cell to the download branch.
                Bitmap bm = BitmapFactory.decodeFile(filePath, options);
                if (bm != null) {
                    actionIcon.setImageBitmap(bm);
                } else {
                    actionIcon.setImageResource(AppAction.SCHOOL_VIEW.getIcon());
                    //下载图片
                    String url = EduURLConstant.SCHOOL_MODULE_ICON + item.getCategoryIcon();
                    // The download targets the same filePath that was just read, with the tag
                    // "updateIcon".
                    ThreadPoolManager.getInstance().addAsyncTask(new BaseFileDownloadRunnable(filePath, url, "updateIcon"));
                }
            }
        }
        return view;
    }

    /**
     * mkdirs also creates any missing parent folders; its result is not checked.
     */
    private void checkPhotoPath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

}
