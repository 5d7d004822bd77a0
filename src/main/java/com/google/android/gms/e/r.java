package com.google.android.gms.e;

import com.google.android.gms.common.internal.ab;

import java.util.concurrent.Executor;

final class r<TResult> extends e<TResult> {
    // guards the completion state below
    private final Object a = new Object();
    // listeners waiting for completion
    private final p<TResult> b = new p<>();
    // whether a result or an exception has been set
    private boolean c;
    private TResult d;
    private Exception e;


    r() {
    }


    @Override
    public final boolean a() {
        synchronized (a) {

            return c;
        }
    }


    // requires the task to be complete
    private final void e() {
        ab.a(c, "Task is not yet complete");
    }


    @Override
    public final boolean b() {
        synchronized (a) {
            return c && e == null;
        }
    }


    @Override
    public final TResult c() {
        synchronized (a) {
            e();
            if (e != null) {
                throw new d_2(e);
            }

            return d;
        }
    }


    @Override
    public final Exception d() {
        synchronized (a) {
            return e;
        }
    }


    @Override
    public final e<TResult> a(Executor executor, a_2<TResult> listener) {
        b.a(new i(executor, listener));
        g();
        return this;
    }


    @Override
    public final e<TResult> a(Executor executor, b_2 listener) {
        b.a(new k(executor, listener));
        g();
        return this;
    }


    @Override
    public final e<TResult> a(Executor executor, c_2<? super TResult> listener) {
        b.a(new m(executor, listener));
        g();
        return this;
    }


    public final void a(Exception exception) {
        ab.a(exception, "Exception must not be null");
        synchronized (a) {
            f();
            c = true;
            e = exception;
        }
        b.a(this);
    }


    public final void a(TResult result) {
        synchronized (a) {
            f();
            c = true;
            d = result;
        }
        b.a(this);
    }


    // requires the task not to be complete yet
    private final void f() {
        ab.a(!c, "Task is already complete");
    }


    public final boolean b(Exception exception) {
        ab.a(exception, "Exception must not be null");
        synchronized (a) {
            if (c) {
                return false;
            }
            c = true;
            e = exception;
        }
        b.a(this);
        return true;
    }


    public final boolean b(TResult result) {
        synchronized (a) {


            if (c) {
                return false;
            }

            c = true;
            d = result;
        }
        b.a(this);

        return true;
    }


    // notifies the listeners if the task has already completed
    private final void g() {
        synchronized (a) {
            if (!c) {
                return;
            }
        }
        b.a(this);
    }
}
