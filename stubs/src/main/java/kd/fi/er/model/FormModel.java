// Stand-in for Kingdee's kd.fi.er module: the mobile form a menu entry opens.
package kd.fi.er.model;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public class FormModel {

    private final String formId;

    public FormModel(String formId, String formName, String formType, boolean callBack) {
        this.formId = formId;
    }

    /**
     * 打开该移动表单的参数：新页面打开
     */
    public FormShowParameter getFormShowParameter() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        return parameter;
    }
}
