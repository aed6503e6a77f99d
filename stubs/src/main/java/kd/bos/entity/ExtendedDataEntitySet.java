// Stand-in for the Kingdee Cosmic platform: the data entities of a BOTP conversion, grouped by entity key.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExtendedDataEntitySet {

    private final Map<String, List<ExtendedDataEntity>> entities = new LinkedHashMap<>();

    /**
     * 平台（测试）一方：放入某实体（单据或分录）标识下的数据
     */
    public ExtendedDataEntity add(String entityKey, ExtendedDataEntity dataEntity) {
        if (!entities.containsKey(entityKey)) {
            entities.put(entityKey, new ArrayList<ExtendedDataEntity>());
        }
        entities.get(entityKey).add(dataEntity);
        return dataEntity;
    }

    public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
        List<ExtendedDataEntity> list = entities.get(entityKey);
        return list == null ? new ExtendedDataEntity[0] : list.toArray(new ExtendedDataEntity[0]);
    }
}
