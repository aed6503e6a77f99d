// Stand-in for Kingdee's kd.fi.er module: a mobile main-page menu entry.
package kd.fi.er.model;

public class MainPageModel {

    private final String formId;
    private final String formName;
    private final String formType;
    private final boolean callBack;

    public MainPageModel(String formId, String formName, String formType, boolean callBack) {
        this.formId = formId;
        this.formName = formName;
        this.formType = formType;
        this.callBack = callBack;
    }

    public String getFormId() {
        return formId;
    }

    public String getFormName() {
        return formName;
    }

    public String getFormType() {
        return formType;
    }

    public boolean getCallBack() {
        return callBack;
    }
}
