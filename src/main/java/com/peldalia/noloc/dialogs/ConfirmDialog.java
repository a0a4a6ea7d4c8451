/*
 * Dialog fragment that defers wholly to DialogFragment, returning the framework's default dialog
 * with no content of its own.
 */
package com.peldalia.noloc.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class ConfirmDialog extends DialogFragment {
    
    public ConfirmDialog() {
    }
    
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }
}
