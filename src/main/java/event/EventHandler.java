package event;

/** Receives the events of a data source. */
public interface EventHandler {
    void onEvent(ViewEvent event);
}
