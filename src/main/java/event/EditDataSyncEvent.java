package event;

/**
 * The editor finished syncing its saved data.
 */
public class EditDataSyncEvent {
}
