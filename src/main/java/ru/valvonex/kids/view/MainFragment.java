/*
 * Base class for the app's main screens hosted in MainActivity. On phones it installs the main
 * action bar layout and shows the search button when created, and closes the drawer each time it
 * starts. It also provides helpers that look up views by id in two places: the action bar, which
 * the activity owns, and the fragment's own top-panel container. These helpers skip any view the
 * current layout lacks. Opening search on a tablet briefly hides the panel's search view around
 * the activity call.
 */
package ru.valvonex.kids.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ru.valvonex.child.R;
import ru.valvonex.framework.utils.BaseUtils;

/**
 * Base class for all main fragments
 */
public abstract class MainFragment extends FragmentSubscription {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets keep their action bar layout untouched, so action button setup runs only on
        // phones.
        if (!BaseUtils.isTablet()) {
            setActionBarView(R.layout.action_bar_main);
            setUpActionButtons();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!BaseUtils.isTablet()) {
            // Runs on every start, so arriving at this screen from the drawer leaves the drawer
            // closed.
            getActivity().closeDrawer();
        }
    }

    @Override
    public MainActivity getActivity() {
        // Assumes the host is MainActivity; any other host makes this cast throw
        // ClassCastException.
        return (MainActivity)super.getActivity();
    }

    public View getActionBarView() {
        return getActivity().getActionBarView();
    }

    public void setActionBarView(int layoutId) {
    	getActivity().setActionBarView(layoutId);
    }

    /**
     * Subclasses override this to change which buttons show; the default only reveals search.
     */
    protected void setUpActionButtons() {
        setActionButtonVisible(R.id.action_button_search, true);
    }

    public void setActionBarBackgroundResource(int res) {
        getActionBarView().setBackgroundResource(res);
    }

    public void setActionBarColor(int color) {
        getActionBarView().setBackgroundColor(color);
    }

    public void setActionBarTitle(int title) {
        setActionBarTitle(getResources().getString(title));
    }

    public void setActionBarTitle(int title, int icon) {
        setActionBarTitle(getResources().getString(title));
        setActionBarTitleIcon(icon);
    }

    public void setActionBarTitle(CharSequence title) {
        // If the action bar layout has no title text view, the title is silently ignored.
        TextView text = (TextView) getActionBarView().findViewById(R.id.main_title_text);
        if (text != null) {
            text.setText(title);
        }
    }

    public void setActionBarTitleIcon(int resid) {
        ImageView view = (ImageView) getActionBarView().findViewById(R.id.main_title_icon);
        if (view != null) {
            view.setBackgroundResource(resid);
        }
    }

    public void setActionButtonVisible(int buttonId, boolean visibility) {
        View button = getActionBarView().findViewById(buttonId);
        if (button != null) {
            // Uses GONE rather than INVISIBLE, so a hidden button also gives up its space.
            button.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    public View getTopPanelShadowView(View viewParent){
    	return viewParent.findViewById(R.id.base_container_shadow);
    }

    protected View getTopPanelContainer(View v){
        // A null root yields null, which setTopPanelView checks before inflating.
        return v == null ? null : v.findViewById(R.id.base_container);
    }

    protected void setTopPanelView(View v, int layoutId){
        final ViewGroup base = (ViewGroup)getTopPanelContainer(v);
        if (base != null){
            // Clearing first makes repeated calls replace the panel content instead of stacking
            // layouts.
            base.removeAllViews();
            getLayoutInflater().inflate(layoutId, base);
        }
    }

    protected View getTopPanelView(View v){
    	return getTopPanelContainer(v);
    }

    protected void setTopPanelTitle(View parentView, int res) {
        setTopPanelTitle(parentView, parentView.getResources().getString(res));
    }

    protected void setTopPanelTitle(View v, String text) {
    	// The result of getTopPanelView is used without a check, so v must contain a
    	// base_container view.
    	TextView title = (TextView) getTopPanelView(v).findViewById(R.id.title);
    	if (title != null) {
    		title.setText(text);
    	}
    }

    protected void setTopPanelTitle(View v, int res, int resIcon) {
    	View panelView = getTopPanelView(v);

    	TextView title = (TextView) panelView.findViewById(R.id.title);
    	if (title != null) {
    		// Passes the string resource id straight to the TextView, which resolves it itself.
    		title.setText(res);
    	}

    	ImageView icon = (ImageView) panelView.findViewById(R.id.icon);
    	if (icon != null) {
    		icon.setBackgroundResource(resIcon);
    	}
    }

    protected void openSearchInput() {
        openSearchInput(null);
    }

    /**
     * A null query is passed through unchanged from openSearchInput(). On a tablet with no top
     * panel in the current view, nothing happens.
     */
    protected void openSearchInput(String query) {
        if (BaseUtils.isTablet()) {
            View topPanelView = getTopPanelView(getView());
            if (topPanelView != null) {
                View searchView = topPanelView.findViewById(R.id.search);
                if (searchView != null) searchView.setVisibility(View.GONE);
                getActivity().openSearch(query);
                if (searchView != null) searchView.setVisibility(View.VISIBLE);
            }
        } else {
            getActivity().openSearch(query);
        }
    }

    protected void showToast(String message) {
        // Uses the host activity as context and shows a short-duration toast.
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
