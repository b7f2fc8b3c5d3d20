/*
 * Abstract base activity that adds nothing but a three-value enum of view kinds: frame, success
 * and fail.
 */
package com.priberia.buzz_car.application.base.scanner;

import com.priberia.buzz_car.application.base.activity.BaseActivity;

public abstract class BaseScannerActivity extends BaseActivity {

    public enum ViewType {
        VIEW_TYPE_FRAME,
        VIEW_TYPE_SUCCESS,
        VIEW_TYPE_FAIL
    }
}
