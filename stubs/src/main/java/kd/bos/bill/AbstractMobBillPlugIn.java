// Stand-in for the Kingdee Cosmic platform: the base of mobile bill form plug-ins.
package kd.bos.bill;

public abstract class AbstractMobBillPlugIn extends AbstractBillPlugIn {
}
