/*
 * Shows the grades for the current school and lets the user check them. It builds a GradeAdapter
 * and a presenter over the short message repository, forwards each grade toggle to the presenter,
 * and renders what the presenter returns. The hosting picker reaches it through EventBus: events
 * naming this class either reload the grades after selections are cleared or run select-all. The
 * loading layout switches to an empty, error or network-error state only while no grades are
 * shown.
 */
package com.eltelix.edu.teacher.shortmsg.addressee;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltelix.edu.teacher.R;
import com.eltelix.edu.teacher.main.EleduApplication;
import com.eltelix.edu.teacher.shortmsg.ShortMsgInjection;
import com.eltelix.edu.teacher.shortmsg.data.Addressee;
import com.eltelix.edu.teacher.shortmsg.data.source.ShortMsgRepository;
import com.weavey.loading.lib.LoadingLayout;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 年级联系人Fragment
 */
public class GradeAddrFragment extends Fragment implements GradeAddrContract.View, GradeAdapter.onGradeItemClickListener {
    /**
     * Equal to the simple class name, which the picker uses as the receiver name on events for
     * this page.
     */
    private static String TAG = GradeAddrFragment.class.getSimpleName();
    private GradeAddrContract.Presenter mPresenter;
    private Context mContext;
    /**
     * recyclerVIew
     */
    private RecyclerView mMemberRecycler;
    /**
     * 年级Adapter
     */
    private GradeAdapter gradeAdapter;
    /**
     * 应用信息
     */
    private EleduApplication app;
    /**
     * 用户ID
     */
    private String uid;
    /**
     * 选择的学校
     */
    private String schoolId;
    /**
     * 仓储
     */
    private ShortMsgRepository shortMsgRepository;
    /**
     * 缺省界面
     */
    private LoadingLayout loading;

    /**
     * EventBus delivers this on the main thread; events meant for the other pages are ignored.
     */
    public void onEventMainThread(ShortMsgEvent event) {
        if (!event.getReciever().equals(TAG)) {
            return;
        }
        // 2: 清除缓存后重新加载，1: 全选
        if (event.getEventType() == 2) {
            // A type 2 event follows a tab change that cleared the repository. The presenter is
            // reset to its first-load state, the repository's current group is set to grade, and
            // the list is loaded with forceUpdate false, unlike refresh.
            mPresenter.setFirst(true);
            shortMsgRepository.setCurrentGroupId("grade");
            mPresenter.loadGrades(schoolId, uid, false);
        } else if (event.getEventType() == 1) {
            mPresenter.selectAll();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grade_addressee, container, false);
        mContext = getContext();
        // initView runs before registering, so the presenter and repository exist when the first
        // event arrives.
        initView(view);
        // Registration is paired with the unregister in onDestroyView, so a fragment whose view is
        // gone receives no events.
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * 初始化
     *
     * @param view
     */
    private void initView(View view) {
        initLoadingLayout(view);

        app = EleduApplication.getInstance();
        schoolId = app.getCurrentSelectSchoolId();
        uid = app.getUserBean().getId();

        mMemberRecycler = (RecyclerView) view.findViewById(R.id.recycler_member);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mMemberRecycler.setLayoutManager(linearLayoutManager);

        // The adapter outlives the view, so when the view is rebuilt the grades loaded before show
        // again at once.
        if (gradeAdapter == null) {
            gradeAdapter = new GradeAdapter(mContext);
        }
        mMemberRecycler.setAdapter(gradeAdapter);
        gradeAdapter.setListener(this);

        shortMsgRepository = ShortMsgInjection.provideShortMsgRepository(getContext());

        // Presenter
        mPresenter = new GradeAddrPersenter(this, shortMsgRepository);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void initLoadingLayout(View view) {
        loading = (LoadingLayout) view.findViewById(R.id.loadingLayout);
        // Status 0 is the one showGrades uses for the list; the empty and error handlers below set
        // the other values.
        loading.setStatus(0);
        loading.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                // uid and schoolId are refetched only if missing, so a reload after a failed start
                // can use values that became available later.
                if (uid == null) {
                    uid = app.getUserBean().getId();
                }
                if (schoolId == null) {
                    schoolId = app.getCurrentSelectSchoolId();
                }
                mPresenter.loadGrades(schoolId, uid, false);
            }
        });
    }

    @Override
    public void showGrades(List<? extends Addressee> addressees) {
        // Switches back to the list state even after an earlier empty or error screen.
        loading.setStatus(0);
        gradeAdapter.setaddressees(addressees);
        gradeAdapter.notifyDataSetChanged();
    }

    @Override
    public void refresh() {
        // Unlike the other loads in this class, refresh forces an update.
        mPresenter.loadGrades(schoolId, uid, true);
    }

    @Override
    public void showNoGradeView() {

        // The empty page (status 1) is shown only when no grades are displayed; a list already on
        // screen is kept.
        if (gradeAdapter.getItemCount() == 0) {
            loading.setStatus(1);
        }

    }

    @Override
    public void showLoadError() {
        // Status 2; a failed reload keeps any grades already on screen.
        if (gradeAdapter.getItemCount() == 0) {
            loading.setStatus(2);
        }
    }

    @Override
    public void showNetError() {
        // Status 3, under the same rule as the other error states.
        if (gradeAdapter.getItemCount() == 0) {
            loading.setStatus(3);
        }
    }

    @Override
    public void setPresenter(GradeAddrContract.Presenter presenter) {
        // Replaces the presenter built in initView.
        mPresenter = presenter;
    }

    @Override
    public void onGradeClick(String id, boolean isChecked) {
        // The adapter has already flipped the flag, so the presenter receives the grade id and its
        // new state.
        mPresenter.selectGrade(id, isChecked);
    }

}
