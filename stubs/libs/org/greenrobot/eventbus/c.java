// Stand-in for the obfuscated EventBus setup class org.greenrobot.eventbus.c, which the served
// EventBus 3.2.0 does not have: c.b() starts from EventBus.builder(), and a(boolean) sets whether
// subscriber exceptions are thrown and installs the result as the default bus (kept if one is
// already installed in this process).
package org.greenrobot.eventbus;

public final class c {
    private final EventBusBuilder builder;

    private c(EventBusBuilder builder) {
        this.builder = builder;
    }

    public static c b() {
        return new c(EventBus.builder());
    }

    public EventBus a(boolean throwSubscriberException) {
        synchronized (EventBus.class) {
            if (EventBus.defaultInstance != null) {
                return EventBus.defaultInstance;
            }
            return builder.throwSubscriberException(throwSubscriberException).installDefaultEventBus();
        }
    }
}
