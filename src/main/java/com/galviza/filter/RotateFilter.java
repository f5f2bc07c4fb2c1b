/*
 * Declares RotateFilter, a class with no members that extends only Object.
 */
package com.galviza.filter;

public class RotateFilter {
}
