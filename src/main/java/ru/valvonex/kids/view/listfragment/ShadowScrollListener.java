/*
 * Fades a fragment's top-panel shadow as the list scrolls. While the first item is at the top, the
 * alpha is the fraction of that item that has scrolled out of view. Once any later item is first,
 * the shadow is fully opaque.
 */
package ru.valvonex.kids.view.listfragment;

import android.view.View;
import android.widget.AbsListView;

import com.nineoldandroids.view.ViewHelper;

import ru.valvonex.kids.view.MainFragment;

public class ShadowScrollListener implements AbsListView.OnScrollListener {
    private MainFragment mFragment;
    public ShadowScrollListener(MainFragment fragment){
        mFragment = fragment;
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Skips the update while the fragment has no view, and also when it has no shadow view.
        if(mFragment.getView()!=null) {
            View shadowView = mFragment.getTopPanelShadowView(mFragment.getView());
            if (shadowView != null) {
                if(firstVisibleItem==0){
                    View item = view.getChildAt(0);
                    if(item != null){
                        float top = item.getTop();
                        float height = item.getHeight();
                        // getTop is zero or negative while the item is scrolled up, so -top/height
                        // grows from 0. Example: top -30 and height 120 give 0.25.
                        float alpha = -top/height;
                        ViewHelper.setAlpha(shadowView,alpha);
                    }
                }else{
                    ViewHelper.setAlpha(shadowView, 1.0f);
                }
            }
        }
    }
}
