// Stand-in for the radio framework's exit dialog (not served): only its listener is used here.
package com.thisisaim.framework.controller.fragment;

public class ExitDialogFragment {
    public interface ExitDialogListener {
        void onExit();

        void onMinimise();
    }
}
