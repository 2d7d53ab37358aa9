/*
 * Package-private holder for one row's name label, content layout, image and text views.
 */
package com.eltelix.edu.teacher.main.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ViewHolder {
	TextView name;
	RelativeLayout rlContent;
	ImageView imageView;
	TextView textView;
}
