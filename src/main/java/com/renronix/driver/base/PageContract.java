/*
 * Contract for a page: click handling, HTTP access, injection hook, layout id and data setup.
 */
package com.renronix.driver.base;

import android.view.View;

import com.renronix.lib.interfaces.HttpInterface;

public interface PageContract extends View.OnClickListener, HttpInterface {

    void initInject();

    int loadLayoutId();

    void initData();

}
