package helper;

import com.prisario.photoeditor.view.collage.template.Template;

/**
 * Which of the collage's spacing bars mean something for a template.
 */
public abstract class TemplateUtils {

    /**
     * The gap between cells: only where the template has more than one cell.
     */
    public static boolean isFirstGroupEnabled(Template template) {
        return template != null && template.getCellCount() > 1;
    }

    /**
     * The corner radius: only for plain cells, not for cells cut to a shape.
     */
    public static boolean isSecondGroupEnabled(Template template) {
        return template != null && template.getShapePath() == null;
    }
}
