/*
 * Immutable model for one menu row: title, subtitle, an icon resource id, a muted flag and an
 * optional badge. equals, hashCode and toString each cover all five fields, so two rows built from
 * the same values are interchangeable in lists and sets.
 */
package app.adb;

import kotlin.jvm.internal.Intrinsics;

@SuppressWarnings("FieldCanBeLocal") public final class MenuItem {

    public final String title;
    public final String subtitle;
    public final int iconRes;
    public final boolean muted;
    public final String badge;

    public MenuItem(String title, String subtitle, int iconRes, boolean muted, String badge) {
        // title and subtitle must be non-null; badge is the only field that may be null.
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(subtitle, "subtitle");
        this.title = title;
        this.subtitle = subtitle;
        this.iconRes = iconRes;
        this.muted = muted;
        this.badge = badge;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof MenuItem)) {
                return false;
            }
            MenuItem menuItem = (MenuItem) other;
            String otherTitle = menuItem.title;
            return Intrinsics.areEqual(this.title, otherTitle) && Intrinsics.areEqual(this.subtitle, menuItem.subtitle) && this.iconRes == menuItem.iconRes && this.muted == menuItem.muted && Intrinsics.areEqual(this.badge, menuItem.badge);
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Fields fold in declaration order with multiplier 31, and a null badge adds 0, matching
        // the null-tolerant badge check in equals.
        int hash = ((this.title.hashCode() * 31) + this.subtitle.hashCode()) * 31;
        int icon = this.iconRes;
        return ((((hash + Integer.hashCode(icon)) * 31) + Boolean.hashCode(this.muted)) * 31) + (this.badge == null ? 0 : this.badge.hashCode());
    }

    @Override // java.lang.Object
    public final String toString() {
        // The printed form starts with Item( instead of the class name.
        StringBuilder sb = new StringBuilder("Item(title=");
        sb.append(this.title);
        sb.append(", subtitle=");
        sb.append(this.subtitle);
        sb.append(", iconRes=");
        sb.append(this.iconRes);
        sb.append(", muted=");
        sb.append(this.muted);
        sb.append(", badge=");
        return sb.append(this.badge).append(")").toString();
    }
}
