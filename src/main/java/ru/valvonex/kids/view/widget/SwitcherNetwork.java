/*
 * Switch that keeps its checked state in the KEY_SW preference, which reads as true until it is
 * first set.
 */
package ru.valvonex.kids.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.hippoapp.asyncmvp.core.PreferencesManager;

import ru.valvonex.child.R;
import ru.valvonex.framework.widget.Switcher;

public class SwitcherNetwork extends Switcher implements OnCheckedChangeListener {
	public static final String KEY_SW = "pref_load_when_wifi_enable"; //$NON-NLS$

	public SwitcherNetwork(final Context context) {
		super(context);
	}

	public SwitcherNetwork(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads the stored state before attaching the listener, so this first setChecked does not
	 * write back; later toggles are saved by onCheckedChanged.
	 */
	public void init(Context context) {
		super.init(context);

		setChecked(getCheck());
		setOnCheckedChangeListener(this);
	}	
	
	public int getRes() {
		return R.drawable.settings_switcher;
	}	
	
	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        final PreferencesManager preferencesManager = PreferencesManager.getInst();
        preferencesManager.put(KEY_SW, isChecked);
	}
	
	/**
	 * Static, so the stored setting can be read without a switch instance.
	 */
	public static boolean getCheck() {
        final PreferencesManager preferencesManager = PreferencesManager.getInst();
        return preferencesManager.get(KEY_SW, true);
	}
	
}
