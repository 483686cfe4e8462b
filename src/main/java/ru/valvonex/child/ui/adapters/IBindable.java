/*
 * Implemented by item views that can display one BaseEntity passed to bindData.
 */
package ru.valvonex.child.ui.adapters;

import ru.valvonex.child.data.BaseEntity;

public interface IBindable {
	void bindData(BaseEntity what);
}
