/** Stand-in for the (not served) FillableLoader OnStateChangeListener: told each time the loader changes state. */
package com.github.jorgecastillo.listener;

public interface OnStateChangeListener {
    void onStateChange(int state);
}
