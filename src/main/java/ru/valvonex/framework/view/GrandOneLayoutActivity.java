/*
 * Shows every screen in one container and keeps a Stack of StackElement that mirrors the
 * navigation history. showFragTwo writes the level into the arguments, pushes the element and
 * swaps the fragment into getFragmentContainerId through the FragmentsHelper. onBackPressed pops
 * back to an earlier element and shows it again, which pushes it anew.
 */
package ru.valvonex.framework.view;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import java.util.Stack;

public abstract class GrandOneLayoutActivity extends GrandActivity {

    protected final Stack<StackElement> stack = new Stack<StackElement>();

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (savedInstanceState != null) {
            int size = savedInstanceState.getInt(GrandActivity.KEY_SIZE);
            for (int i = 0; i < size; i++) {
                StackElement element = new StackElement(GrandActivity.KEY + '_' + i, savedInstanceState);
                // Only the last saved element is shown, and showing it pushes it. For example,
                // with size 3, elements 0 and 1 are pushed, and element 2 is shown at level 2 and
                // becomes the third entry.
                if (i == size - 1) {
                    showFragTwo(element.bundle, element.name, size - 1);
                } else {
                    stack.push(element);
                }
            }
        }
    }

    /**
     * The index is ignored and exactly one element is popped. java.util.Stack throws
     * EmptyStackException when the stack is empty.
     */
    public void removeFragment(int fromIndex) {
        stack.pop();
    }

    @Override
    protected void closeFragment(StackElement fr) {
        // Acts only when fr equals the top element, and then behaves like a back press.
        if (stack.size() > 0) {
            StackElement oLast = stack.get(stack.size() - 1);
            if (fr.equals(oLast)) {
                onBackPressed();
            }
        }
    }

    public int getStackSize() {
        return stack.size();
    }

    protected void onStatistics(Bundle bundle, int type) {

    }

    public void showFragTwo(Bundle bundle, int type) {
        showFragTwo(bundle, type, getStackSize(), true);
    }

    @Override
    public void showFragTwo(Bundle bundle, int type, boolean addToStackFr) {
        showFragTwo(bundle, type, getStackSize(), addToStackFr);
    }

    public void showFragTwo(Bundle bundle, int type, int level) {
        showFragTwo(bundle, type, level, true);
    }

    public void showFragTwo(Bundle bundle, int type, int newLevel, boolean addToStackFr) {
        onStatistics(bundle, type);
        beforeFragmentShowing(type, newLevel);

        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        if (bundle == null) {
            bundle = new Bundle();
        }
        // This changes the caller's Bundle, and that same Bundle becomes the arguments of both the
        // stack element and the fragment.
        bundle.putInt("key_frag_level", newLevel);

        final StackElement element = new StackElement();
        element.name = type;
        element.bundle = bundle;
        element.inBackStack = addToStackFr;
        setMenuSelection(bundle, type);

        addElementToLayout(element, newLevel);

        hideSearch();
    }
    protected abstract void setMenuSelection(Bundle bundle, int type);
    /**
     *
     * Method is called before the level is put into the Bundle and before any actions like menu selection and etc.
     */
    protected void beforeFragmentShowing(int type, int newLevel) {

    }

    protected void pushNewStackElement(final Bundle bundle, final int type, final int newLevel) {
        final StackElement element = new StackElement();
        final Bundle bundleInner;
        if (bundle == null) {
            bundleInner = new Bundle();
        } else {
            bundleInner = bundle;
        }
        element.name = type;
        element.bundle = bundleInner;
        bundleInner.putInt("key_frag_level", newLevel);
        stack.push(element);
    }

    /**
     * replaceFragment deactivates the fragment already in the container, so the stack holds the
     * history while only the top screen is live.
     */
    protected void addElementToLayout(final StackElement element, final int newLevel) {
        stack.push(element);
        BaseFragment fragm = createFragment(element.name);
        fragm.setArguments(element.bundle);
        getFragmentHelper().replaceFragment(fragm, getFragmentContainerId());
        afterFragmentShowing(fragm);
    }

    protected void afterFragmentShowing(final BaseFragment fr) {

    }

    @Override
    public void onBackPressed() {
        StackElement elemIn = null;
        // Pops the current screen, then keeps popping while the popped element has inBackStack
        // false and more than one element remains. For example, with A, B(true), C(false), D and D
        // on top, it pops D, C and B, and B is shown at level 1. With one element or none, the
        // event goes to the fragments and the default handling.
        if (stack.size() > 1) {
            stack.pop();
            do {
                elemIn = stack.pop();
            } while (!elemIn.inBackStack && stack.size() > 1);
        }
        if (elemIn != null) {
            showFragTwo(elemIn.bundle, elemIn.name, stack.size());
        } else {
            getFragmentHelper().onBackPressed();
            super.onBackPressed();
        }
    }

    protected abstract int getFragmentContainerId();

    protected abstract int getMainFragmentIndex();

}
