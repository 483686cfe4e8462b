/*
 * Renders a subscription promo as a list row, in a list whose row views are recycled. getView
 * chooses one of two layouts from the promo's reverse flag. It reuses a recycled view only when
 * that view's ViewHolder was built for the same layout, and otherwise inflates a new view and
 * stores a new holder in its tag. The holder looks up the child views once and attaches the buy
 * listener to the button. bind() then fills the image, title, message, optional subtitle, button
 * and divider from the promo on every call.
 */
package ru.valvonex.kids.view.widget;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ru.valvonex.child.R;
import ru.valvonex.kids.model.fvod.FvodController;
import ru.valvonex.kids.model.value.SubscriptionPromo;
import ru.valvonex.kids.view.IListItem;

public class ListItemSubscriptionPromo implements IListItem{
    private SubscriptionPromo promo;
    /**
     * Handed to each new ViewHolder, so the buy button gets this listener only when a view is
     * inflated, not when a recycled view is rebound.
     */
    private View.OnClickListener subscriptionBuyClickListener;

    public ListItemSubscriptionPromo(SubscriptionPromo promo, View.OnClickListener subscriptionBuyClickListener) {
        this.promo = promo;
        this.subscriptionBuyClickListener = subscriptionBuyClickListener;
    }

    @Override
    public int getType() {
        return 8;
    }

    protected int getItemLayout() {
        // For example, a promo with reverse set to true gets item_subscription_promo_rtl, and any
        // other promo gets item_subscription_promo.
        return promo.reverse ? R.layout.item_subscription_promo_rtl : R.layout.item_subscription_promo;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        ViewHolder holder;
        // A recycled view is reused only if its holder records the same layout; a view inflated
        // for the normal layout and passed in for a reversed promo is dropped and inflated again.
        // The cast expects every non-null convertView to carry a ViewHolder tag set here.
        if (convertView == null || ((ViewHolder) convertView.getTag()).layout != getItemLayout()) {
            convertView = inflater.inflate(getItemLayout(), null);
            holder = new ViewHolder(convertView, subscriptionBuyClickListener);
            // Records which layout this view came from, so the check above can compare it on later
            // calls.
            holder.layout = getItemLayout();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(promo);
        return convertView;
    }

    static class ViewHolder {
        public ImageView image;
        public ImageView divider;
        public TextView text;
        public TextView title;
        public Button button;
        public TextView subText;
        public int position;
        /**
         * Layout resource the view was inflated from, read by getView to decide whether the view
         * can be reused.
         */
        public int layout;

        public ViewHolder(View view, View.OnClickListener subscriptionBuyClickListener) {
            image = (ImageView) view.findViewById(R.id.image);
            divider = (ImageView) view.findViewById(R.id.divider);
            text = (TextView) view.findViewById(R.id.text);
            title = (TextView) view.findViewById(R.id.title);
            button = (Button) view.findViewById(R.id.buy_subscription);
            // Attached once per inflated view, because bind() never touches the listener.
            button.setOnClickListener(subscriptionBuyClickListener);
            subText = (TextView) view.findViewById(R.id.sub_text);
        }

        public void bind(SubscriptionPromo promo) {
            image.setImageResource(promo.getImageRes());
            title.setText(promo.getTitle());
            text.setText(promo.getMessage());
            // The subtitle shows only when it is non-empty and
            // FvodController.getInstance().isFvodActive() returns false. Setting GONE in every
            // other case also clears any visibility left by an earlier promo bound to the same
            // recycled view.
            if (!TextUtils.isEmpty(promo.getSubTitle()) && !FvodController.getInstance().isFvodActive()) {
                subText.setVisibility(View.VISIBLE);
                subText.setText(promo.getSubTitle());
            } else {
                subText.setVisibility(View.GONE);
            }

            // Same rule as the subtitle: the button needs non-empty text and an inactive Fvod
            // state.
            if (!TextUtils.isEmpty(promo.getButton()) && !FvodController.getInstance().isFvodActive()) {
                button.setVisibility(View.VISIBLE);
                button.setText(promo.getButton());
            } else {
                button.setVisibility(View.GONE);
            }

            // -1 means the promo has no divider
            if (promo.getDivider() == -1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
                // Any value other than -1 is passed on as a drawable resource id.
                divider.setImageResource(promo.getDivider());
            }
        }

    }
}
