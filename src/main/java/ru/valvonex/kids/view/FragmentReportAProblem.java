/*
 * Shows a form where the user types an email address and a message, checks both, and passes a
 * Report to the Presenter as model message 1013. Replies come back through handleMessage, which
 * either resets the form and confirms, or shows an error dialog. The fragment subscribes to the
 * Presenter in onStart and unsubscribes in onDestroy. On phones each field's text starts with a
 * fixed prefix that getEmail and getBody cut off, and an ErrorFiledController with mFieldManager
 * switches the hint lines between help and error text. On tablets errors appear as popups next to
 * the field. sendReport and handleMessage share mLastSentReport, which blocks repeat sends of an
 * unchanged body.
 */
package ru.valvonex.kids.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hippoapp.asyncmvp.core.Presenter;

import ru.valvonex.child.R;
import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.ReportUtils;
import ru.valvonex.framework.view.Builder;
import ru.valvonex.kids.model.GAHelperKids;
import ru.valvonex.kids.model.Report;
import ru.valvonex.kids.utils.Regex;
import ru.valvonex.kids.view.widget.ErrorInputPopup;
import ru.valvonex.kids.view.widget.settings.EditTextWatcher;
import ru.valvonex.kids.view.widget.settings.ErrorFiledController;

/**
 * Экран отправки сообщения о проблеме.
 */
public class FragmentReportAProblem extends MainFragment implements Handler.Callback, View.OnClickListener {

    private EditText mEmail;
    private EditText mMessage;
    /**
     * Phone-only hint lines: mInfo shows help or error text under the email field, mInfoMessage
     * shows error text for the message field; showEmailError, showMessageError and mFieldManager
     * write to them.
     */
    private TextView mInfo;
    private TextView mInfoMessage;

    /**
     * Holds the body of the last report passed to the presenter, cleared when a send fails. It is compared with the next body
     * before anything is sent.
     */
    private String mLastSentReport = null;
    /**
     * Created only in the phone branch of onCreateView and stays null on tablets, so every use of
     * it sits behind a non-tablet check.
     */
    private ErrorFiledController mErrorFiledController;

    @Override
    public int getName() {
        return MainActivity.FRAGMENT_REPORT_A_PROBLEM;
    }

    @Override
    public void onStart() {
        super.onStart();
        // handleMessage receives Presenter messages only while subscribed; the subscription lasts
        // until onDestroy, not onStop.
        Presenter.getInst().subscribe(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GAHelperKids.trackScreen(GAHelperKids.Screen.settings_feedback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_report_a_problem, null);

        view.findViewById(R.id.send).setOnClickListener(this);

        mEmail = (EditText) view.findViewById(R.id.email);
        mMessage = (EditText) view.findViewById(R.id.subject);
        mInfo = (TextView) view.findViewById(R.id.info);
        mInfoMessage = (TextView) view.findViewById(R.id.info_message);

        // The controller must exist before setEmailOptions and setMessageOptions run, because both
        // attach it as the fields' touch listener.
        if (!BaseUtils.isTablet()) {
            setActionBarTitle(R.string.settings_item_help);
            mErrorFiledController = new ErrorFiledController(mFieldManager);
            setEmailOptions();
            setMessageOptions();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Presenter.getInst().unsubscribe(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.send:
                sendReport();
                break;
        }
    }

    /**
     * On 1014 the fields are reset before the sent dialog opens. On 1015, or the generic error 1092
     * of a send that failed, only the error dialog is shown and the typed text stays in the fields.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1014:
                resetFields();
                showReportWasSentDialog();
                break;
            case 1015:
            case 1092:
                // Clearing the stored body lets the user resend the same text after a failure; on
                // success it stays set, so an identical text cannot go out twice.
                mLastSentReport = null;
                showSendReportErrorDialog();
                break;
        }
        return false;
    }

    private void sendReport() {
        final String email = getEmail();
        final String body = getBody();

        // the same report is not sent twice in a row
        if (!body.equals(mLastSentReport)) {
            // Checks run in this order, so when the body is empty and the email is invalid too,
            // only the message error is shown.
            if (body.length() == 0) {
                showMessageError(R.string.settings_input_empty_message);
            } else if (!Regex.isEmailValid(email)) {
                showEmailError(R.string.settings_input_not_valid_email);
            } else {
                // Because this is stored here, tapping send again with an unchanged text does
                // nothing until a send fails.
                mLastSentReport = body;

                final String name = getUserName();
                final String subject = getSubject();

                // The typed body goes through ReportUtils.getReportBody with the activity before
                // it is packed into the Report along with the user name, the email and the fixed
                // subject.
                final String reportBody = ReportUtils.getReportBody(getActivity(), body);
                final Report report = new Report(name, email, subject, reportBody);

                Presenter.getInst().sendModelMessage(1013, report);
            }
        }
    }

    private void showEmailError(int resourceId) {
        // On phones an email error also recolours mInfo with the alert colour;
        // mFieldManager.resetFields later restores the help text and help colour.
        if (BaseUtils.isTablet()) {
            new ErrorInputPopup(getActivity()).show(mEmail, resourceId);
        } else {
            mInfo.setText(resourceId);

            final int activeTextColor = getResources().getColor(R.color.settings_alert_text_color);
            mInfo.setTextColor(activeTextColor);

            mErrorFiledController.setErrorShow();
        }
    }

    private void showMessageError(int resourceId) {
        if (BaseUtils.isTablet()) {
            new ErrorInputPopup(getActivity()).show(mMessage, resourceId);
        } else {
            // Unlike the email error, no colour is changed here, because mInfoMessage holds no
            // text outside an error.
            mInfoMessage.setText(resourceId);
            mErrorFiledController.setErrorShow();
        }
    }

    private String getEmail() {
        String email;
        if (BaseUtils.isTablet()) {
            email = mEmail.getText().toString().trim();
        } else {
            // on phones the field text starts with a fixed prefix
            final String resEmail = getString(R.string.settings_email);
            email = mEmail.getText().toString().trim();
            email = email.substring(resEmail.length(), email.length());
        }
        return email;
    }

    private String getBody() {
        String body;
        if (BaseUtils.isTablet()) {
            body = mMessage.getText().toString().trim();
        } else {
            // on phones the field text starts with a fixed prefix
            final String resMessage = getString(R.string.settings_message);
            body = mMessage.getText().toString().trim();
            // Same prefix cut as in getEmail, using the settings_message string; if the field
            // holds only the prefix, the body is empty and sendReport shows the empty-message
            // error.
            body = body.substring(resMessage.length(), body.length());
        }
        return body;
    }

    private String getUserName() {
        final String name;

        // The name is built from the current user. If the firstname is "Ann" and the lastname is
        // empty, the result is "Ann". If both are empty or there is no user, it is the
        // settings_email_name_default string. If only the lastname is set, the result starts with
        // a space.
        final User user = UserController.getInstance().getCurrentUser();

        if (user == null) {
            name = getString(R.string.settings_email_name_default);
        } else {
            final StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(user.firstname)) {
                sb.append(user.firstname);
            }
            if (!TextUtils.isEmpty(user.lastname)) {
                sb.append(" ").append(user.lastname);
            }
            name = sb.length() == 0 ? getString(R.string.settings_email_name_default) : sb.toString();
        }

        return name;
    }

    private String getSubject() {
        return getString(R.string.settings_email_subject);
    }

    private void showSendReportErrorDialog() {
        final Builder builder = new Builder(getActivity());
        builder.setTitle(R.string.dialog_error);
        builder.setMessage(R.string.settings_error_send_report);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }

    private void resetFields() {
        // Tablets just empty the fields. Phones run the same prefix setup as onCreateView instead
        // of clearing the text.
        if (BaseUtils.isTablet()) {
            mEmail.setText("");
            mMessage.setText("");
        } else {
            setEmailOptions();
            setMessageOptions();
        }
    }

    /**
     * Callback handed to ErrorFiledController; it undoes what showEmailError and showMessageError
     * set. It is assigned at field initialisation, so it already exists when onCreateView builds
     * the controller.
     */
    private ErrorFiledController.FieldManager mFieldManager = new ErrorFiledController.FieldManager() {
        @Override
        public void resetFields() {
            mInfo.setText(R.string.settings_email_help_text);
            final int inactiveTextColor = getResources().getColor(R.color.settings_help_text_color);
            mInfo.setTextColor(inactiveTextColor);
            mInfoMessage.setText("");
        }
    };

    private void showReportWasSentDialog() {
        final Builder builder = new Builder(getActivity());
        builder.setMessage(R.string.settings_report_sent_ok);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }

    private void setEmailOptions() {
        final String email = getString(R.string.settings_email);
        // The watcher gets the field together with its prefix string, which getEmail later strips
        // by length.
        mEmail.addTextChangedListener(new EditTextWatcher(mEmail, email));
        mEmail.setOnTouchListener(mErrorFiledController);
    }

    private void setMessageOptions() {
        final String message = getString(R.string.settings_message);
        mMessage.addTextChangedListener(new EditTextWatcher(mMessage, message));
        mMessage.setOnTouchListener(mErrorFiledController);
    }
}
