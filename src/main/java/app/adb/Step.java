/*
 * Value for one tutorial page: three ints for its icon, title and body. equals, hashCode and
 * toString cover all three.
 */
package app.adb;

@SuppressWarnings("FieldCanBeLocal") public final class Step {

    public final int icon;
    public final int title;
    public final int body;

    public Step(int icon, int title, int body) {
        this.icon = icon;
        this.title = title;
        this.body = body;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof Step)) {
                return false;
            }
            Step step = (Step) other;
            return this.icon == step.icon && this.title == step.title && this.body == step.body;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // The values fold with multiplier 31; for example, (1, 2, 3) hashes to (1*31+2)*31+3 =
        // 1026.
        return (((Integer.hashCode(this.icon) * 31) + Integer.hashCode(this.title)) * 31) + Integer.hashCode(this.body);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Step(icon=" + this.icon + ", title=" + this.title + ", body=" + this.body + ")";
    }
}
