/*
 * Fragment-like base for screens hosted by GrandActivity, without extending the platform Fragment.
 * The host supplies the activity and arguments through setters and drives the lifecycle-named
 * hooks. onCreate must run before onCreateView, onDestroy or scrolling, because it assigns the
 * ImageFetcher those methods use. Arguments carry a nesting level under KEY_FRAG_LEVEL, which
 * showFragmentTwo and replaceFragmentTwo raise by one for the next screen. On tablets, onStart
 * wires title-bar views to the activity's context menu.
 */
package ru.valvonex.framework.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.hippoapp.asyncmvp.core.Presenter;

import ru.valvonex.client.view.widget.images.loader.ImageFetcher;
import ru.valvonex.framework.FrameworkResources;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.widget.FocusChangeListener;

/**
 * List subclasses register this as their scroll listener, so flings pause image loading.
 */
public abstract class BaseFragment implements AbsListView.OnScrollListener {
    public final static String KEY_FRAG_LEVEL = "key_frag_level";

    private Bundle bundle = null;
    private GrandActivity activity = null;
    public abstract int getName();
    /**
     * Returned by getView and searched by onStart; nothing in this class assigns it, and while it
     * is null onStart skips its tablet wiring.
     */
    View viewFr = null;
    private boolean isBig = false;

    public Bundle getArguments() {
        return bundle;
    }

    public void setArguments(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setActivity(GrandActivity activity) {
        this.activity = activity;
    }

    public GrandActivity getActivity() {
        return activity;
    }

    public View getView() {
        return viewFr;
    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }
    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resets the fetcher's early-exit flag for a new view; requires onCreate to have run
        // first.
        mImageFetcher.setExitTasksEarly(false);
        return null;
    }

    public void onDestroyView() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public Resources getResources() {
        // Falls back to the application context when no activity is attached, so resources and
        // strings still resolve.
        Context context = activity==null?Presenter.getInst().getApplicationContext() :activity;
        return context.getResources();
    }


    public String getString(int id) {
        Context context = activity==null?Presenter.getInst().getApplicationContext() :activity;
        return context.getString(id);
    }
    public String getString(int id, final Object... formatArgs) {
        Context context = activity==null?Presenter.getInst().getApplicationContext() :activity;
        return context.getString(id, formatArgs);
    }

    public int getLevel() {
       // Returns 0 when there are no arguments or the key is absent, so a root screen is level 0.
       return  getArguments()!=null?getArguments().getInt(KEY_FRAG_LEVEL, 0):0;
    }


public BaseFragment getContextMenu() {
    return null;
}

@Deprecated
public boolean isBig() {
    return isBig;
}
@Deprecated
public void setIsBig(boolean isBig) {

    this.isBig = isBig;
}
    public LayoutInflater getLayoutInflater() {
        LayoutInflater res = null;
        try {
            // First try: the activity's inflater, or the application context's inflater service
            // when detached; an exception is logged and the next attempt runs.
            res = activity==null?(LayoutInflater) Presenter.getInst().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) :activity.getLayoutInflater();
        } catch (Exception e) {
            L.e(e);
        }
        if (res == null) {
            try {
                // Second try through getActivity; with no activity this throws, the exception is
                // logged, and the application context is used last.
                res = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } catch (Exception e) {
                L.e(e);
            }
        }
        if (res == null) {
            res = (LayoutInflater) Presenter.getInst().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }
        return res;
    }

    protected ProgressDialog mSpinner;

    protected ImageFetcher mImageFetcher;
    public void onCreate(Bundle savedInstanceState) {
        // setActivity must come first, since the spinner is built with the attached activity; the
        // message is fixed and the user can't cancel the dialog.
        mSpinner = new ProgressDialog(getActivity());
        mSpinner.setMessage("Подождите...");
        mSpinner.setCancelable(false);

        mImageFetcher=ImageFetcher.getInstance();

    }

    public void onResume(){

    }

    public ImageFetcher getImageFetcher()
    {
        return mImageFetcher;

    }

    public void onDestroy() {
        // Clears any pause left by a fling, so the shared fetcher doesn't stay paused after this
        // screen goes.
        mImageFetcher.setPauseWork(false);
        if(getArguments()!=null) {
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Pause fetcher to ensure smoother scrolling when flinging
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            // Only a fling pauses loading; idle and touch scrolling resume it.
            mImageFetcher.setPauseWork(true);
        } else {
            mImageFetcher.setPauseWork(false);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void onSizeChanged() {
    }

    public void onStart(){
        GrandActivity grandActivity = getActivity();
        // If either sliding menu is showing behind the content, the content is brought back above
        // it on start.
        if(grandActivity.getSlidingMenuMain()!=null && grandActivity.getSlidingMenuMain().isBehindShowing()){
            grandActivity.showAboveMain();
        }
        if(grandActivity.getSlidingMenuContext()!=null && grandActivity.getSlidingMenuContext().isBehindShowing()){
            grandActivity.showAboveContext();
        }
        View v = getView();
        if(BaseUtils.isTablet() && v != null){
            // The context-menu button passes this fragment to the activity and shows blue on
            // focus.
            View open_context_menu_button = v.findViewById(FrameworkResources.R.id.open_context_menu_button);
            if(open_context_menu_button != null){
                open_context_menu_button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        GrandActivity activity = getActivity();
                        activity.onClickContextMenuTable(BaseFragment.this);
                    }
                });
                open_context_menu_button.setOnFocusChangeListener(new FocusChangeListener(open_context_menu_button.getBackground(), Color.BLUE));
            }
            // This empty listener goes on the hidden title views, so they take clicks without
            // acting.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            };
            View main_page_title_back = v.findViewById(FrameworkResources.R.id.main_page_title_back);
            if(main_page_title_back != null){
                main_page_title_back.setVisibility(View.INVISIBLE);
                main_page_title_back.setOnClickListener(onClickListener);
            }
            View main_page_title_left_page = v.findViewById(FrameworkResources.R.id.main_page_title_left_page);
            if(main_page_title_left_page != null){
                main_page_title_left_page.setVisibility(View.INVISIBLE);
                main_page_title_left_page.setOnClickListener(onClickListener);
            }
        }
    }

    public void onBackPressed(){

    }

    public void replaceFragmentTwo(Bundle bundle, int idFragment) {
        GrandActivity activity = getActivity();
        // Needs non-null arguments; the child opens one level deeper, e.g. level 2 opens level 3.
        activity.replaceFragTwo(bundle, idFragment, getArguments().getInt(KEY_FRAG_LEVEL)+1);
    }
    public void showFragmentTwo(Bundle bundle, int idFragment) {
        showFragmentTwo(bundle, idFragment, true);
    }

    public void showFragmentTwo(Bundle bundle, int idFragment, boolean addToBackstack) {
        try {
        GrandActivity activity = getActivity();
        if (getArguments() == null) {
            // Without arguments, the level-less overload is used; any exception from the host is
            // logged and swallowed.
            activity.showFragTwo(bundle, idFragment,  addToBackstack);
        }else
            activity.showFragTwo(bundle, idFragment,  getArguments().getInt(KEY_FRAG_LEVEL)+1, addToBackstack);
        } catch (Exception e) {
            L.e(e);
        }
    }

    protected void showSpinner(){
        if(mSpinner != null) mSpinner.show();
    }

    protected void dismissSpinner(){
        if(mSpinner != null) mSpinner.dismiss();
    }

    protected void finish() {
        // Closing goes through the activity's back handling.
        getActivity().onBackPressed();
    }

}
