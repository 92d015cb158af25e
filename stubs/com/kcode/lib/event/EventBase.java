// Replacement for the kcode library's EventBase (not served by any registry): an event code with
// optional data, posted on greenrobot EventBus.
package com.kcode.lib.event;

public class EventBase<T> {
    private int code;
    private T data;

    public EventBase(int code) {
        this.code = code;
    }

    public EventBase(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
