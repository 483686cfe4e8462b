/*
 * Profile screen for a signed-in user. It shows the user id, the device id, the full name and the
 * FVOD expiry date, and offers logout. An FVOD update is requested in onCreate, and its result
 * arrives as message 1101, which redraws the FVOD block. Logout clears the current user, the watch
 * history, the Facebook session and the FVOD data, sends message 6201, and on phones replaces the
 * screen.
 */
package ru.valvonex.kids.view;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hippoapp.asyncmvp.core.Presenter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.valvonex.child.R;
import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.PaidUtils;
import ru.valvonex.kids.model.GAHelperKids;
import ru.valvonex.kids.model.database.Database;
import ru.valvonex.kids.model.fvod.FvodController;
import ru.valvonex.kids.model.value.FvodOptions;
import ru.valvonex.kids.utils.UserUtils;

public class FragmentProfile extends MainFragment implements View.OnClickListener, Handler.Callback {

    private View mFvodLayout;
    private TextView mFvodExpireData;

    @Override
    public int getName() {
        return MainActivity.FRAGMENT_PROFILE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GAHelperKids.trackScreen(GAHelperKids.Screen.settings_profile);
        FvodController.getInstance().requestUpdate();
        // Subscribed for the whole span from create to destroy; onDestroy unsubscribes before
        // calling super.
        Presenter.getInst().subscribe(this);
    }

    @Override
    public void onDestroy() {
        Presenter.getInst().unsubscribe(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, null);

        mFvodLayout = view.findViewById(R.id.fvod_layout);
        mFvodExpireData = (TextView) view.findViewById(R.id.fvod_expire_date);

        TextView uidView = (TextView) view.findViewById(R.id.user_id);
        uidView.setPaintFlags(uidView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        TextView vidView = (TextView) view.findViewById(R.id.verimatrix_id);
        vidView.setPaintFlags(vidView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        view.findViewById(R.id.logout).setOnClickListener(this);

        if (!BaseUtils.isTablet()) {
            setActionBarTitle(R.string.settings_item_profile);
        } else {
            ((TextView) view.findViewById(R.id.title)).setText(R.string.settings_item_profile);
        }

        // getCurrentUser is dereferenced without a null check, so a current user must exist
        // whenever this screen is built.
        User user = UserController.getInstance().getCurrentUser();
        uidView.setText(getString(R.string.uid, user.id));
        vidView.setText(getString(R.string.vid, PaidUtils.getDeviceId(getActivity())));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The name and the FVOD block are refreshed on every start, while the ids are set only
        // once in onCreateView.
        updateNameView();
        updateFvodDataView();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.logout:
                logout();
                break;
        }
    }

    private void updateNameView() {
        User user = UserController.getInstance().getCurrentUser();
        StringBuilder sb = new StringBuilder();
        // A space is added only before a non-empty last name. For example, firstname "A" and
        // lastname "B" give "A B", and both empty give "", which hides the title.
        if (!TextUtils.isEmpty(user.firstname)) {
            sb.append(user.firstname);
        }

        if (!TextUtils.isEmpty(user.lastname)) {
            sb.append(" ").append(user.lastname);
        }

        TextView textView = (TextView) getView().findViewById(R.id.title);
        String name = sb.toString();
        textView.setText(name);
        textView.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
    }

    private void logout() {
        // Local state goes first: the user is reset against the database, the watch history is
        // cleared, the Facebook session is closed and the FVOD data is dropped. Then message 6201
        // is sent to the model, and navigation comes last.
        UserController.getInstance().resetCurrentUser(Database.getInstance());
        Database.getInstance().clearWatchHistory();
        UserUtils.fbLogout();
        FvodController.getInstance().clearFvodData();
        Presenter.getInst().sendModelMessage(6201);

        if (!BaseUtils.isTablet()) {
            // On tablets this fragment stays on screen after logout.
            getActivity().replaceFragTwo(null, 10, getLevel());
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what) {
            case 1101:
                updateFvodDataView();
                break;
        }
        return false;
    }

    private void updateFvodDataView() {
        // the options are read once: the billing thread may replace them meanwhile
        final FvodOptions options = FvodController.getInstance().getFvodOptions();
        final boolean isFvodActive = FvodController.isActive(options);
        // INVISIBLE keeps the block's space in the layout, unlike the GONE used on the login
        // screen.
        mFvodLayout.setVisibility(isFvodActive ? View.VISIBLE : View.INVISIBLE);

        if (isFvodActive) {
            // Formatted as on the login screen: milliseconds become a dd.MM.yy date in the default
            // locale and time zone.
            long to = options.to;
            Date date = new Date(to);
            DateFormat formatter = new SimpleDateFormat("dd.MM.yy");
            String dateFormatted = formatter.format(date);
            mFvodExpireData.setText(Html.fromHtml(getString(R.string.fvod_expire_date, dateFormatted)));
        }
    }

}
