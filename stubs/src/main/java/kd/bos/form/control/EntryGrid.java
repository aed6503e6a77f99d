// Stand-in for the Kingdee Cosmic platform: the grid of an entry; its selected rows are set by the host.
package kd.bos.form.control;

public class EntryGrid extends Control {

    private int[] selectRows = new int[0];

    /**
     * @param key 分录标识
     */
    public EntryGrid(String key) {
        super(key);
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    /**
     * 宿主用：用户选中的行（从 0 起）
     */
    public void selectRows(int... rows) {
        this.selectRows = rows.clone();
    }
}
