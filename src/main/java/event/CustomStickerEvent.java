package event;

/**
 * The custom stickers changed.
 */
public class CustomStickerEvent {
    public static CustomStickerEvent create() {
        return new CustomStickerEvent();
    }
}
