// Stand-in for the Kingdee Cosmic platform: the event args after an operation's transaction (the callers read nothing from them).
package kd.bos.entity.plugin.args;

public class AfterOperationArgs {
}
