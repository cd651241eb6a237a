package com.prisario.photoeditor.view.collage.template;

import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.configfile.ConfigFile;
import app.core.AppConfig;
import app.data.Analytics;

/**
 * The collage templates, read once from the editor's bundled collage config (the asset that the
 * config source names, a JSON file). Its "templates" array holds one object per template:
 * "cells" is an array of [left, top, right, bottom] fractions of the collage, "ratio" the
 * collage's width / height (1 when absent), "thumb" and "shape" optional asset paths.
 */
public class TemplateHelper {

    private static TemplateHelper instance;

    private List<Template> templates;

    public static synchronized TemplateHelper get() {
        if (instance == null) {
            instance = new TemplateHelper();
        }
        return instance;
    }

    /**
     * The templates for {@code photoCount} photos, in config order; a new list on each call, holding
     * the same Template objects each time.
     */
    public List getTemplates(int photoCount) {
        List<Template> result = new ArrayList<>();
        for (Template template : loadTemplates()) {
            if (template.getCellCount() == photoCount) {
                result.add(template);
            }
        }
        return result;
    }

    private synchronized List<Template> loadTemplates() {
        if (templates == null) {
            ConfigFile config = AppConfig.getConfigSource().getCollageConfig();
            String json = Analytics.readConfig(config);
            if (json == null) {
                throw new IllegalStateException("Cannot read the collage config " + config.getAssetName());
            }
            try {
                templates = parse(json);
            } catch (JSONException e) {
                throw new IllegalStateException("Cannot read the collage config " + config.getAssetName(), e);
            }
        }
        return templates;
    }

    private static List<Template> parse(String json) throws JSONException {
        JSONArray array = new JSONObject(json).getJSONArray("templates");
        List<Template> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            JSONArray cellArray = object.getJSONArray("cells");
            List<RectF> cells = new ArrayList<>();
            for (int j = 0; j < cellArray.length(); j++) {
                JSONArray cell = cellArray.getJSONArray(j);
                cells.add(new RectF((float) cell.getDouble(0), (float) cell.getDouble(1),
                        (float) cell.getDouble(2), (float) cell.getDouble(3)));
            }
            result.add(new Template(object.optString("thumb", null), object.optString("shape", null),
                    (float) object.optDouble("ratio", 1), cells));
        }
        return result;
    }
}
