/*
 * List screen built on BaseFragment. onCreateView builds a ListView in code and registers this
 * fragment for item clicks and scroll events. Item clicks are forwarded to the overridable
 * onListItemClick.
 */
package ru.valvonex.framework.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class BaseListFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {

    private ListView listView = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        listView = new ListView(getActivity());
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        // The random id is non-negative, so it never equals View.NO_ID (-1).
        listView.setId( new java.util.Random().nextInt( Integer.MAX_VALUE ));
        listView.setItemsCanFocus(true);
        return listView;
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        onListItemClick(listView, view, position, id);
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    public void setListAdapter(ListAdapter adapter) {
        // Requires onCreateView to have run; before that, listView is null.
        listView.setAdapter(adapter);

    }

    @Override
    public void onStart(){
        // Repeats the base class's sliding-menu check after super.onStart.
        super.onStart();
        GrandActivity grandActivity = getActivity();
        if(grandActivity.getSlidingMenuMain()!=null && grandActivity.getSlidingMenuMain().isBehindShowing()){
            grandActivity.showAboveMain();
        }
        if(grandActivity.getSlidingMenuContext()!=null && grandActivity.getSlidingMenuContext().isBehindShowing()){
            grandActivity.showAboveContext();
        }
    }

    @Override
    public int getName() {
        // Plain list screens report a fixed name of 0.
        return 0;
    }
}
