package event;

/**
 * The template list changed (a download finished).
 */
public class TemplateRefreshEvent {
}
