// Stand-in for the Kingdee Cosmic platform: the status a bill is opened in.
package kd.bos.bill;

public enum OperationStatus {
    /**
     * Only VIEW exists in this stub; the platform enum also has ADDNEW and EDIT.
     */
    VIEW
}
