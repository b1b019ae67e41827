/*
 * Runs fragment setup as a fixed sequence: onCreate reads the arguments and then calls init,
 * onCreateView inflates getLayoutResId, and onViewCreated calls findView and then configView.
 * mContext is refreshed from the hosting activity on attach, create and resume, and it keeps its
 * last value whenever no activity is present.
 */
package io.alvarix.signage.usb.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class BaseFragment extends Fragment {

    protected Context mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContext();
        Bundle bundle = getArguments();
        // Without arguments readArguments is skipped, so subclasses keep their field defaults.
        if (bundle != null) {
            readArguments(bundle);
        }
        // init runs after readArguments, so it may use fields set from the arguments.
        init();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        setContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        setContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findView runs before configView, so configuration can use views that are already bound.
        findView(view);
        configView();
    }

    private void setContext() {
        FragmentActivity activity = getActivity();
        // mContext is only ever replaced, never cleared, so it keeps the previous activity after
        // detach.
        if (activity != null) {
            this.mContext = activity;
        }
    }

    protected abstract int getLayoutResId();

    protected void init() {
    }

    protected abstract void readArguments(Bundle bundle);

    protected abstract void findView(View view);

    protected abstract void configView();

}
