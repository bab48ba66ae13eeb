/*
 * Callback interface for list adapters: one method for an item's overflow view and one for
 * selecting the item.
 */
package com.lantevo.base.utils;

import android.view.View;

public class MetroViewUtils {

    public interface RecyclerAdapterItemSelectedListener {
        void onOverflowListener(int id, Object param, View v);

        void onItemSelectedListener(int id, Object param);
    }
}
