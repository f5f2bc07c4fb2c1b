/*
 * Full-screen network-error view with an open-settings button over three image strips. The
 * constructor inflates the layout and wires everything at once. Each strip is a RecyclerView a
 * third of the usable width, fed by a SplashImageAdapter of type 1, 2 or 3 and sent scrolling
 * toward a far-off position. Tapping the button opens system settings and reports an event tagged
 * with pageType.
 */
package com.talriza.chat.ui.network;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.ui.network.adapter.SplashImageAdapter;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.widget.ScollLinearLayoutManager;

public class NetworkExploreConnetionErrorView extends FrameLayout implements View.OnClickListener {

    private View rootView;
    /**
     * Set by callers before a click; a value of 0 is reported as 2.
     */
    public int pageType;

    public NetworkExploreConnetionErrorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setNetworkErrorView(context);
    }

    private void setNetworkErrorView(Context context) {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.fragment_network_error_explore2, this);
        }

        Button networkBtn = rootView.findViewById(R.id.open_network);
        // The overlay gets this listener only to take its clicks. onClick acts on nothing but the
        // open_network id, so taps on the overlay do nothing and do not reach the views below it.
        rootView.findViewById(R.id.overlay).setOnClickListener(this);

        RecyclerView recyclerView1 = rootView.findViewById(R.id.mRecyclerView1);
        // Width per strip is the screen width minus 32dp, split in three. For example, a screen
        // 1080px wide at density 3 gives (1080 - 96) / 3 = 328px.
        int imageWidth = (DeviceUtils.getScreenWidth(getContext()) - DeviceUtils.dipToPx(getContext(), 32)) / 3;
        // This cast requires the parent of each RecyclerView in the layout to be a LinearLayout.
        LinearLayout.LayoutParams itemLp = (LinearLayout.LayoutParams) recyclerView1.getLayoutParams();
        itemLp.width = imageWidth;
        recyclerView1.setLayoutParams(itemLp);
        recyclerView1.setAdapter(new SplashImageAdapter(context, 1));
        recyclerView1.setLayoutManager(new ScollLinearLayoutManager(context, RecyclerView.HORIZONTAL));
        // The adapter reports Integer.MAX_VALUE items, so this target lies far inside the list and
        // gives the strip a distant position to scroll toward.
        recyclerView1.smoothScrollToPosition(1073741823);

        RecyclerView mRecyclerView2 = rootView.findViewById(R.id.mRecyclerView2);
        LinearLayout.LayoutParams itemLp2 = (LinearLayout.LayoutParams) mRecyclerView2.getLayoutParams();
        itemLp2.width = imageWidth;
        mRecyclerView2.setLayoutParams(itemLp2);
        mRecyclerView2.setAdapter(new SplashImageAdapter(context, 2));
        // The middle strip scrolls vertically and the other two scroll horizontally.
        mRecyclerView2.setLayoutManager(new ScollLinearLayoutManager(context, RecyclerView.VERTICAL));
        mRecyclerView2.smoothScrollToPosition(1073741823);

        RecyclerView mRecyclerView3 = rootView.findViewById(R.id.mRecyclerView3);
        LinearLayout.LayoutParams itemLp3 = (LinearLayout.LayoutParams) mRecyclerView3.getLayoutParams();
        itemLp3.width = imageWidth;
        mRecyclerView3.setLayoutParams(itemLp3);
        mRecyclerView3.setAdapter(new SplashImageAdapter(context, 3));
        mRecyclerView3.setLayoutManager(new ScollLinearLayoutManager(context, RecyclerView.HORIZONTAL));
        mRecyclerView3.smoothScrollToPosition(1073741823);

        networkBtn.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        if (DeviceUtils.isFastDoubleClick(v, 1000)) return;
        Context context = getContext();
        int id = v.getId();
        if (id == R.id.open_network) {
            CommonUtils.openSystemSettings(context);
            // A pageType of 0 is reported as 2; any other value is sent as it is.
            reportOpenNetwork(pageType == 0 ? 2 : pageType);
        }
    }

    private void reportOpenNetwork(int type) {
        Event1Min event = EventReporter.getInstance().createEvent(100185);
        // The type is sent as its decimal string, so 3 becomes "3".
        event.item_type = "" + type;
        EventReporter.getInstance().onEventStubFlag(event, false);
    }
}
