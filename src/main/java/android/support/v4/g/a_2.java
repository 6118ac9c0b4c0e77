/*
 * Adapts accessibility callbacks on a View across platform levels by choosing one strategy object
 * per class load and routing every public method through it. The strategy b_3 is picked from
 * Build.VERSION.SDK_INT: level 16 and up gets c, 14 and 15 get a_3, and older levels get d, whose
 * methods do nothing. Each instance keeps in a an object built by the strategy whose callbacks
 * call back into this instance's public methods, so subclass overrides take effect. Those public
 * methods in turn forward to the one shared object c_3 rather than to a.
 */
package android.support.v4.g;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

public class a_2 {
    /**
     * Set once in the static block and never reassigned; all instances and all bridge callbacks
     * reach the platform through it.
     */
    private static final b b_3;
    /**
     * Made once by b_3.a(); under d it is null. Every public forwarding method passes this shared
     * object, not the per-instance bridge in a.
     */
    private static final Object c_3;
    /**
     * Per-instance bridge built in the constructor, null under d, and exposed to package code only
     * through a().
     */
    final Object a;

    static {
        // Pick the implementation matching the running platform level
        b_3 = ((Build.VERSION.SDK_INT >= 16) ? new c() : ((Build.VERSION.SDK_INT >= 14) ? new a_3() : new d()));
        // Must come after b_3 is assigned, since statements in a static block run top to bottom.
        c_3 = a_2.b_3.a();
    }

    public a_2() {
        // The strategy receives this instance so its callbacks can forward into this object's
        // methods, including any subclass overrides.
        this.a = a_2.b_3.a(this);
    }

    public android.support.v4.g.a.e a(final View view) {
        // Only c overrides the two-argument a, so under a_3 and d this always returns null.
        return a_2.b_3.a(a_2.c_3, view);
    }

    /**
     * Package-private accessor for the bridge; null on levels below 14.
     */
    Object a() {
        return this.a;
    }

    public void a(final View view, final int n) {
        a_2.b_3.a(a_2.c_3, view, n);
    }

    public void a(final View view, final android.support.v4.g.a.b wrapper) {
        a_2.b_3.a(a_2.c_3, view, wrapper);
    }

    public void a(final View view, final AccessibilityEvent accessibilityEvent) {
        // Forwards to the strategy's d method, while the bridge's d callback calls back into this
        // method, so the method letters on the two sides do not line up one to one.
        a_2.b_3.d(a_2.c_3, view, accessibilityEvent);
    }

    public boolean a(final View view, final int n, final Bundle bundle) {
        // Always false below level 16: only c overrides the Bundle variant, and a_3 inherits d's
        // false.
        return a_2.b_3.a(a_2.c_3, view, n, bundle);
    }

    public boolean a(final ViewGroup viewGroup, final View view, final AccessibilityEvent accessibilityEvent) {
        // Under d this returns true, unlike the other boolean methods, which return false there.
        return a_2.b_3.a(a_2.c_3, viewGroup, view, accessibilityEvent);
    }

    public boolean b(final View view, final AccessibilityEvent accessibilityEvent) {
        // Forwards to the strategy's three-argument boolean a; the bridge's matching a(view,
        // event) callback calls this method.
        return a_2.b_3.a(a_2.c_3, view, accessibilityEvent);
    }

    public void c(final View view, final AccessibilityEvent accessibilityEvent) {
        a_2.b_3.c(a_2.c_3, view, accessibilityEvent);
    }

    public void d(final View view, final AccessibilityEvent accessibilityEvent) {
        // Forwards to the strategy's b method, and the bridge's b callback calls this method.
        a_2.b_3.b(a_2.c_3, view, accessibilityEvent);
    }

    /**
     * Strategy for levels 14 and 15 and base of c, delegating to static helpers in
     * android.support.v4.g.b. It overrides everything from d except the two-argument view lookup
     * and the Bundle action method, which keep d's null and false.
     */
    static class a_3 extends d {
        @Override
        public Object a() {
            return android.support.v4.g.b.a();
        }

        @Override
        public Object a(final a_2 compat) {
            // Each callback maps an incoming call onto compat: a(view, Object) wraps the raw
            // object in android.support.v4.g.a.b, b goes to compat.d, c to compat.c, and d to
            // compat.a(view, event).
            return android.support.v4.g.b.a(new android.support.v4.g.b.a_2() {
                @Override
                public void a(final View view, final int n) {
                    compat.a(view, n);
                }

                @Override
                public void a(final View view, final Object o) {
                    compat.a(view, new android.support.v4.g.a.b(o));
                }

                @Override
                public boolean a(final View view, final AccessibilityEvent accessibilityEvent) {
                    return compat.b(view, accessibilityEvent);
                }

                @Override
                public boolean a(final ViewGroup viewGroup, final View view, final AccessibilityEvent accessibilityEvent) {
                    return compat.a(viewGroup, view, accessibilityEvent);
                }

                @Override
                public void b(final View view, final AccessibilityEvent accessibilityEvent) {
                    compat.d(view, accessibilityEvent);
                }

                @Override
                public void c(final View view, final AccessibilityEvent accessibilityEvent) {
                    compat.c(view, accessibilityEvent);
                }

                @Override
                public void d(final View view, final AccessibilityEvent accessibilityEvent) {
                    compat.a(view, accessibilityEvent);
                }
            });
        }

        @Override
        public void a(final Object o, final View view, final int n) {
            android.support.v4.g.b.a(o, view, n);
        }

        @Override
        public void a(final Object o, final View view, final android.support.v4.g.a.b wrapper) {
            // Passes wrapper.a() rather than the wrapper itself, pairing with the callback that
            // builds a wrapper from the raw object.
            android.support.v4.g.b.a(o, view, wrapper.a());
        }

        @Override
        public boolean a(final Object o, final View view, final AccessibilityEvent accessibilityEvent) {
            return android.support.v4.g.b.a(o, view, accessibilityEvent);
        }

        @Override
        public boolean a(final Object o, final ViewGroup viewGroup, final View view, final AccessibilityEvent accessibilityEvent) {
            return android.support.v4.g.b.a(o, viewGroup, view, accessibilityEvent);
        }

        @Override
        public void b(final Object o, final View view, final AccessibilityEvent accessibilityEvent) {
            android.support.v4.g.b.b(o, view, accessibilityEvent);
        }

        @Override
        public void c(final Object o, final View view, final AccessibilityEvent accessibilityEvent) {
            android.support.v4.g.b.c(o, view, accessibilityEvent);
        }

        @Override
        public void d(final Object o, final View view, final AccessibilityEvent accessibilityEvent) {
            android.support.v4.g.b.d(o, view, accessibilityEvent);
        }
    }

    /**
     * Strategy for level 16 and up, using helpers in android.support.v4.g.c to add the view lookup
     * and the Bundle action method. It still takes c_3 from a_3's a(), since it does not override
     * that method.
     */
    static class c extends a_3 {
        @Override
        public android.support.v4.g.a.e a(final Object o, final View view) {
            final Object provider = android.support.v4.g.c.a(o, view);
            android.support.v4.g.a.e wrapped;
            // A null lookup result passes through as null rather than being wrapped.
            if (provider != null) {
                wrapped = new android.support.v4.g.a.e(provider);
            } else {
                wrapped = null;
            }
            return wrapped;
        }

        @Override
        public Object a(final a_2 compat) {
            // Built on android.support.v4.g.c instead of g.b, so the callback set also covers
            // a(view) and the Bundle variant along with all of a_3's callbacks.
            return android.support.v4.g.c.a(new android.support.v4.g.c.a_2() {
                @Override
                public Object a(final View view) {
                    final android.support.v4.g.a.e wrapped = compat.a(view);
                    Object o;
                    // Unwraps only when compat.a(view) returned a wrapper; a null there stays
                    // null.
                    if (wrapped != null) {
                        o = wrapped.a();
                    } else {
                        o = null;
                    }
                    return o;
                }

                @Override
                public void a(final View view, final int n) {
                    compat.a(view, n);
                }

                @Override
                public void a(final View view, final Object o) {
                    compat.a(view, new android.support.v4.g.a.b(o));
                }

                @Override
                public boolean a(final View view, final int n, final Bundle bundle) {
                    return compat.a(view, n, bundle);
                }

                @Override
                public boolean a(final View view, final AccessibilityEvent accessibilityEvent) {
                    return compat.b(view, accessibilityEvent);
                }

                @Override
                public boolean a(final ViewGroup viewGroup, final View view, final AccessibilityEvent accessibilityEvent) {
                    return compat.a(viewGroup, view, accessibilityEvent);
                }

                @Override
                public void b(final View view, final AccessibilityEvent accessibilityEvent) {
                    compat.d(view, accessibilityEvent);
                }

                @Override
                public void c(final View view, final AccessibilityEvent accessibilityEvent) {
                    compat.c(view, accessibilityEvent);
                }

                @Override
                public void d(final View view, final AccessibilityEvent accessibilityEvent) {
                    compat.a(view, accessibilityEvent);
                }
            });
        }

        @Override
        public boolean a(final Object o, final View view, final int n, final Bundle bundle) {
            return android.support.v4.g.c.a(o, view, n, bundle);
        }
    }

    /**
     * Contract between a_2 and its strategies: every method except a() and a(compat) takes the
     * shared object c_3 as its first argument.
     */
    interface b {
        android.support.v4.g.a.e a(Object delegate, View view);

        Object a();

        Object a(a_2 compat);

        void a(Object delegate, View view, int n);

        void a(Object delegate, View view, android.support.v4.g.a.b wrapper);

        boolean a(Object delegate, View view, int n, Bundle bundle);

        boolean a(Object delegate, View view, AccessibilityEvent accessibilityEvent);

        boolean a(Object delegate, ViewGroup viewGroup, View view, AccessibilityEvent accessibilityEvent);

        void b(Object delegate, View view, AccessibilityEvent accessibilityEvent);

        void c(Object delegate, View view, AccessibilityEvent accessibilityEvent);

        void d(Object delegate, View view, AccessibilityEvent accessibilityEvent);
    }

    /**
     * Fallback for levels below 14: creates no objects, ignores every call, and returns false from
     * the boolean methods except the ViewGroup one, which returns true.
     */
    static class d implements b {
        @Override
        public android.support.v4.g.a.e a(final Object o, final View view) {
            return null;
        }

        @Override
        public Object a() {
            return null;
        }

        @Override
        public Object a(final a_2 compat) {
            return null;
        }

        @Override
        public void a(final Object o, final View view, final int n) {
        }

        @Override
        public void a(final Object o, final View view, final android.support.v4.g.a.b wrapper) {
        }

        @Override
        public boolean a(final Object o, final View view, final int n, final Bundle bundle) {
            return false;
        }

        @Override
        public boolean a(final Object o, final View view, final AccessibilityEvent accessibilityEvent) {
            return false;
        }

        @Override
        public boolean a(final Object o, final ViewGroup viewGroup, final View view, final AccessibilityEvent accessibilityEvent) {
            return true;
        }

        @Override
        public void b(final Object o, final View view, final AccessibilityEvent accessibilityEvent) {
        }

        @Override
        public void c(final Object o, final View view, final AccessibilityEvent accessibilityEvent) {
        }

        @Override
        public void d(final Object o, final View view, final AccessibilityEvent accessibilityEvent) {
        }
    }
}
