/*
 * Settings screen that shows the agreement as a vertical list of text paragraphs. The first
 * paragraph is added directly while the view is created. The other eight are posted to a Handler
 * as Paragraph tasks, and each task builds its TextView later and adds it through the activity's
 * UI thread. The paragraphs therefore appear in posting order after onCreateView returns.
 */
package ru.valvonex.kids.view;

import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.valvonex.child.R;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.kids.model.GAHelperKids;

public class FragmentAgreement extends MainFragment {

    private LinearLayout mLayout;
    /**
     * Created when the fragment is constructed, so posted tasks run on that thread's looper.
     */
    private Handler mHandler = new Handler();

    @Override
    public int getName() {
        return MainActivity.FRAGMENT_AGREEMENT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GAHelperKids.trackScreen(GAHelperKids.Screen.settings_agreement);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the view's XML layout params are not applied here.
        View view = inflater.inflate(R.layout.fragment_agreement, null);
        mLayout = (LinearLayout) view.findViewById(R.id.agreement_container);
        addAgreementText();
        if (!BaseUtils.isTablet()) {
            // The action bar title is set only when BaseUtils does not report a tablet.
            setActionBarTitle(R.string.settings_item_agreement);
        }
        return view;
    }

    private void addAgreementText() {
        mLayout.addView(getTextView(R.string.agreement_text_item_1));
        // Posting lets onCreateView return before the remaining paragraphs are built. The handler
        // runs tasks in the order posted, so paragraphs 2 to 9 keep their order.
        mHandler.post(new Paragraph(R.string.agreement_text_item_2));
        mHandler.post(new Paragraph(R.string.agreement_text_item_3));
        mHandler.post(new Paragraph(R.string.agreement_text_item_4));
        mHandler.post(new Paragraph(R.string.agreement_text_item_5));
        mHandler.post(new Paragraph(R.string.agreement_text_item_6));
        mHandler.post(new Paragraph(R.string.agreement_text_item_7));
        mHandler.post(new Paragraph(R.string.agreement_text_item_8));
        mHandler.post(new Paragraph(R.string.agreement_text_item_9));
    }

    private void addView(final View child) {
        // runOnUiThread runs the task at once when the caller is already on the UI thread;
        // otherwise it queues it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLayout.addView(child);
            }
        });
    }

    private TextView getTextView(int text) {
        TextView textView = new TextView(getActivity());
        textView.setText(text);
        // getDimension returns pixels, hence COMPLEX_UNIT_PX.
        float size = getResources().getDimension(R.dimen.settings_agreement_text_size);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        textView.setTextColor(getResources().getColor(R.color.settings_agreement_text_color));
        return textView;
    }

    private class Paragraph implements Runnable {

        /**
         * String resource id of the paragraph, read only when the task runs.
         */
        int resid = 0;

        public Paragraph(int text) {
            resid = text;
        }

        @Override
        public void run() {
            TextView textView = getTextView(resid);
            addView(textView);
        }
    }
}
