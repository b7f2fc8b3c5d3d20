/*
 * Lists the reasons a scan can be aborted, each tied to a fixed string code that the constructor
 * stores and getDescription returns.
 */
package calronor.control.enums;

import androidx.annotation.Keep;

@Keep
public enum SNAbortReason {

    UserCanceled("user_canceled"),
    CannotOpenCamera("can_not_open_camera"),
    AppGoesToBackground("app_goes_to_background"),
    CannotOpenManager("can_not_open_manager"),
    SystemError("system_Error");

    String description;

    SNAbortReason(String name) {
        this.description = name;
    }

    public String getDescription() {
        return description;
    }
}
