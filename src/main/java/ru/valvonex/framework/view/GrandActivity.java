/*
 * Base activity, built on the sliding-menu activity, that owns a FragmentsHelper for its whole
 * life and declares the navigation operations that subclasses supply. A screen is identified by an
 * int type plus an arguments Bundle, packed together in StackElement. closeFragment and
 * replaceFragTwo turn their public calls into the abstract removeFragment and showFragTwo, or into
 * the overridable closeFragment(StackElement) hook.
 */
package ru.valvonex.framework.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import ru.valvonex.framework.slidingmenu.SlidingFragmentActivity;

public abstract class GrandActivity extends SlidingFragmentActivity {

    public static final String KEY = "stack_key";
    public static final String KEY_SIZE = "stack_key_size";
    private FragmentsHelper fragmentsHelper = null;

    /**
     * saveToBundle does not write inBackStack and the bundle constructor does not read it, so a
     * restored element always has it false.
     */
    public static class StackElement {
        public int name;
        public Bundle bundle;
        public boolean inBackStack;

        public void saveToBundle(String key, Bundle out) {
            out.putBundle(key + "_bundle", bundle);
            out.putInt(key + "_name", name);
        }

        public StackElement(String key, Bundle out) {
            bundle = out.getBundle(key + "_bundle");
            name = out.getInt(key + "_name");
        }

        public StackElement() {

        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o instanceof StackElement) {
                StackElement oLast = (StackElement) o;
                // Two elements match when their types match and either both bundles are null or
                // bundle.equals holds. Bundle does not override equals, so this compares the
                // Bundle references.
                if (oLast.name == name && ((oLast.bundle == null && bundle == null) || (bundle != null && bundle.equals(oLast.bundle)))) {
                    result = true;
                }
            }
            return result;
        }

        @Override
        public String toString() {
            return "Type: " + name + "; Bundle: " + bundle;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.start(this);
        // The helper is created after super.onCreate, so getFragmentHelper returns null before
        // this runs and again after onDestroy.
        fragmentsHelper = new FragmentsHelper(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragmentsHelper.onDestroy();
        fragmentsHelper = null;
    }

    public void onClickContextMenuTable(BaseFragment menuFr) {

    }

    /**
     * The title is skipped when null or empty. The dialog cannot be cancelled, so the Ok button,
     * which dismisses it, is the way to close it.
     */
    public final void showDialog(final String message, final String title) {
        final Builder dialog = new Builder(this);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    protected void closeFragment(StackElement fr) {

    }

    public final void closeFragment(BaseFragment fr) {
        closeFragment(fr.getArguments(), fr.getName());
    }

    private void closeFragment(Bundle bundle, int type) {
        StackElement element = new StackElement();
        element.name = type;
        element.bundle = bundle;
        closeFragment(element);
    }

    /**
     * First removes at newLevel, then shows the new screen at that same level.
     */
    public final void replaceFragTwo(Bundle bundle, int type, int newLevel) {
        removeFragment(newLevel);

        showFragTwo(bundle, type, newLevel);
    }

    public abstract void showFragTwo(Bundle bundle, int type);

    public abstract void showFragTwo(Bundle bundle, int type, int newLevel);

    public abstract void showFragTwo(Bundle bundle, int type, boolean addToStackFr);

    public abstract void showFragTwo(Bundle bundle, int type, int newLevel, boolean addToStackFr);

    public abstract void removeFragment(int fromIndex);

    public abstract BaseFragment createFragment(int name);

    public FragmentsHelper getFragmentHelper() {
        return fragmentsHelper;
    }
}
