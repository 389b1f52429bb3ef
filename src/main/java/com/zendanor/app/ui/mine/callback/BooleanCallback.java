/*
 * Callback with one method for a true outcome and one for a false outcome.
 */
package com.zendanor.app.ui.mine.callback;

public interface BooleanCallback {

    void isTrue();

    void isFalse();

}
