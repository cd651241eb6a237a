package app.config;

import android.widget.LinearLayout;

import com.prisario.photoeditor.activity.PhotoSelectActivity;

import java.util.List;

/**
 * The photo editor's fixed tab and menu lists (TabDefinition items), one method a panel. The host
 * app may hand the editor a catalog that overrides some of them (PhotoEditorLauncher).
 */
public interface ToolCatalog {

    List getPanelA();

    List getToolSetX();

    List getToolSetP();

    boolean hasExtraTools();

    List getToolSetY();

    List getToolSetC();

    List getToolSetZ();

    List getToolSetW();

    List getToolSetV();

    List getToolSetO();

    List getToolSetK();

    List getToolSetN();

    List getToolSetU();

    List getToolSetS();

    List getToolSetT();

    void bindTipView(PhotoSelectActivity activity, LinearLayout layout);

    List getToolSetM();

    List getToolSetA();

    List getToolSetJ();

    List getToolSetG();

    List getPanelB();

    List getPanelC();

    List getPanelD();

    List getToolSetB();

    List getToolSetD();

    List getToolSetE();

    List getToolSetF();

    List getToolSetH();

    List getToolSetI();

    List getToolSetR();

}
