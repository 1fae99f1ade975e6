package event;

/** Something a screen's data source reports to its view model. */
public interface ViewEvent {
}
