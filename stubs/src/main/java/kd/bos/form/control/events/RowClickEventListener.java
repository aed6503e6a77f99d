// Stand-in for the Kingdee Cosmic platform: listens to row clicks on a grid (only implemented, never fired here).
package kd.bos.form.control.events;

public interface RowClickEventListener {
}
