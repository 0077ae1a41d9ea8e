/*
 * An EditText that ignores public addTextChangedListener calls, so watchers reach it only through
 * the protected addWatcher, which same-package code such as the invoice settings screen calls. Its
 * two getters return the current text with every space character removed.
 */
package com.velranor.velranor.payment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
final public class PaymentEditTextView extends EditText
{
    public PaymentEditTextView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    protected final void addWatcher(TextWatcher textWatcher)
    {
        super.addTextChangedListener(textWatcher);
    }

    /**
     * Left empty so that any watcher added through the public API is dropped, and addWatcher stays
     * the only path to the superclass.
     */
    @Override
    final public void addTextChangedListener(TextWatcher textWatcher)
    {
        // Disallow
    }

    @Override
    final public Editable getEditableText()
    {
        return super.getEditableText();
    }

    protected final StringBuffer getNumber()
    {
        StringBuffer result = new StringBuffer("");
        String newPaymentString = getText().toString();
        newPaymentString = newPaymentString.replace(" ", "");
        result.append(newPaymentString);
        return result;
    }

    protected final String getTextWithoutSpace()
    {
        String newPaymentString = getText().toString();
        newPaymentString = newPaymentString.replace(" ", "");
        return newPaymentString;
    }
}
