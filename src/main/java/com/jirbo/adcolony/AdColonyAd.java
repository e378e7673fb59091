/*
 * Abstract serializable ad that holds per-ad values and splits its readiness logic between
 * b(boolean) and abstract hooks left to subclasses. b(boolean) stores in h the object returned by
 * a.l_2.h(g), stores in i the result of one of two lookups on it, and succeeds only when i is
 * non-null; c() is the form that is not for immediate display.
 */
package com.jirbo.adcolony;

import java.io.Serializable;

public abstract class AdColonyAd implements Serializable
{
    /**
     * Strings start empty and doubles start at zero, and f starts at 0, so canceled() is false
     * until f becomes 1.
     */
    public AdColonyAd()
    {
        f = 0;
        j = "";
        k = "";
        l = "";
        m = "";
        n = 0.0;
        o = 0.0;
        u = AdColonyIAPEngagement.NONE;
    }

    boolean b( boolean for_immediate_display )
    {
        // When f is 4 the method returns true before any checks or lookups, and h and i keep their
        // old values.
        if ( f == 4 )
            return true;

        if ( !isReady() && !for_immediate_display )
            return false;

        // a(true) is called on both paths, but its result can only cause a failure when
        // for_immediate_display is true.
        if ( !a( true ) && for_immediate_display )
            return false;

        h = a.l_2.h( g );
        // Immediate display uses j(); every other call uses i().
        i = for_immediate_display ? h.j() : h.i();

        return i != null;
    }

    abstract void a();
    abstract boolean a( boolean with_force );
    abstract boolean isReady();
    abstract boolean b();

    boolean c()
    {
        return b( false );
    }

    public boolean canceled()
    {
        return f == 1;
    }

    String            g;
    n.ab              h;
    n.a               i;
    String            j;
    String            k;
    String            l;
    String            m;
    double            n;
    double            o;
    int               p;
    int               f;
    boolean           q;

    boolean           r;
    boolean           s;
    boolean           t;
    AdColonyIAPEngagement u;
}
