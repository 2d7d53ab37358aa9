/*
 * Hosts the teacher's homework-comment screen. It reads the homework id, student id, child name,
 * posted JSON, feedback status and teacher id from the launching intent, then places one fragment
 * in the comment_homework_framelayout container. A feedback status of COMMENTED selects
 * AlreadyCommentHomeworkFragment, and any other value selects NoCommentHomeworkFragment. Both
 * fragments get the same argument bundle built from those extras.
 */
package com.eltelix.edu.teacher.homework;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.BaseFragmentActivity;

public class CommentHomeworkActivity extends BaseFragmentActivity {
    private final String TAG = CommentHomeworkActivity.class.getSimpleName();
    private TextView btn_right;
    private ImageButton txt_title_back;
    private NoCommentHomeworkFragment noCommentHomeworkFragment;

    private String homeworkId = "";
    private String studentUid = "";
    private String childName;
    private String postJson;
    private String feedbackStatus;

    private String teacherUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_homework);

        homeworkId = getIntent().getStringExtra("homeworkId");
        studentUid = getIntent().getStringExtra("studentUid");
        // The intent supplies this value under the key childrenName, but the fragments receive it
        // under childName.
        childName = getIntent().getStringExtra("childrenName");
        postJson = getIntent().getStringExtra("postedJsonStr");
        feedbackStatus = getIntent().getStringExtra("feedbackStatus");
        teacherUid = getIntent().getStringExtra("teacherUid");

        Log.d(TAG, "onCreate: feedbackStatus=" + feedbackStatus);

        // On re-creation the fragment manager restores the fragment added earlier, so adding one
        // again here would stack a second fragment in the container.
        if (savedInstanceState != null) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tran = fm.beginTransaction();
        // The comparison is exact and case-sensitive: a status such as "commented" or
        // "UNCOMMENTED" falls through to the not-yet-commented fragment.
        if (feedbackStatus.equals("COMMENTED")) {//已评论
            AlreadyCommentHomeworkFragment fragment = new AlreadyCommentHomeworkFragment();
            Bundle bundle = new Bundle();
            bundle.putString("homeworkId", homeworkId);
            bundle.putString("studentUid", studentUid);
            bundle.putString("childName", childName);
            bundle.putString("postedJsonStr", postJson);
            bundle.putString("teacherUid",teacherUid);
            fragment.setArguments(bundle);
            tran.add(R.id.comment_homework_framelayout, fragment);
            tran.commit();
        } else {//未评论
            // Unlike the commented-case fragment, this instance is kept in a field on the
            // activity.
            noCommentHomeworkFragment = new NoCommentHomeworkFragment();
            Bundle bundle = new Bundle();
            bundle.putString("homeworkId", homeworkId);
            bundle.putString("studentUid", studentUid);
            bundle.putString("childName", childName);
            bundle.putString("postedJsonStr", postJson);
            bundle.putString("teacherUid",teacherUid);
            noCommentHomeworkFragment.setArguments(bundle);
            tran.add(R.id.comment_homework_framelayout, noCommentHomeworkFragment);
            tran.commit();
        }
    }
}
