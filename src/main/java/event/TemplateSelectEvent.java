package event;

import com.prisario.photoeditor.entity.TemplateBean;

/**
 * A template was picked in the template list.
 */
public class TemplateSelectEvent {
    private final TemplateBean.Template template;

    public TemplateSelectEvent(TemplateBean.Template template) {
        this.template = template;
    }

    public TemplateBean.Template getTemplate() {
        return template;
    }
}
