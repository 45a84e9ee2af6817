// Stand-in under the short name LicenseManager uses: a ViewPropertyAnimatorCompat.
package androidx.core.view;

public final class h0_2 {
    public final ViewPropertyAnimatorCompat animator;

    public h0_2(ViewPropertyAnimatorCompat animator) {
        this.animator = animator;
    }

    public void a(float alpha) {
        animator.alpha(alpha);
    }

    public void b() {
        animator.cancel();
    }

    public void d(ViewPropertyAnimatorListener listener) {
        animator.setListener(listener);
    }
}
