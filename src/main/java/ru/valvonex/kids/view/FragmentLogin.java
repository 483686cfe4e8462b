/*
 * Login screen offering email and password, VKontakte and Facebook sign-in, and showing the user
 * and device ids and the FVOD expiry date. Each sign-in button first checks getVerimatrixUser. If
 * that returns a user, a dialog offers to merge accounts before login is called with a numeric
 * type and a merge flag. Most paths send the credentials to the model as message 6208 carrying a
 * LoginPasswordContainer. Replies come back through handleMessage, which shows an error, navigates
 * away, or refreshes the id and FVOD views. The view fields are bound in onCreateView and read by
 * the update methods called from onStart and from messages.
 */
package ru.valvonex.kids.view;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hippoapp.asyncmvp.core.PreferencesManager;
import com.hippoapp.asyncmvp.core.Presenter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ru.valvonex.child.R;
import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.social.AuthDialog;
import ru.valvonex.framework.social.FbAuthHelper;
import ru.valvonex.framework.social.Service;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.LoginPasswordContainer;
import ru.valvonex.framework.utils.PaidUtils;
import ru.valvonex.framework.view.Builder;
import ru.valvonex.kids.model.GAHelperKids;
import ru.valvonex.kids.model.fvod.FvodController;
import ru.valvonex.kids.model.value.FvodOptions;

public class FragmentLogin extends MainFragment implements Handler.Callback, View.OnClickListener, BaseConstants.SocialKeys {

    /**
     * These four fields are bound in onCreateView. The update methods use them without checks, so
     * those methods must not run before a view is created.
     */
    private TextView mUidView;
    private TextView mVidView;
    private View mFvodLayout;
    private TextView mFvodExpireData;

    @Override
    public int getName() {
        return MainActivity.FRAGMENT_LOGIN;
    }

    @Override
    public void onStart() {
        super.onStart();
        Presenter.getInst().subscribe(this);

        // Both blocks are refreshed on every start so they show the data current at that moment.
        updateFvodDataView();
        updateUidView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GAHelperKids.trackScreen(GAHelperKids.Screen.settings_login);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, null);

        view.findViewById(R.id.login).setOnClickListener(this);
        view.findViewById(R.id.login_vkontakte).setOnClickListener(this);
        view.findViewById(R.id.login_facebook).setOnClickListener(this);

        if (!BaseUtils.isTablet()) {
            setActionBarTitle(R.string.settings_title_enter);
        } else {
            ((TextView) view.findViewById(R.id.title)).setText(R.string.settings_title_enter);
        }

        mUidView = (TextView) view.findViewById(R.id.user_id);
        // The underline flag is ORed into the existing paint flags, so flags already set are kept.
        mUidView.setPaintFlags(mUidView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mVidView = (TextView) view.findViewById(R.id.verimatrix_id);
        mVidView.setPaintFlags(mVidView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mFvodLayout = view.findViewById(R.id.fvod_layout);
        mFvodExpireData = (TextView) view.findViewById(R.id.fvod_expire_date);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Presenter.getInst().unsubscribe(this);
    }

    @Override
    public void onClick(View v) {
        MainActivity activity = getActivity();
        int viewId = v.getId();

        switch (viewId) {
            case R.id.login_vkontakte:
                // When getVerimatrixUser returns a user, the user is asked about merging first.
                // Type 2 selects the VKontakte branch of login.
                if (UserController.getInstance().getVerimatrixUser() != null) {
                    showMergeDialog(2);
                } else {
                    // With no existing user, VKontakte sign-in goes straight through with merge
                    // set to false. Network code 0 is passed to the activity, and the returned mid
                    // and sid build the container.
                    activity.loginInSocialNetwork(0, new AuthDialog.OnLogin() {

                        @Override
                        public void onLogin(int type, Service service) {
                            // Exceptions while building or sending the container are logged and
                            // swallowed, so a failure here shows no dialog.
                            try {
                                LoginPasswordContainer loginContainer = LoginPasswordContainer.createVkontakte(service.mid, service.sid, false);
                                Presenter.getInst().sendModelMessage(6208, loginContainer);
                            } catch (Exception e) {
                                L.e(e);
                            }
                        }
                    });
                }
                break;
            case R.id.login_facebook:
                if (UserController.getInstance().getVerimatrixUser() != null) {
                    showMergeDialog(1);
                } else {
                    // This direct Facebook path requests two publish permissions and does not
                    // store the merge preference, unlike login type 1.
                    FbAuthHelper mFbHelper = new FbAuthHelper(getActivity());
                    final List<String> PUBLISH_PERMISSIONS = new ArrayList<String>();
                    PUBLISH_PERMISSIONS.add("publish_actions");
                    PUBLISH_PERMISSIONS.add("publish_stream");
                    mFbHelper.setPublishPermissions(PUBLISH_PERMISSIONS);
                    mFbHelper.logIn();
                }
                break;
            case R.id.login:
                // The tap is tracked before the fields are checked, so empty submissions are
                // counted too.
                GAHelperKids.trackProfileEvent(GAHelperKids.Event.auth);
                loginByUser();
                break;
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Code 10000 returns true at once without touching any view.
            case 10000:
                return true;
            case 6207:
                showLoginErrorDialog();
                break;
            // Code 6206 clears cached FVOD data and requests a fresh copy. On phones the screen is
            // then replaced via replaceFragTwo with 12 at the current level; on tablets this
            // fragment stays.
            case 6206:
                FvodController.getInstance().clearFvodData();
                FvodController.getInstance().requestUpdate();
                if (!BaseUtils.isTablet()) {
                    getActivity().replaceFragTwo(null, 12, getLevel());
                }
                return true;
            // 1101 has no break: it refreshes the FVOD block and then falls into 6306, which
            // refreshes only the id lines.
            case 1101:
                updateFvodDataView();
            case 6306:
                updateUidView();
                break;
        }

        return false;
    }

    private void loginByUser() {
        // Both fields must be non-empty. TextUtils.isEmpty is true only for null or length 0, so
        // text made only of spaces passes.
        if (TextUtils.isEmpty(getEmail()) || TextUtils.isEmpty(getPassword())) {
            showEmptyFieldDialog();
        } else {
            if (UserController.getInstance().getVerimatrixUser() != null) {
                showMergeDialog(0);
            } else {
                login(0, false);
            }
        }
    }

    private void showEmptyFieldDialog() {
        Builder builder = new Builder(getActivity());
        builder.setMessage(R.string.empty_field_message);
        builder.setPositiveButton(R.string.yes, null);
        builder.create().show();
    }

    /**
     * The dialog callbacks capture type. Yes logs in with merging; No opens a confirmation that
     * logs in without merging once it is accepted.
     */
    private void showMergeDialog(final int type) {
        Builder builder = new Builder(getActivity());
        builder.setMessage(R.string.merge_account_message);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                login(type, true);
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelMergeDialog(type);
            }
        });

        builder.create().show();
    }

    /**
     * This dialog has only a positive button, so dismissing it abandons the sign-in without
     * calling login.
     */
    private void cancelMergeDialog(final int type) {
        Builder builder = new Builder(getActivity());
        builder.setMessage(R.string.merge_cancel_message);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                login(type, false);
            }
        });

        builder.create().show();
    }

    private void showLoginErrorDialog() {
        Builder builder = new Builder(getActivity());
        builder.setTitle(R.string.dialog_error);
        builder.setMessage(R.string.settings_login_error_dialog);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }

    /**
     * Dispatches on type: 0 is email and password, 1 Facebook, 2 VKontakte and 3 Twitter, and any
     * other value does nothing. toMerge is final so the social callbacks can pass it on.
     */
    private void login(int type, final boolean toMerge) {
        MainActivity activity = getActivity();
        LoginPasswordContainer loginContainer = null;

        switch (type) {
            case 0:
                loginContainer = LoginPasswordContainer.createLoginPassword(getEmail(), getPassword(), toMerge);
                Presenter.getInst().sendModelMessage(6208, loginContainer);
                break;
            case 1:
                // The Facebook branch builds no container. Instead, the merge flag is stored as
                // the preference MERGE_FB_ACCOUNT before logIn starts.
                PreferencesManager.getInst().put("MERGE_FB_ACCOUNT", toMerge);
                FbAuthHelper mFbHelper = new FbAuthHelper(getActivity());
                mFbHelper.setPublishPermissions(Arrays.asList("publish_actions"));
                mFbHelper.logIn();
                break;
            case 2:
                activity.loginInSocialNetwork(0, new AuthDialog.OnLogin() {

                    @Override
                    public void onLogin(int type, Service service) {
                        try {
                            LoginPasswordContainer loginContainer = LoginPasswordContainer.createVkontakte(service.mid, service.sid, toMerge);
                            Presenter.getInst().sendModelMessage(6208, loginContainer);
                        } catch (Exception e) {
                            L.e(e);
                        }
                    }
                });
                break;
            case 3:
                // Twitter passes network code 2 and builds its container from the service sid
                // alone.
                activity.loginInSocialNetwork(2, new AuthDialog.OnLogin() {

                    @Override
                    public void onLogin(int type, Service service) {
                        try {
                            LoginPasswordContainer loginContainer = LoginPasswordContainer.createTwitter(service.sid, toMerge);
                            Presenter.getInst().sendModelMessage(6208, loginContainer);
                        } catch (Exception e) {
                            L.e(e);
                        }
                    }
                });
                break;
        }
    }

    private String getEmail() {
        // Reads the field from the current view, so this must be called only while a view exists,
        // as it is from click and dialog callbacks.
        EditText editTextEmail = (EditText) getView().findViewById(R.id.email);
        return editTextEmail.getText().toString();
    }

    private String getPassword() {
        EditText editTextPassword = (EditText) getView().findViewById(R.id.password);
        return editTextPassword.getText().toString();
    }

    private void updateFvodDataView() {
        // the options are read once: the billing thread may replace them meanwhile
        final FvodOptions options = FvodController.getInstance().getFvodOptions();
        // When isActive reports false, the block is hidden with GONE and the date text is left
        // unchanged.
        final boolean isFvodActive = FvodController.isActive(options);
        mFvodLayout.setVisibility(isFvodActive ? View.VISIBLE : View.GONE);

        if (isFvodActive) {
            // options.to is taken as milliseconds since the epoch. SimpleDateFormat uses the
            // default locale and time zone and gives day, month and two-digit year separated by
            // dots.
            long to = options.to;
            Date date = new Date(to);
            DateFormat formatter = new SimpleDateFormat("dd.MM.yy");
            String dateFormatted = formatter.format(date);

            // The string resource takes the date as its argument and is parsed as HTML, so it may
            // carry markup.
            mFvodExpireData.setText(Html.fromHtml(getString(R.string.fvod_expire_date, dateFormatted)));
        }
    }

    private void updateUidView() {
        // Uses getExistUser. With no user both id lines are hidden; otherwise they show the user
        // id and the device id from PaidUtils.
        User user = UserController.getInstance().getExistUser();
        mUidView.setVisibility(user == null ? View.GONE : View.VISIBLE);
        mVidView.setVisibility(user == null ? View.GONE : View.VISIBLE);
        if (user != null) {
            mUidView.setText(getString(R.string.uid, user.id));
            mVidView.setText(getString(R.string.vid, PaidUtils.getDeviceId(getActivity())));
        }
    }

}
