package com.renvevan.nsfeedback.base;

/**
 * Presenter to which a view of type V can be attached and detached.
 */
public interface BasePresenter<V extends BaseView> {

    void attachView(V mvpView);

    void detachView();

}
