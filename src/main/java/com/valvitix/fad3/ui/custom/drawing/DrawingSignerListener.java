package com.valvitix.fad3.ui.custom.drawing;

import com.valvitix.fad3.model.Signature;

/**
 * Told when a stroke starts and ends on a DrawingView, with the signature drawn so far.
 */
public interface DrawingSignerListener {

    void onDrawDown(Signature signature);

    void onDrawUp(Signature signature);
}
