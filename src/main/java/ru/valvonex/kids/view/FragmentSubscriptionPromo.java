/*
 * Shows the subscription promo as a list of three promo rows that ends with an indent row, with an
 * extra indent row first on tablets. It subscribes to the Presenter in onCreate and rebuilds all
 * rows whenever message 1101 arrives, so the price text is read again from the FvodController
 * product. onStart installs the tablet panel or the phone action bar. Clicks either finish the
 * screen or track a purchase event and ask the host activity to buy.
 */
package ru.valvonex.kids.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hippoapp.asyncmvp.core.Presenter;

import java.util.ArrayList;
import java.util.List;

import ru.valvonex.child.R;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.kids.model.GAHelperKids;
import ru.valvonex.kids.model.fvod.FvodController;
import ru.valvonex.kids.model.value.Product;
import ru.valvonex.kids.model.value.SubscriptionPromo;
import ru.valvonex.kids.utils.ViewUtils;
import ru.valvonex.kids.view.widget.ListItemAdapter;
import ru.valvonex.kids.view.widget.ListItemIndent;
import ru.valvonex.kids.view.widget.favorites.ImageSpanUtils;
import ru.valvonex.kids.view.widget.favorites.SpanImage;

public class FragmentSubscriptionPromo extends MainListFragment implements Handler.Callback, View.OnClickListener {
    private ListItemAdapter adapter;

    @Override
    public int getName() {
        return MainActivity.FRAGMENT_SUBSCRIPTION_PROMO;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Presenter.getInst().subscribe(this);

        GAHelperKids.trackScreen(GAHelperKids.Screen.fvod_promo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Presenter.getInst().unsubscribe(this);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Only 1101 is handled, and the method returns false for every code.
        switch (message.what) {
            case 1101:
                adapter.setData(getItems());
                break;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // This uses getView(), so it depends on onCreateView having run. Only the tablet panel
        // wires a back button here, and only phones get the two-part title.
        if (BaseUtils.isTablet()) {
            setTopPanelView(getView(), R.layout.panel_subscription_promo);
            getView().findViewById(R.id.subs_promo_back).setOnClickListener(this);
        } else {
            setActionBarView(R.layout.action_bar_subscription_promo);
            setActionBarTitle(getTitle());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription_promo, null);
        mListView = (ListView) view.findViewById(R.id.list_view);
        adapter = new ListItemAdapter(getItems(), getLayoutInflater());
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(this);

        setTopPanelShadowEnable();

        return view;
    }

    private CharSequence getTitle() {
        String title = getString(R.string.promo_subscription_action_bar_title_1);
        String post_title = getString(R.string.promo_subscription_action_bar_title_2);

        SpannableString spannableString = new SpannableString(title + " " + post_title);
        // Example: the title "Ab" and the post-title "Cd" give "Ab Cd" with length 5, so the
        // half-size span covers positions 3 to 5, which is just the post-title.
        // SPAN_EXCLUSIVE_INCLUSIVE also extends the span over text added at the end.
        spannableString.setSpan(new RelativeSizeSpan(0.5f), title.length() + 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    private CharSequence prepareSpannableString(String text) {
        SpannableString spannableString = new SpannableString(text);
        // Image spans for the three SpanImage kinds are applied to the same string one after
        // another.
        ImageSpanUtils.setImagesSpan(getActivity(), spannableString, text, SpanImage.DOWNLOAD);
        ImageSpanUtils.setImagesSpan(getActivity(), spannableString, text, SpanImage.SPACE);
        ImageSpanUtils.setImagesSpan(getActivity(), spannableString, text, SpanImage.FAVORITE);

        return spannableString;
    }

    /**
     * Row order: an indent on tablets only, the three promo rows, then a closing indent.
     */
    private List<? extends IListItem> getItems() {
        List<IListItem> items = new ArrayList<>();
        if (BaseUtils.isTablet()) {
            items.add(new ListItemIndent());
        }

        ViewUtils.makePromoLine(items, new SubscriptionPromo(R.drawable.promo_boy_1, R.drawable.subs_promo_divider_1,
                getString(R.string.promo_subscription_title_1),
                prepareSpannableString(getString(R.string.promo_subscription_text_1)),
                prepareSubText(getString(R.string.promo_subscription_sub_text_1)),
                getString(R.string.issue_subscription)), this);

        // The middle row has no sub-text and no button text, and it receives the tablet flag.
        ViewUtils.makePromoLine(items, new SubscriptionPromo(R.drawable.promo_girl_2, R.drawable.subs_promo_divider_2,
                getString(R.string.promo_subscription_title_2),
                prepareSpannableString(getString(R.string.promo_subscription_text_2)), null,
                null, BaseUtils.isTablet()), this);

        // The last row passes -1 as its divider and reuses the first sub-text string.
        ViewUtils.makePromoLine(items, new SubscriptionPromo(R.drawable.promo_girl_3, -1,
                getString(R.string.promo_subscription_title_3),
                prepareSpannableString(getString(R.string.promo_subscription_text_3)),
                prepareSubText(getString(R.string.promo_subscription_sub_text_1)),
                getString(R.string.issue_subscription)), this);


        items.add(new ListItemIndent());
        return items;
    }

    private CharSequence prepareSubText(CharSequence subText) {

        Product product = FvodController.getInstance().getFvodProduct();

        // Returns null while no product is available. Otherwise the sub-text is used as a format
        // pattern, and the price is truncated to an int, so 149.9 becomes 149.
        return product != null ? String.format(String.valueOf(subText), (int) (product.product_price)) : null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.subs_promo_back:
                finish();
                break;
            case R.id.buy_subscription:
                purchaseSubscription();
                break;
        }
    }

    private void purchaseSubscription() {
        GAHelperKids.trackSubscriptionEvent(GAHelperKids.Event.buy_download_sub);

        // The purchase event is tracked before the activity is asked to buy.
        getActivity().buySubscription();
    }
}
