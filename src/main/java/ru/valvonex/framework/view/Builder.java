/*
 * Wraps an AlertDialog.Builder so that callers chain calls on one fixed builder and get a plain
 * Dialog from create. Both constructors choose the wrapped builder once. On API level 11 and above
 * they ask createBuilderHolo for a Holo-themed builder, and below that they use the constructor
 * that takes no theme. Every setter passes its arguments on unchanged and returns this, so the
 * wrapped builder sees the calls in exactly the caller's order.
 */
package ru.valvonex.framework.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Constructor;

import ru.valvonex.framework.utils.L;

public class Builder {
    /**
     * Each constructor sets this and nothing reassigns it, so the setters use it without a null
     * check.
     */
    private AlertDialog.Builder builder = null;

    public Builder(Context context) {
        if (Build.VERSION.SDK_INT >= 11) {
            // The one-argument constructor always asks for the light Holo theme, and the
            // two-argument one lets the caller choose dark.
            builder = createBuilderHolo(context, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(context);
        }
    }

    public Builder(Context context, boolean isDark) {
        L.e("create");
        if (Build.VERSION.SDK_INT >= 11) {
            builder = createBuilderHolo(context, isDark ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(context);
        }
    }

    /**
     * Finds the (Context, int) constructor by reflection instead of calling it directly. If the
     * lookup or the call throws anything, it falls back to the Context-only builder, so the result
     * is never null and at worst only the theme is lost.
     */
    private static AlertDialog.Builder createBuilderHolo(Context context, int theme) {
        AlertDialog.Builder result = null;
        try {
            Constructor c = AlertDialog.Builder.class.getConstructor(android.content.Context.class, int.class);
            L.e("good");
            result = (AlertDialog.Builder) c.newInstance(context, theme);
        } catch (Exception e) {
            L.e("bad");
            result = new AlertDialog.Builder(context);
        }
        return result;
    }

    public Builder setView(View contentView) {
        builder.setView(contentView);
        return this;
    }
    public Builder setIcon(Drawable icon){
        builder.setIcon(icon);
        return this;
    }

    public Builder setTitle(String string) {
        builder.setTitle(string);
        return this;
    }
    public Builder setTitle(int resId) {
        builder.setTitle(resId);
        return this;
    }
    public Builder setItems(String[] array, DialogInterface.OnClickListener listener){
        builder.setItems(array, listener);
        return this;
    }
    public Builder setSingleChoiceItems(CharSequence[] items, int checkdItem, DialogInterface.OnClickListener listener){
        builder.setSingleChoiceItems(items, checkdItem, listener);
        return this;
    }

    public Builder setCancelable(boolean isCancelable) {
        builder.setCancelable(isCancelable);
        return this;
    }
    public Builder setMessage(int msgResId) {
        builder.setMessage(msgResId);
        return this;
    }
    public Builder setMessage(String msg) {
        builder.setMessage(msg);
        return this;
    }
    public Builder setNeutralButton(int textResId, DialogInterface.OnClickListener listener) {
        builder.setNeutralButton(textResId, listener);
        return this;
    }
    public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNeutralButton(text, listener);
        return this;
    }
    public Builder setPositiveButton(int textResId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textResId, listener);
        return this;
    }
    public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }
    public Builder setNegativeButton(int textResId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textResId, listener);
        return this;
    }
    public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    /**
     * Each call builds a new Dialog from the builder's current settings, and the caller still has
     * to show it.
     */
    public Dialog create() {
        return builder.create();
    }
}
