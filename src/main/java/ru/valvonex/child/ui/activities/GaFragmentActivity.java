/*
 * Reports analytics through GaHelper: onCreate starts a session with Settings.gaId, each onStart
 * logs a "Navigation" event labelled with the screen name the subclass constructor passes in, and
 * onDestroy stops the session.
 */
package ru.valvonex.child.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import ru.valvonex.child.Settings;
import ru.valvonex.child.utils.GaHelper;

public class GaFragmentActivity extends FragmentActivity {
	private String mName = "";

	public GaFragmentActivity(String name) {
		mName = name;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		GaHelper.startSession(Settings.gaId, this);
    }

    @Override
    protected void onStart() {
    	super.onStart();
    	GaHelper.trackEvent("Navigation", mName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
		GaHelper.stopSession();
    }
}
