/*
 * Placeholder page for an EmptyModel entry that reports whether a removable storage device is
 * present. After inflating its layout, it reinitializes the device list from
 * EnvironmentSDCardCheck and shows the label and access of the first removable device, or a
 * not-found message. It extends Fragment directly, so it takes no part in the page-change
 * callback.
 */
package io.alvarix.signage.usb.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.alvarix.signage.usb.R;
import io.alvarix.signage.usb.storage.EnvironmentSDCardCheck;

public class EmptyFragment extends Fragment {


    public static EmptyFragment newInstance() {
        Bundle bundle = new Bundle();
        EmptyFragment fragment = new EmptyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_empty, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvEmpty = view.findViewById(R.id.tv_empty);
        TextView tvUsbStatus = view.findViewById(R.id.tv_usb_status);
        FragmentActivity activity = getActivity();

        // Devices are initialized each time the view is created, before the list is read.
        EnvironmentSDCardCheck.initDevices(activity);
        EnvironmentSDCardCheck.Device[] devices = EnvironmentSDCardCheck.getDevices(activity);
        EnvironmentSDCardCheck.Device d = null;
        // A null or empty array, or one with no removable entry, leaves d null and leads to the
        // not-found text.
        if (devices != null && devices.length > 0) {
            for (EnvironmentSDCardCheck.Device device : devices) {
                if (device != null && device.isRemovable()) {
                    d = device;
                    // Only the first removable device is reported.
                    break;
                }
            }
        }
        if (d == null) {
            tvUsbStatus.setText("Usb Drive Not Found");
        } else {
            tvUsbStatus.setText("Usb Drive Found [" + d.getUserLabel() + "], Access [" + d.getAccess() + "]");
        }

    }
}
