/*
 * Player panel whose content comes from the low_speed_view layout, inflated into the panel itself
 * when it is constructed.
 */
package ru.valvonex.child.ui.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import ru.valvonex.child.R;

public class LowSpeedPanel extends PlayerPanel {

	public LowSpeedPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		final LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.low_speed_view, this);
	}

}
