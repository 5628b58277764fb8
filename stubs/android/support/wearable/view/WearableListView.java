// Stand-in for the wearable support library's WearableListView (not served): a vertical
// RecyclerView whose rows report taps to the ClickListener set with setClickListener.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WearableListView extends RecyclerView {

    private ClickListener clickListener;

    public WearableListView(Context context) {
        this(context, null);
    }

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // Rows keep their own click handlers unless the list has a ClickListener.
                if (clickListener != null) {
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.onClick((ViewHolder) getChildViewHolder(v));
                        }
                    });
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    /**
     * Empty body, so greedy touch mode has no effect in this stub, unlike the library's
     * WearableListView, where this setting changes how the list takes touch events.
     */
    public void setGreedyTouchMode(boolean greedy) {
    }

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        /**
         * This stub never calls onTopEmptyRegionClick.
         */
        void onTopEmptyRegionClick();
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
