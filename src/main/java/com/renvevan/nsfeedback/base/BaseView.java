package com.renvevan.nsfeedback.base;

/**
 * Marker interface for views that can be attached to a BasePresenter.
 */
public interface BaseView {
}
