/*
 * Four hooks for a panel that is shown, hidden, expanded or collapsed.
 */
package com.evlevan.listener;

public interface PanelCallback {

    void onShow();

    void onHide();

    void onExpanded();

    void onCollapsed();

}
