/*
 * Callback through which a word lookup reports either a translation or a failure.
 */
package com.syvotix.ieltsatoefl.interfaces;

import com.syvotix.ieltsatoefl.model.Translation;

/**
 * 查词结果，在主线程回调
 */
public interface UITranslate {
    void showTranslation(Translation translation);

    void translateErrs();
}
