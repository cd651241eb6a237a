package event;

/**
 * The template resources were updated: template lists reload.
 */
public class TemplateUpdateEvent {
}
