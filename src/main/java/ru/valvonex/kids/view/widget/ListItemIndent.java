/*
 * List row of type 1 that renders a spacer view. It reuses a tagged holder for recycled rows and
 * overrides the spacer's layout height when a non-zero height is given.
 */
package ru.valvonex.kids.view.widget;

import android.view.LayoutInflater;
import android.view.View;

import ru.valvonex.child.R;
import ru.valvonex.kids.view.IListItem;

public class ListItemIndent implements IListItem {

    public static final int DEFAULT_HEIGHT = 0;
    private int height = DEFAULT_HEIGHT;

    public ListItemIndent(int height) {
        this.height = height;
    }

    public ListItemIndent() {
        this(DEFAULT_HEIGHT);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {

        ViewHodler hodler;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_indent, null);
            hodler = new ViewHodler();
            hodler.indent = convertView.findViewById(R.id.indent);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        // With height 0 the layout's own height is used for a new row. A recycled row that got
        // another height earlier keeps that height in this case.
        if(height != DEFAULT_HEIGHT){
            hodler.indent.getLayoutParams().height = height;
            hodler.indent.requestLayout();
        }
        return convertView;
    }

    private class ViewHodler {
        View indent;
    }

}
