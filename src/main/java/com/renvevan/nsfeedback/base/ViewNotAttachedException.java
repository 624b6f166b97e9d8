/*
 * An unchecked exception, visible only within its package, with a fixed message asking for
 * attachView first.
 */
package com.renvevan.nsfeedback.base;

class ViewNotAttachedException extends RuntimeException {

    ViewNotAttachedException() {
        super("Please call attachView() before proceeding!");
    }
}
