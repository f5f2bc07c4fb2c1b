/*
 * Turns off change animations once, in the constructor, so this DefaultItemAnimator only animates
 * inserts, removals and moves.
 */
package com.talriza.chat.discover.explore.anim;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the ranking list: rows that expand or collapse in place are redrawn without the
 * cross-fade of a change animation; inserts and removals animate as usual.
 */
public class RankItemAnimator extends DefaultItemAnimator {
    public RankItemAnimator() {
        // With this off, a changed item is rebound in its existing holder rather than given a
        // second holder to fade to.
        setSupportsChangeAnimations(false);
    }
}
