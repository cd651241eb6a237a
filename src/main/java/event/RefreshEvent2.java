package event;

/**
 * Album groups or covers changed: group lists reload.
 */
public class RefreshEvent2 {
}
