/*
 * Shows one group's intro page. onCreate looks the group up in the local database by the "GID"
 * extra and closes at once if it is missing; otherwise it fills the title, the logo and a
 * multi-line intro. The back button only finishes.
 */
package com.eltelix.edu.teacher.im;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.db.CzingDBDAO;
import com.eltelix.edu.teacher.main.BaseFragmentActivity;
import com.eltelix.edu.teacher.main.util.BitmapUtils;
import com.eltelix.edu.teacher.model.GroupsBean;

/**
 * The intro page of a group (extra "GID"; "ID" the picture shown until its logo is loaded): name,
 * kind, school and member count from the stored groups.
 */
public class MainEventActivity extends BaseFragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_event);
		findViewById(R.id.back).setOnClickListener(this);
		String gid = getIntent().getStringExtra("GID");
		// A missing extra skips the query, so both a missing extra and an unknown id end in the
		// finish below.
		GroupsBean group = gid == null ? null : CzingDBDAO.queryGroupBeanById(gid);
		if (group == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.title)).setText(group.getName());
		ImageView logo = (ImageView) findViewById(R.id.main_event_logo);
		// The "ID" extra, or mine_head when the extra is absent, is shown first and stays when the
		// group has no logo.
		logo.setImageResource(getIntent().getIntExtra("ID", R.drawable.mine_head));
		if (group.getLogo() != null) {
			BitmapUtils.displayImage2Circle(logo, group.getLogo(), null, null);
		}
		// Type "0" or "4" gets the first label; any other type, null included, gets the second.
		String kind = "0".equals(group.getType()) || "4".equals(group.getType()) ? "学习兴趣" : "家校互动";
		StringBuilder intro = new StringBuilder(group.getName()).append("\n").append(kind);
		if (group.getSchoolName() != null) {
			intro.append("\n").append(group.getSchoolName());
		}
		// The member count is the size of the stored member list for this group id.
		intro.append("\n成员：").append(CzingDBDAO.getGroupMemebersByGroupId(gid).size());
		((TextView) findViewById(R.id.main_event_intro)).setText(intro);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
