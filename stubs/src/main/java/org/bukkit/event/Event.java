/* Stand-in for the Bukkit API: Event (no HandlerList: the stand-in plugin manager dispatches by handler parameter type). */
package org.bukkit.event;

/**
 * Something that happened, passed to listeners.
 */
public abstract class Event {

    private final boolean async;

    public Event() {
        this(false);
    }

    public Event(boolean isAsync) {
        this.async = isAsync;
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
