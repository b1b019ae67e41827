/*
 * Mutable counter with a running count that only goes up one step at a time and a settable total,
 * both starting at zero.
 */
package io.alvarix.signage.usb.storage;

public class CountDataModel {

    private int currentCount;
    private int totalCount;

    public int getCurrent() {
        return currentCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void increment() {
        currentCount++;
    }
}
