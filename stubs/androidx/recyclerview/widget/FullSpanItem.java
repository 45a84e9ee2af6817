// Stand-in for a full-span item of a staggered grid: its adapter position.
package androidx.recyclerview.widget;

public final class FullSpanItem {
    /**
     * Only the position; RecyclerView's item also keeps the gap direction and the per-span gaps.
     */
    public int position;
}
