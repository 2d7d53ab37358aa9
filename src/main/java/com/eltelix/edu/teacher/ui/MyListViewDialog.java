/*
 * Bottom menu dialog built only through its Builder. The Builder inflates the menu layout, fills
 * its list from either a string list or a caller's adapter, and wires item clicks to a
 * DialogInterface listener along with the position. The menu slides in on show. Closing it from
 * the cancel button, a tap on the layout, back or a touch outside goes through the overridden
 * dismiss, which slides the menu out and closes the window when the animation ends.
 */
package com.eltelix.edu.teacher.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.eltelix.edu.teacher.R;

import java.util.List;

public class MyListViewDialog extends Dialog {

    private Context context;
    /**
     * Set by Builder.create right after construction; both the show animation and the animated
     * dismiss act on it.
     */
    private View animView;

    /**
     * Private, so instances come only from Builder.create.
     */
    private MyListViewDialog(Context context) {
        super(context);
        this.context = context;
    }

    private MyListViewDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    public void dismiss() {
        // play the slide-out animation first, dismiss when it ends
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.pull_bottom_out);
        animView.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Closes the window only once the slide-out has finished.
                myDismiss();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Reaches Dialog.dismiss directly, skipping the animated override that would otherwise start
     * the animation again.
     */
    private void myDismiss() {
        super.dismiss();
    }

    public static class Builder {
        private Context context;
        private List<String> strings;
        private DialogInterface.OnClickListener clickListener;
        /**
         * When set, this adapter replaces the default string-list adapter, but item clicks still
         * go to clickListener.
         */
        private BaseAdapter oppAdapter;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The default adapter reads the list each time it is used, so the list must stay non-null
         * while the dialog is shown.
         */
        public Builder setItems(List<String> strings, DialogInterface.OnClickListener clickListener) {
            this.strings = strings;
            this.clickListener = clickListener;
            return this;
        }

        public Builder setListViewAdapter(BaseAdapter oppAdapter) {
            this.oppAdapter = oppAdapter;
            return this;
        }

        /**
         * Replaces any listener given to setItems; whichever is set last is used.
         */
        public Builder setOnClickListener(DialogInterface.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public MyListViewDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final MyListViewDialog dialog = new MyListViewDialog(context, R.style.DialogMatchScreen);
            final View layout = inflater.inflate(R.layout.my_bottom_menu_dialog, null);
            dialog.animView = layout;
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the ListView
            ListView listView = (ListView) layout.findViewById(R.id.menuListView);
            // Tapping the layout itself, outside the list and button, closes the menu.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            if (oppAdapter != null) {
                listView.setAdapter(oppAdapter);
            } else {
                listView.setAdapter(new MenuAdapter());
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // clickListener must have been set through setItems or setOnClickListener. It
                    // receives the dialog and the row position, and the dialog stays open unless
                    // the listener dismisses it.
                    clickListener.onClick(dialog, position);
                }
            });

            Button cancelBtn = (Button) layout.findViewById(R.id.item_popupwindows_cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Back and outside touches cancel the dialog, and cancelling goes through the animated
            // dismiss.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // Slides the menu in from the bottom each time it is shown.
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in);
                    layout.startAnimation(anim);

                }
            });
            return dialog;
        }

        /**
         * Inner rather than static, so it reads the Builder's strings and context when rows are
         * drawn.
         */
        class MenuAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                return strings.size();
            }

            @Override
            public Object getItem(int position) {
                return strings.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the id.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call; convertView is never reused.
                convertView = LayoutInflater.from(context).inflate(R.layout.my_menu_item, null);
                TextView textView = (TextView) convertView.findViewById(R.id.menuItemContent);
                textView.setText(strings.get(position));
                return convertView;
            }
        }
    }
}
