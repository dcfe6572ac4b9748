/*
 * Reports a click on an item, with its data and optional views.
 */
package com.caltavia.publics.inter;

import android.view.View;

public interface AdapterClickItem{
    void onClickItem(Object itemData,View ...v);
}
