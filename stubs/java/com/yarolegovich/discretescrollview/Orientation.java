/** Stand-in for the (not served) DiscreteScrollView Orientation: the scroll direction. */
package com.yarolegovich.discretescrollview;

public enum Orientation {
    HORIZONTAL, VERTICAL
}
