/*
 * Full-screen popup that shows addressee groups in a four-column grid; the personal addressee
 * fragment uses it for groups that don't fit in its inline row. The adapter is created once in
 * initView, which both constructors call. setListener and setPersenalAddrGroups both forward to
 * that single adapter. Tapping the layout's outside_content view dismisses the popup.
 */
package com.eltelix.edu.teacher.shortmsg.addressee;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.shortmsg.data.AddresseeGroup;

import java.util.List;

public class MoreAddseeGroupPopu extends PopupWindow {

    private Context mContext ;
    private RecyclerView mGroupRecycler;
    private AddresseeGroupAdapter groupAdapter ;
    private View inflate ;
    private List<? extends AddresseeGroup> persenalAddrGroups ;


    /**
     * Forwards to the adapter, so the listener set here receives clicks on the grid items.
     */
    public void setListener(AddresseeGroupAdapter.onItemClickListener listener) {
        groupAdapter.setListener(listener);
    }

    public void setPersenalAddrGroups(List<? extends AddresseeGroup> persenalAddrGroups) {
        this.persenalAddrGroups = persenalAddrGroups;
        // notifyDataSetChanged is needed because the adapter gets a whole new list reference with
        // no finer change information.
        groupAdapter.setPersenalAddrGroups(persenalAddrGroups);
        groupAdapter.notifyDataSetChanged();
    }


    public MoreAddseeGroupPopu(Context context) {
        super(context);
        mContext = context ;
        initView();

    }

    public MoreAddseeGroupPopu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context ;
        initView();

    }

    private void initView() {

        // Inflated with a null parent because the popup's content view has no parent to take
        // layout params from.
        inflate = LayoutInflater.from(mContext).inflate(R.layout.popu_more_addressee, null);
        mGroupRecycler = (RecyclerView) inflate.findViewById(R.id.recycler_group);
        GridLayoutManager manager = new GridLayoutManager(mContext, 4);
        mGroupRecycler.setLayoutManager(manager);
        groupAdapter = new AddresseeGroupAdapter(mContext);
        mGroupRecycler.setAdapter(groupAdapter);
        setContentView(inflate);
        setAnimationStyle(R.style.popwin_anim_style);
        setFocusable(true);
        setTouchable(true);
        // MATCH_PARENT in both directions makes the popup cover the screen, so there is no area
        // outside it to tap. Dismissal relies on the outside_content click listener below.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("popuser", "onTouch : ");

                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });

        // PopupWindow's outside-touch and back-key dismissal depend on a background drawable being
        // set on older Android versions, so a transparent one is set even though nothing is drawn.
        setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.transparent)));

        // The layout popu_more_addressee must contain outside_content, otherwise findViewById
        // returns null and the next call throws.
        View outsideContent = inflate.findViewById(R.id.outside_content);
        outsideContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });

    }
}
