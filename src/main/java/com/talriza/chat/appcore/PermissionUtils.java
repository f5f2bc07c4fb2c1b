/*
 * Adds nothing to ChatBaseHelper; it behaves exactly like its parent.
 */
package com.talriza.chat.appcore;

import com.talriza.chat.base.core.ChatBaseHelper;

public class PermissionUtils extends ChatBaseHelper {

}
