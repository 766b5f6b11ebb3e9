package com.norlenia.pricebook.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.norlenia.pricebook.CustomToast;
import com.norlenia.pricebook.R;
import com.norlenia.pricebook.ShareHelper;

/**
 * Common parent of the pages of a ViewPager or ViewPager2. The hooks run once the view exists, in the
 * order initView, initData, setListener. loadData runs right after them, or, for a lazy page,
 * once per view the first time the page is visible and resumed.
 */
public abstract class BaseVpLazyFragment extends Fragment {

    /**
     * The host activity, set on attach so it can be used before the view exists.
     */
    protected Activity mActivity;

    protected ShareHelper sh;

    protected CustomToast toast;

    private boolean isDataLoaded = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        if (sh == null) sh = new ShareHelper(context);
        if (toast == null) toast = new CustomToast();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(setLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isImmersionBarEnabled()) {
            initImmersionBar();
        }
        initView();
        initData();
        setListener();
        if (!isLazyLoad()) {
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        lazyLoad();
    }

    /**
     * Called by a FragmentPagerAdapter host when the page becomes (in)visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view of a lazy page loads its data again when it is next visible.
        isDataLoaded = false;
    }

    /**
     * A ViewPager2 host resumes only the current page; a FragmentPagerAdapter host marks it with
     * the user visible hint. Both must hold, and the view must exist.
     */
    private void lazyLoad() {
        if (isLazyLoad() && !isDataLoaded && getView() != null && isResumed() && getUserVisibleHint()) {
            isDataLoaded = true;
            loadData();
        }
    }

    protected abstract int setLayoutId();

    protected boolean isLazyLoad() {
        return true;
    }

    protected boolean isImmersionBarEnabled() {
        return true;
    }

    /**
     * The pages that use it sit in the user centre, so this repeats that screen's bars.
     */
    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.color_00ffffff)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.color_ffffff)
                .navigationBarDarkIcon(true)
                .init();
    }

    protected void initView() {}

    protected void initData() {}

    protected void setListener() {}

    protected void loadData() {}
}
