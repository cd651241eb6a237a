package event;

/**
 * The editor's background resources were updated: background lists reload.
 */
public class BackgroundUpdateEvent {
}
