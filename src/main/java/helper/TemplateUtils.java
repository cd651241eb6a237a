package helper;

import com.prisario.photoeditor.entity.TemplateBean;
import com.prisario.photoeditor.view.collage.template.Template;

import java.util.ArrayList;
import java.util.List;

/**
 * The poster templates of one type, and which of the collage's spacing bars mean something for a
 * collage template.
 */
public abstract class TemplateUtils {

    public static List<TemplateBean.Template> filterByType(TemplateBean bean, String type) {
        List<TemplateBean.Template> templates = new ArrayList<>();
        for (TemplateBean.Template template : bean.getTemplates()) {
            if (template.getType().equals(type)) {
                templates.add(template);
            }
        }
        return templates;
    }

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
