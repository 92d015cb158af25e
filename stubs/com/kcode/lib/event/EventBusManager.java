// Replacement for the kcode library's EventBusManager (not served by any registry).
package com.kcode.lib.event;

import org.greenrobot.eventbus.EventBus;

public class EventBusManager {
    public static void sendEvent(EventBase event) {
        EventBus.getDefault().post(event);
    }
}
