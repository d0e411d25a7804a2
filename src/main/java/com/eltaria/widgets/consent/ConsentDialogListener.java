package com.eltaria.widgets.consent;

/** What the user does in the {@link ConsentDialog}. */
public interface ConsentDialogListener {
    void onLoaded();
    /**
     * Called only when the dialog is cancelled, never after a button.
     */
    void onClosed();
    void onAcceptAction();
    void onDeclineAction();
    void onUpsellAction();
}
