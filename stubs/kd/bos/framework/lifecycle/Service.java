/* Stand-in for the ERP platform's life-cycle service. */
package kd.bos.framework.lifecycle;

public interface Service {
    String getName();

    void start();

    void stop();

    boolean isStarted();
}
