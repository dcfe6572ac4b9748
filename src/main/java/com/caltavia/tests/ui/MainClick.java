/*
 * Callback that lets a hosted fragment ask its activity to show a page by index.
 */
package com.caltavia.tests.ui;

public interface MainClick {

    void gotoIndex(int indexInt);
}
