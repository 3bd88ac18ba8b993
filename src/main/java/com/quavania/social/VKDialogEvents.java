/*
 * Callback contract for a dialog: onSuccess gets a string, onError a reason.
 */
package com.quavania.social;

public interface VKDialogEvents {

    public void onSuccess(String values);

    enum DialogError {
        DIALOG_CANCELED,
        NETWORK_ERROR,
        PROCESS_ERROR
    }

    public void onError(DialogError error);
}
