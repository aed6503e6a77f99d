// Stand-in for the Kingdee Cosmic platform: a toolbar item's design metadata.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class BarItemAp extends ControlAp<BarItemAp> {
}
