/*
 * Host contract that reports activity visibility and builds a UI list from directory ids.
 */
package io.alvarix.signage.usb.ui.callback;

import java.util.ArrayList;

public interface IActivityCallback {

    boolean isActivityVisible();

    ArrayList<Object> getListUI(ArrayList<String> dirIds);
}
