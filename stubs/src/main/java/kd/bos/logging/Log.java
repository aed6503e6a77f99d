// Stand-in for the Kingdee Cosmic platform: the logger interface.
package kd.bos.logging;

public interface Log {

    void info(String message, Object... args);

    void error(String message);

    void error(Throwable e);

    void error(String message, Throwable e);
}
