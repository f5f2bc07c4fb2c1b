/*
 * Empty class; it declares no fields, constructors or methods.
 */
package com.talriza.chat.request;

public class Spare {
}
