/*
 * Keeps a fixed prefix at the start of an EditText. The constructor writes the prefix,
 * beforeTextChanged saves the whole text, and onTextChanged restores that saved text if an edit
 * moved or removed the prefix. Spans shrink the prefix to 88% size and colour the rest black.
 */
package ru.valvonex.kids.view.widget.settings;

import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.EditText;

import ru.valvonex.kids.view.widget.Watcher;

public class EditTextWatcher extends Watcher {
    private final EditText editText;
    private final String fixedText;
    /**
     * Snapshot taken on every beforeTextChanged; onTextChanged restores it when an edit breaks the
     * prefix.
     */
    private String valueBeforeChanged;

    public EditTextWatcher(EditText editText, String fixedText) {
        this.editText = editText;
        this.editText.setText(fixedText);
        this.fixedText = fixedText;
        setSpanOptionsFixedText();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        final int indexOf = text.indexOf(fixedText);
        if (indexOf != 0) {
            // The listener is detached while restoring so setText does not call back into this
            // watcher; the cursor then goes just after the prefix.
            editText.removeTextChangedListener(this);
            editText.setText(valueBeforeChanged);
            editText.setSelection(fixedText.length());
            setSpanOptionsFixedText();
            editText.addTextChangedListener(this);
        }
        setSpanOptionsMainText();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        valueBeforeChanged = s.toString();
    }

    private void setSpanOptionsFixedText() {
        Spannable span = editText.getText();
        if(span.length() >= fixedText.length()) {
            span.setSpan(new RelativeSizeSpan(0.88f), 0, fixedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void setSpanOptionsMainText() {
        Spannable span = editText.getText();
        int textLength = editText.getText().length();
        if(textLength > fixedText.length()) {
            span.setSpan(new ForegroundColorSpan(Color.BLACK), fixedText.length() - 1, textLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
