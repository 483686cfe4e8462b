/*
 * One settings menu row whose type code picks its icon and title. getView inflates or reuses the
 * item_settings layout, caching child views in a ViewHolder tag, then applies background, icon,
 * title and divider visibility. The highlight appears only when this exact instance is the shared
 * itemSelected.
 */
package ru.valvonex.kids.view.widget.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.valvonex.child.R;

public class SettingsItem extends BaseSettingsItem {

	/**
	 * Fixed at construction, returned by getType and matched against the ITEM_ constants in
	 * setIcon and setTitle.
	 */
	private final int TYPE;
    private boolean showDivider = false;

/**
 * The divider stays hidden unless this constructor gets true.
 */
public SettingsItem(int t, boolean needDivider) {
    this(t);
    showDivider = needDivider;
}

	public SettingsItem(int t) {
        TYPE = t;
	}

	@Override
	public int getType() {
		return TYPE;
	}

	@Override
	public View getView(LayoutInflater inf, View v) {
		ViewHolder holder;
		// A recycled view already carries its ViewHolder, so findViewById runs only after fresh
		// inflation.
		if (v == null) {
			v = inf.inflate(R.layout.item_settings, null);
			holder = new ViewHolder();
			holder.background = v.findViewById(R.id.background);
			holder.icon = (ImageView) v.findViewById(R.id.icon);
			holder.title = (TextView) v.findViewById(R.id.title);
            holder.divider = v.findViewById(R.id.divider);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// Background and divider are set in both branches because a reused view may still show
		// another row's state.
		setBackground(holder.background);
		setIcon(holder.icon);
		setTitle(holder.title);
        if (showDivider) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

		return v;
	}

	private void setBackground(View v) {
		// Identity comparison: another instance of the same type is not highlighted; resource 0
		// clears the background.
		boolean isSelected = this == itemSelected;
		if(isSelected) {
            v.setBackgroundResource(R.drawable.settings_item_background);
		} else {
            v.setBackgroundResource(0);
        }
	}

	private void setIcon(ImageView icon) {
		switch (TYPE) {
		case ITEM_DOWNLOAD:
			icon.setBackgroundResource(R.drawable.settings_icon_download_settings);
			break;
		case ITEM_HELP:
			icon.setBackgroundResource(R.drawable.settings_icon_help);
			break;
		case ITEM_PROFILE:
			icon.setBackgroundResource(R.drawable.settings_icon_profile);
			break;
		case ITEM_AGREEMENT:
			icon.setBackgroundResource(R.drawable.settings_icon_agreement);
            break;
        case ITEM_DETAIL:
            icon.setBackgroundResource(R.drawable.settings_icon_bear);
            break;
        default:
			break;
		}
	}

	private void setTitle(TextView title) {
		switch (TYPE) {
		case ITEM_DOWNLOAD:
			title.setText(R.string.settings_item_download_settings);
			break;
		case ITEM_HELP:
			title.setText(R.string.settings_item_help);
			break;
		case ITEM_PROFILE:
			title.setText(R.string.settings_item_profile);
			break;
		case ITEM_AGREEMENT:
			title.setText(R.string.settings_item_agreement);
            break;
        case ITEM_DETAIL:
            title.setText(R.string.settings_item_detail);
            break;
        default:
			break;
		}
	}

	/**
	 * Child views found once and stored as the row view's tag for reuse.
	 */
	private class ViewHolder {
		View background;
		ImageView icon;
		TextView title;
        View divider;
	}
}
