/*
 * Callback that is handed the list of TestsPojo the user has selected.
 */
package com.zalvitia.hp.origami.interfaces;

import com.zalvitia.hp.origami.Modals.TestsPojo;

import java.util.List;

public interface OnTestSelectedListener {
    void onTestSelected(List<TestsPojo> selectedTests);
}
