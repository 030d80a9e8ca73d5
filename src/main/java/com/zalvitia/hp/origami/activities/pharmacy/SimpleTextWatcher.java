/*
 * Gives empty bodies for beforeTextChanged and onTextChanged, leaving afterTextChanged abstract
 * for each subclass to implement.
 */
package com.zalvitia.hp.origami.activities.pharmacy;

import android.text.TextWatcher;

/** A TextWatcher whose users override only afterTextChanged. */
public abstract class SimpleTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
