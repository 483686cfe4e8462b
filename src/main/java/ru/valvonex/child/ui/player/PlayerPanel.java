/*
 * Base layout for player overlays: it stores the PlayerController reference and switches the panel
 * between visible and invisible. setVisible calls onVisibleChanged only when the visibility
 * actually changes, and hiding uses INVISIBLE, so the panel keeps its layout space. updateUi and
 * onVisibleChanged are empty hooks for subclasses.
 */
package ru.valvonex.child.ui.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import ru.valvonex.child.ui.UpdatedUi;

public class PlayerPanel extends RelativeLayout implements UpdatedUi {

    private PlayerController player;

    public PlayerPanel(Context context) {
        super(context);
    }

    public PlayerPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    public PlayerPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PlayerController getPlayer() {
        return player;
    }

    /**
     * Only replaces the reference and notifies nothing; subclasses react by overriding this
     * method.
     */
    public void initPlayer(PlayerController value) {
        if (player != value) {
            player = value;
        }
    }

    @Override
    public void updateUi() {

    }

    /**
     * GONE also counts as not visible.
     */
    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisible(true);
    }

    public void hide() {
        setVisible(false);
    }

    public void setVisible(boolean value) {
        // From GONE, setVisible(false) does nothing, while setVisible(true) makes the panel
        // VISIBLE and fires the hook.
        if (isVisible() != value) {
            setVisibility(value ? VISIBLE : INVISIBLE);
            onVisibleChanged(isVisible());
        }
    }

    protected void onVisibleChanged(boolean isVisible) {
    }

}
