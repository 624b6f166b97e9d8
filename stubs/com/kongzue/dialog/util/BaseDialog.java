// Small working replacement for kongzue DialogV3's BaseDialog (not served here): the common type
// of the dialogs handed to button listeners.
package com.kongzue.dialog.util;

public abstract class BaseDialog {
}
