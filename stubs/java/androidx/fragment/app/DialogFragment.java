// Stand-in for androidx.fragment (an AAR, never on Maven's class path): the platform's DialogFragment.
package androidx.fragment.app;

public class DialogFragment extends android.app.DialogFragment {
}
