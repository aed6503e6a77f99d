// Stand-in for the Kingdee Cosmic platform: the parameters a basedata form is shown with.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
}
