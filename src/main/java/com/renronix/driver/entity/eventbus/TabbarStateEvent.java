package com.renronix.driver.entity.eventbus;

/**
 * EventBus event posted when a page asks to switch the tab bar state.
 */
public class TabbarStateEvent {

    private int type;

    public TabbarStateEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
