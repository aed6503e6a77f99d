// Stand-in for the Kingdee Cosmic platform: the event args before an operation's transaction (the callers read nothing from them).
package kd.bos.entity.plugin.args;

public class BeginOperationTransactionArgs {
}
