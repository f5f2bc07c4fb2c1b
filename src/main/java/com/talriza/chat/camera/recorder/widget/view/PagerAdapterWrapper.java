/*
 * Wraps another PagerAdapter and forwards every PagerAdapter call to it unchanged. A subclass can
 * then override just the calls it needs to alter, while the rest keep the wrapped adapter's
 * behaviour. The wrapped adapter is fixed at construction and exposed through getWrapped.
 */
package com.talriza.chat.camera.recorder.widget.view;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class PagerAdapterWrapper extends PagerAdapter {
    private final PagerAdapter wrapped;

    /**
     * Protected, so only subclasses or classes in this package can create one.
     */
    protected PagerAdapterWrapper (PagerAdapter wrapped) {
        this.wrapped = wrapped;
    }

    public PagerAdapter getWrapped () {
        return wrapped;
    }

    @Override
    public int getCount () {
        return wrapped.getCount();
    }

    @Override
    public boolean isViewFromObject (View view, Object object) {
        return wrapped.isViewFromObject(view, object);
    }

    @Override
    public CharSequence getPageTitle (int position) {
        return wrapped.getPageTitle(position);
    }

    @Override
    public float getPageWidth (int position) {
        return wrapped.getPageWidth(position);
    }

    @Override
    public int getItemPosition (Object object) {
        return wrapped.getItemPosition(object);
    }

    @Override
    public Object instantiateItem (ViewGroup container, int position) {
        return wrapped.instantiateItem(container, position);
    }

    @Override
    public void destroyItem (ViewGroup container, int position, Object object) {
        wrapped.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem (ViewGroup container, int position, Object object) {
        wrapped.setPrimaryItem(container, position, object);
    }

    @Override
    public void startUpdate (ViewGroup container) {
        wrapped.startUpdate(container);
    }

    @Override
    public void finishUpdate (ViewGroup container) {
        wrapped.finishUpdate(container);
    }

    /**
     * Forwarding here means the wrapped adapter notifies its own observers, which are the ones
     * registered through registerDataSetObserver below.
     */
    @Override
    public void notifyDataSetChanged () {
        wrapped.notifyDataSetChanged();
    }

    @Override
    public void registerDataSetObserver (DataSetObserver observer) {
        // Observers are attached to the wrapped adapter rather than to this wrapper, so a
        // notifyDataSetChanged called directly on the wrapped adapter still reaches the ViewPager.
        wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver (DataSetObserver observer) {
        wrapped.unregisterDataSetObserver(observer);
    }

    @Override
    public Parcelable saveState () {
        // Saved state belongs to the wrapped adapter, and restoreState hands it back to that same
        // adapter.
        return wrapped.saveState();
    }

    @Override
    public void restoreState (Parcelable state, ClassLoader loader) {
        wrapped.restoreState(state, loader);
    }
}
