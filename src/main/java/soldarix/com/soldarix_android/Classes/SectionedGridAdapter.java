/*
 * Lays out sections as one header position followed by that section's items in a flat RecyclerView
 * list. getItemCount rebuilds the map from header positions to section indexes, and every other
 * method reads that map, so it must run before positions are resolved; RecyclerView does this when
 * it asks for the count. locateItem turns a flat position into a section and offset for binding,
 * view types and grid span sizes. Subclasses supply counts and binding, while the final methods
 * keep the mapping consistent.
 */
package soldarix.com.soldarix_android.Classes;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.List;

/**
 * Adapter for a RecyclerView that displays a list of headers and sections (lists of items).
 * <ul>
 *     <li>Some methods are overrided as final, so you should implement bindItem, bindHeader
 *         and its pair methods (descriptions below).</li>
 * </ul>
 * <p>
 * Methods for optionally implement are:
 * <ul>
 *  <li><code>getItemSpanSize, getItemSectionType, getHeaderViewType</code></li>
 * </ul>
 *
 * @param <VH> A class that extends ViewHolder that will be used by the adapter.
 */

public abstract class SectionedGridAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Keys are the flat positions of headers and values their section indexes; a position is a
     * header exactly when it is a key.
     */
    private androidx.collection.ArrayMap<Integer, Integer> sectionIndexMap;
    private GridLayoutManager layoutManager;
    /**
     * When false, sections with no items get no header and take no positions.
     */
    private boolean showEmptySections;

    public SectionedGridAdapter() {
        this.sectionIndexMap = new androidx.collection.ArrayMap<>();
    }

    /**
     * Finds the largest header position below position; ArrayMap keeps keys sorted by hash, which
     * for Integer is the value, so iteration is ascending. With headers at 0 and 3, position 5
     * maps to the section of header 3 with offset 5 - 3 - 1 = 1.
     */
    private int[] locateItem(int position) {
        int[] result = new int[2];
        int sectionIndex;
        Integer indexFromPosition;
        synchronized (this.sectionIndexMap) {
            indexFromPosition = -1;
            for (Integer key : this.sectionIndexMap.keySet()) {
                if (position > key.intValue()) {
                    indexFromPosition = key.intValue();
                } else {
                    break;
                }
            }
            sectionIndex = this.sectionIndexMap.get(indexFromPosition.intValue()).intValue();
        }
        result[0] = sectionIndex;
        result[1] = position - indexFromPosition.intValue() - 1;
        return result;
    }

    // Get total sections. For example, 3 if you want 3 headers.
    public abstract int getSectionCount();

    // Get total items in the given section.
    public abstract int getSectionItemCount(int sectionIndex);

    public final boolean isHeaderPosition(int position) {
        return this.sectionIndexMap.get(position) != null;
    }

    public abstract void bindHeader(VH vh, int sectionIndex);

    public abstract void bindItem(VH vh, int sectionIndex, int offset, int position);

    /**
     * <strong>OPTIONAL</strong><br>
     * Attach a GridLayoutManager so that headers take the full span and items
     * use getItemSpanSize.
     *
     * @param manager The GridLayoutManager you'll use in your RecyclerView
     */
    public final void attachLayoutManager(GridLayoutManager manager) {
        // A null manager clears the stored reference and leaves any lookup already set on a
        // previous manager in place.
        this.layoutManager = manager;
        if (this.layoutManager == null) {
            return;
        }
        this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers span the whole row; items ask getItemSpanSize, which returns 1 unless
                // overridden.
                if (SectionedGridAdapter.this.isHeaderPosition(position)) {
                    return SectionedGridAdapter.this.layoutManager.getSpanCount();
                }
                int[] sectionAndOffset = SectionedGridAdapter.this.locateItem(position);
                // The last argument is position minus (sectionIndex + 1); position 5 in section 2
                // gives 2.
                return SectionedGridAdapter.this
                        .getItemSpanSize(SectionedGridAdapter.this.layoutManager.getSpanCount(),
                                sectionAndOffset[0],
                                sectionAndOffset[1],
                                position - (sectionAndOffset[0] + 1));
            }
        });
    }

    protected int getItemSpanSize(int totalSpanSize, int sectionIndex, int itemType, int offset) {
        return 1;
    }

    /**
     * By default headers report view type -2 and items -1, so without overrides there are just
     * these two view types.
     */
    public int getHeaderViewType(int sectionIndex) {
        return -2;
    }

    public int getItemSectionType(int sectionIndex, int itemType, int offset) {
        return -1;
    }

    @Override
    public final int getItemCount() {
        // Item counts 2, 0, 3 with empty sections hidden give headers at 0 and 3, items at 1-2 and
        // 4-6, and a count of 7.
        this.sectionIndexMap.clear();
        int indexSum = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int sectionSize1 = getSectionItemCount(section);
            if (this.showEmptySections || sectionSize1 > 0) {
                this.sectionIndexMap.put(indexSum, section);
                indexSum += sectionSize1 + 1;
            }
        }
        return indexSum;
    }

    @Override
    @Deprecated
    public final int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return getHeaderViewType(this.sectionIndexMap.get(position).intValue());
        }
        int[] sectionAndOffset = locateItem(position);
        return getItemSectionType(sectionAndOffset[0], sectionAndOffset[1], position - (sectionAndOffset[0] + 1));
    }

    @Override
    @Deprecated
    public final void onBindViewHolder(VH holder, int position) {
        // Grid layout params are replaced by new staggered params with width -1 and height -2
        // (MATCH_PARENT and WRAP_CONTENT) so the same full-span flag handling runs; other layout
        // params are left as they are.
        StaggeredGridLayoutManager.LayoutParams layoutParams = null;
        if (holder.itemView.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            layoutParams = new StaggeredGridLayoutManager.LayoutParams(-1, -2);
        } else if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        }
        if (isHeaderPosition(position)) {
            if (layoutParams != null) {
                layoutParams.setFullSpan(true);
            }
            bindHeader(holder, this.sectionIndexMap.get(position).intValue());
        } else {
            if (layoutParams != null) {
                layoutParams.setFullSpan(false);
            }
            int[] sectionAndOffset = locateItem(position);
            bindItem(holder, sectionAndOffset[0], sectionAndOffset[1], position - (sectionAndOffset[0] + 1));
        }
        if (layoutParams != null) {
            holder.itemView.setLayoutParams(layoutParams);
        }
    }

    @Override
    @Deprecated
    public final void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        // The base adapter's payload overload forwards to the two-argument onBindViewHolder, so
        // payloads are ignored and the item is fully rebound.
        super.onBindViewHolder(holder, position, payloads);
    }
}
