// Stand-in for the Kingdee Cosmic platform: serves the form metadata that the opener registers.
package kd.bos.metadata.dao;

import java.util.HashMap;
import java.util.Map;

import kd.bos.metadata.form.FormMetadata;

public class MetadataDao {

    private static final Map<String, String> ID_BY_NUMBER = new HashMap<>();
    private static final Map<String, FormMetadata> FORMS = new HashMap<>();
    private static long nextId = 0L;

    /**
     * 已登记表单的元数据 id；未登记为 null
     */
    public static synchronized String getIdByNumber(String number, MetaCategory category) {
        return ID_BY_NUMBER.get(number);
    }

    public static synchronized Object readRuntimeMeta(String id, MetaCategory category) {
        return FORMS.get(id);
    }

    /**
     * 宿主侧：登记（或替换）一个表单的元数据，如同平台的设计器发布
     */
    public static synchronized void register(FormMetadata form) {
        String id = ID_BY_NUMBER.get(form.getKey());
        if (id == null) {
            id = "meta" + (++nextId);
            ID_BY_NUMBER.put(form.getKey(), id);
        }
        FORMS.put(id, form);
    }
}
