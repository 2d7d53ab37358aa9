// Stand-in for SuperVideoPlayer's MediaController: a bar with a full-screen button and a close button.
package com.android.tedcoder.wkvideoplayer.view;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

public class MediaController extends LinearLayout {
    public enum PageType { EXPAND, SHRINK }

    final Button switchButton;
    final Button closeButton;

    /**
     * Only two buttons here; the library's bar also has play and seek controls.
     */
    MediaController(Context context) {
        super(context);
        switchButton = addButton("全屏");
        closeButton = addButton("关闭");
    }

    private Button addButton(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        addView(button);
        return button;
    }

    void setPageType(PageType type) {
        switchButton.setText(type == PageType.EXPAND ? "退出全屏" : "全屏");
    }
}
