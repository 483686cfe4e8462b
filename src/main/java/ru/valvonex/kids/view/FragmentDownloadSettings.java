/*
 * Shows download settings: a choice of three quality levels, a switch stored under a preference
 * key, the size of downloaded content, and a button that removes all downloads. An inner observer
 * keeps only the chosen row's check image visible, while QualityManager stores the chosen level.
 * DownloadSizeCalcAsync computes the size on each start and whenever the presenter delivers
 * message 6301, and its listener writes the result into the view if one still exists. The
 * presenter subscription spans onCreate to onDestroy, so messages can arrive while no view exists.
 */
package ru.valvonex.kids.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.hippoapp.asyncmvp.core.PreferencesManager;
import com.hippoapp.asyncmvp.core.Presenter;

import java.util.ArrayList;
import java.util.List;

import ru.valvonex.child.R;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.kids.model.GAHelperKids;
import ru.valvonex.kids.model.downloads.DownloadHelper;
import ru.valvonex.kids.model.downloads.DownloadSizeCalcAsync;
import ru.valvonex.kids.view.widget.SwitcherNetwork;
import ru.valvonex.kids.view.widget.settings.Quality;
import ru.valvonex.kids.view.widget.settings.QualityManager;

public class FragmentDownloadSettings extends MainFragment implements Handler.Callback, View.OnClickListener {

    /**
     * Created in onCreate, which runs before onCreateView, so initList always finds it ready to
     * take rows.
     */
    private ListItemsObserver mItemsObserver;

    @Override
    public int getName() {
        return MainActivity.FRAGMENT_DOWNLOAD_SETTINGS;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItemsObserver = new ListItemsObserver();
        GAHelperKids.trackScreen(GAHelperKids.Screen.settings_downloads);
        // Subscribed here and released in onDestroy, so handleMessage can run before a view is
        // created or after it is destroyed.
        Presenter.getInst().subscribe(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Presenter.getInst().unsubscribe(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new size calculation starts every time the fragment starts, so the figure is refreshed
        // after returning from other screens.
        new DownloadSizeCalcAsync(mDownloadSizeCalcListener).execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download_settings, null);
        // The delete button shares onClick with the quality rows, and onClick tells them apart by
        // view id.
        view.findViewById(R.id.delete).setOnClickListener(this);

        initList(view);
        initNetworkSwitcher(view);

        if (!BaseUtils.isTablet()) {
            setActionBarTitle(R.string.settings_item_download_settings);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id){
            case R.id.quality_low:
                // The check marks are updated first and then the level is stored. The same two
                // steps repeat for each level.
                mItemsObserver.setSelected(v);
                QualityManager.setQuality(Quality.LOW);
                break;
            case R.id.quality_mid:
                mItemsObserver.setSelected(v);
                QualityManager.setQuality(Quality.MID);
                break;
            case R.id.quality_high:
                mItemsObserver.setSelected(v);
                QualityManager.setQuality(Quality.HIGH);
                break;
            case R.id.delete:
                // Only removes downloads. The size text is not recalculated here; it changes on
                // the next start or 6301 message.
                DownloadHelper.getInstance().removeAllDownloaded();
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Message 6301 starts the same recalculation as onStart. Any other code is ignored,
            // and false is returned in every case.
            case 6301:
                new DownloadSizeCalcAsync(mDownloadSizeCalcListener).execute();
                break;
        }

        return false;
    }

    private void initList(View view) {
        // Read once so all three rows compare against the same stored level. Only the matching
        // row's image is made visible; the others keep the visibility the layout gives them.
        Quality quality = QualityManager.getQuality();

        // Each row is built the same way, in the order low, mid, high: the clickable container,
        // the check image and the label, then the row is registered with the observer.
        ListItem list = new ListItem();
        list.view = view.findViewById(R.id.quality_low);
        list.view.setOnClickListener(this);
        list.image = (ImageView) view.findViewById(R.id.quality_low_image);
        if (quality == Quality.LOW) {
            list.image.setVisibility(View.VISIBLE);
        }
        list.text = (TextView) view.findViewById(R.id.quality_low_text);
        mItemsObserver.addItem(list);

        list = new ListItem();
        list.view = view.findViewById(R.id.quality_mid);
        list.view.setOnClickListener(this);
        list.image = (ImageView) view.findViewById(R.id.quality_mid_image);
        if (quality == Quality.MID) {
            list.image.setVisibility(View.VISIBLE);
        }
        list.text = (TextView) view.findViewById(R.id.quality_mid_text);
        mItemsObserver.addItem(list);

        list = new ListItem();
        list.view = view.findViewById(R.id.quality_high);
        list.view.setOnClickListener(this);
        list.image = (ImageView) view.findViewById(R.id.quality_high_image);
        if (quality == Quality.HIGH) {
            list.image.setVisibility(View.VISIBLE);
        }
        list.text = (TextView) view.findViewById(R.id.quality_high_text);
        mItemsObserver.addItem(list);
    }

    private void initNetworkSwitcher(View view) {
        SwitcherNetwork switcher = (SwitcherNetwork) view.findViewById(R.id.switcher);
        // The stored state is applied before the listener is attached, so setting the initial
        // value does not write the preference back.
        switcher.setChecked(isLoadWhenWiFiEnable());
        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setLoadWhenWiFiEnable(isChecked);
            }
        });
    }

    private boolean isLoadWhenWiFiEnable() {
        PreferencesManager prefs = PreferencesManager.getInst();
        // Defaults to true when the key has never been stored.
        return prefs.get("pref_load_when_wifi_enable", true);
    }

    private void setLoadWhenWiFiEnable(boolean isLoadWhenWiFiEnable) {
        PreferencesManager preferences = PreferencesManager.getInst();
        preferences.put("pref_load_when_wifi_enable", isLoadWhenWiFiEnable);
    }

    /**
     * A field initialiser, so the listener exists before onStart first uses it. It fetches the
     * view through getView() when the result arrives rather than holding one.
     */
    DownloadSizeCalcAsync.OnDownloadSizeCalcListener mDownloadSizeCalcListener = new DownloadSizeCalcAsync.OnDownloadSizeCalcListener() {
        @Override
        public void onCalculate(int size) {
            setUploadedContentSize(getView(), size);
        }
    };


    private void setUploadedContentSize(View view, int size) {
        // The calculation may finish after the view is gone
        if (view == null) {
            return;
        }
        TextView textView = (TextView) view.findViewById(R.id.uploaded);
        String text = getString(R.string.settings_download_upload_size_text, size);
        textView.setText(text);
    }

    private class ListItemsObserver {
        private List<ListItem> items = new ArrayList<ListItem>();

        public void addItem(ListItem item) {
            items.add(item);
        }

        /**
         * Matches rows by view id, so the argument must be one of the registered row containers.
         * For example, clicking quality_mid shows the mid image and sets the low and high images
         * to GONE.
         */
        public void setSelected(View view) {
            for (ListItem item : items) {
                if (item.view.getId() == view.getId()) {
                    item.image.setVisibility(View.VISIBLE);
                } else {
                    item.image.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Holds the views of one quality row: its clickable container, its check image and its label.
     */
    private class ListItem {
        View view;
        ImageView image;
        TextView text;
    }
}
