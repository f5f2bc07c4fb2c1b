/*
 * Plain record of an action outcome: status, message, code and list row position.
 */
package com.talriza.chat.recommend.popular.viewmodel2;

public class ActionResult {
    public int status;
    public String message;
    public int code;
    public int position;
}
