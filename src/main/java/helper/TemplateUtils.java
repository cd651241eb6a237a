package helper;

import com.prisario.photoeditor.entity.TemplateBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The templates of one type.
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
}
