/*
 * Empty class with no members that only marks this fragment package.
 */
package com.lannetro.downloadstatus.simple.fragment;

public class FragmentPlaceholder {
}
