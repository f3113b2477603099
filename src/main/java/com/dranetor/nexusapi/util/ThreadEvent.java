/*
 * Provides event objects that threads signal and wait on, built on Java monitors. Each event keeps
 * a signaled flag guarded by a lock object: doNotify sets the flag and wakes waiters, and the wait
 * methods block on the lock until the flag is set or a timeout runs out. Auto-reset events clear
 * the flag when a wait consumes the signal, while manual-reset events stay signaled until reset is
 * called. Events made with CreateEvent share their creator's lock, which is what lets
 * waitForMultipleObjects wait on a group while holding only the first event's lock.
 */
package com.dranetor.nexusapi.util;

import java.util.Calendar;

public class ThreadEvent {
    /**
     * Index base for any-event waits: waitForMultipleObjects returns WAIT_OBJECT_0 + i when
     * events[i] is the first signaled event.
     */
    public static final int WAIT_OBJECT_0 = 0;

    /**
     * SUCCESS has the value 0, the same as WAIT_OBJECT_0, while the negative codes can never
     * collide with an array index.
     */
    public static final int SUCCESS = 0;
    public static final int FAILED = -1;
    public static final int TIMEOUT = -2;
    public static final int ALL_SIGNALED = -3;

    /**
     * Timeout arguments: CHECK_SIGNALED polls without blocking, INFINITE waits with no limit, and
     * any other value is a limit in milliseconds that must be positive, because Object.wait
     * rejects negative values.
     */
    public static final int CHECK_SIGNALED = 0;
    public static final int INFINITE = -1;

    protected final String name;
    protected final boolean manualReset;
    /**
     * Monitor that guards signaled and that waiters block on; several events may share it, so one
     * notifyAll wakes the waiters of all of them.
     */
    protected final Object lock;
    /**
     * isSignaled reads this without taking the lock; waitForMultipleObjects calls isSignaled while
     * holding the first event's lock.
     */
    protected boolean signaled;

    public String getName() {
        return name;
    }

    public boolean isSignaled() {
        return signaled;
    }

    public void reset() {
        synchronized (lock) {
            signaled = false;
        }
    }

    /**
     * The wait methods call this inside their synchronized block right after they see the flag
     * set, so the waiter that saw the signal clears it before the lock is released.
     */
    protected void autoReset() {
        if (!manualReset) {
            // auto-reset events clear their signal once consumed
            signaled = false;
        }
    }

    public Object getLock() {
        return lock;
    }

    /**
     * Builds an unnamed, unsignaled, auto-reset event with its own private lock.
     */
    public ThreadEvent() {
        this.name = "";
        this.signaled = false;
        this.manualReset = false;
        this.lock = new Object();
    }

    public ThreadEvent(String name) {
        this.name = name;
        this.signaled = false;
        this.manualReset = false;
        this.lock = new Object();
    }

    public ThreadEvent(String name, boolean signaled, boolean manualReset) {
        this.name = name;
        this.signaled = signaled;
        this.manualReset = manualReset;
        this.lock = new Object();
    }

    /**
     * Accepts a caller-supplied lock so that several events can share one monitor; both
     * CreateEvent overloads use this form.
     */
    public ThreadEvent(String name, boolean signaled, boolean manualReset, Object lock) {
        this.name = name;
        this.signaled = signaled;
        this.manualReset = manualReset;
        this.lock = lock;
    }

    /**
     * Returns a new unsignaled auto-reset event that shares this event's lock, so the two can be
     * waited on together in waitForMultipleObjects.
     */
    public ThreadEvent CreateEvent(String name) {
        return new ThreadEvent(name, false, false, getLock());
    }

    public ThreadEvent CreateEvent(String name, boolean signaled, boolean manualReset) {
        return new ThreadEvent(name, signaled, manualReset, getLock());
    }

    /**
     * Blocks under the lock until the flag is set, then applies autoReset and returns SUCCESS. It
     * returns TIMEOUT when CHECK_SIGNALED finds the flag clear or when a finite timeout runs out.
     * Interrupts are swallowed and the wait continues.
     */
    public int waitForSingleObject(int timeout) {
        synchronized (lock) {
            if (timeout == CHECK_SIGNALED) {
                if (!signaled) {
                    return TIMEOUT;
                }
            } else if (timeout == INFINITE) {
                // The wait loops instead of waiting once, because a notifyAll meant for a sibling
                // event on the shared lock, or a spurious wakeup, can return while this event is
                // still unsignaled.
                while (!signaled) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            } else {
                while (!signaled) {
                    long startTime = Calendar.getInstance().getTimeInMillis();
                    try {
                        // This can return early when a sibling event sharing the lock is notified;
                        // the check below then decides whether to keep waiting.
                        lock.wait(timeout);
                    } catch (InterruptedException e) {
                    }
                    if (!signaled) {
                        // check to see if the timeout period expired
                        long currentTime = Calendar.getInstance().getTimeInMillis();
                        // Each pass measures only its own wait and subtracts it. For example,
                        // timeout 500 with a wakeup after 200 ms leaves 300 ms for the next pass,
                        // and a pass lasting 500 ms or more returns TIMEOUT.
                        long timeDiff = currentTime - startTime;
                        if (timeDiff >= timeout) {
                            // timeout
                            return TIMEOUT;
                        } else {
                            // remove time from timeout
                            timeout -= timeDiff;
                        }
                    }
                }

                // reset instance if requested
                autoReset();

                // event was signaled
                return SUCCESS;
            }

            // reset instance if requested
            autoReset();

            // event was signaled
            return SUCCESS;
        }
    }

    /**
     * Synchronizes only on the lock of events[0], so the other events wake it only when their
     * doNotify uses that same lock, as events from CreateEvent do. With waitForAllEvents it
     * returns ALL_SIGNALED after auto-resetting every event. Otherwise it returns the lowest index
     * among the signaled events and auto-resets only that one. An empty array throws on events[0].
     */
    public static int waitForMultipleObjects(ThreadEvent[] events, boolean waitForAllEvents, int timeout) {
        ThreadEvent firstEvent = events[0];
        synchronized (firstEvent.getLock()) {
            for (;;) {
                // startTime is taken again at the top of each pass, so the time subtracted later
                // covers just one wait.
                long startTime = Calendar.getInstance().getTimeInMillis();

                if (waitForAllEvents) {
                    // wait for all events to be signaled

                    // first check to see if all events are signaled
                    boolean wait = false;
                    for (ThreadEvent e : events) {
                        if (!e.isSignaled()) {
                            wait = true;
                            break;
                        }
                    }

                    // All flags are checked before any is cleared, so a partly signaled set keeps
                    // every signal in place for the next check.
                    if (!wait) {
                        // reset events if requested
                        for (ThreadEvent e : events) {
                            e.autoReset();
                        }
                        return ALL_SIGNALED;
                    } else {
                        if (timeout == CHECK_SIGNALED) {
                            return TIMEOUT;
                        } else {
                            try {
                                if (timeout == INFINITE) {
                                    firstEvent.getLock().wait();
                                } else {
                                    firstEvent.getLock().wait(timeout);
                                }
                            } catch (InterruptedException e) {
                            }
                            if (timeout != INFINITE) {
                                long currentTime = Calendar.getInstance().getTimeInMillis();
                                long timeDiff = currentTime - startTime;
                                if (timeDiff >= timeout) {
                                    // timeout
                                    return TIMEOUT;
                                } else {
                                    // remove time from timeout
                                    timeout -= timeDiff;
                                }
                            }
                            // Loops back to recheck every flag, since one wakeup may come from
                            // only some of the events.
                            continue;
                        }
                    }
                } else {
                    // wait for any events to be signaled

                    // determine if any events are signaled
                    ThreadEvent signaledEvent = null;
                    for (ThreadEvent e : events) {
                        if (e.isSignaled()) {
                            signaledEvent = e;
                            break;
                        }
                    }

                    // At most one wait happens per pass, and the scan below then decides the
                    // result, so a notify on any event sharing the lock ends the wait.
                    if (signaledEvent == null) {
                        // no event signaled
                        if (timeout != CHECK_SIGNALED) {
                            try {
                                if (timeout == INFINITE) {
                                    firstEvent.getLock().wait();
                                } else {
                                    firstEvent.getLock().wait(timeout);
                                }
                            } catch (InterruptedException e) {
                            }
                        }
                    }

                    // return the index of the first signaled event
                    for (int index = 0; index < events.length; index++) {
                        // The lowest index wins when several events are signaled. For example,
                        // with {reconnect, terminate} both set, 0 is returned and terminate stays
                        // signaled.
                        if (events[index].isSignaled()) {
                            events[index].autoReset();
                            return index;
                        }
                    }

                    // if here, then no events were signaled

                    if (timeout == CHECK_SIGNALED) {
                        // timeout
                        return TIMEOUT;
                    } else if (timeout == INFINITE) {
                        // INFINITE never times out; the loop rechecks and waits again.
                        continue;
                    } else {
                        // check to see if the timeout period expired
                        long currentTime = Calendar.getInstance().getTimeInMillis();
                        long timeDiff = currentTime - startTime;
                        if (timeDiff >= timeout) {
                            // timeout
                            return TIMEOUT;
                        } else {
                            // remove time from timeout
                            timeout -= timeDiff;
                        }
                    }
                }
            }
        }
    }

    /**
     * The flag is set before notify, so the woken waiter sees it. Every waiter on the lock is
     * woken, since sibling events share it; those whose event is not signaled wait again.
     */
    public void doNotify() {
        synchronized (lock) {
            signaled = true;
            lock.notifyAll();
        }
    }
}
