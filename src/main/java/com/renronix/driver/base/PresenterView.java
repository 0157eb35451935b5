/*
 * Presenter lifecycle: attach to a page view of type T, later detach.
 */
package com.renronix.driver.base;

@SuppressWarnings("unused")
public interface PresenterView<T extends PageContract> {

    void attachView(T view);

    void detachView();

}
